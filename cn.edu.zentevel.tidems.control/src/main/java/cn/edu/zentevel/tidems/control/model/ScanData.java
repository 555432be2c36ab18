package cn.edu.zentevel.tidems.control.model;

/**
 * The Class ScanData.
 */
public class ScanData {

    /** index of Scan. */
    private int index;

    /** the scan data. */
    private int[] data;

    /** the received time. */
    private long receivedTime;

    /** the saved time. */
    private long savedTime;

    /**
     * Instantiates a new scan data.
     *
     * @param index the index
     * @param data  the data
     */
    public ScanData(int index, int[] data) {
        this.index = index;
        // The array is kept by reference, not copied, so later writes by the caller change this
        // scan's data.
        this.data = data;
        // Wall-clock milliseconds taken at construction; savedTime gets no such default and stays
        // 0 until setSavedTime is called.
        this.receivedTime = System.currentTimeMillis();
    }

    /**
     * Gets the data.
     *
     * @return the data
     */
    public int[] getData() {
        // Returns the stored array itself, so edits through it change this scan.
        return data;
    }

    /**
     * Gets the index.
     *
     * @return the index
     */
    public int getIndex() {
        return index;
    }

    /**
     * Gets the received time.
     *
     * @return the received time
     */
    public long getReceivedTime() {
        return receivedTime;
    }

    /**
     * Gets the saved time.
     *
     * @return the saved time
     */
    public long getSavedTime() {
        return savedTime;
    }

    /**
     * Sets the data.
     *
     * @param data the data to set
     * @return ScanData
     */
    public ScanData setData(int[] data) {
        this.data = data;
        // Setters return this so calls can be chained.
        return this;
    }

    /**
     * Sets the index.
     *
     * @param index the index to set
     * @return ScanData
     */
    public ScanData setIndex(int index) {
        this.index = index;
        return this;
    }

    /**
     * Sets the received time.
     *
     * @param receivedTime the receivedTime to set
     * @return ScanData
     */
    public ScanData setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
        return this;
    }

    /**
     * Sets the saved time.
     *
     * @param savedTime the savedTime to set
     * @return ScanData
     */
    public ScanData setSavedTime(long savedTime) {
        this.savedTime = savedTime;
        return this;
    }
}
