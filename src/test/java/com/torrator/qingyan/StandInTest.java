package com.torrator.qingyan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.util.AppConfig;
import server.BackendStandIn;

/**
 * Base of the tests: the app starts from its own manifest and AMApplication, created lazily so that the
 * environment page's stored setting (AppConfig's "app_config" preferences) already points it at the
 * stand-in backend on 127.0.0.1, the way a device has it after the environment page's restart.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class StandInTest {
    protected BackendStandIn server;

    /** Whether the user already agreed to the privacy terms when the app starts (PrivacyDialog's consent). */
    protected boolean consented() {
        return true;
    }

    @Before
    public final void startFromTheStandIn() throws Exception {
        server = BackendStandIn.start();
        // Each test has a new application and data folder: AppConfig must not keep the previous test's.
        Field instance = AppConfig.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // FileProvider keeps each authority's roots, made from the first test's data folder.
        Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // EventBus would keep the earlier tests' screens registered: they would answer this test's events.
        Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        Path prefs = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.torrator.qingyan-dataDir").resolve("shared_prefs");
        Files.createDirectories(prefs);
        Files.writeString(prefs.resolve("app_config.xml"), "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n"
                + "    <string name=\"custom_base_url\">" + server.baseUrl() + "</string>\n"
                + "    <boolean name=\"privacy_agreed\" value=\"" + consented() + "\" />\n"
                + "</map>\n");
        // A device always has an id; Robolectric's settings start empty.
        Settings.System.putString(null, Settings.System.ANDROID_ID, "standin-device-1");
    }

    /** Runs the main looper until the condition holds, giving background threads (OkHttp, executors) time (30 s: CI machines are slow). */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The first fragment of the type that has a view, among the fragments and their child fragments. */
    public static <T> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
            T inner = f.isAdded() ? find(f.getChildFragmentManager().getFragments(), type) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }
}
