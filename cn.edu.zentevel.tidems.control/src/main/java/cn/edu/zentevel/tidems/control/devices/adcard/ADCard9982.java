package cn.edu.zentevel.tidems.control.devices.adcard;

import cn.edu.zentevel.tidems.control.devices.adcard.driver.ADCard9982NativeLibParameter;
import cn.edu.zentevel.tidems.control.devices.adcard.driver.ADCard9982NativeLib;
import cn.edu.zentevel.tidems.control.preferences.PreferenceSupplier;
import cn.edu.zentevel.tidems.control.support.Console;

import java.util.Map;

import org.eclipse.chemclipse.logging.core.Logger;

/**
 * Drives one USB9982 card through the native library. Settings are kept in fields and reach the
 * card in open(), setClock, setPulseGeneration and initADCard. Every native call uses the handle
 * obtained by open().
 */
public class ADCard9982 implements IADCard9982 {

	private static final Logger logger = Logger.getLogger(ADCard9982.class);

	/** Position of current device,start from 0 */
	private int deviceNumber;
	/** Handler of current device */
	private int deviceHandler;
	/** The USB address of device */
	private String address;

	/** Channel used in acquisition */
	private int channel = 1;
	/** Selection of clock source */
	private int clock = CLOCK_INTERNAL;
	/** Clock division factor */
	private int clockDivision = CLOCK_FREQUENCY_DIVISION_1;
	/** Type of trigger */
	private int triggerMode;
	/** Trigger channel */
	private int triggerSource;
	/**
	 * To switch accumulate add. Should be set before initADCard(...)
	 */
	private boolean addEnable = false;
	/**
	 * Accumulate/Time average. Should be set before initADCard(...)
	 */
	private int addCount = 1;
	/** Specify trigger delay in nanosecond */
	private int triggerDelay;
	/** Specify trigger length in units of 128 points */
	private int triggerLength;
	/** Acquisition time in nanosecond */
	private int acquisitionTime;
	/** Total number of trigger points */
	private int acquistionPoints;
	/** Trigger level */
	private int triggerLevel = 1024;
	/**
	 * Gain
	 */
	private int gain = 0;
	/**
	 * Adding count threshold
	 */
	private int addThreshold;

	/** An accessible flag indicates whether the device is opened */
	private boolean opened = false;

	/** An accessible flag indicates whether the device is busy */
	private boolean busy = false;

	private int triggerFrequency;

	private int triggerWidth;

	public ADCard9982() {
		this("0");
	}

	public ADCard9982(String address) {
		// The address must be a decimal integer, or NumberFormatException is thrown. The
		// no-argument constructor uses "0".
		this.deviceNumber = Integer.parseInt(address);
		this.setAddress(address);
	}

	@Override
	public boolean close() {
		// Closing a card that is not open succeeds and does nothing.
		if (!this.isOpened()) {
			return true;
		}

		// If unlinking fails, the card stays marked opened.
		boolean success = ADCard9982NativeLib.INSTANCE.USB9982_UnLink(this.deviceHandler);
		if (success) {
			this.setOpened(false);
			this.setBusy(false);
		} else {
			logger.error("Unable to close" + this.getName());
		}
		return success;
	}

	@Override
	public boolean excuteSoftTrigger() {

		// Any other mode or source throws instead of returning false.
		if ((getTriggerMode() == TRIG_MODE_DELAY || getTriggerMode() == TRIG_MODE_POST) && getTriggerSource() == TRIG_SRC_SOFT) {
			return ADCard9982NativeLib.INSTANCE.USB9982_ExeSoftTrig(deviceHandler);
		} else {
			throw new IllegalStateException("To execute soft trigger, trigger source must be soft and trigger mode must be delay or post.");
		}
	}

	/**
	 * @return the acquisitionTime
	 */
	@Override
	public int getAcquisitionTime() {
		return acquisitionTime;
	}

	/**
	 * @return the addCount
	 */
	@Override
	public int getAddCount() {
		return addCount;
	}

	/**
	 * @return the addEnable
	 */
	@Override
	public boolean getAddEnable() {
		return addEnable;
	}

	@Override
	public String getAddress() {
		return address;
	}

	@Override
	public int getAddThreshold() {
		return addThreshold;
	}

	/**
	 * @return the channel
	 */
	@Override
	public int getChannel() {
		return channel;
	}

	/**
	 * @return the clock
	 */
	@Override
	public int getClock() {
		return clock;
	}

	/**
	 * @return the clockDivision
	 */
	@Override
	public int getClockDivision() {
		return clockDivision;
	}

	@Override
	public int getGain() {
		return gain;
	}

	@Override
	public String getName() {
		return "ADCard USB9982";
	}

	@Override
	public String getPort() {
		return this.getAddress();
	}

	/**
	 * @return the triggerDelay
	 */
	@Override
	public int getTriggerDelay() {
		return triggerDelay;
	}

	public int getTriggerFrequency() {
		return triggerFrequency;
	}

	/**
	 * @return the triggerLength
	 */
	@Override
	public int getTriggerLength() {
		return triggerLength;
	}

	/**
	 * @return the triggerLevel
	 */
	@Override
	public int getTriggerLevel() {
		return triggerLevel;
	}

	/**
	 * @return the triggerMode
	 */
	@Override
	public int getTriggerMode() {
		return triggerMode;
	}

	/**
	 * @return the triggerSource
	 */
	@Override
	public int getTriggerSource() {
		return triggerSource;
	}

	@Override
	public String getVersionInfo() {
		// One-element arrays receive the native out-values.
		int[] fifoSize = new int[1];
		int[] adBit = new int[1];
		int[] version = new int[1];

		boolean success = ADCard9982NativeLib.INSTANCE.USB9982_GetDevInfo(deviceHandler, fifoSize, adBit, version);
		if (!success) {
			throw new RuntimeException("Failed to retrieve version information of " + this.getName());
		}
		String info = null;
		if (version[0] > 0) { // USB9982 A Type
			info = "FCFR-USB9982 ADC Card\n";
		} else { // USB9982 B/C Type
			info = "FCFR-USB9982 B/C ADC Card\n";
		}
		// Integer division: a fifoSize of 2048 prints 2, and anything below 1024 prints 0.
		info += "RAM:\t" + fifoSize[0] / 1024 + " GB\n";
		info += "Digits:\t" + adBit[0];
		return info;
	}

	@Override
	public boolean isBusy() {
		return busy;
	}

	@Override
	public boolean isOpened() {
		return opened;
	}

	@Override
	public boolean isOverflow() {

		int[] overflow = new int[1];

		// A failed query is reported as no overflow.
		boolean success = ADCard9982NativeLib.INSTANCE.USB9982_GetBufOver(this.deviceHandler, overflow);
		if (success) {
			return overflow[0] != 0;
		}
		return false;
	}

	@Override
	public boolean open() {

		if (isOpened()) {
			return true;
		}

		// The channel is reset on every open, so a channel set earlier is lost. The 2G preference
		// replaces it.
		this.channel = 1;

		if (PreferenceSupplier.getAcquistion2G()) {
			// TODO Channel 1 and Channel 2 are in common
			this.channel = 18;
		}

		// TODO Get device number from controller, and open according to the
		// address
		/**
		 * Open, "deviceNumber" specifies the position of current device in
		 * system, start from 0
		 */
		deviceHandler = ADCard9982NativeLib.INSTANCE.USB9982_Link((byte) deviceNumber);
		logger.debug("device handler=" + deviceHandler);

		// Only a positive handle means the link succeeded. Clock and trigger settings are sent to
		// the card only then.
		if (deviceHandler > 0) {
			this.setOpened(true);
			this.setBusy(false);
			setClock(PreferenceSupplier.getClock(), PreferenceSupplier.getClockDivision());

			setTriggerMode(PreferenceSupplier.getTriggerMode());
			setTriggerSource(PreferenceSupplier.getTriggerSource());
			return true;
		}
		logger.error("Unable to open " + this.getName() + " at address " + this.getAddress());
		return false;
	}

	/**
	 * Read acquired data from memory. The number of points, derived from the
	 * trigger length, must be in range [256, 3145728].
	 * 
	 * @return the acquired data, or null if reading fails
	 */
	@Override
	public int[] readData() {

		// Integer division rounds the point count down to a whole multiple of
		// ACQUISITION_POINTS_MULTIPLES.
		int points = (triggerLength * TRIGGER_LENGTH_MULTIPLES / ACQUISITION_POINTS_MULTIPLES) * ACQUISITION_POINTS_MULTIPLES;
		// Consider channel numbers
		if ((this.getChannel() & ADCard9982NativeLib.EN_AD2G) != 0) {
			points *= 2;
		}

		// Checked before any buffer is allocated. Out-of-range counts throw and leave busy
		// unchanged.
		if (points < ACQUISITION_POINTS_MULTIPLES || points > ACQUISITION_POINTS_MAX) {
			throw new IllegalArgumentException("Read data points must be in range [256, 3145728]: " + points);
		}
		if (!this.getAddEnable()) {
			// without adding

			this.setBusy(true);

			byte[] pBuf = new byte[points];
			boolean success = ADCard9982NativeLib.INSTANCE.USB9982_ReadAD(this.deviceHandler, pBuf, pBuf.length);

			if (success) {
				int[] data = new int[points];
				for (int i = 0; i < points; i++) {
					// Convert unsigned byte to int
					data[i] = pBuf[i] & 0xFF;
				}
				this.setBusy(false);
				return data;
			}

		} else {
			// with adding

			this.setBusy(true);

			// With adding, every point takes three bytes.
			byte[] pBuf = new byte[points * 3];
			boolean success = ADCard9982NativeLib.INSTANCE.USB9982_ReadAD(this.deviceHandler, pBuf, pBuf.length);

			if (success) {
				int[] data = new int[points];
				int factor = this.getAddCount() * 255;
				int idx = 0;
				for (int i = 0; i < points; i++) {
					// 3 data for a point
					idx = i * 3;
					// Low byte first: bytes 0x10, 0x02, 0x00 give 0x0210 = 528.
					data[i] = (pBuf[idx] & 0xFF) | ((pBuf[idx + 1] & 0xFF) << 8) | ((pBuf[idx + 2] & 0xFF) << 16);
					// The value is stored as addCount * 255 minus the raw sum. With addCount 10
					// and raw 528, this gives 2550 - 528 = 2022.
					data[i] = factor - data[i];
				}
				this.setBusy(false);
				return data;
			}

		}
		// Reached only when the native read failed. Callers get null and busy is cleared.
		this.setBusy(false);
		return null;
	}

	/**
	 * @param acquisitionTime
	 *            the acquisitionTime to set
	 */
	@Override
	public void setAcquisitionTime(int acquisitionTime) {
		this.acquisitionTime = acquisitionTime;
		// Uses the clock division in effect now, so setClock must come before this.
		this.acquistionPoints = acquisitionTime / this.getClockDivision();
		// The trigger length is rounded down to a multiple of 4 units. The point count is then
		// recomputed so it is always exactly triggerLength * TRIGGER_LENGTH_MULTIPLES.
		this.triggerLength = this.acquistionPoints / TRIGGER_LENGTH_MULTIPLES / 4 * 4;
		this.acquistionPoints = this.triggerLength * TRIGGER_LENGTH_MULTIPLES;
	}

	/**
	 * @param addCount
	 *            the addCount to set; values up to 1 disable adding
	 */
	@Override
	public void setAddCount(int addCount) {
		// Zero, negative or 1 all store 1 and turn adding off. The enable flag always follows the
		// count.
		if (addCount > 1) {
			this.setAddEnable(true);
			this.addCount = addCount;
		} else {
			this.setAddEnable(false);
			this.addCount = 1;
		}
	}

	/**
	 * @param addEnable
	 *            the addEnable to set
	 */
	@Override
	public void setAddEnable(boolean addEnable) {
		this.addEnable = addEnable;
	}

	/**
	 * @param address
	 *            the address to set
	 */
	@Override
	public void setAddress(String address) {
		this.address = address;
	}

	@Override
	public void setAddThreshold(int addThreshold) {
		// Both bounds are inclusive.
		if (addThreshold < THRESHOLD_MIN || addThreshold > THRESHOLD_MAX) {
			throw new IllegalArgumentException("Adding threshold must be between 0 and 255: " + addThreshold);
		}
		this.addThreshold = addThreshold;
	}

	/**
	 * @param busy
	 *            the busy to set
	 */
	@Override
	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	/**
	 * @param channel
	 *            the channel to set
	 */
	@Override
	public void setChannel(int channel) {
		this.channel = channel;
	}

	/**
	 * @param clockSelection
	 *            the clock to set
	 * @param clockDivision
	 *            the clock division factor to set
	 */
	@Override
	public boolean setClock(int clockSelection, int clockDivision) {

		// The fields are updated even when the native call below fails.
		this.clock = clockSelection;
		this.clockDivision = clockDivision;
		return ADCard9982NativeLib.INSTANCE.USB9982_initADCLK(this.deviceHandler, clockSelection, clockDivision);
	}

	/**
	 * @param deviceNumber
	 *            the deviceNumber to set
	 */
	@Override
	public void setDeviceNumber(int deviceNumber) {
		this.deviceNumber = deviceNumber;
	}

	@Override
	public void setGain(int gain) {
		this.gain = gain;
	}

	/**
	 * @param opened
	 *            the opened to set
	 */
	@Override
	public void setOpened(boolean opened) {
		this.opened = opened;
	}

	/**
	 * Sends the pulse generator settings first, then one parameter block built from the fields.
	 * Every setter in setParameters must have run first.
	 */
	private boolean initADCard() {

		// 计算脉冲频率
		int allCount = PULSE_BASE_FREQ / getTriggerFrequency();
		// 计算脉冲宽度
		int highCount = 125 * getTriggerWidth() / 1000;
		// Throws IllegalArgumentException before anything reaches the card if the width needs more
		// counts than one period holds.
		setPulseGeneration(allCount, highCount);

		// 设置通道数量和通道选择
		ADCard9982NativeLibParameter initPara = new ADCard9982NativeLibParameter();
		initPara.clockSelected = this.getClock();
		initPara.clockDividedFactor = this.getClockDivision();
		initPara.channelUsed = getChannel();
		// 触发模式
		initPara.triggerMode = getTriggerMode();
		// 触发通道
		initPara.triggerSource = getTriggerSource();
		// 触发延迟
		initPara.triggerDelay = getTriggerDelay() / TRIGGER_DELAY_MULTIPLE;
		// 设置触发长度 word
		initPara.triggerLength = getTriggerLength();
		// 触发电平
		initPara.triggerLevel = getTriggerLevel();
		// 增益
		initPara.gain = getGain();
		// 是否累加
		initPara.addEnable = getAddEnable() ? 1 : 0;
		// 累加次数
		initPara.addCount = getAddCount();
		// 累加阈值
		initPara.addThreshold = getAddThreshold();
		logger.debug(initPara);
		Console.out.println(initPara.toString());

		return ADCard9982NativeLib.INSTANCE.USB9982_InitAD(deviceHandler, initPara);
	}

	/**
	 * for C type device, address is device number
	 */
	@Override
	public void setPort(String port) {
		this.setAddress(port);
	}

	/**
	 * Generate single pulse,not affected by data acquisition status <br>
	 * 
	 * @param allCount
	 *            : full clock count of one pulse period <br>
	 * @param highCount
	 *            : count of high clock, must not exceed allCount
	 * @return If the function succeeds, the return value is true.<br>
	 *         If the function fails, the return value is false.<br>
	 */
	@Override
	public boolean setPulseGeneration(int allCount, int highCount) {

		// Equal counts are allowed.
		if (allCount < highCount) {
			throw new IllegalArgumentException(
					"Error occured in setPulseGen(), allCount must be greater than highCount: allCount=" + allCount
							+ ", highCount=" + highCount);
		}
		return ADCard9982NativeLib.INSTANCE.USB9982_SetPulGen(this.deviceHandler, allCount, highCount, true);
	}

	/**
	 * set offset value of ADC of USB9982B/C channel
	 * 
	 * @param channel
	 *            : 0 for channel 1, 1 for channel 2<br>
	 * @param offset
	 *            :offset value<br>
	 * @return Return true if the function succeeds.<br>
	 *         Return false if the function fails.<br>
	 */
	@Override
	public boolean setReadOffset(int channel, int offset) {
		return ADCard9982NativeLib.INSTANCE.USB9982_ADoffset(this.deviceHandler, channel, READ_OFFSET, new int[] { offset });
	}

	/**
	 * @param triggerDelay
	 *            the triggerDelay to set. The range of trigger delay is [0,
	 *            2^24] with 8 nano second per digit.
	 */
	@Override
	public void setTriggerDelay(int triggerDelay) {
		// Both bounds are inclusive.
		if (triggerDelay < 0 || triggerDelay > TRIGGER_DELAY_MAX) {
			throw new IllegalArgumentException(
					"Trigger delay must be in range [0, 16777216] nanoseconds: " + triggerDelay);
		}
		this.triggerDelay = triggerDelay;
	}

	public void setTriggerFrequency(int triggerFrequency) {
		this.triggerFrequency = triggerFrequency;
	}

	/**
	 * @param triggerLength
	 *            the triggerLength to set
	 */
	@Override
	public void setTriggerLength(int triggerLength) {
		this.triggerLength = triggerLength;
	}

	/**
	 * @param triggerLevel
	 *            the triggerLevel to set
	 */
	@Override
	public void setTriggerLevel(int triggerLevel) {
		this.triggerLevel = triggerLevel;
	}

	/**
	 * @param triggerMode
	 *            the triggerMode to set
	 */
	@Override
	public void setTriggerMode(int triggerMode) {
		this.triggerMode = triggerMode;
	}

	/**
	 * @param triggerSource
	 *            the triggerSource to set
	 */
	@Override
	public void setTriggerSource(int triggerSource) {
		this.triggerSource = triggerSource;
	}

	/**
	 * set offset value of DAC of USB9982B/C channel<br>
	 * 
	 * @param channel
	 *            :DA channel, 0 for channel 1, 1 for channel 2 <br>
	 * @param offset
	 *            :offset value<br>
	 * @return Return true if the function succeeds, false otherwise.
	 */
	boolean setWriteOffset(int channel, int offset) {
		return ADCard9982NativeLib.INSTANCE.USB9982_ADoffset(this.deviceHandler, channel, WRITE_OFFSET, new int[] { offset });
	}

	/**
	 * Stop data acquisition.
	 * 
	 * @return Boolean
	 */
	@Override
	public boolean stopReadData() {
		// Busy is cleared whether or not the native stop succeeds.
		this.setBusy(false);
		return ADCard9982NativeLib.INSTANCE.USB9982_StopAD(this.deviceHandler, this.deviceNumber);
	}

	@Override
	public boolean setParameters(Map<String, Object> acqParameters) {

		// Acquisition Time must be set after the clock division is known. Every value must be an
		// Integer: null throws NullPointerException, and any other type throws ClassCastException.
		// If a setter throws, the earlier fields stay changed and nothing is sent to the card.
		setAcquisitionTime((Integer) acqParameters.get("Acquisition Time"));
		setAddCount((Integer) acqParameters.get("Accumulation"));
		setAddThreshold((Integer) acqParameters.get("Threshold"));
		setTriggerFrequency((Integer) acqParameters.get("Trigger Frequency"));
		setTriggerDelay((Integer) acqParameters.get("Trigger Delay"));
		setTriggerWidth((Integer) acqParameters.get("Trigger Width"));

		return initADCard();
	}

	public int getTriggerWidth() {
		return triggerWidth;
	}

	public void setTriggerWidth(int triggerWidth) {
		this.triggerWidth = triggerWidth;
	}
}
