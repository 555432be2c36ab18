/* Stand-in for the workbench's e4 event broker (EventAdmin behind IEventBroker, and the @UIEventTopic supplier). */
package cn.edu.zentevel.tidems.workbench;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.e4.core.di.IInjector;
import org.eclipse.e4.core.di.suppliers.ExtendedObjectSupplier;
import org.eclipse.e4.core.di.suppliers.IObjectDescriptor;
import org.eclipse.e4.core.di.suppliers.IRequestor;
import org.eclipse.e4.core.internal.di.osgi.ProviderHelper;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Filter;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventConstants;
import org.osgi.service.event.EventHandler;

/**
 * Delivers events on the UI thread: {@link #post} later through {@link Display#asyncExec}, {@link #send} before it
 * returns. They go to the handlers subscribed here and to the {@code @UIEventTopic} methods of the objects made by DI,
 * which e4 finds through OSGi; here this broker is the supplier put into e4's table for that annotation.
 * Topics may end with a wildcard ("device/*").
 */
public class EventBroker extends ExtendedObjectSupplier implements IEventBroker {

	private record Subscription(String topic, Filter filter) {
	}

	private final Display display;
	private final Map<EventHandler, Subscription> handlers = new ConcurrentHashMap<>();
	private final Map<String, Set<IRequestor>> requestors = new ConcurrentHashMap<>();
	/* The event being delivered, by the topic its requestors asked for. */
	private final Map<String, Event> current = new ConcurrentHashMap<>();

	public EventBroker(Display display) {
		this.display = display;
		Suppliers.put(UIEventTopic.class.getName(), this);
	}

	@Override
	public boolean send(String topic, Object data) {
		Event event = event(topic, data);
		if (display.isDisposed()) {
			return false;
		}
		display.syncExec(() -> deliver(event));
		return true;
	}

	@Override
	public boolean post(String topic, Object data) {
		Event event = event(topic, data);
		if (display.isDisposed()) {
			return false;
		}
		display.asyncExec(() -> deliver(event));
		return true;
	}

	@Override
	public boolean subscribe(String topic, EventHandler handler) {
		return subscribe(topic, null, handler, false);
	}

	/** Every handler is called on the UI thread, headless or not. */
	@Override
	public boolean subscribe(String topic, String filter, EventHandler handler, boolean headless) {
		try {
			handlers.put(handler, new Subscription(topic, filter == null ? null : FrameworkUtil.createFilter(filter)));
			return true;
		} catch (InvalidSyntaxException e) {
			return false;
		}
	}

	@Override
	public boolean unsubscribe(EventHandler handler) {
		return handlers.remove(handler) != null;
	}

	/** Asked by e4 DI for a {@code @UIEventTopic} argument: a value only while an event of that topic is delivered. */
	@Override
	public Object get(IObjectDescriptor descriptor, IRequestor requestor, boolean track, boolean group) {
		String topic = descriptor.getQualifier(UIEventTopic.class).value();
		if (track && requestor != null) {
			requestors.computeIfAbsent(topic, t -> ConcurrentHashMap.newKeySet()).add(requestor);
		}
		Event event = current.get(topic);
		if (event == null) {
			return IInjector.NOT_A_VALUE;
		}
		return descriptor.getDesiredType() == Event.class ? event : event.getProperty(DATA);
	}

	private static Event event(String topic, Object data) {
		Map<String, Object> properties = new HashMap<>();
		properties.put(EventConstants.EVENT_TOPIC, topic);
		if (data != null) {
			properties.put(DATA, data);
		}
		return new Event(topic, properties);
	}

	private static boolean matches(String pattern, String topic) {
		return pattern.equals(topic) || pattern.equals("*") || (pattern.endsWith("/*") && topic.startsWith(pattern.substring(0, pattern.length() - 1)));
	}

	private void deliver(Event event) {
		handlers.forEach((handler, subscription) -> {
			if (matches(subscription.topic(), event.getTopic()) && (subscription.filter() == null || event.matches(subscription.filter()))) {
				run(() -> handler.handleEvent(event));
			}
		});
		requestors.forEach((topic, waiting) -> {
			if (matches(topic, event.getTopic())) {
				current.put(topic, event);
				try {
					for (IRequestor requestor : waiting) {
						if (!requestor.isValid()) {
							waiting.remove(requestor);
						} else {
							run(() -> {
								requestor.resolveArguments(false);
								requestor.execute();
							});
						}
					}
				} finally {
					current.remove(topic);
				}
			}
		});
	}

	/* One failing receiver does not keep the event from the others (e4 logs it and goes on). */
	private static void run(Runnable receiver) {
		try {
			receiver.run();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/** e4's table of extended object suppliers, filled from OSGi services in a running workbench. */
	private static final class Suppliers extends ProviderHelper {

		static void put(String annotation, ExtendedObjectSupplier supplier) {
			synchronized (extendedSuppliers) {
				extendedSuppliers.put(annotation, supplier);
			}
		}
	}
}
