package cn.edu.zentevel.tidems.control;

import java.io.File;
import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.service.event.EventHandler;

/**
 * Test helper: one embedded Equinox framework per test JVM (storage in target/osgi), with an event broker
 * service that records what is posted.
 */
public final class TestFramework {

	/** The (topic, data) pairs posted or sent to the broker, oldest first. */
	public static final List<Map.Entry<String, Object>> POSTS = new CopyOnWriteArrayList<>();
	/**
	 * Set once under the class lock. Later calls reuse the running framework.
	 */
	private static BundleContext context;

	private TestFramework() {
	}

	/** Starts the framework on the first call; the broker is registered as IEventBroker service. */
	public static synchronized BundleContext start() throws Exception {

		if(context == null) {
			// Storage is cleaned only on the first init, so each JVM starts from an empty
			// target/osgi.
			Map<String, String> config = Map.of(Constants.FRAMEWORK_STORAGE, new File("target/osgi").getAbsolutePath(), Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
			// This uses the first FrameworkFactory on the class path and throws if there is none.
			Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
			framework.start();
			context = framework.getBundleContext();
			// Registered without properties. Tests check POSTS instead of subscribing.
			context.registerService(IEventBroker.class, new RecordingBroker(), null);
		}
		return context;
	}

	/** Starts the control Activator with the framework's context unless one is running. */
	public static synchronized void startActivator() throws Exception {

		if(Activator.getDefault() == null) {
			new Activator().start(start());
		}
	}

	private static class RecordingBroker implements IEventBroker {

		@Override
		public boolean send(String topic, Object data) {

			// Recorded exactly like post, so tests cannot tell send from post. POSTS keeps the
			// call order either way.
			return post(topic, data);
		}

		@Override
		public boolean post(String topic, Object data) {

			// The copy-on-write list lets a test iterate POSTS while other threads add to it,
			// without ConcurrentModificationException.
			return POSTS.add(new SimpleImmutableEntry<>(topic, data));
		}

		@Override
		public boolean subscribe(String topic, EventHandler eventHandler) {

			// Subscriptions are refused, so no handler is ever called.
			return false;
		}

		@Override
		public boolean subscribe(String topic, String filter, EventHandler eventHandler, boolean headless) {

			return false;
		}

		@Override
		public boolean unsubscribe(EventHandler eventHandler) {

			return false;
		}
	}
}
