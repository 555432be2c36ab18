/*
 * Imports TideMS files as MSD chromatograms. convert and convertOverview follow the same path: the
 * base class validates the file, and any validation errors are copied into the returned info.
 * Otherwise a new TideMSChromatogramReaderMSD reads either the full chromatogram or only its
 * overview. An exception from the reader is logged as a warning and turned into an error message
 * naming the file's absolute path, so read failures come back in the processing info rather than
 * as exceptions.
 */
package cn.edu.zentevel.tidems.control.converter;

import cn.edu.zentevel.tidems.control.io.TideMSChromatogramReaderMSD;

import java.io.File;

import org.eclipse.chemclipse.converter.chromatogram.IChromatogramImportConverter;
import org.eclipse.chemclipse.converter.processing.chromatogram.ChromatogramOverviewImportConverterProcessingInfo;
import org.eclipse.chemclipse.converter.processing.chromatogram.IChromatogramOverviewImportConverterProcessingInfo;
import org.eclipse.chemclipse.logging.core.Logger;
import org.eclipse.chemclipse.model.core.IChromatogramOverview;
import org.eclipse.chemclipse.msd.converter.chromatogram.AbstractChromatogramMSDImportConverter;
import org.eclipse.chemclipse.msd.converter.io.IChromatogramMSDReader;
import org.eclipse.chemclipse.msd.converter.processing.chromatogram.ChromatogramMSDImportConverterProcessingInfo;
import org.eclipse.chemclipse.msd.converter.processing.chromatogram.IChromatogramMSDImportConverterProcessingInfo;
import org.eclipse.chemclipse.msd.model.core.IChromatogramMSD;
import org.eclipse.chemclipse.processing.core.IProcessingInfo;
import org.eclipse.core.runtime.IProgressMonitor;

public class TideMSChromatogramImportConverter extends AbstractChromatogramMSDImportConverter implements IChromatogramImportConverter {

  private static final Logger logger = Logger.getLogger(TideMSChromatogramImportConverter.class);

  @Override
  public IChromatogramMSDImportConverterProcessingInfo convert(File file, IProgressMonitor monitor) {

    IChromatogramMSDImportConverterProcessingInfo processingInfo = new ChromatogramMSDImportConverterProcessingInfo();
    /*
     * Validate
     */
    IProcessingInfo processingInfoValidate = super.validate(file);
    // Reading is skipped entirely when validation reports an error, so the returned info then
    // holds only those messages and no chromatogram.
    if (processingInfoValidate.hasErrorMessages()) {
      processingInfo.addMessages(processingInfoValidate);
    } else {
      /*
       * Read the file.
       */
      IChromatogramMSDReader reader = new TideMSChromatogramReaderMSD();
      // The monitor is used outside the try block, so a null monitor fails here instead of being
      // reported as an error message.
      monitor.subTask("Import Chromatogram");
      try {
        IChromatogramMSD chromatogram = reader.read(file, monitor);
        // The chromatogram is set only when read succeeds; after a failure the info carries the
        // error message and no chromatogram.
        processingInfo.setChromatogram(chromatogram);
      } catch (Exception e) {
        // The exception is logged before the generic message is added, so the log is the only
        // place its details appear.
        logger.warn(e);
        processingInfo.addErrorMessage("Import Converter", "Something has definitely gone wrong with the file: " + file.getAbsolutePath());
      }
    }

    return processingInfo;
  }

  /**
   * Reads the chromatogram overview of the file.
   */
  @Override
  public IChromatogramOverviewImportConverterProcessingInfo convertOverview(File file, IProgressMonitor monitor) {

    IChromatogramOverviewImportConverterProcessingInfo processingInfo = new ChromatogramOverviewImportConverterProcessingInfo();
    /*
     * Validate
     */
    IProcessingInfo processingInfoValidate = super.validate(file);
    if (processingInfoValidate.hasErrorMessages()) {
      processingInfo.addMessages(processingInfoValidate);
    } else {
      /*
       * Read the file.
       */
      IChromatogramMSDReader reader = new TideMSChromatogramReaderMSD();
      monitor.subTask("Import Chromatogram Overview");
      try {
        // Uses the reader's overview path instead of read, producing an IChromatogramOverview
        // rather than a full IChromatogramMSD.
        IChromatogramOverview chromatogramOverview = reader.readOverview(file, monitor);
        processingInfo.setChromatogramOverview(chromatogramOverview);
      } catch (Exception e) {
        logger.warn(e);
        processingInfo.addErrorMessage("Import Converter", "Something has definitely gone wrong with the file: " + file.getAbsolutePath());
      }
    }

    return processingInfo;
  }
}
