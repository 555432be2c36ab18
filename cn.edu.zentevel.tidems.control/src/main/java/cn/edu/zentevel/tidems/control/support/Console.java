package cn.edu.zentevel.tidems.control.support;

import java.io.PrintStream;

/**
 * The console the plug-ins print their device messages to.
 */
public class Console {

	/**
	 * This holds the stream System.out referred to when the class was loaded. A later
	 * System.setOut does not change it.
	 */
	public static final PrintStream out = System.out;

	private Console() {
	}
}
