/*
 * Pins a home-screen shortcut that opens a given agent through a deep link. createAgentShortcut
 * checks the agent object and gives it a default name, then createShortcutForAgent checks the
 * activity, the id and the API level. The nested ShortcutCreator checks launcher support and
 * permission, then loads the avatar as a bitmap with Glide. It builds and requests the pinned
 * shortcut only inside that load callback. Most failure paths show a toast through ToastUtils with
 * the application context.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.torrator.qingyan.bean.agent.IntelligentAgent;

import logging.Logger2;
public abstract class ShortcutCompat {
    public static void createAgentShortcut(Activity activity, IntelligentAgent agent) {
        if (activity == null) {
            // The application context from AppContext is used because activity is null here.
            ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "添加到桌面失败");
            return;
        }
        if (agent == null) {
            ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "添加到桌面失败");
            return;
        }

        String agentId = agent.getAssistant_id();
        if (TextUtils.isEmpty(agentId)) {
            Logger2.error("ShortcutCompat failed to createShortcut, agentId is empty.");
            ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "添加到桌面失败");
            return;
        }
        String avatar = agent.getAvatar();
        String agentName = agent.getName();
        // A missing name falls back to a generic label, since ShortcutInfo.Builder.setShortLabel
        // rejects an empty one.
        agentName = TextUtils.isEmpty(agentName) ? "智能体" : agentName;
        createShortcutForAgent(activity, agentId, avatar, agentName);
    }

    /**
     * 创建智能体桌面快捷方式
     *
     * @param activity 当前 Activity
     * @param agentId  智能体 ID
     * @param avatar   智能体图标 URL
     * @param agentName  智能体名称
     */
    public static void createShortcutForAgent(Activity activity, String agentId, String avatar, String agentName) {
        // Direct callers get the same activity and id checks but no default name, so an empty
        // agentName reaches setShortLabel unchanged.
        if (activity == null) {
            ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "添加到桌面失败");
            return;
        }
        if (TextUtils.isEmpty(agentId)) {
            Logger2.error("ShortcutCompat failed to createShortcut, agentId is empty.");
            ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "添加到桌面失败");
            return;
        }

        // Pin requests through ShortcutManager exist only from API 26 (O); older devices get a
        // toast and nothing is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutCreator.requestPinShortcut(activity, agentId, avatar, agentName);
        } else {
            ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "当前设备不支持创建桌面快捷方式");
        }
    }


    public abstract static class ShortcutCreator {
        public static void requestPinShortcut(Activity activity, String agentId, String avatar, String agentName) {
            ShortcutManager shortcutManager = activity.getSystemService(ShortcutManager.class);
            // A null manager ends the request silently, with no toast.
            if (shortcutManager == null) {
                return;
            }

            if (!shortcutManager.isRequestPinShortcutSupported()) {
                ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "当前设备不支持创建桌面快捷方式");
                return;
            }
            
            // If the activity does not hold INSTALL_SHORTCUT, the request stops with a toast.
            if (activity.checkSelfPermission(Manifest.permission.INSTALL_SHORTCUT) != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "当前设备未授权创建桌面快捷方式");
                return;
            }

            // An empty avatar ends the request silently, so an agent without an avatar URL gets no
            // shortcut.
            if (TextUtils.isEmpty(avatar)) {
                return;
            }

            // If the load fails nothing is pinned, and the user is told so.
            Glide.with(activity)
                    .asBitmap()
                    .load(avatar)
                    .into(new CustomTarget<Bitmap>() {
                        // Runs only once the bitmap arrives; because Glide.with binds the load to
                        // the activity, a load still running when the activity is destroyed is
                        // cleared and no shortcut is requested.
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // The deep link carries agentId as a query parameter; setPackage
                            // limits resolution of the intent to this app.
                            Intent intent = new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("zhipuaizhiqi://qingyan/detail?source=shortcut&from=shortcut&agentId=" + agentId)
                            );
                            intent.setPackage(activity.getPackageName());

                            // The event is tracked before the pin request, so it is recorded even
                            // if the user declines the launcher prompt.
                            Analytics.getInstance().trackPf("shortcut", "shortcut_created");
                            // The builder comes from ShortcutBuilders for agentId; the icon, label
                            // and intent are set on it here.
                            ShortcutInfo shortcutInfo =
                                    ShortcutBuilders.createShortcutBuilder(activity, agentId)
                                            .setIcon(Icon.createWithBitmap(resource))
                                            .setShortLabel(agentName)
                                            .setIntent(intent)
                                            .build();

                            Intent pinnedShortcutCallbackIntent =
                                    shortcutManager.createShortcutResultIntent(shortcutInfo);

                            // The launcher sends this immutable broadcast only after it actually
                            // pins the shortcut.
                            PendingIntent successCallback = PendingIntent.getBroadcast(activity, 0,
                                    pinnedShortcutCallbackIntent, PendingIntent.FLAG_IMMUTABLE);
                            
                            shortcutManager.requestPinShortcut(shortcutInfo, successCallback.getIntentSender());
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "添加到桌面失败");
                        }

                        // Nothing from the bitmap is kept past onResourceReady, so there is
                        // nothing to release when Glide clears the target.
                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }
                    });
        }

    }

}
