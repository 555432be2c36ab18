/*
 * IDevice implementation with no hardware behind it. open, close and isOpened always return true,
 * the getters return fixed strings, and the address and port setters discard their argument.
 */
package cn.edu.zentevel.tidems.control.devices;

public class FakeDevice implements IDevice {

	public boolean close() {
		return true;
	}

	public String getAddress() {
		return "Fake address";
	}

	public String getName() {
		return "Fake device";
	}

	public String getPort() {
		return "Fake port";
	}

	public String getVersionInfo() {
		return this.getName() + ", version: 1.0";
	}

	public boolean isOpened() {
		return true;
	}

	public boolean open() {
		return true;
	}

	public void setAddress(String address) {
		return;
	}

	public void setPort(String port) {
		return;
	}
}
