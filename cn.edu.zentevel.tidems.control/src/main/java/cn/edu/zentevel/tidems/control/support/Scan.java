package cn.edu.zentevel.tidems.control.support;

/**
 * A scan of the binary chromatogram format: retention time and total signal.
 */
public class Scan {

	/**
	 * Retention time as an int. The binary writer spaces scans 5000 apart.
	 */
	private int retentionTime;
	/**
	 * Written as a float into OVERVIEW/TIC.
	 */
	private float totalSignal;

	public int getRetentionTime() {

		return retentionTime;
	}

	public void setRetentionTime(int retentionTime) {

		this.retentionTime = retentionTime;
	}

	public float getTotalSignal() {

		return totalSignal;
	}

	public void setTotalSignal(float totalSignal) {

		this.totalSignal = totalSignal;
	}
}
