// Stand-in for the unserved library AndroidEventBus (package org.simple.eventbus): only the members
// this app calls. register/unregister keep the subscriber's @Subscriber methods; post(event, tag)
// delivers, on the main thread (posted to the main looper, as the library's default MAIN mode
// does), to every method whose tag equals the tag and whose single parameter type accepts the event.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EventBus {

    public static final String DEFAULT_TAG = "default_tag";

    private static final EventBus DEFAULT = new EventBus();

    /** One entry per registered object, in registration order. */
    private final List<Registration> registrations = new ArrayList<>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    /** Registering an object that is already registered changes nothing. */
    public synchronized void register(Object subscriber) {
        if (subscriber == null || indexOf(subscriber) >= 0) {
            return;
        }
        for (int i = registrations.size() - 1; i >= 0; i--) {
            if (registrations.get(i).subscriber.get() == null) {
                registrations.remove(i);
            }
        }
        List<Method> methods = new ArrayList<>();
        for (Class<?> c = subscriber.getClass(); c != null && !isFrameworkClass(c); c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(Subscriber.class) && m.getParameterTypes().length == 1) {
                    m.setAccessible(true);
                    methods.add(m);
                }
            }
        }
        registrations.add(new Registration(subscriber, methods));
    }

    public synchronized void unregister(Object subscriber) {
        int index = indexOf(subscriber);
        if (index >= 0) {
            registrations.remove(index);
        }
    }

    public void post(Object event) {
        post(event, DEFAULT_TAG);
    }

    public void post(Object event, String tag) {
        if (event == null) {
            return;
        }
        String eventTag = tag == null ? DEFAULT_TAG : tag;
        List<Registration> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(registrations);
        }
        Handler main = new Handler(Looper.getMainLooper());
        for (Registration registration : snapshot) {
            for (Method method : registration.methods) {
                if (!method.getAnnotation(Subscriber.class).tag().equals(eventTag)
                        || !box(method.getParameterTypes()[0]).isInstance(event)) {
                    continue;
                }
                main.post(() -> deliver(registration, method, event));
            }
        }
    }

    /** Runs on the main thread; a subscriber unregistered since the post gets nothing. */
    private void deliver(Registration registration, Method method, Object event) {
        Object subscriber = registration.subscriber.get();
        synchronized (this) {
            if (subscriber == null || !registrations.contains(registration)) {
                return;
            }
        }
        try {
            method.invoke(subscriber, event);
        } catch (IllegalAccessException | InvocationTargetException e) {
            // As the library does: a failing subscriber is reported and the other ones still run.
            e.printStackTrace();
        }
    }

    private int indexOf(Object subscriber) {
        for (int i = 0; i < registrations.size(); i++) {
            if (registrations.get(i).subscriber.get() == subscriber) {
                return i;
            }
        }
        return -1;
    }

    private static boolean isFrameworkClass(Class<?> c) {
        String name = c.getName();
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.")
                || name.startsWith("androidx.") || name.startsWith("kotlin.");
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == boolean.class) return Boolean.class;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        return Character.class;
    }

    private static final class Registration {
        final WeakReference<Object> subscriber;
        final List<Method> methods;

        Registration(Object subscriber, List<Method> methods) {
            this.subscriber = new WeakReference<>(subscriber);
            this.methods = methods;
        }
    }
}
