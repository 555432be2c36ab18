/*
 * Writes three plain-text reports next to an HDF5 acquisition file: acquisition and AD-card
 * settings, a per-scan total-signal table, and a table of raw scan values with one column per
 * scan. The constructor opens the shared reader. exportAsciiFiles schedules one Eclipse job per
 * report and tags all three with a common family object. It then blocks until the jobs finish and
 * closes the reader. The jobs may run concurrently and all read through the same reader.
 */
package cn.edu.zentevel.tidems.control.support;

import ch.systemsx.cisd.hdf5.HDF5Factory;
import ch.systemsx.cisd.hdf5.IHDF5Reader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.eclipse.chemclipse.logging.core.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class AsciiExporter {

    private static final Logger logger = Logger.getLogger(AsciiExporter.class);
    private final File file;
    /**
     * Opened in the constructor and used by all three jobs. It is closed and set to null at the
     * end of exportAsciiFiles, so the jobs have to be finished by then, which the family join is
     * there to ensure.
     */
    IHDF5Reader reader;

    public AsciiExporter(File file) {

        this.file = file;
        // The file is opened at construction time, so a missing or unreadable file fails here
        // rather than when exporting.
        reader = HDF5Factory.openForReading(file);
    }

    /**
     * Only schedules the job and returns at once; the report is written later on a job thread.
     */
    private void exportAcquisitionInfo(Object family) {

        Job job_acqinfo = new Job("exportAcquisitionInfo") {

            @Override
            public boolean belongsTo(Object obj) {

                // Matching on the caller's family object lets Job.getJobManager().join wait for
                // exactly the jobs scheduled in one exportAsciiFiles call.
                return family.equals(obj);
            }

            @Override
            protected IStatus run(IProgressMonitor monitor) {

                // The output path is built by text replacement, so "/data/run1.tms" becomes
                // "/data/run1acqinfo.txt". Every ".tms" anywhere in the absolute path is replaced.
                File file_acqinfo = new File(file.getAbsolutePath().replace(".tms", "acqinfo.txt"));
                try (PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file_acqinfo)));) {
                    long t = System.currentTimeMillis();

                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    // The int64 attribute goes straight into new Date(long), so it is read as
                    // epoch milliseconds and printed in the local time zone.
                    long st = reader.int64().getAttr("OVERVIEW/ACQUISITION_INFO", "start_time");
                    pw.println("start_time: " + df.format(new Date(st)));

                    long ft = reader.int64().getAttr("OVERVIEW/ACQUISITION_INFO", "finish_time");
                    pw.println("finish_time: " + df.format(new Date(ft)));

                    pw.println("spectrum_number: " + reader.int32().getAttr("OVERVIEW/ACQUISITION_INFO", "spectrum_number"));
                    pw.println("completed_spectrum: " + reader.int32().getAttr("OVERVIEW/ACQUISITION_INFO", "completed_spectrum"));
                    pw.println("cyclic_scan: " + reader.bool().getAttr("OVERVIEW/ACQUISITION_INFO", "cyclic_scan"));

                    pw.println("acquisition_time: " + reader.int32().getAttr("OVERVIEW/ACQUISITION_INFO", "acquisition_time") + " us");
                    pw.println("trigger_frequency: " + reader.int32().getAttr("OVERVIEW/ACQUISITION_INFO", "trigger_frequency") + " Hz");
                    pw.println("trigger_width: " + reader.int32().getAttr("OVERVIEW/ACQUISITION_INFO", "trigger_width") + " us");
                    pw.println("dwell_time: " + reader.int32().getAttr("OVERVIEW/ACQUISITION_INFO", "dwell_time") + " ns");
                    double[] mz_calibration_factors = reader.float64().getArrayAttr("OVERVIEW/ACQUISITION_INFO", "mz_calibration_factors");
                    // Arrays.toString prints the factors in the form "[a, b, c]".
                    pw.println("mz_calibration_factors: " + Arrays.toString(mz_calibration_factors));

                    // "OVERVIEW/ADCARD" is read as a string dataset, while the remaining AD-card
                    // fields are attributes attached to it.
                    pw.println("adcard: " + reader.string().read("OVERVIEW/ADCARD"));
                    pw.println("adcard address: " + reader.string().getAttr("OVERVIEW/ADCARD", "address"));
                    pw.println("trigger_mode: " + reader.int32().getAttr("OVERVIEW/ADCARD", "trigger_mode"));
                    pw.println("trigger_source: " + reader.int32().getAttr("OVERVIEW/ADCARD", "trigger_source"));
                    pw.println("trigger_delay: " + reader.int32().getAttr("OVERVIEW/ADCARD", "trigger_delay") + " us");
                    pw.println("trigger_length: " + reader.int32().getAttr("OVERVIEW/ADCARD", "trigger_length"));
                    pw.println("trigger_level: " + reader.int32().getAttr("OVERVIEW/ADCARD", "trigger_level"));
                    pw.println("add_enable: " + reader.bool().getAttr("OVERVIEW/ADCARD", "add_enable"));
                    pw.println("accumulation: " + reader.int32().getAttr("OVERVIEW/ADCARD", "accumulation"));
                    pw.println("threshold: " + reader.int32().getAttr("OVERVIEW/ADCARD", "threshold"));
                    pw.println("gain: " + reader.int32().getAttr("OVERVIEW/ADCARD", "gain"));
                    pw.close();

                    t = System.currentTimeMillis() - t;
                    logger.debug("write acqinfo.txt done: " + t + " ms.");
                } catch (IOException ex) {
                    logger.warn(ex);
                }
                // OK is returned even after a logged failure, so the join cannot tell a successful
                // report from a failed one.
                return Status.OK_STATUS;
            }
        };
        job_acqinfo.schedule();
    }

    /**
     * Runs the three exports and returns only after they end. The reader is closed afterwards, so
     * the object can export only once.
     */
    public void exportAsciiFiles() {

        // A new object per call gives this call's jobs a family that no other job shares.
        Object JOB_FAMILY = new Object();

        exportAcquisitionInfo(JOB_FAMILY);
        exportTIC(JOB_FAMILY);
        exportSpectra(JOB_FAMILY);

        try {
            // A null monitor gives no progress reporting or cancellation. If the join throws, the
            // exception is logged and the reader is still closed below.
            Job.getJobManager().join(JOB_FAMILY, null);
        } catch (Exception e) {
            logger.warn(e);
        }

        if (reader != null) {
            reader.close();
            reader = null;
        }
    }

    /**
     * Writes spectra.txt as a fixed-width table. A 16-character label column is followed by one
     * 20-character column per scan. Header rows come first, then the scan values row by row.
     */
    private void exportSpectra(Object family) {

        Job job_spectra = new Job("exportSpectra") {

            @Override
            public boolean belongsTo(Object obj) {

                return family.equals(obj);
            }

            @Override
            protected IStatus run(IProgressMonitor monitor) {

                String FMT_16s = "%-16s";
                String FMT_20d = "%-20d";
                String FMT_20s = "%-20s";
                File file_spectra = new File(file.getAbsolutePath().replace(".tms", "spectra.txt"));
                try (PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file_spectra)))) {

                    long t = System.currentTimeMillis();

                    // Only the member count is used. Datasets are then addressed as SCAN1 to
                    // SCANn, so the group is expected to hold exactly those names. With an empty
                    // group the SCAN1 read below throws, and only the scan-number row is written.
                    List<String> groupMembers = reader.object().getGroupMembers("TIDEMS_DATA");
                    int nScan = groupMembers.size();

                    // scan number
                    pw.printf(FMT_16s, "Scan Number:");
                    for (int i = 0; i < nScan; i++) {
                        pw.printf(FMT_20d, i + 1);
                    }
                    pw.println();

                    // received time
                    pw.printf(FMT_16s, "Received Time:");
                    long recv1 = reader.int64().getAttr("TIDEMS_DATA/SCAN1", "received_time");
                    // Each cell is a 13-wide value plus a 5-wide difference in parentheses, 20
                    // characters in all, which lines up with the %-20d columns. The difference is
                    // taken from the previous scan, not the first. For example, times 1000, 1250,
                    // 1400 print 1000(0), 1250(250), 1400(150).
                    pw.printf("%-13d(%-5d)", recv1, 0);
                    for (int i = 1; i < nScan; i++) {
                        long recv = reader.int64().getAttr("TIDEMS_DATA/SCAN" + (i + 1), "received_time");
                        pw.printf("%-13d(%-5d)", recv, recv - recv1);
                        recv1 = recv;
                    }
                    pw.println();

                    // saved time
                    pw.printf(FMT_16s, "Saved Time:");
                    long save1 = reader.int64().getAttr("TIDEMS_DATA/SCAN1", "saved_time");
                    // Same layout and previous-scan differencing as the received-time row.
                    pw.printf("%-13d(%-5d)", save1, 0);
                    for (int i = 1; i < nScan; i++) {
                        long save = reader.int64().getAttr("TIDEMS_DATA/SCAN" + (i + 1), "saved_time");
                        pw.printf("%-13d(%-5d)", save, save - save1);
                        save1 = save;
                    }
                    pw.println();

                    // min
                    pw.printf(FMT_16s, "Min value:");
                    for (int i = 0; i < nScan; i++) {
                        pw.printf(FMT_20d, reader.int32().getAttr("TIDEMS_DATA/SCAN" + (i + 1), "min"));
                    }
                    pw.println();

                    // max
                    pw.printf(FMT_16s, "Max value:");
                    for (int i = 0; i < nScan; i++) {
                        pw.printf(FMT_20d, reader.int32().getAttr("TIDEMS_DATA/SCAN" + (i + 1), "max"));
                    }
                    pw.println();

                    // value header
                    pw.printf(FMT_16s, "Value:");
                    String l = "================================================================================================";
                    pw.printf("%s", l);
                    pw.println();

                    List<int[]> list = new ArrayList<>();
                    // read all scans
                    int lineMax = 0;
                    // All scans are loaded into memory first so that the longest length is known
                    // before any value row is written.
                    for (int i = 0; i < nScan; i++) {
                        int[] data = reader.int32().readArray("TIDEMS_DATA/SCAN" + (i + 1));
                        list.add(data);
                        if (data.length > lineMax) {
                            lineMax = data.length;
                        }
                    }
                    // value data, one column per scan
                    for (int i = 0; i < lineMax; i++) {
                        pw.printf(FMT_16s, " ");
                        for (int j = 0; j < list.size(); j++) {
                            int[] data = list.get(j);
                            if (i < data.length) {
                                pw.printf(FMT_20d, data[i]);
                            } else {
                                pw.printf(FMT_20s, " ");
                            }
                        }
                        pw.println();
                    }
                    pw.close();

                    t = System.currentTimeMillis() - t;
                    logger.debug("write spectra.txt done: " + t + " ms.");
                } catch (Exception ex) {
                    logger.warn(ex);
                }
                return Status.OK_STATUS;
            }
        };
        job_spectra.schedule();
    }

    /**
     * Writes tic.txt with one line per scan. Each line holds the 1-based scan number, retention
     * time, total signal and ion count, read from three parallel overview arrays.
     */
    private void exportTIC(Object family) {

        Job job_tic = new Job("exportTIC") {

            @Override
            public boolean belongsTo(Object obj) {

                return family.equals(obj);
            }

            @Override
            protected IStatus run(IProgressMonitor monitor) {

                File file_tic = new File(file.getAbsolutePath().replace(".tms", "tic.txt"));
                try (PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file_tic)))) {
                    long t = System.currentTimeMillis();

                    // The column widths match the row format below: 8, 12, right-aligned 12, a
                    // space, then 10.
                    pw.printf("%-8s%-12s%12s %-10s", "Scan#", "RT(ms)", "Abundance", "Ions Number");
                    pw.println();

                    float[] abundance = reader.float32().readArray("OVERVIEW/TOTAL_SIGNAL");

                    int[] retentionTime = reader.int32().readArray("OVERVIEW/RETENTION_TIME");
                    int[] numberOfIons = reader.int32().readArray("OVERVIEW/IONS_NUMBER");

                    // The row count comes from the retention-time array. If the abundance or ion
                    // arrays are shorter, the loop throws at that index and the exception is
                    // logged after the earlier rows.
                    int size = retentionTime.length;

                    for (int i = 0; i < size; i++) {
                        // Abundance is printed with one decimal place, so 1234.56 appears as
                        // 1234.6.
                        pw.printf("%-8d%-12d%12.1f %-10d", i + 1, retentionTime[i], abundance[i], numberOfIons[i]);
                        pw.println();
                    }

                    pw.close();

                    t = System.currentTimeMillis() - t;
                    logger.debug("write tic.txt done: " + t + " ms.");
                } catch (Exception ex) {
                    logger.warn(ex);
                }
                return Status.OK_STATUS;
            }
        };
        job_tic.schedule();
    }
}
