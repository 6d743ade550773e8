/*
 * Forwards recognized voice text from an incoming broadcast to the chat screen over EventBus.
 * onReceive accepts only the BYD_TEXT_INPUT_ACTION action and drops empty rawText. It hands the
 * text to the static sendPromptFromVoice on the main looper. That method rewrites spaces through
 * StringUtils and posts a TreeItem named search_from_voice_input for whichever subscriber handles
 * it.
 */
package com.torrator.qingyan.homepager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torrator.qingyan.TreeItem;

import org.greenrobot.eventbus.EventBus;
import logging.Logger2;

import app.home.StringUtils;

public class AMBroadcastReceiver extends BroadcastReceiver {
    public static String BYD_TEXT_INPUT_ACTION = "com.byd.autovoice.TEXT_INPUT";

    //发送文本到Bot
    public static void sendPromptFromVoice(String marked) {
        marked = StringUtils.replaceSpacesWithMarkers(marked);
        EventBus.getDefault().post(new TreeItem("search_from_voice_input", marked));
    }

    public String logTag = "AMBroadcastReceiver ";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BYD_TEXT_INPUT_ACTION.equals(intent.getAction())) {
            String rawText = intent.getStringExtra("rawText");
            Logger2.log(logTag + "byd voice input: " + rawText);
            if (!TextUtils.isEmpty(rawText)) {
                // 切换到主线程操作
                new Handler(Looper.getMainLooper()).post(()->sendPromptFromVoice(rawText));
            }
        }
    }
}
