package cn.edu.zentevel.tidems.control.model;

import cn.edu.zentevel.tidems.control.Activator;
import cn.edu.zentevel.tidems.control.devices.adcard.FakeADCard9982;
import cn.edu.zentevel.tidems.control.devices.adcard.IADCard9982;
import cn.edu.zentevel.tidems.control.devices.adcard.driver.ADCard9982NativeLib;
import cn.edu.zentevel.tidems.control.io.TideMSWriter;
import cn.edu.zentevel.tidems.control.preferences.PreferenceSupplier;
import cn.edu.zentevel.tidems.control.support.AsciiExporter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.eclipse.chemclipse.logging.core.Logger;
import org.eclipse.chemclipse.model.core.IChromatogram;
import org.eclipse.chemclipse.model.exceptions.ChromatogramIsNullException;
import org.eclipse.chemclipse.msd.model.core.selection.ChromatogramSelectionMSD;
import org.eclipse.chemclipse.msd.model.core.selection.IChromatogramSelectionMSD;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/**
 * The Class ActiveAcquisition.
 */
public class ActiveAcquisition {

    /**
     * The Class AcquireDataJob.
     */
    @SuppressWarnings("deprecation")
    private class AcquireDataJob extends Job {

        /** The data queue. */
        private ConcurrentLinkedQueue<ScanData> dataQueue;

        /** The last time. */
        private long lastTime = 0;

        /**
         * Instantiates a new acquire data job.
         *
         * @param name the name
         */
        public AcquireDataJob(String name) {
            super(name);
        }

        /**
         * Instantiates a new acquire data job.
         *
         * @param name      the name
         * @param dataQueue the data queue
         */
        public AcquireDataJob(String name, ConcurrentLinkedQueue<ScanData> dataQueue) {
            super(name);
            this.dataQueue = dataQueue;
        }

        @Override
        protected IStatus run(IProgressMonitor monitor) {
            // Each run reads up to getSpectraNumber() scans from the card, numbered from 1, and
            // queues them for ReceiveDataJob. In cyclic mode the job reschedules itself, so every
            // cycle numbers its scans from 1 again and resets startTime.
            startTime = System.currentTimeMillis();
            lastTime = startTime;
            // acquiring is checked before each read, so a stop takes effect only after the scan
            // being read has been queued.
            for (int i = 0; i < getSpectraNumber() && acquiring; i++) {
                long t = System.currentTimeMillis();
                long deltaTime = t - lastTime;
                lastTime = t;

                int[] data = adcard.readData();
                dataQueue.add(new ScanData(i + 1, data));

                t = System.currentTimeMillis() - t;
                logger.debug("acquire scan " + (i + 1) + " done, time used: " + t + " ms, delta time="
                        + deltaTime);
            }

            // This runs both when all scans were read and when the loop ended on a stop.
            finishTime = System.currentTimeMillis();
            if (isCyclicScan() && acquiring) {
                // Rescheduling the same job runs run() again; dataQueue and lastTime carry over
                // into the next cycle.
                schedule();
            }

            return Status.OK_STATUS;
        }

    }

    /**
     * The Class ReceiveDataJob.
     */
    private class ReceiveDataJob extends Job {

        /** The scan index. */
        private int scanIndex = 0;

        /** The data queue. */
        private ConcurrentLinkedQueue<ScanData> dataQueue;

        /** The last time. */
        private final long lastTime = 0;

        /**
         * Instantiates a new receive data job.
         *
         * @param name the name
         */
        public ReceiveDataJob(String name) {
            super(name);
        }

        /**
         * Instantiates a new receive data job.
         *
         * @param name      the name
         * @param dataQueue the data queue
         */
        public ReceiveDataJob(String name, ConcurrentLinkedQueue<ScanData> dataQueue) {
            super(name);
            this.dataQueue = dataQueue;
        }

        @Override
        protected IStatus run(IProgressMonitor monitor) {
            // Scans already queued are still drained after a stop, so every scan that was read
            // gets written and shown.
            while (acquiring || !dataQueue.isEmpty()) {

                // scanIndex counts the scans added in the current cycle. Reaching
                // getSpectraNumber() either ends the run or starts the next cycle.
                if (scanIndex == getSpectraNumber()) {
                    if (!isCyclicScan()) {
                        // A single run ends here, and setAcquiring(false) also posts the stop
                        // topic.
                        setAcquiring(false);
                        break;
                    }
                    if (!acquiring) {
                        // stopped: the cycle just completed is the last one, cycles queued after it are not shown
                        break;
                    }
                    if (dataQueue.isEmpty()) {
                        // the next cycle starts with its first spectrum: a Stop before it keeps the cycle just completed
                        continue;
                    }

                    // Starting a new cycle empties the shown scans and the writer's scans, so the
                    // next cycle's scans 1..N replace the previous cycle's.
                    IChromatogram chromatogram = chromatogramSelection.getChromatogram();
                    chromatogram.getScans().clear();
                    startTime = System.currentTimeMillis();
                    chromatogram.setDate(new Date(startTime));
                    if (saver != null) {
                        saver.clearScan();
                    }
                    scanIndex = 0;
                }

                // poll returns null while the next scan has not been queued yet; the loop then
                // tries again.
                ScanData data = dataQueue.poll();
                if (data != null) {
                    saver.writeScanData(data);
                    addScanData(data);
                    scanIndex++;
                }
            }
            // The TIC, the scan count of the last cycle and the finish time are written, and the
            // file is closed before AsciiExporter opens it for reading.
            if (saver != null) {
                saver.writeTIC(chromatogramSelection != null ? chromatogramSelection.getChromatogramMSD() : null);
                saver.updateAcquisitionInfo(scanIndex, finishTime);
                saver.closeFile();

                // exportAsciiFiles returns only after its three export jobs have finished.
                AsciiExporter ascWriter = new AsciiExporter(file);
                ascWriter.exportAsciiFiles();
            }
            // Resetting the selection makes addScanData build a new chromatogram on the next
            // acquisition.
            chromatogramSelection = null;
            scanIndex = 0;

            return Status.OK_STATUS;
        }
    }

    /**
     * The Constant logger.
     */
    private static final Logger logger = Logger.getLogger(ActiveAcquisition.class);

    /** Acquisition Parameters. */
    private final Map<String, Object> acqParameters = new HashMap<>();

    /** Data saving path. */
    private File file;

    /** The acquiring state, read by both jobs. */
    private volatile boolean acquiring = false;

    /** The chromatogram selection. */
    private IChromatogramSelectionMSD chromatogramSelection;

    /** The event broker. */
    private final IEventBroker eventBroker;

    /** ADCard. */
    private IADCard9982 adcard = null;

    /** Scan index at which the editor is opened. */
    private final int PRESCAN_COUNT = 2;

    /** The ScanDataSaver. */
    private TideMSWriter saver;

    /** The start time. */
    private long startTime;

    /** The finish time. */
    private long finishTime;

    /** The editor opened flag. */
    private boolean editorOpened = false;

    /** Post this topic to tell editor need be opened. */
    public static final String TOPIC_OPEN_EDITOR = "openeditor";

    /** Post this topic to tell acquisition stopped. */
    public static final String TOPIC_ACQUISTION_STOP = "acquistion/stop";

    /** Post this topic to tell acquisition started. */
    public static final String TOPIC_ACQUISTION_START = "acquistion/start";

    /** Post this topic to tell new data received. */
    public static final String TOPIC_ACQUISTION_DATA = "acquistion/data";

    /** Is this acquisition running in cyclic scan mode. */
    private boolean cyclicScan;

    public ActiveAcquisition() {
        // The event broker is taken from the bundle's service context, so the Activator must
        // already be started.
        IEclipseContext eclipseCtx = EclipseContextFactory
                .getServiceContext(Activator.getDefault().getContext());
        eventBroker = eclipseCtx.get(IEventBroker.class);
    }

    /**
     * Gets the spectra number.
     *
     * @return the spectrum number
     */
    private int getSpectraNumber() {
        // "Spectrum Number" must be set as an Integer before acquiring. A missing key throws
        // NullPointerException on unboxing.
        return (Integer) getAcqParameters().get("Spectrum Number");
    }

    /**
     * Adds the scan data.
     *
     * @param scanData the scan data
     */
    private void addScanData(ScanData scanData) {
        long t = System.currentTimeMillis();

        // Builds a scan that reads its ions from the file only when they are asked for. Its
        // retention time, total signal and ion count are set here.
        int index = scanData.getIndex();
        TideMSScanProxy scan = new TideMSScanProxy(file, index, "1.1.0.0");
        float dwellTime = getDwellTime();
        // spectrum time is calculated by: dwellTime*dataLength*addcount/1000
        int length = scanData.getData().length;
        // Example: dwellTime 0.5, length 4000 and add count 10 give 0.5*4000*10/1000 = 20.0.
        float scanTime = (dwellTime * length * adcard.getAddCount()) / 1000.0F;
        // retention time is: ((index-1)*scanTime+index*triggerDelay)/1000
        float retentionTime = ((index * adcard.getTriggerDelay()) + ((index - 1) * scanTime)) / 1000.0F;
        // Example: index 3, trigger delay 500 and scanTime 2000 give (1500+4000)/1000 = 5.5, and
        // the int cast stores 5.
        scan.setRetentionTime((int) retentionTime);
        scan.setNumberOfIons(length);
        // The TIC is the sum of the raw sample values of this scan.
        float tic = 0.0F;
        for (int d : scanData.getData()) {
            tic += d;
        }
        scan.setTotalSignal(tic);
        // The first scan of an acquisition creates the chromatogram, and later scans are appended
        // to it.
        if (chromatogramSelection == null) {
            ITideMSChromatogram chromatogram = new TideMSChromatogram();
            chromatogram.setFile(file);
            chromatogram.addScan(scan);
            try {
                chromatogramSelection = new ChromatogramSelectionMSD(chromatogram);
            } catch (ChromatogramIsNullException e) {
                logger.warn(e);
            }
        } else {
            chromatogramSelection.getChromatogram().addScan(scan);
        }

        // The editor is opened once per acquisition, at the second scan (PRESCAN_COUNT). In cyclic
        // mode the index restarts each cycle, but editorOpened prevents reopening until
        // startAcquisition resets it.
        if (index == PRESCAN_COUNT && !editorOpened) {
            eventBroker.post(TOPIC_OPEN_EDITOR, chromatogramSelection);
            editorOpened = true;
        }
        // Selecting the newest scan and moving the stop retention time to it keep the view on the
        // latest scan.
        chromatogramSelection.setSelectedScan(scan, true);
        chromatogramSelection.setStopRetentionTime(scan.getRetentionTime());
        chromatogramSelection.fireUpdateChange(true);

        t = System.currentTimeMillis() - t;
        logger.debug("add scan " + index + " done, time used: " + t + " ms.");
    }

    /**
     * Gets the dwell time.
     *
     * @return the dwell time
     */
    private float getDwellTime() {
        float dwellTime = 0.0F;
        int divided_factor = adcard.getClockDivision();
        int channel = adcard.getChannel();
        // channel flag 16 halves the dwell time
        dwellTime = 1000000000.0F / divided_factor / 1000000000.0F;
        if ((channel & ADCard9982NativeLib.EN_AD2G) != 0) {
            dwellTime /= 2.0F;
        }
        return dwellTime;
    }

    /**
     * Gets the ADCard.
     *
     * @return the ADCard
     */
    public IADCard9982 getADCard() {
        return adcard;
    }

    /**
     * Checks if is acquiring.
     *
     * @return true, if is acquiring
     */
    public boolean isAcquiring() {
        return acquiring;
    }

    /**
     * Checks if is cyclic scan.
     *
     * @return true, if is cyclic scan
     */
    private boolean isCyclicScan() {
        return (Boolean) getAcqParameters().get("Cyclic Scan");
    }

    /**
     * Open ADCard according to user preferences.
     */
    private IADCard9982 openADCard() {
        // The fake card is the default. When the preference names another card, the first OSGi
        // service whose type property matches is used, and if none matches the fake card is kept.
        // The method returns null when open() fails.
        String name = PreferenceSupplier.getSelectedADCard();

        IADCard9982 card = new FakeADCard9982();
        if (!card.getName().equals(name)) {
            try {
                BundleContext context = Activator.getDefault().getContext();
                // If the name makes an invalid filter, the error is logged and the fake card is
                // kept.
                String filter = "(type=" + name + ")";
                ServiceReference<?>[] refs = context.getServiceReferences(IADCard9982.class.getName(), filter);
                if (refs != null && refs.length > 0) {
                    card = (IADCard9982) context.getService(refs[0]);
                    // Marking the service as not opened makes open() run below.
                    card.setOpened(false);
                }

            } catch (InvalidSyntaxException e) {
                logger.warn(e);
            }
        }

        if (card.isOpened()) {
            return card;
        }

        boolean success = card.open();
        if (success) {
            return card;
        }

        return null;
    }

    /**
     * Sets the acquiring.
     *
     * @param acquiring the new acquiring
     */
    private void setAcquiring(boolean acquiring) {
        this.acquiring = acquiring;
        if (eventBroker != null) {
            if (acquiring) {
                // Both topics carry !acquiring: false with start, true with stop.
                eventBroker.post(TOPIC_ACQUISTION_START, !acquiring);
            } else {
                // AcquireDataJob may overwrite this value when its loop ends afterwards.
                finishTime = System.currentTimeMillis();
                eventBroker.post(TOPIC_ACQUISTION_STOP, !acquiring);
            }
        }
    }

    /**
     * Prepare acquisition, and start acquiring.
     */
    public void startAcquisition() {
        // The card is reopened only when none is open or the preference now names another card.
        if (adcard == null || !adcard.getName().equals(PreferenceSupplier.getSelectedADCard())) {
            adcard = openADCard();
        }
        if (adcard != null) {
            adcard.setParameters(acqParameters);
        } else {
            // the card could not be opened (open() logs why): nothing is started
            return;
        }

        startTime = System.currentTimeMillis();

        // prepare data file
        String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(startTime));
        String dataDir = PreferenceSupplier.getDefaultDataFolder();
        file = new File(dataDir + File.separator + "tideMS" + fileName + ".tms");
        saver = new TideMSWriter(file);
        // prepare data writer, write acquisition info
        try {
            // On failure the writer is closed and the exception passed on before acquiring is set,
            // so no job is started.
            saver.writeAcquisitionInfo(this);
        } catch (RuntimeException e) {
            saver.closeFile();
            throw e;
        }

        // acquiring must be true before the jobs are scheduled. Otherwise ReceiveDataJob would
        // find an empty queue and stop, and AcquireDataJob would read nothing.
        setAcquiring(true);
        editorOpened = false;

        // acquire and receive data in separate jobs sharing one queue
        ConcurrentLinkedQueue<ScanData> dataQueue = new ConcurrentLinkedQueue<>();
        new AcquireDataJob("acquire data", dataQueue).schedule();
        new ReceiveDataJob("receive data", dataQueue).schedule();
    }

    /**
     * Stop acquisition.
     */
    public void stopAcquisition() {
        setAcquiring(false);
    }

    /**
     * Gets the acquisition parameters.
     *
     * @return the acquisition parameters
     */
    public Map<String, Object> getAcqParameters() {
        // This returns the live map: entries put here are what setParameters and both jobs read.
        return acqParameters;
    }

    /**
     * Gets the start time.
     *
     * @return the start time
     */
    public long getStartTime() {
        return startTime;
    }

}
