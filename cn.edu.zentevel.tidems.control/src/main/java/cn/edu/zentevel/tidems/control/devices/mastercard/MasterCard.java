/*
 * Represents the master board as a device with only its name, port and address; the constructor
 * stores the same string as both port and address. It opens no connection: open, close and
 * isOpened all return false.
 */
package cn.edu.zentevel.tidems.control.devices.mastercard;

import cn.edu.zentevel.tidems.control.devices.IDevice;

public class MasterCard implements IDevice {
	
	private String address, port;
	
	public MasterCard(String port){
		super();
		this.setPort(port);
		this.setAddress(port);
	}
	
	@Override
	public boolean close() {
		return false;
	}

	@Override
	public String getAddress() {
		return address;
	}

	@Override
	public String getName() {
		return "Master Board";
	}

	@Override
	public String getPort() {
		return port;
	}

	@Override
	public String getVersionInfo() {
		return "1.0";
	}

	@Override
	public boolean isOpened() {
		return false;
	}

	@Override
	public boolean open() {
		return false;
	}

	@Override
	public void setAddress(String address) {
		this.address = address;
	}

	@Override
	public void setPort(String port) {
		this.port = port;
	}

}
