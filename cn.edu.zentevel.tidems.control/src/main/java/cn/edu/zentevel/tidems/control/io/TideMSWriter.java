/*
 * Writes one acquisition run into an HDF5 file, laid out as the class Javadoc describes. The
 * constructor replaces any existing file, writes a VERSION string and creates the OVERVIEW and
 * TIDEMS_DATA groups. Callers then write the acquisition and card settings once, write each scan
 * as it arrives, write the TIC arrays and final counters, and close the file. All of these share
 * the single writer handle, which is null after closeFile, so any later call throws a
 * NullPointerException. writeChromatogram does not touch that handle: it delegates to a separate
 * writer for the file it is given.
 */
package cn.edu.zentevel.tidems.control.io;

import ch.systemsx.cisd.hdf5.HDF5Factory;
import ch.systemsx.cisd.hdf5.IHDF5Writer;

import cn.edu.zentevel.tidems.control.devices.adcard.IADCard9982;
import cn.edu.zentevel.tidems.control.model.ActiveAcquisition;
import cn.edu.zentevel.tidems.control.model.ScanData;
import cn.edu.zentevel.tidems.control.model.TideMSScanProxy;
import cn.edu.zentevel.tidems.control.preferences.PreferenceSupplier;
import cn.edu.zentevel.tidems.control.support.TideMSUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.eclipse.chemclipse.converter.exceptions.FileIsNotWriteableException;
import org.eclipse.chemclipse.converter.io.AbstractChromatogramWriter;
import org.eclipse.chemclipse.logging.core.Logger;
import org.eclipse.chemclipse.model.core.IScan;
import org.eclipse.chemclipse.msd.converter.io.IChromatogramMSDWriter;
import org.eclipse.chemclipse.msd.model.core.IChromatogramMSD;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The Class TideMSWriter is used to write ms data to HDF5 file with data
 * structure like below:
 * <p>
 * file [.tms suffix]
 * |--OVERVIEW
 * |    |--RETENTION_TIME
 * |    |--TOTAL_SIGNAL
 * |    |--IONS_NUMBER
 * |    |--ACQUISITION_INFO [self defined attribute]
 * |--TIDEMS_DATA
 * |    |--SCAN1
 * |    |--SCAN2
 * |    |--SCANn
 * </p>
 *
 */
@SuppressWarnings("deprecation")
public class TideMSWriter extends AbstractChromatogramWriter implements IChromatogramMSDWriter {

    private static final Logger logger = Logger.getLogger(TideMSWriter.class);
    private final File file;
    /**
     * Open HDF5 handle for the whole run; set to null by closeFile.
     */
    private IHDF5Writer writer;

    public TideMSWriter(File file) {
        // overwrite() replaces an existing file at this path rather than adding to it.
        writer = HDF5Factory.configure(file).overwrite().writer();
        this.file = file;
        // The version and both groups are written before any caller can add scans, so
        // TIDEMS_DATA/SCANn paths always have a parent group.
        writeVersion();
        writeDataFolder();
    }

    public void clearScan() {
        // Deleting the group drops every SCANn dataset in one call; recreating it empty lets the
        // next cycle start again at SCAN1 without meeting datasets left from the previous cycle.
        writer.delete("TIDEMS_DATA");
        writer.object().createGroup("TIDEMS_DATA");
    }

    public void closeFile() {
        // Nulling the field makes any later use fail at once instead of writing to a closed file.
        writer.close();
        writer = null;
    }

    public void updateAcquisitionInfo(int scanIndex, long finishTime) {
        // These attributes go on the OVERVIEW/ACQUISITION_INFO dataset, so writeAcquisitionInfo
        // must have run first.
        writer.int32().setAttr("OVERVIEW/ACQUISITION_INFO", "completed_spectrum", scanIndex);
        writer.int64().setAttr("OVERVIEW/ACQUISITION_INFO", "finish_time", finishTime);
    }

    /**
     * write acquisition info to HDF5 file.
     *
     */
    public void writeAcquisitionInfo(ActiveAcquisition acquisition) {
        // Each value must be present with the cast type: a missing key unboxes null and throws
        // NullPointerException, and a wrong type throws ClassCastException.
        Map<String, Object> acqParams = acquisition.getAcqParameters();
        // write ADCard setting info
        writeADCardInfo(acquisition.getADCard());
        // The string dataset is written first because the attributes below attach to it.
        writer.string().write("OVERVIEW/ACQUISITION_INFO", "tide MS acquisition");
        writer.int32().setAttr("OVERVIEW/ACQUISITION_INFO", "spectrum_number", (Integer) acqParams.get("Spectrum Number"));
        writer.int32().setAttr("OVERVIEW/ACQUISITION_INFO", "acquisition_time", (Integer) acqParams.get("Acquisition Time"));
        writer.int32().setAttr("OVERVIEW/ACQUISITION_INFO", "trigger_frequency", (Integer) acqParams.get("Trigger Frequency"));
        writer.int32().setAttr("OVERVIEW/ACQUISITION_INFO", "trigger_width", (Integer) acqParams.get("Trigger Width"));
        writer.bool().setAttr("OVERVIEW/ACQUISITION_INFO", "cyclic_scan", (Boolean) acqParams.get("Cyclic Scan"));
        writer.int64().setAttr("OVERVIEW/ACQUISITION_INFO", "start_time", acquisition.getStartTime());
        // The factors are read from preferences when this runs, not taken from the acquisition.
        writer.float64().setArrayAttr("OVERVIEW/ACQUISITION_INFO", "mz_calibration_factors",
                PreferenceSupplier.getMZCalibrationFactor());
        // write trigger dwell time, always 1.
        writer.int32().setAttr("OVERVIEW/ACQUISITION_INFO", "dwell_time", 1);
    }

    /**
     * write ADCard settings.
     */
    private void writeADCardInfo(IADCard9982 adcard) {
        // As with ACQUISITION_INFO, the dataset holding the card name must exist before its
        // attributes are set.
        writer.string().write("OVERVIEW/ADCARD", adcard.getName());
        writer.string().setAttr("OVERVIEW/ADCARD", "address", adcard.getAddress());
        writer.int32().setAttr("OVERVIEW/ADCARD", "clock", adcard.getClock());
        // The clock division is stored under the key clock_decimal.
        writer.int32().setAttr("OVERVIEW/ADCARD", "clock_decimal", adcard.getClockDivision());
        writer.int32().setAttr("OVERVIEW/ADCARD", "channel_used", adcard.getChannel());
        writer.int32().setAttr("OVERVIEW/ADCARD", "accumulation", adcard.getAddCount());
        writer.int32().setAttr("OVERVIEW/ADCARD", "threshold", adcard.getAddThreshold());
        writer.int32().setAttr("OVERVIEW/ADCARD", "trigger_mode", adcard.getTriggerMode());
        writer.int32().setAttr("OVERVIEW/ADCARD", "trigger_source", adcard.getTriggerSource());
        writer.int32().setAttr("OVERVIEW/ADCARD", "trigger_delay", adcard.getTriggerDelay());
        writer.int32().setAttr("OVERVIEW/ADCARD", "trigger_length", adcard.getTriggerLength());
        writer.int32().setAttr("OVERVIEW/ADCARD", "trigger_level", adcard.getTriggerLevel());
        writer.int32().setAttr("OVERVIEW/ADCARD", "gain", adcard.getGain());
        writer.bool().setAttr("OVERVIEW/ADCARD", "add_enable", adcard.getAddEnable());
    }

    /**
     * write the chromatogram with TideMSChromatogramWriterMSD, errors are logged.
     */
    @Override
    public void writeChromatogram(File file, IChromatogramMSD chromatogram, IProgressMonitor monitor)
            throws FileNotFoundException, FileIsNotWriteableException, IOException {
        // A new delegate is created on each call and writes to the file given here, not to this
        // instance's file.
        TideMSChromatogramWriterMSD tideMSChromatogramWriter = new TideMSChromatogramWriterMSD();
        try {
            tideMSChromatogramWriter.writeChromatogram(file, chromatogram, monitor);
        } catch (Exception e) {
            // Any exception is logged at warn level and swallowed, so callers never receive the
            // declared IOException.
            logger.warn(e);
        }
    }

    private void writeDataFolder() {
        // Called only from the constructor, so both groups exist before any scan is written.
        writer.object().createGroup("OVERVIEW");
        writer.object().createGroup("TIDEMS_DATA");
    }

    public void writeScanData(ScanData scanData) {
        long t = System.currentTimeMillis();

        try {
            // For example, index 5 gives TIDEMS_DATA/SCAN5.
            String path = "TIDEMS_DATA/SCAN" + scanData.getIndex();
            writer.int32().writeArray(path, scanData.getData());
            writer.int64().setAttr(path, "received_time", scanData.getReceivedTime());
            // saved_time is taken after the data array is written, so it is never earlier than
            // received_time from the same machine clock.
            writer.int64().setAttr(path, "saved_time", System.currentTimeMillis());
            // The min and max attributes are computed over the full data array by TideMSUtil.
            writer.int32().setAttr(path, "min", TideMSUtil.getMinValue(scanData.getData()));
            writer.int32().setAttr(path, "max", TideMSUtil.getMaxValue(scanData.getData()));
            // Flushing after each scan pushes it to the file before the next one arrives.
            writer.file().flush();
        } catch (Exception e) {
            // Failures are only printed, and the debug timing line below still runs.
            e.printStackTrace();
        }
        logger.debug("write scan " + scanData.getIndex() + " done, time used: " + (System.currentTimeMillis() - t) + " ms.");
    }

    /**
     * write TIC.
     *
     * @param tideMSChromatogram the tide ms chromatogram.
     */
    @SuppressWarnings({ "unchecked" })
    public void writeTIC(IChromatogramMSD tideMSChromatogram) {
        // A null chromatogram leaves OVERVIEW without the TIC datasets.
        if (tideMSChromatogram == null) {
            logger.error("none data to write");
            return;
        }
        long t = System.currentTimeMillis();
        logger.debug("writing TIC...");

        List<IScan> scans = tideMSChromatogram.getScans();
        // The three arrays run in parallel: entry i holds scan i. An empty scan list gives
        // zero-length datasets.
        int nScans = scans.size();
        int[] retentionTime = new int[nScans];
        float[] totalSignal = new float[nScans];
        int[] numberOfIons = new int[nScans];

        for (int i = 0; i < nScans; i++) {
            // Every scan must be a TideMSScanProxy, otherwise this throws ClassCastException.
            TideMSScanProxy scan = (TideMSScanProxy) scans.get(i);
            retentionTime[i] = scan.getRetentionTime();
            totalSignal[i] = scan.getTotalSignal();
            numberOfIons[i] = scan.getNumberOfIons();
        }

        writer.int32().writeArray("OVERVIEW/RETENTION_TIME", retentionTime);
        writer.float32().writeArray("OVERVIEW/TOTAL_SIGNAL", totalSignal);
        writer.int32().writeArray("OVERVIEW/IONS_NUMBER", numberOfIons);

        t = System.currentTimeMillis() - t;
        logger.debug("write TIC done: " + t + " ms.");
    }

    /**
     * Write tidems data version to HDF5 file.
     */
    private void writeVersion() {
        // This literal is the same version string that ActiveAcquisition passes to each
        // TideMSScanProxy.
        writer.string().write("VERSION", "1.1.0.0");
    }

}
