package cn.edu.zentevel.tidems.control.devices;

public interface IDevice {
	/**
	 * Close connection to the device
	 * 
	 * @return True if connection is successfully closed, false otherwise
	 */
	boolean close();

	String getAddress();

	String getName();

	String getPort();

	String getVersionInfo();

	boolean isOpened();

	/**
	 * Connect, authenticate, and establish a session for communicating with
	 * controller.
	 * 
	 * @return True if connection is successfully established, false otherwise
	 */
	boolean open();

	/**
	 * Address and port are plain strings. Implementations may ignore them, as FakeDevice does.
	 */
	void setAddress(String address);

	void setPort(String port);
}
