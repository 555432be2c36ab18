/*
 * Exercises ADCard9982 through its native driver library, with one card at address 0: open,
 * version query, single and accumulated reads, stop and close. Other tests check the range checks
 * that throw before the driver is reached, the add-count clamp, the soft-trigger preconditions,
 * and the failure to open at an address with no card. Only acquiresThroughTheDriver, the second
 * half of the soft-trigger test, and the address test open the card.
 */
package cn.edu.zentevel.tidems.control.devices.adcard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** ADCard9982 on the driver stand-in libUsb9982.so (one simulated card at address 0). */
class ADCard9982Test {

	/** The parameter map ADCardControlView.sendInput sends (acquisition time 10 us, delay 0 us). */
	private static Map<String, Object> viewParameters(int accumulation) {
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("Spectrum Number", 3);
		parameters.put("Cyclic Scan", false);
		// 10 us given in ns.
		parameters.put("Acquisition Time", 10 * 1000);
		// Accumulation is the one value the callers vary: 1 leaves adding off and 10 turns it on.
		parameters.put("Accumulation", accumulation);
		parameters.put("Threshold", 200);
		parameters.put("Trigger Frequency", 10000);
		parameters.put("Trigger Width", 20);
		parameters.put("Trigger Delay", 0);
		return parameters;
	}

	@Test
	void acquiresThroughTheDriver() {
		ADCard9982 card = new ADCard9982("0");
		assertTrue(card.open());
		assertTrue(card.isOpened());
		// The card identifies itself by a version string with this prefix.
		assertTrue(card.getVersionInfo().startsWith("FCFR-USB9982"));

		assertTrue(card.setParameters(viewParameters(1)));
		assertFalse(card.getAddEnable());
		// The read covers 76 * 128 = 9728 points, exactly 38 blocks of 256, so no part block is
		// read.
		int[] bytes = card.readData();
		// 10000 ns at division 1: trigger length 76 (x128 points), read as whole blocks of 256
		assertEquals(9728, bytes.length);
		assertTrue(Arrays.stream(bytes).allMatch(v -> v >= 0 && v <= 255));
		// A min below the max shows the read returned varying data, not one constant value.
		assertTrue(Arrays.stream(bytes).min().getAsInt() < Arrays.stream(bytes).max().getAsInt());

		assertTrue(card.setParameters(viewParameters(10)));
		assertTrue(card.getAddEnable());
		// With adding on, each value is the sum of up to 10 samples of 0..255, hence the 0..2550
		// bound.
		int[] sums = card.readData();
		assertEquals(9728, sums.length);
		assertTrue(Arrays.stream(sums).allMatch(v -> v >= 0 && v <= 10 * 255));
		assertTrue(Arrays.stream(sums).max().getAsInt() > Arrays.stream(bytes).max().getAsInt());
		// The largest possible sum, 2550, produces no overflow.
		assertFalse(card.isOverflow());

		// Acquisition is stopped before the card is closed.
		assertTrue(card.stopReadData());
		assertTrue(card.close());
		assertFalse(card.isOpened());
	}

	@Test
	void rangeChecksThrow() {
		ADCard9982 card = new ADCard9982();
		// The delay is checked on both sides: 0..16777216 inclusive.
		assertThrows(IllegalArgumentException.class, () -> card.setTriggerDelay(-1));
		assertThrows(IllegalArgumentException.class, () -> card.setTriggerDelay(16777217));
		card.setTriggerDelay(16777216);
		// The threshold must fit 0..255.
		assertThrows(IllegalArgumentException.class, () -> card.setAddThreshold(-1));
		assertThrows(IllegalArgumentException.class, () -> card.setAddThreshold(256));
		card.setAddThreshold(255);
		// fewer than 256 or more than 3145728 points are refused before the driver is asked
		card.setTriggerLength(1);
		// setTriggerLength accepts any value; only readData checks it. A length of 1 gives 128
		// points, below 256.
		assertThrows(IllegalArgumentException.class, card::readData);
		// 3145728 / 128 = 24576, and 24578 * 128 = 3146240 points, just above the limit.
		card.setTriggerLength(3145728 / 128 + 2);
		assertThrows(IllegalArgumentException.class, card::readData);
		// the high part of a pulse cannot be longer than its period
		assertThrows(IllegalArgumentException.class, () -> card.setPulseGeneration(100, 101));
	}

	@Test
	void addCountUpToOneDisablesAdding() {
		ADCard9982 card = new ADCard9982();
		// A count above 1 turns adding on and is kept as given.
		card.setAddCount(5);
		assertTrue(card.getAddEnable());
		assertEquals(5, card.getAddCount());
		// Any count of 1 or less turns adding off and is stored as 1.
		for (int count : new int[] { 1, 0, -3 }) {
			card.setAddCount(count);
			assertFalse(card.getAddEnable());
			assertEquals(1, card.getAddCount());
		}
	}

	@Test
	void softTriggerOnlyInDelayOrPostModeFromSoftSource() {
		ADCard9982 card = new ADCard9982();
		// Continuous mode with an external rising-edge source refuses a soft trigger; switching to
		// pre mode, with the source unchanged, refuses it as well.
		card.setTriggerMode(IADCard9982.TRIG_MODE_CONTINUE);
		card.setTriggerSource(IADCard9982.TRIG_SRC_EXT_RISING);
		assertThrows(IllegalStateException.class, card::excuteSoftTrigger);
		card.setTriggerMode(IADCard9982.TRIG_MODE_PRE);
		assertThrows(IllegalStateException.class, card::excuteSoftTrigger);

		// on an opened card started with the soft source, the driver takes the trigger
		assertTrue(card.open());
		// Post mode with the soft source, on an opened card, after setParameters: the driver
		// accepts the trigger.
		card.setTriggerMode(IADCard9982.TRIG_MODE_POST);
		card.setTriggerSource(IADCard9982.TRIG_SRC_SOFT);
		assertTrue(card.setParameters(viewParameters(1)));
		assertTrue(card.excuteSoftTrigger());
		assertTrue(card.close());
	}

	@Test
	void noCardAtOtherAddresses() {
		// No card answers at address "5", so open fails and the card stays closed.
		ADCard9982 card = new ADCard9982("5");
		assertFalse(card.open());
		assertFalse(card.isOpened());
	}
}
