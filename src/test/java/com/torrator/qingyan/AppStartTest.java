package com.torrator.qingyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.startup.MainAppDelegate;
import app.util.AppContext;
import com.torrator.qingyan.push.MqttListenerService;

/** The app starts from its manifest: AMApplication hands the main process to MainAppDelegate. */
public class AppStartTest extends StandInTest {

    @Test
    public void mainProcessStartsThroughMainAppDelegate() {
        AMApplication app = (AMApplication) RuntimeEnvironment.getApplication();

        assertSame(app, AMApplication.getInstance());
        assertTrue(app.delegate instanceof MainAppDelegate);
        assertSame(app, AppContext.getInstance().getContext());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof AppCrashHandler);
        // With consent, onCreate goes on to the push connection.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MqttListenerService.class.getName(), service.getComponent().getClassName());
    }
}
