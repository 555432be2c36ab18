package cn.edu.zentevel.tidems.control.support;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * Helpers for the TideMS data.
 */
public class TideMSUtil {

	/** The HDF5 format signature. */
	private static final byte[] HDF5_SIGNATURE = {(byte)0x89, 'H', 'D', 'F', '\r', '\n', 0x1a, '\n'};

	private TideMSUtil() {
	}

	/**
	 * Whether the file starts with the HDF5 signature, which may also follow a user block at 512, 1024, 2048, ... bytes.
	 */
	public static boolean isHDF5File(File file) {

		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			byte[] signature = new byte[HDF5_SIGNATURE.length];
			// Offsets tried are 0, 512, 1024, 2048, and so on. The loop stops once the 8 signature
			// bytes would run past the end, so shorter files give false.
			for(long offset = 0; offset + signature.length <= in.length(); offset = offset == 0 ? 512 : offset * 2) {
				in.seek(offset);
				in.readFully(signature);
				if(Arrays.equals(signature, HDF5_SIGNATURE)) {
					return true;
				}
			}
		} catch(IOException e) {
			// A missing or unreadable file counts as not HDF5.
			return false;
		}
		return false;
	}

	public static int getMinValue(int[] values) {

		// An empty array gives 0 rather than an exception. The same holds for getMaxValue.
		return Arrays.stream(values).min().orElse(0);
	}

	public static int getMaxValue(int[] values) {

		return Arrays.stream(values).max().orElse(0);
	}

	/**
	 * m/z = a + b*TOF + c*TOF*TOF for the factors {a, b, c}.
	 */
	public static double calculateMzFromTOF(double tof, double[] factors) {

		double mz = 0;
		// Horner's scheme with the factors lowest degree first. {1, 2, 0.5} at TOF 2 gives 1 + 4 +
		// 2 = 7. Any number of factors works, and an empty array gives 0.
		for(int i = factors.length - 1; i >= 0; i--) {
			mz = mz * tof + factors[i];
		}
		return mz;
	}

	/**
	 * The least-squares polynomial of the given degree through the points (x, y), coefficients lowest degree first.
	 */
	public static double[] polynomialFit(double[] x, double[] y, int degree) {

		int n = degree + 1;
		/* Scale x to [-1, 1] for a well conditioned system. */
		double scale = Arrays.stream(x).map(Math::abs).max().orElse(1);
		// If every x is 0, or x is empty, the scale falls back to 1 to avoid dividing by zero.
		scale = scale == 0 ? 1 : scale;
		/* Normal equations A c = r with A[j][k] = sum t^(j+k), r[j] = sum y t^j. */
		double[][] a = new double[n][n + 1];
		for(int i = 0; i < x.length; i++) {
			double t = x[i] / scale;
			for(int j = 0; j < n; j++) {
				for(int k = 0; k < n; k++) {
					a[j][k] += Math.pow(t, j + k);
				}
				a[j][n] += y[i] * Math.pow(t, j);
			}
		}
		/* Gaussian elimination with partial pivoting. */
		for(int col = 0; col < n; col++) {
			int pivot = col;
			for(int row = col + 1; row < n; row++) {
				if(Math.abs(a[row][col]) > Math.abs(a[pivot][col])) {
					pivot = row;
				}
			}
			// Whole rows are swapped, including column n, so each right-hand side stays with its
			// equation.
			double[] swap = a[col];
			a[col] = a[pivot];
			a[pivot] = swap;
			for(int row = col + 1; row < n; row++) {
				// At least degree + 1 distinct x values are needed. With fewer, a pivot is zero
				// and the result holds NaN or infinity.
				double factor = a[row][col] / a[col][col];
				for(int k = col; k <= n; k++) {
					a[row][k] -= factor * a[col][k];
				}
			}
		}
		double[] coefficients = new double[n];
		for(int row = n - 1; row >= 0; row--) {
			double sum = a[row][n];
			for(int k = row + 1; k < n; k++) {
				sum -= a[row][k] * coefficients[k];
			}
			coefficients[row] = sum / a[row][row];
		}
		/* Back from the scaled x. */
		for(int j = 0; j < n; j++) {
			// The fit was made in t = x / scale, so c_j for x is c_j for t divided by scale^j.
			// With scale 10, c1 is divided by 10 and c2 by 100.
			coefficients[j] /= Math.pow(scale, j);
		}
		return coefficients;
	}
}
