/*
 * Registers three IADCard9982 implementations (the fake card, ADCard9982 and ADCard9982C) as OSGi
 * services under the interface name when the bundle starts. Each service is tagged with a "type"
 * property holding that device's getName() result, and all three are unregistered on stop. The
 * started instance is kept in a static field, so other code can reach the bundle context through
 * getDefault() while the bundle is active.
 */
package cn.edu.zentevel.tidems.control;

import cn.edu.zentevel.tidems.control.devices.adcard.ADCard9982;
import cn.edu.zentevel.tidems.control.devices.adcard.ADCard9982C;
import cn.edu.zentevel.tidems.control.devices.adcard.FakeADCard9982;
import cn.edu.zentevel.tidems.control.devices.adcard.IADCard9982;

import java.util.Dictionary;
import java.util.Hashtable;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * The activator class controls the plug-in life cycle
 * 
 */
public class Activator implements BundleActivator {

	// The shared instance
	private static Activator plugin;

	private BundleContext context;

	private ServiceRegistration<?> regFakeADCard9982;
	private ServiceRegistration<?> regADCard9982;
	private ServiceRegistration<?> regADCard9982C;

	public static Activator getDefault() {
		return plugin;
	}

	public BundleContext getContext() {
		return context;
	}

	@Override
	public void start(BundleContext bundleContext) throws Exception {
		plugin = this;
		this.context = bundleContext;

		IADCard9982 device = new FakeADCard9982();
		Dictionary<String, String> props = new Hashtable<>();
		// The one dictionary is reused for all three registrations; only its "type" value changes
		// between calls.
		props.put("type", device.getName());
		regFakeADCard9982 = this.context.registerService(IADCard9982.class.getName(), device, props);

		device = new ADCard9982();
		props.put("type", device.getName());
		regADCard9982 = this.context.registerService(IADCard9982.class.getName(), device, props);

		device = new ADCard9982C();
		props.put("type", device.getName());
		regADCard9982C = this.context.registerService(IADCard9982.class.getName(), device, props);

	}

	@Override
	public void stop(BundleContext bundleContext) throws Exception {
		// Clearing the shared instance first makes getDefault() return null once stopping begins;
		// the unregister calls assume start set every registration.
		plugin = null;
		regFakeADCard9982.unregister();
		regADCard9982.unregister();
		regADCard9982C.unregister();
	}
}
