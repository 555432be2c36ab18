/*
 * Binds the native "Usb9982" library to Java through JNA so that USB9982 acquisition cards can be
 * driven from Java. The constants are plain integers handed straight to the native calls, so each
 * must keep the value the native library expects. Most calls take the device index as an int and
 * report success as a boolean.
 */
package cn.edu.zentevel.tidems.control.devices.adcard.driver;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface ADCard9982NativeLib extends Library{
	/* clock */
	public static final int ADCLK_INT = 0;
	public static final int ADCLK_EXT = 1;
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
	
	public static final long PULSE_BASE_FREQ = 125000000;

	public static final int WRITEOFFSET = 0;
	public static final int READOFFSET = 1;

	/**
	 * Both values match IADCard9982: 128 equals TRIGGER_LENGTH_MULTIPLES, and 1024 * 1024 * 3
	 * (3,145,728) equals ACQUISITION_POINTS_MAX.
	 */
	public static final int TRIG_UNIT = 128;
	public static final int READ_MAX_LEN = 1024 * 1024 * 3;
	
	//0X10
	public static final int EN_AD2G = 16;

	/**
	 * Loaded once, when the interface is first initialized; if the library cannot be found, that
	 * initialization fails and any use of this interface fails with it.
	 */
	public static final ADCard9982NativeLib INSTANCE = Native.loadLibrary(
			"Usb9982", ADCard9982NativeLib.class);
	
	public int USB9982_Link(byte deviceNumber);

	public boolean USB9982_UnLink(int deviceIndex);

	/**
	 * JNA passes int[] arguments as pointers and copies the native writes back into the arrays
	 * after the call, so callers allocate them and read the results from them.
	 */
	public abstract boolean USB9982_GetDevInfo(int deviceIndex, int[] fifoSize, int[] adBit, int[] version);

	public abstract boolean USB9982_initADCLK(int deviceIndex, int clockSelection, int clockDivision);

	public abstract boolean USB9982_SetPulGen(int deviceIndex, int allCount, int highCount, boolean enable);

	public abstract boolean USB9982_ExeSoftTrig(int deviceIndex);

	/**
	 * The structure is passed by reference, so its field order in getFieldOrder must match the
	 * native parameter layout.
	 */
	public abstract boolean USB9982_InitAD(int deviceIndex, ADCard9982NativeLibParameter p);

	public abstract boolean USB9982_StopAD(int deviceIndex,
			int interruptPayload);

	/**
	 * The buffer is a raw byte array filled by the native side; size gives how much to read into
	 * it.
	 */
	public abstract boolean USB9982_ReadAD(int deviceIndex, byte[] buffer, int size);

	public abstract boolean USB9982_ADoffset(int deviceIndex, int channel, int readOrWrite, int[] offset);

	public abstract boolean USB9982_GetBufOver(int deviceIndex, int[] overflow);

	public abstract boolean USB9982_GetDI(int deviceIndex, int[] dioStatus);

	public abstract boolean USB9982_SetDO(int deviceIndex, int doInfo);

	public abstract boolean USB9982_IsHighDevice(int deviceIndex, byte[] data);
	
}
