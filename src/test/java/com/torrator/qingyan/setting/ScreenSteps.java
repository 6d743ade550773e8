package com.torrator.qingyan.setting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.torrator.qingyan.core.SignedInTest;
import com.torrator.qingyan.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps the account, settings, timbre and pay tests share: follow the screen the app opens, answer its dialog. */
public abstract class ScreenSteps extends SignedInTest {

    /** The app starts (AMApplication) once the stand-in is its stored server. */
    @Before
    public void startTheApp() {
        RuntimeEnvironment.getApplication();
    }

    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Starts the screen; it is closed after the test (EventBus and WeChat's answers outlive a test's app). */
    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    protected <T extends Activity> T open(Class<T> screen) {
        return open(screen, null);
    }

    /** Leaves the screen for another app and comes back, the way a WeChat round trip does; `meanwhile` runs while away. */
    protected void awayAndBack(Activity screen, Runnable meanwhile) {
        for (ActivityController<?> controller : opened) {
            if (controller.get() == screen) {
                controller.pause().stop();
                meanwhile.run();
                controller.restart().resume();
            }
        }
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) {
            controller.close();
        }
    }

    /** Waits until the app starts the screen, and starts it from the app's own intent. */
    protected <T extends Activity> T follow(Class<T> screen) {
        return open(screen, intentFor(screen));
    }

    /** Waits until the app starts the screen; its intent. */
    protected static Intent intentFor(Class<? extends Activity> screen) {
        Intent[] found = new Intent[1];
        waitUntil(screen.getSimpleName(), () -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** True once the app has started the screen (its intent is taken). */
    protected static boolean started(String className) {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && className.equals(i.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** WeChat's answer to a sign-in request: WXEntryActivity's SDK handler gets the code. */
    protected static void answerFromWeChat(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
    }

    /** Clicks a button of the dialog on top. */
    protected static void answerDialog(int buttonId) {
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
    }

    protected static void waitForToast(String text) {
        waitUntil("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
