/*
 * Checks that starting the control Activator on the shared embedded framework registers one
 * IADCard9982 service per card type, each found by its "type" property and named after it, and
 * that stopping it clears the default instance and unregisters all three.
 */
package cn.edu.zentevel.tidems.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import cn.edu.zentevel.tidems.control.devices.adcard.IADCard9982;

import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

class ActivatorTest {

	private static final String[] CARDS = {"Fake ADCard USB9982", "ADCard USB9982", "ADCard USB9982C"};

	@Test
	void registersTheThreeCardServicesUntilStop() throws Exception {

		BundleContext context = TestFramework.start();
		if(Activator.getDefault() != null) {
			// An Activator left running would have registered its own three services, so the
			// filter below would match two references instead of one.
			Activator.getDefault().stop(context); // started by another test
		}
		Activator activator = new Activator();
		activator.start(context);
		assertEquals(context, Activator.getDefault().getContext());
		for(String card : CARDS) {
			ServiceReference<?>[] refs = context.getServiceReferences(IADCard9982.class.getName(), "(type=" + card + ")");
			assertEquals(1, refs.length, card);
			assertEquals(card, ((IADCard9982)context.getService(refs[0])).getName());
		}
		activator.stop(context);
		assertNull(Activator.getDefault());
		for(String card : CARDS) {
			// OSGi returns null, not an empty array, when no service matches the filter.
			assertNull(context.getServiceReferences(IADCard9982.class.getName(), "(type=" + card + ")"), card);
		}
	}
}
