package cn.edu.zentevel.tidems.control.ui;

import cn.edu.zentevel.tidems.control.preferences.PreferenceSupplier;

import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the ui plug-in life cycle.
 */
public class Activator implements BundleActivator {

	// The shared instance
	private static Activator plugin;

	private BundleContext context;

	/**
	 * Set in start and cleared in stop, so this returns null while the bundle is not active. The
	 * preference page and its context lookup both dereference it.
	 */
	public static Activator getDefault() {
		return plugin;
	}

	public BundleContext getContext() {
		return context;
	}

	/**
	 * The store shared with the control plug-in: what the preference pages save is what it reads.
	 */
	public IPersistentPreferenceStore getPreferenceStore() {
		return PreferenceSupplier.getPreferenceStore();
	}

	@Override
	public void start(BundleContext bundleContext) throws Exception {
		plugin = this;
		this.context = bundleContext;
	}

	@Override
	public void stop(BundleContext bundleContext) throws Exception {
		plugin = null;
		this.context = null;
	}
}
