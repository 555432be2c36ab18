/* Stand-in for the USB9982 AD card's vendor driver library (libUsb9982.so): a plain simulation of one card. */
/*
 * One simulated card at device number 0, with only the functions ADCard9982 calls. It keeps the clock, pulse
 * generator and acquisition settings it is given and reads back generated time-of-flight records: a noisy
 * baseline near the top of the 8-bit range with a few negative-going ion peaks (the detector's pulses point
 * down, which is why ADCard9982 subtracts added sums from addCount * 255). Booleans are C ints (non-zero = true).
 */
#include <string.h>

#define HANDLE 0x9982 /* the handle USB9982_Link gives for the card */

typedef struct { /* same field order as ADCard9982NativeLibParameter */
	int clockSelected, channelUsed, clockDividedFactor, triggerMode, triggerSource, triggerDelay,
		triggerLength, triggerLevel, gain, addEnable, addThreshold, addCount;
} ADPara;

static int linked;                /* 1 while the card is linked */
static int started;               /* 1 between USB9982_InitAD and USB9982_StopAD */
static ADPara para;               /* kept from USB9982_InitAD */
static int clockSelected, clockDivision = 1;
static int pulseAll, pulseHigh, pulseEnabled;
static int offsets[2][2];         /* [channel][0 = DAC (write), 1 = ADC (read)] */
static unsigned int seed = 9982;

/* Ion arrival times (ns after the trigger) and depths (in ADC digits) of the simulated peaks. */
static const int peakTime[] = { 1200, 2300, 3650, 5100, 7400, 8800 };
static const int peakDepth[] = { 60, 150, 40, 200, 90, 30 };

static int ok(int handle) { return linked && handle == HANDLE; }

/* Uniform noise in [-range, range]. */
static int noise(int range) {
	seed = seed * 1103515245u + 12345u;
	return (int) ((seed >> 8) % (unsigned int) (2 * range + 1)) - range;
}

/* Noise-free sample at time t (ns): baseline 240 shifted by the ADC offset, minus the peaks (width about 3 ns). */
static int ideal(int t) {
	int v = 240 + offsets[0][1];
	for (unsigned int k = 0; k < sizeof(peakTime) / sizeof(peakTime[0]); k++) {
		int d = t - peakTime[k];
		if (d > -12 && d < 12)
			v -= peakDepth[k] * 9 / (9 + d * d);
	}
	return v;
}

static int clamp(int v, int max) { return v < 0 ? 0 : v > max ? max : v; }

int USB9982_Link(unsigned char deviceNumber) {
	if (deviceNumber != 0)
		return 0;
	linked = 1;
	return HANDLE;
}

int USB9982_UnLink(int handle) {
	if (!ok(handle))
		return 0;
	linked = started = pulseEnabled = 0;
	return 1;
}

/* FIFO size in MB, AD bits, version (above 0: A type). */
int USB9982_GetDevInfo(int handle, int *fifoSize, int *adBit, int *version) {
	if (!ok(handle))
		return 0;
	*fifoSize = 2048;
	*adBit = 8;
	*version = 1;
	return 1;
}

int USB9982_initADCLK(int handle, int clock, int division) {
	if (!ok(handle) || clock < 0 || clock > 1 || division < 1)
		return 0;
	clockSelected = clock;
	clockDivision = division;
	return 1;
}

int USB9982_SetPulGen(int handle, int allCount, int highCount, int enable) {
	if (!ok(handle) || allCount <= 0 || highCount < 0 || highCount > allCount)
		return 0;
	pulseAll = allCount;
	pulseHigh = highCount;
	pulseEnabled = enable != 0;
	return 1;
}

int USB9982_InitAD(int handle, const ADPara *p) {
	if (!ok(handle) || p == NULL || p->clockDividedFactor < 1 || p->triggerLength <= 0)
		return 0;
	para = *p;
	clockSelected = p->clockSelected;
	clockDivision = p->clockDividedFactor;
	started = 1;
	return 1;
}

/* A soft trigger needs a started acquisition with the soft trigger source. */
int USB9982_ExeSoftTrig(int handle) {
	return ok(handle) && started && para.triggerSource == 2;
}

int USB9982_StopAD(int handle, int payload) {
	(void) payload;
	if (!ok(handle))
		return 0;
	started = 0;
	return 1;
}

/* Fills buffer with one record: bytes, or 24-bit little-endian sums of addCount bytes when adding is enabled. */
int USB9982_ReadAD(int handle, unsigned char *buffer, int size) {
	if (!ok(handle) || !started || buffer == NULL || size <= 0)
		return 0;
	int adding = para.addEnable && para.addCount > 1;
	int points = adding ? size / 3 : size;
	int n = adding ? para.addCount : 1, root = 1;
	while ((root + 1) * (root + 1) <= n)
		root++;
	memset(buffer, 0, size);
	for (int i = 0; i < points; i++) {
		int t = para.triggerDelay * 8 + i * clockDivision;
		if (!adding) {
			buffer[i] = (unsigned char) clamp(ideal(t) + noise(3), 255);
			continue;
		}
		/* the sum of n noisy samples: n times the ideal value, noise growing with the square root of n */
		int sum = clamp(n * ideal(t) + root * (noise(3) + noise(3)), n < 65793 ? n * 255 : 0xFFFFFF);
		buffer[3 * i] = sum & 0xFF;
		buffer[3 * i + 1] = (sum >> 8) & 0xFF;
		buffer[3 * i + 2] = (sum >> 16) & 0xFF;
	}
	return 1;
}

/* Sets (rw = 0: DAC, 1: ADC) the offset of channel 0 or 1; the ADC offset of channel 0 shifts the baseline. */
int USB9982_ADoffset(int handle, int channel, int rw, int *value) {
	if (!ok(handle) || channel < 0 || channel > 1 || rw < 0 || rw > 1 || value == NULL)
		return 0;
	offsets[channel][rw] = *value;
	return 1;
}

/* The simulated card is read as fast as it acquires: its buffer never overflows. */
int USB9982_GetBufOver(int handle, int *overflow) {
	if (!ok(handle))
		return 0;
	*overflow = 0;
	return 1;
}
