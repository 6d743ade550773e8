package com.torrator.qingyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import com.torrator.qingyan.home.MainFragment;
import com.torrator.qingyan.homepager.HomePagerActivity;

/**
 * The start command (README): the launcher intent of the app's own manifest opens the home screen, with the
 * history side pane and the chat page's input box, and its picture is saved as target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLaunchTest extends StandInTest {

    @Test
    public void launcherOpensTheHomeScreen() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(HomePagerActivity.class.getName(), found.get(0).activityInfo.name);

        Class<? extends Activity> type = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        HomePagerActivity home = (HomePagerActivity) Robolectric.buildActivity(type, launcher).setup().get();
        waitUntil("the chat page", () -> home.getSupportFragmentManager().getFragments().size() > 0 && findMainFragment(home) != null);

        assertNotNull(home.slidingPane);
        assertNotNull(home.findViewById(R.id.fg_history_page_fragment_hp));
        MainFragment chat = findMainFragment(home);
        assertTrue(chat.inputEditText.isShown());
        save(home.getWindow().getDecorView(), new File("target/screen.png"));
    }

    static MainFragment findMainFragment(HomePagerActivity home) {
        return find(home.getSupportFragmentManager().getFragments(), MainFragment.class);
    }

    private static void save(View root, File file) throws Exception {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
