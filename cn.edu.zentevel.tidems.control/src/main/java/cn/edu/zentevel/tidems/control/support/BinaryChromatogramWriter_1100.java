/*
 * Writes a ZIP archive for a chromatogram made from generated data. The archive holds a VERSION
 * entry, a TIDEMS_DATA/TOF entry with every scan's intensities, and an OVERVIEW/TIC entry with one
 * retention time and total signal per scan. The scans are written first because the overview entry
 * is built from the Scan summaries that this step returns.
 */
package cn.edu.zentevel.tidems.control.support;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.chemclipse.converter.exceptions.FileIsNotWriteableException;
import org.eclipse.chemclipse.numeric.statistics.Calculations;
import org.eclipse.core.runtime.IProgressMonitor;

public class BinaryChromatogramWriter_1100 {

    /**
     * The monitor is used without a null check, so callers must pass one.
     */
    public void writeChromatogram(File file, IProgressMonitor monitor) throws FileNotFoundException, FileIsNotWriteableException, IOException {

        // Write
        monitor.subTask("Export Chromatogram");
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        try (ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(fileOutputStream))) {
            // Entries are deflated at the highest compression level.
            zipOutputStream.setLevel(Deflater.BEST_COMPRESSION);
            zipOutputStream.setMethod(Deflater.DEFLATED);
            writeVersion(zipOutputStream, monitor);
            List<Scan> scans = writeChromatogramFolder(zipOutputStream, monitor);
            writeOverviewFolder(zipOutputStream, scans, monitor);
            zipOutputStream.flush();
        }
    }

    private void writeVersion(ZipOutputStream zipOutputStream, IProgressMonitor monitor) throws IOException {

        ZipEntry zipEntry = new ZipEntry("VERSION");
        zipOutputStream.putNextEntry(zipEntry);
        // The DataOutputStream is flushed but not closed, because closing it would also close the
        // ZIP stream before the remaining entries are written.
        DataOutputStream dataOutputStream = new DataOutputStream(zipOutputStream);
        String version = "1.1.0.0";
        dataOutputStream.writeInt(version.length());
        dataOutputStream.writeChars(version);
        dataOutputStream.flush();
        zipOutputStream.closeEntry();
    }

    private void writeOverviewFolder(ZipOutputStream zipOutputStream, List<Scan> scans, IProgressMonitor monitor) throws IOException {

        // A name ending in "/" with no data marks a directory entry in the archive.
        ZipEntry zipEntry = new ZipEntry("OVERVIEW/");
        zipOutputStream.putNextEntry(zipEntry);
        zipOutputStream.closeEntry();
        zipEntry = new ZipEntry("OVERVIEW/TIC");
        zipOutputStream.putNextEntry(zipEntry);
        DataOutputStream dataOutputStream = new DataOutputStream(zipOutputStream);
        // Layout: an int scan count, then per scan an int retention time and a float total signal.
        // For 100 scans that is 4 + 100 × 8 = 804 bytes.
        dataOutputStream.writeInt(scans.size());
        int i = 1;
        for (Scan scan : scans) {
            monitor.subTask("Export Scan: " + i);
            dataOutputStream.writeInt(scan.getRetentionTime());
            dataOutputStream.writeFloat(scan.getTotalSignal());
            i++;
        }
        dataOutputStream.flush();
        zipOutputStream.closeEntry();
    }

    private List<Scan> writeChromatogramFolder(ZipOutputStream zipOutputStream, IProgressMonitor monitor) throws IOException {

        ZipEntry zipEntry = new ZipEntry("TIDEMS_DATA/");
        zipOutputStream.putNextEntry(zipEntry);
        zipOutputStream.closeEntry();
        return writeChromatogramScans(zipOutputStream, monitor);
    }

    private List<Scan> writeChromatogramScans(ZipOutputStream zipOutputStream, IProgressMonitor monitor) throws IOException {

        List<Scan> scans = new ArrayList<Scan>();
        // Retention times start at 0 and step by 5000, so the 100th scan has 495000.
        int retentionTimeScan = 0;
        int deltaRetentionTimeScan = 5000;
        int numberOfScans = 100;
        int numberOfIons = 200000;
        /*
         * Write the scan intensities
         */
        ZipEntry zipEntry = new ZipEntry("TIDEMS_DATA/TOF");
        zipOutputStream.putNextEntry(zipEntry);
        DataOutputStream dataOutputStream = new DataOutputStream(zipOutputStream);
        // Layout: an int scan count, then per scan an int min, an int range, and numberOfIons
        // floats. Each scan takes 8 + 200000 × 4 bytes.
        dataOutputStream.writeInt(numberOfScans);
        for (int i = 1; i <= numberOfScans; i++) {
            monitor.subTask("Export Scan: " + i);
            /*
             * Generate some random values.
             */
            float[] intensities = new float[numberOfIons];
            int min = 14000;
            int max = min + 25;
            dataOutputStream.writeInt(min);
            dataOutputStream.writeInt(max - min);
            for (int j = 0; j < numberOfIons; j++) {
                // Math.random() * 10 lies in [0, 10), so each squared intensity lies in [0, 100).
                float intensity = (float)Math.pow(Math.random() * 10, 2);
                dataOutputStream.writeFloat(intensity);
                intensities[j] = intensity;
            }
            Scan scan = new Scan();
            scan.setRetentionTime(retentionTimeScan);
            /*
             * Get the TIC
             */
            double tic = 0;
            float max2 = Calculations.getMax(intensities);
            float median = Calculations.getMedian(intensities);
            // The limit is halfway between the median and the maximum. For example, a median of 25
            // and a maximum of 99 give 62.
            float limit = median + (max2 - median) * 0.5f;
            // With 200000 ions the step is 2000, so values below the limit count only at indices
            // 0, 2000, 4000 and so on. The moduloValue > 0 check avoids a modulo by zero when
            // there are fewer than 100 ions.
            int moduloValue = numberOfIons / 100;
            for (int j = 0; j < numberOfIons; j++) {
                float abundance = intensities[j];
                if (abundance >= limit) {
                    tic += abundance;
                } else {
                    if (moduloValue > 0 && j % moduloValue == 0) {
                        tic += abundance;
                    }
                }
            }
            /*
             * Add scan to the list
             */
            scan.setTotalSignal((float)tic);
            scans.add(scan);
            retentionTimeScan += deltaRetentionTimeScan;
        }
        dataOutputStream.flush();
        zipOutputStream.closeEntry();
        return scans;
    }
}
