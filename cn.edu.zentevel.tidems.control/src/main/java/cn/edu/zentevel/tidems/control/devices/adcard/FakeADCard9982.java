package cn.edu.zentevel.tidems.control.devices.adcard;

import java.util.Map;
import java.util.Random;

/**
 * Simulated card that never touches hardware. open and close only flip the state flags, and the
 * setters always report success without doing anything.
 */
public class FakeADCard9982 extends ADCard9982 {
	
	public static final String name = "Fake ADCard USB9982";
	
	private final int clockDivision = 1; // alway use internal clock, so no division.
	
	private int triggerLength;
	
	private int acquisitionTime;
	
	private int acquistionPoints;
	
	private int addCount = 1;
	
	private boolean addEnable = false;
	
	private int addThreshold = 200;
	
	private int triggerFrequency = 10000;
	
	private int triggerDelay = 0;

	@Override
	public boolean close() {
		this.setOpened(false);
		this.setBusy(false);
		return true;
	}

	@Override
	public boolean excuteSoftTrigger() {
		return true;
	}

	@Override
	public String getAddress() {
		return "0";
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean open() {
		this.setOpened(true);
		this.setBusy(false);
		return true;
	}

	@Override
	public int[] readData() {
		// Point count is triggerLength * 128, rounded down to a multiple of 256. Example: 3 units
		// → 384 → 256 points. The multiple-of-4 lengths from setParameters always give an exact
		// multiple, e.g. 76 → 9728.
		int points = this.getTriggerLength() * IADCard9982.TRIGGER_LENGTH_MULTIPLES
				/ IADCard9982.ACQUISITION_POINTS_MULTIPLES * IADCard9982.ACQUISITION_POINTS_MULTIPLES;
		// Busy is set only for the length of this synchronous loop and is cleared before
		// returning.
		this.setBusy(true);
		Random r = new Random();
		int[] data = new int[points];
		// accumulate random noise to simulate summed triggers
		for(int n=0; n<1000; n++){
			for(int i = 0; i<points; i++){
				data[i] += r.nextInt(255);
			}
		}
		this.setBusy(false);
		return data;
	}

	@Override
	public boolean setClock(int clockSelection, int clockDecimal) {
		//do nothing.
		return true;
	}

	@Override
	public boolean setPulseGeneration(int allCount, int highCount) {
		return true;
	}

	@Override
	public boolean setReadOffset(int channel, int offset) {
		return true;
	}

	@Override
	boolean setWriteOffset(int channel, int offset) {
		return true;
	}

	@Override
	public boolean stopReadData() {
		/* The fake card acquires synchronously, so there is nothing to stop.
		 * Only clear the busy flag and return true.
		 */
		this.setBusy(false);
		return true;
	}
	
	/**
	 * Reads the acquisition time, accumulation, threshold, trigger frequency,
	 * trigger width and trigger delay from the given map.
	 */
	@Override
	public boolean setParameters(Map<String, Object> acqParameters){
		//Round the acquisition down to whole trigger units (multiples of 4).
		acquisitionTime = (Integer)acqParameters.get("Acquisition Time");
		// clockDivision is fixed at 1, so the point count equals the acquisition time.
		acquistionPoints = acquisitionTime / clockDivision;
		// Example: time 10000 → 10000/128 = 78 units → 76 after rounding down to a multiple of 4 →
		// 9728 points. A time below 512 gives length 0, and readData then returns an empty array.
		triggerLength = acquistionPoints / TRIGGER_LENGTH_MULTIPLES / 4 * 4;
		acquistionPoints = triggerLength * TRIGGER_LENGTH_MULTIPLES;
		
		//set add parameter
		addCount = (Integer)acqParameters.get("Accumulation");
		// Accumulation is enabled only for counts above 1.
		addEnable = addCount > 1;
		addThreshold = (Integer)acqParameters.get("Threshold");
		
		triggerFrequency = (Integer)acqParameters.get("Trigger Frequency");
		
		/*
		 * The trigger width is read but not used by this fake card.
		 */
		int triggerWidth = (Integer)acqParameters.get("Trigger Width");
		triggerDelay = (Integer)acqParameters.get("Trigger Delay");
		return true;
	}
	
	/*get method */
	@Override
	public int getTriggerLength(){
		return triggerLength;
	}

	@Override
	public int getAddCount(){
		return addCount;
	}

	@Override
	public boolean getAddEnable(){
		return addEnable;
	}

	@Override
	public int getAddThreshold(){
		return addThreshold;
	}

	@Override
	public int getTriggerDelay(){
		return triggerDelay;
	}

}
