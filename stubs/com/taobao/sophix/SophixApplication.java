// Stand-in for the unserved library Sophix hotfix (package com.taobao.sophix): only the members this
// app calls. The application the manifest names; it hands over to the application class named by
// @SophixEntry on one of its nested classes. In onCreate (after the subclass has set up Sophix in
// attachBaseContext) it creates that class, attaches it to this application's base context the way
// the framework attaches an application, and calls its onCreate. Later configuration, memory and
// terminate calls, and activity lifecycle callbacks, are forwarded to it. The framework's own
// references (Activity.getApplication()) keep pointing at this object.
package com.taobao.sophix;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class SophixApplication extends Application {
    private Application realApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        realApplication = createRealApplication();
        registerActivityLifecycleCallbacks(forwardingCallbacks(realApplication));
        realApplication.onCreate();
    }

    private Application createRealApplication() {
        Class<? extends Application> entry = null;
        for (Class<?> c = getClass(); c != null && entry == null; c = c.getSuperclass()) {
            for (Class<?> nested : c.getDeclaredClasses()) {
                SophixEntry annotation = nested.getAnnotation(SophixEntry.class);
                if (annotation != null) {
                    entry = annotation.value();
                    break;
                }
            }
        }
        if (entry == null) {
            throw new IllegalStateException("no @SophixEntry class in " + getClass().getName());
        }
        try {
            Application app = entry.getDeclaredConstructor().newInstance();
            Method attach = Application.class.getDeclaredMethod("attach", Context.class);
            attach.setAccessible(true);
            attach.invoke(app, getBaseContext());
            return app;
        } catch (Exception e) {
            throw new IllegalStateException("cannot start " + entry.getName(), e);
        }
    }

    /** Calls the real application's dispatchActivityX for each onActivityX this application gets. */
    private static ActivityLifecycleCallbacks forwardingCallbacks(final Application target) {
        return (ActivityLifecycleCallbacks) Proxy.newProxyInstance(ActivityLifecycleCallbacks.class.getClassLoader(),
                new Class<?>[]{ActivityLifecycleCallbacks.class}, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        switch (method.getName()) {
                            case "equals": return proxy == args[0];
                            case "hashCode": return System.identityHashCode(proxy);
                            default: return "SophixApplication forwarding callbacks";
                        }
                    }
                    String name = "dispatch" + method.getName().substring(2);
                    try {
                        Method dispatch = Application.class.getDeclaredMethod(name, method.getParameterTypes());
                        dispatch.setAccessible(true);
                        dispatch.invoke(target, args);
                    } catch (NoSuchMethodException ignored) {
                        // this platform has no such dispatch; the real application cannot get it either
                    }
                    return null;
                });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (realApplication != null) realApplication.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (realApplication != null) realApplication.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (realApplication != null) realApplication.onTrimMemory(level);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (realApplication != null) realApplication.onTerminate();
    }
}
