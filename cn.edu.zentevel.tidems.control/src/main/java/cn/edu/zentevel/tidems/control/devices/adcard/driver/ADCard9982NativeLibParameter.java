package cn.edu.zentevel.tidems.control.devices.adcard.driver;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * JNA structure handed to USB9982_InitAD. All fields are int and are laid out in getFieldOrder
 * order.
 */
public class ADCard9982NativeLibParameter extends Structure
{
	/**
	 * clockSelected: 0-internal CLK; 1-external CLK
	 */
	public int clockSelected;
	/**
	 * channels used: bit0-chA; bit1-chB; bit2-chC; bit3-chD; 0-not used; 1-used. For 2G AD, chA and chB must be used at onec
	 */
	public int channelUsed;
	/**
	 * clock divided factor
	 */
	public int clockDividedFactor;
	/**
	 * trigger mode: 0-continuous; 1-post; 2-delay ; 3-pre; 4-mid
	 */
	public int triggerMode;
	/**
	 * trigger source
	 */
	public int triggerSource;
	/**
	 * trigger delay
	 */
	public int triggerDelay;
	/**
	 * trigger length
	 */
	public int triggerLength;
	/**
	 * trigger level
	 */
	public int triggerLevel;
	/**
	 * AD gain
	 */
	public int gain;
	/**
	 * add enable
	 */
	public int addEnable;
	/**
	 * add threshold
	 */
	public int addThreshold;
	/**
	 * add count
	 */
	public int addCount;
	
	/**
	 * Constructor
	 */
	public ADCard9982NativeLibParameter(){
	}
	
	/**
	 * Constructor
	 * @param p
	 */
	public ADCard9982NativeLibParameter(Pointer p){
		// Maps the structure onto existing native memory at p instead of allocating new memory.
		super(p);
	}
	
	@Override
	protected List<String> getFieldOrder() {
		// Order must match the native struct layout field for field. Names must equal the public
		// field names exactly, or JNA rejects the structure. A new field has to be added here too.
		String[] fieldsorder = {"clockSelected","channelUsed", "clockDividedFactor", "triggerMode", "triggerSource", "triggerDelay",
		"triggerLength", "triggerLevel", "gain", "addEnable", "addThreshold", "addCount"};
		return Arrays.asList(fieldsorder);
	}
	
	protected ADCard9982NativeLibParameter newInstance() {
		return new ADCard9982NativeLibParameter();
	}

	@Override
	public String toString() {
		StringBuffer buff = new StringBuffer();
		buff.append("<<USB9982 ADC Card>>\nInitial parameters:\n");
		buff.append("Clock selected: " + clockSelected + "\n");
		buff.append("Channel used:   " + channelUsed + "\n");
		buff.append("Clock division: " + clockDividedFactor + "\n");
		buff.append("Trigger mode:   " + triggerMode + "\n");
		buff.append("Trigger source: " + triggerSource + "\n");
		buff.append("Trigger delay:  " + triggerDelay + "\n");
		buff.append("Trigger length: " + triggerLength + "\n");
		buff.append("Trigger level:  " + triggerLevel + "\n");
		buff.append("Gain:           " + gain + "\n");
		buff.append("Add enable:     " + addEnable + "\n");
		buff.append("Add threshold:  " + addThreshold + "\n");
		buff.append("Add count:      " + addCount + "\n");
		buff.append("=========================================\n");
		return buff.toString();
	}

}
