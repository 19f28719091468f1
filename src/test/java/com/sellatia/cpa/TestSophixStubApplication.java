package com.sellatia.cpa;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Method;

/**
 * The manifest's application as every test runs it: Robolectric creates this class (its name is
 * "Test" + the manifest's application's) in place of SophixStubApplication, a fresh one for each
 * test, and calls its hooks around each test. Before each test, starting an activity that no
 * manifest declares throws ActivityNotFoundException, as it does on a device; the screens that
 * every device has are there: the permission prompt, the share chooser, the document picker, a
 * browser for web links and the package installer for an APK.
 */
public class TestSophixStubApplication extends SophixStubApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
        shadowOf(this).checkActivities(true);
        platformScreen(getPackageManager().getPermissionControllerPackageName(), "GrantPermissions",
                filter(PackageManager.ACTION_REQUEST_PERMISSIONS));
        platformScreen("android", "Chooser", filter(Intent.ACTION_CHOOSER));
        IntentFilter documents = filter(Intent.ACTION_GET_CONTENT);
        documents.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            documents.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        platformScreen("com.android.documentsui", "Picker", documents);
        IntentFilter links = filter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_BROWSABLE);
        links.addDataScheme("http");
        links.addDataScheme("https");
        platformScreen("com.android.browser", "Browser", links);
        IntentFilter apks = filter(Intent.ACTION_VIEW);
        apks.addDataScheme("content");
        try {
            apks.addDataType("application/vnd.android.package-archive");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        platformScreen("com.android.packageinstaller", "Install", apks);
    }

    private static IntentFilter filter(String action) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        return filter;
    }

    private void platformScreen(String pkg, String name, IntentFilter filter) {
        ShadowPackageManager packages = shadowOf(getPackageManager());
        ComponentName screen = new ComponentName(pkg, pkg + "." + name + "Activity");
        packages.addActivityIfNotPresent(screen);
        packages.addIntentFilterForActivity(screen, filter);
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
    }
}
