/*
 * Boots an embedded OSGi framework once per JVM and plugs a supplier for @UIEventTopic into the e4
 * injector. It then registers a proxy IEventBroker and starts the control and ui activators on
 * that framework's context. A post or send stores the event in current and appends it to POSTS. It
 * then re-resolves and runs each valid requestor tracked for that topic, so the supplier hands
 * that requestor current's data. current is cleared afterwards, so any injection outside a post
 * gets NOT_A_VALUE.
 */
package cn.edu.zentevel.tidems.control.ui;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.*;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.e4.core.di.IInjector;
import org.eclipse.e4.core.di.suppliers.*;
import org.eclipse.e4.core.internal.di.osgi.ProviderHelper;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.swt.widgets.*;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Test helper: an embedded Equinox framework with both activators started and an IEventBroker service that records
 * each post and hands it at once to the {@code @UIEventTopic} methods of the objects made by DI.
 */
public final class UiTestFramework extends ProviderHelper {

	/** Topic and data of every event, oldest first. */
	public static final List<Map.Entry<String, Object>> POSTS = new CopyOnWriteArrayList<>();
	/**
	 * Maps each topic to the injection requestors that asked to track it. The LinkedHashSet makes
	 * them run in the order they registered.
	 */
	private static final Map<String, Set<IRequestor>> requestors = new HashMap<>();
	private static Map.Entry<String, Object> current;

	public static synchronized void start() throws Exception {
		// Only the start call below sets the ui Activator's shared instance, so a second call
		// returns without making another framework.
		if (Activator.getDefault() != null) {
			return;
		}
		// The framework factory is the first ServiceLoader entry. Its storage under target/osgi is
		// cleaned on the first init only.
		var framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(Map.of(Constants.FRAMEWORK_STORAGE, new File("target/osgi").getAbsolutePath(), Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT));
		framework.start();
		var context = framework.getBundleContext();
		extendedSuppliers.put(UIEventTopic.class.getName(), new ExtendedObjectSupplier() {

			@Override
			public Object get(IObjectDescriptor descriptor, IRequestor requestor, boolean track, boolean group) {
				String topic = descriptor.getQualifier(UIEventTopic.class).value();
				if (track) {
					requestors.computeIfAbsent(topic, t -> new LinkedHashSet<>()).add(requestor);
				}
				// Data is handed out only while a post for this very topic is being delivered.
				return current != null && current.getKey().equals(topic) ? current.getValue() : IInjector.NOT_A_VALUE;
			}
		});
		context.registerService(IEventBroker.class, (IEventBroker) Proxy.newProxyInstance(IEventBroker.class.getClassLoader(), new Class<?>[]{IEventBroker.class}, (proxy, method, args) -> {
			if (!method.getName().equals("post") && !method.getName().equals("send")) {
				// Every other broker method, such as subscribe, does nothing and answers false.
				return false;
			}
			POSTS.add(current = new AbstractMap.SimpleImmutableEntry<>((String) args[0], args[1]));
			for (IRequestor requestor : requestors.getOrDefault(args[0], Set.of())) {
				if (requestor.isValid()) {
					requestor.resolveArguments(false);
					requestor.execute();
				}
			}
			// Clearing current keeps injections made after this post from seeing its data.
			current = null;
			return true;
		}), null);
		new cn.edu.zentevel.tidems.control.Activator().start(context);
		new Activator().start(context);
	}

	/** Every control under the composite, depth first. */
	public static List<Control> controls(Composite composite) {
		List<Control> all = new ArrayList<>();
		for (Control control : composite.getChildren()) {
			all.add(control);
			if (control instanceof Composite) {
				all.addAll(controls((Composite) control));
			}
		}
		return all;
	}
}
