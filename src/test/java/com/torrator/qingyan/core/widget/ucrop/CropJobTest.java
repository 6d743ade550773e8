package com.torrator.qingyan.core.widget.ucrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.widget.Toolbar;

import com.torrator.qingyan.R;
import com.torrator.qingyan.core.SignedInTest;
import com.torrator.qingyan.setting.AvatarModifyActivity;
import com.torrator.qingyan.setting.UserInfoSetActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import app.util.AppConfig;

public class CropJobTest extends SignedInTest {

    private static final String PHONE = "13800005003";

    /** A picture the user picks: 300 x 200, left half red, right half blue. */
    private static Uri picture(Application app, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 200; y++) {
                bitmap.setPixel(x, y, x < 150 ? Color.RED : Color.BLUE);
            }
        }
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** The album row of the avatar page's sheet, then the album answering with the picture. */
    private static Intent pick(AvatarModifyActivity avatar, Uri picture) {
        avatar.findViewById(R.id.tv_modify_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_modify_photo).performClick();
        Intent album = shadowOf(avatar).getNextStartedActivityForResult().intent;
        shadowOf(avatar).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picture));
        shadowOf(Looper.getMainLooper()).idle();
        return album;
    }

    @Test
    public void cropsThePickedPictureAndHandsItBackAsTheAvatar() throws Exception {
        signIn(PHONE);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        UserInfoSetActivity info = Robolectric.buildActivity(UserInfoSetActivity.class).setup().get();
        info.findViewById(R.id.rl_avatar).performClick();
        Intent toAvatar = shadowOf(info).getNextStartedActivityForResult().intent;
        AvatarModifyActivity avatar = Robolectric.buildActivity(AvatarModifyActivity.class, toAvatar).setup().get();

        pick(avatar, picture(app, "moving.gif"));
        assertEquals("不支持该格式文件，请尝试其他格式", ShadowToast.getTextOfLatestToast());

        pick(avatar, picture(app, "picked.png"));
        Intent toCrop = shadowOf(avatar).getNextStartedActivityForResult().intent;
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, toCrop).setup().get();
        Toolbar toolbar = crop.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0);
        assertEquals(UCrop.RESULT_CROPPED, shadowOf(crop).getResultCode());
        Intent result = shadowOf(crop).getResultIntent();
        // The 1:1 frame over the middle of the picture: 200 x 200, red on the left, blue on the right.
        Bitmap cropped = BitmapFactory.decodeFile(UCrop.getOutput(result).getPath());
        assertEquals(200, cropped.getWidth());
        assertEquals(200, cropped.getHeight());
        assertTrue(Color.red(cropped.getPixel(40, 100)) > 200 && Color.blue(cropped.getPixel(160, 100)) > 200);

        shadowOf(avatar).receiveResult(toCrop, UCrop.RESULT_CROPPED, result);
        waitUntil("the uploaded picture", () -> AppConfig.getInstance().getUserAvatarUrl().startsWith(server.baseUrl() + "files/"));
        avatar.findViewById(R.id.iv_modify_avatar_back).performClick();
        assertEquals(AvatarModifyActivity.MODIFY_AVTAR_OK, shadowOf(avatar).getResultCode());
        Intent back = shadowOf(avatar).getResultIntent();
        shadowOf(info).receiveResult(toAvatar, AvatarModifyActivity.MODIFY_AVTAR_OK, back);
        assertEquals(AppConfig.getInstance().getUserAvatarUrl(), back.getStringExtra("avatar"));
        waitUntil("the new avatar on the account", () -> back.getStringExtra("avatar").equals(server.store().user(PHONE).avatar));
    }
}
