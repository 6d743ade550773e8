package com.torrator.qingyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import com.torrator.qingyan.core.SignedInTest;
import com.torrator.qingyan.home.MainFragment;
import com.torrator.qingyan.homepager.HomePagerActivity;

import app.auth.LoginUtils;

/**
 * The start command (README): the launcher intent of the app's own manifest opens the home screen on a phone, the
 * chat page in front and the history side pane behind its button; the picture is saved as target/screen.png.
 */
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLaunchTest extends SignedInTest {

    @Test
    public void launcherOpensTheHomeScreen() throws Exception {
        HomePagerActivity home = launch().get();
        View history = home.findViewById(R.id.fg_history_page_fragment_hp);
        View card = home.findViewById(R.id.card_view);
        assertTrue("the chat input lies inside the window", inWindow(findMainFragment(home).inputEditText, home));
        assertFalse("the history pane is covered", showing(history, card));

        home.findViewById(R.id.ll_history_open_cm).performClick();
        waitUntil("the history pane", () -> {
            frame(home);
            return showing(history, card);
        });
        save(home.getWindow().getDecorView(), new File("target/screen.png"));
    }

    @Test
    public void rebuildingTheHomeScreenKeepsTheAppRunning() {
        ActivityController<HomePagerActivity> screen = launch();
        HomePagerActivity home = screen.get();
        // The screen is rebuilt from its saved state, as the dark mode switch or a rotation has it rebuilt.
        screen.recreate();
        waitUntil("the rebuilt home screen", () -> findMainFragment(screen.get()) != null);
        assertTrue(home.isDestroyed());
        assertTrue(inWindow(findMainFragment(screen.get()).inputEditText, screen.get()));
    }

    @Test
    public void onlyABlockedAccountGetsTheSuspendedDialog() throws Exception {
        signIn("13800160001");
        launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse("no dialog for an account in good standing", suspendedDialogShows());

        // The stand-in suspends the account; the user signs out (the sign-out's reset) and in again.
        server.store().user("13800160001").blocked = true;
        LoginUtils.clearUserState();
        signIn("13800160001");
        launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue("the blocked account is told", suspendedDialogShows());
    }

    /** The launcher intent of the app's own manifest, its screen started once the chat page is there. */
    private static ActivityController<HomePagerActivity> launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(HomePagerActivity.class.getName(), found.get(0).activityInfo.name);
        ActivityController<HomePagerActivity> screen = Robolectric.buildActivity(HomePagerActivity.class, launcher).setup();
        waitUntil("the chat page", () -> findMainFragment(screen.get()) != null);
        return screen;
    }

    static MainFragment findMainFragment(HomePagerActivity home) {
        return find(home.getSupportFragmentManager().getFragments(), MainFragment.class);
    }

    private static boolean inWindow(View view, Activity screen) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        View window = screen.getWindow().getDecorView();
        return view.isShown() && at[0] >= 0 && at[0] + view.getWidth() <= window.getWidth()
                && at[1] >= 0 && at[1] + view.getHeight() <= window.getHeight();
    }

    /** The side pane shows when it lies in the window left of the card that slides over it. */
    private static boolean showing(View pane, View card) {
        int[] paneAt = new int[2];
        int[] cardAt = new int[2];
        pane.getLocationOnScreen(paneAt);
        card.getLocationOnScreen(cardAt);
        return pane.isShown() && paneAt[0] >= 0 && paneAt[0] + pane.getWidth() <= cardAt[0];
    }

    /** One frame: 16 ms pass and the window is drawn (the pane slides as it is drawn, as on a screen). */
    private static void frame(Activity screen) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        View root = screen.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static boolean suspendedDialogShows() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(R.id.tv_illegal_text);
            if (dialog.isShowing() && text != null && text.getText().toString().contains("账号已被停用")) {
                return true;
            }
        }
        return false;
    }

    private static void save(View root, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
