/*
 * Behaves exactly like ADCard9982 except that getName returns a different string, which also
 * changes the "type" it is registered under.
 */
package cn.edu.zentevel.tidems.control.devices.adcard;

public class ADCard9982C extends ADCard9982 {
	
	public ADCard9982C() {
		super();
	}

	@Override
	public String getName() {
		return "ADCard USB9982C";
	}

}
