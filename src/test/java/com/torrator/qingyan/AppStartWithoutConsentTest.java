package com.torrator.qingyan;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.startup.MainAppDelegate;
import app.util.AppContext;

/** Without privacy consent the start stops before anything that collects or connects. */
public class AppStartWithoutConsentTest extends StandInTest {
    @Override
    protected boolean consented() {
        return false;
    }

    @Test
    public void stopsBeforeCollecting() {
        AMApplication app = (AMApplication) RuntimeEnvironment.getApplication();

        assertTrue(app.delegate instanceof MainAppDelegate);
        assertSame(app, AppContext.getInstance().getContext());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
