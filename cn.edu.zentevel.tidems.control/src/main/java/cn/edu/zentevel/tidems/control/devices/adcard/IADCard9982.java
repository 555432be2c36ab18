package cn.edu.zentevel.tidems.control.devices.adcard;

import cn.edu.zentevel.tidems.control.devices.IDevice;

import java.util.Map;

/**
 * The TRIG_MODE_, TRIG_SRC_, offset and pulse constants repeat the values in ADCard9982NativeLib,
 * so change both together.
 */
public interface IADCard9982 extends IDevice
{
	/**
	 * static constants
	 * require the same static values of the native library
	 */
	public static final int CHANNEL_COUNT = 2;

	/* trigger mode */
	public static final int TRIG_MODE_CONTINUE = 0;
	public static final int TRIG_MODE_POST = 1;
	public static final int TRIG_MODE_DELAY = 2;
	public static final int TRIG_MODE_PRE = 3;
	public static final int TRIG_MODE_MIDDLE = 4;

	/* trigger source */
	public static final int TRIG_SRC_EXT_RISING = 0;
	public static final int TRIG_SRC_EXT_FALLING = 1;
	public static final int TRIG_SRC_SOFT = 2;
	public static final int TRIG_SRC_CH1_RISING = 3;
	public static final int TRIG_SRC_CH1_FALLING = 4;
	public static final int TRIG_SRC_CH2_RISING = 5;
	public static final int TRIG_SRC_CH2_FALLING = 6;
	public static final int TRIG_SRC_INT_RISING = 7;
	public static final int TRIG_SRC_INT_FALLING = 8;

	/* clock */
	public static final int CLOCK_INTERNAL = 0;
	public static final int CLOCK_EXTERNAL = 1;
	/**
	 * The division constants hold the divisor itself (1, 2, 4, 5), not an index.
	 */
	public static final int CLOCK_FREQUENCY_DIVISION_1 = 1;
	public static final int CLOCK_FREQUENCY_DIVISION_2 = 2;
	public static final int CLOCK_FREQUENCY_DIVISION_4 = 4;
	public static final int CLOCK_FREQUENCY_DIVISION_5 = 5;
	
	/**
	 * WRITE_OFFSET and READ_OFFSET equal WRITEOFFSET and READOFFSET in the native binding.
	 */
	public static final int WRITE_OFFSET = 0;
	public static final int READ_OFFSET = 1;
	
	/**
	 * Both base frequencies fit in an int; 1000000000 is about half of Integer.MAX_VALUE, so
	 * doubling it would overflow. The native binding declares PULSE_BASE_FREQ as a long.
	 */
	public static final int PULSE_BASE_FREQ = 125000000;
	public static final int ACQ_BASE_FREQ = 1000000000;

	/* parameter range */
	public static final int THRESHOLD_MIN = 0;
	public static final int THRESHOLD_MAX = 255;
	/**
	 * ACCUMULATE_MAX is 65536 and TRIGGER_DELAY_MAX is 16777216.
	 */
	public static final int ACCUMULATE_MAX = 256 * 256;
	public static final int TRIGGER_DELAY_MAX = 256 * 256 * 256;
	public static final int TRIGGER_DELAY_MULTIPLE = 8;
	/**
	 * 3145728 points, equal to READ_MAX_LEN in the native binding.
	 */
	public static final int ACQUISITION_POINTS_MAX = 1024*1024*3;	//2^20*3
	/**
	 * One acquisition block is two trigger units of 128 points. FakeADCard9982.readData rounds its
	 * point count down to a multiple of this.
	 */
	public static final int ACQUISITION_POINTS_MULTIPLES = 256;
	/**
	 * Trigger length is counted in units of this many points; it equals TRIG_UNIT in the native
	 * binding.
	 */
	public static final int TRIGGER_LENGTH_MULTIPLES = 128;
	
	public static final String TOPIC_CHANGE_ADCARD = "device/adcard9982";
	/**
	 * set trigger mode
	 * @param mode: 
	 * 0: Continuous
	 * 1: POST trigger
	 * 2: DELAY trigger
	 * 3: PRE trigger
	 * 4: MIDDLE trigger
	*/
	public void setTriggerMode(int mode);
	
	/**
	 * get trigger mode
	 * @see: setTriggerMode
	 */
	public int getTriggerMode();

	/**
	 * Set trigger source, only EXT or CH1 or CH2 are valid.
	 * @param source
	 */
	public void setTriggerSource(int source);
	
	/**
	 * Get trigger source
	 * @see setTriggerSource
	 */
	public int getTriggerSource();
	
	/**
	 * set how many points to be used when triggered
	 * @param length: the number of points, for two 2G channels, it needs
	 * to be an integral multiple of 256.
	 */
	public void setTriggerLength(int length);
	
	/**
	 * set trigger delay points
	 * @param length: bytes in 4*(this para)
	 */
	public void setTriggerDelay(int length);
	
	/**
	 * set trigger level
	 * @param level: 0--255
	 */
	public void setTriggerLevel(int level);
	
	/**
	 * set gain rank
	 * @param gain: 0--4
	 */
	public void setGain(int gain);
	
	/**
	 * set clock
	 * @param clockSelection: IADCard9982.CLOCK_INTERNAL
						 IADCard9982.CLOCK_EXTERNAL
	 * @param clockDecimal: IADCard9982.CLOCK_FREQUENCY_DIVISION_1
							IADCard9982.CLOCK_FREQUENCY_DIVISION_2
							IADCard9982.CLOCK_FREQUENCY_DIVISION_4
							IADCard9982.CLOCK_FREQUENCY_DIVISION_5
	 * @return: true for successfully, false otherwise
	 */
	public boolean setClock(int clockSelection, int clockDecimal);

	/**
	 * set pulse parameter
	 * @param allCount: total number of period
	 * @param highCount: high level number of period
	 * @return
	 */
	public boolean setPulseGeneration(int allCount, int highCount);
	
	/**
	 * set offset
	 * @param channel: channel number
	 * @param offset: offset data
	 * @return: true for successfully, false otherwise
	 */
	public boolean setReadOffset(int channel, int offset);
	
	/**
	 * excute soft trigger
	 * soft trigger will be correctly active only when trigger source is TRIG_SRC_SOFT
	 * otherwise, soft trigger will excute as other triggers
	 * @return: true for triggered, false for busy now
	 */
	public boolean excuteSoftTrigger();
	
	/**
	 * read data if it is ready to have data
	 * @return: int array[] containing data
	 * return null if no data ready
	 */
	public int[] readData();
	
	public boolean stopReadData();
	
	/**
	 * close device
	 * @return true for closed, false for error
	 */
	public boolean close();
	
	/**
	 * set add enable
	 * @param enable
	 */
	public void setAddEnable(boolean enable);
	
	/**
	 * set add threshold
	 * @param k
	 */
	public void setAddThreshold(int k);
	
	/**
	 * set how many trigger will be accumulated
	 * @param count
	 */
	public void setAddCount(int count);
	
	/**
	 * get the trigger delay
	 */
	public int getTriggerDelay();
	
	/**
	 * get trigger length
	 */
	public int getTriggerLength();
	
	/**
	 * get trigger level
	 */
	public int getTriggerLevel();
	
	/**
	 * get gain
	 */
	public int getGain();
	
	/**
	 * get clock selection
	 */
	public int getClock();
	
	/**
	 * get clock division
	 */
	public int getClockDivision();
	
	/**
	 * get total sample time
	 */
	public int getAcquisitionTime();
	
	/**
	 * set total sample time
	 */
	public void setAcquisitionTime(int acquisitionTime);
	
	/**
	 * if it is enabled to incresae averaging
	 */
	public boolean getAddEnable();
	
	/**
	 * get threshold
	 */
	public int getAddThreshold();
	
	/**
	 * get how many triggers will be accumulated
	 */
	public int getAddCount();
	
	/**
	 * This method parse the acquisition Parameters and set the ADCard parameter structure. Only experts should use the method!! Inappropriate parameter value
	 * can cause the acquisition to fail
	 * @param acqParameters
	 * @return
	 */
	public boolean setParameters(Map<String, Object> acqParameters);
	
	/**
	 * If the ADCard is assigned to a Thread this method sets the device number which is used for access to the card services
	 * @param number
	 */
	public void setDeviceNumber(int number);
	
	/**
	 * Methods for the current data channel 
	 * @return
	 */
	public int getChannel();
	
	public void setChannel(int channel);
	
	public void setBusy(boolean isBusy);
	
	public boolean isBusy();
	
	public void setOpened(boolean opened);
	
	public boolean isOverflow();
}
