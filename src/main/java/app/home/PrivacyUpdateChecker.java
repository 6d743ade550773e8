/*
 * Compares server update times for four documents against locally stored times and tells a
 * callback to show a dialog, red dots or nothing. The server config is a JSON string from
 * AppConfig, parsed into a PrivacyItem. A type of "0", or a platform without "android", ends the
 * check. Type "1" asks for a dialog when the privacy policy or the agreement is newer, while other
 * types ask for one red dot per newer document. Unless ignoreRedDot is set, the
 * personal-information and third-party documents can add red dots afterwards.
 */
package app.home;

import android.content.Context;
import android.text.TextUtils;

import com.torrator.qingyan.bean.oaid.PrivacyItem;

import logging.Logger2;
import app.util.AppConfig;
import app.util.JsonUtils;

public class PrivacyUpdateChecker {

    // 定义不同个人信息/隐私类型的标识
    public static int TYPE_PRIVACY = 0;            // 隐私政策
    public static int TYPE_AGREEMENT = 1;          // 用户协议
    public static int TYPE_PERSON_INFO = 2;        // 个人信息保护政策
    public static int TYPE_THIRD_SHARE = 3;        //  第三方信息共享清单


    // 抽象回调接口：所有分支返回结果
    public interface PrivacyUpdateCallback {
        // 1. 需要显示红点（type 取值见 TYPE_* 常量）
        void needShowRed(int type);
        // 2. 需要显示更新弹窗（type 为 "1" 时）
        void needShowDialog(String updateText);
        // 3. 不需要任何更新提示
        void noNeedShow();
    }

    /**
     * 核心检查方法
     * @param context 上下文
     * @param ignoreRedDot 为 true 时不检查个人信息和第三方共享清单的更新
     * @param callback 结果回调（必须实现）
     */
    public void checkPrivacyUpdate(Context context, boolean ignoreRedDot, PrivacyUpdateCallback callback) {
        String updateJson = AppConfig.getConfig().getUpdatePrivacyJson(context);


        // 👉 【定位点 1】空判断：返回加日志
        if (TextUtils.isEmpty(updateJson)) {
            Logger2.warn("-- 更新协议 getUpdatePrivacyJson 为空");
            callback.noNeedShow();
            return;
        }

        try {
            PrivacyItem privacyItem = JsonUtils.fromJson(updateJson, PrivacyItem.class);
            String type = privacyItem.getType();


            // 未开启更新
            if (TextUtils.equals("0", type)) {

                callback.noNeedShow();
                return;
            }

            // 平台不是安卓
            if (TextUtils.isEmpty(privacyItem.getPlatform()) || !privacyItem.getPlatform().toLowerCase().contains("android")) {

                callback.noNeedShow();
                return;
            }

            // 解析各项时间
            long privacyServerTime = parseTimestamp(privacyItem.getUpdate_time_privacy());
            long privacyLocalTime = AppConfig.getConfig().getPrivacyTime();

            long agreeServerTime = parseTimestamp(privacyItem.getUpdate_time_agreement());
            long agreeLocalTime = AppConfig.getConfig().getAgreementTime();


            // ===================== 核心逻辑 =====================
            if (TextUtils.equals("1", type)) {
                if (isUpdatedAfter(privacyLocalTime, privacyServerTime) ||
                        isUpdatedAfter(agreeLocalTime, agreeServerTime)) {
                    callback.needShowDialog(privacyItem.getUpdate_text());
                } else {

                    callback.noNeedShow();
                }
            } else {
                // Unlike the type "1" branch, nothing is reported here when neither time is newer,
                // so the callback may receive no call at all.
                if (isUpdatedAfter(privacyLocalTime, privacyServerTime)) {

                    callback.needShowRed(TYPE_PRIVACY);
                }
                if (isUpdatedAfter(agreeLocalTime, agreeServerTime)) {

                    callback.needShowRed(TYPE_AGREEMENT);
                }

            }

            // This runs after either branch, so a dialog or a noNeedShow from type "1" can be
            // followed by red dots for these two documents.
            if (!ignoreRedDot) {
                long personServerTime = parseTimestamp(privacyItem.getUpdate_time_person_info());
                long personLocalTime = AppConfig.getConfig().getPersonInfoTime();


                if (isUpdatedAfter(personLocalTime, personServerTime)) {
                    callback.needShowRed(TYPE_PERSON_INFO);
                }

                long sharedServerTime = parseTimestamp(privacyItem.getUpdate_time_third_share_info());
                long sharedLocalTime = AppConfig.getConfig().getThirdShareTime();


                if (isUpdatedAfter(sharedLocalTime, sharedServerTime)) {
                    callback.needShowRed(TYPE_THIRD_SHARE);
                }
            }

        } catch (Exception e) {

            // Any exception inside the try, including one thrown by a callback method, ends up
            // here and reports noNeedShow, possibly after an earlier callback.
            Logger2.warn("-- 更新协议 Gson 解析失败：" + e.getMessage());
            callback.noNeedShow();
        }
    }

    public final long parseTimestamp(String time) {
        // Missing or non-numeric values become 0, so "12345" gives 12345 and "12a" gives 0; such a
        // document is then never newer than a local time of 0 or more.
        if (TextUtils.isEmpty(time))
            return 0L;
        try {
            return Long.parseLong(time);
        } catch (Exception e) {

            Logger2.warn("-- 更新协议  获取时间=" + time + ", Exception=" + e.getMessage());
            return 0L;
        }
    }

    public final boolean isUpdatedAfter(long localTime, long targetTime) {
        // The comparison is strictly greater: a server time of 100 against a local 100 is not an
        // update, but 101 is.
        return targetTime > localTime;
    }
}
