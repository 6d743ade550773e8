/*
 * Sends a search image to the page as a JSON "searchImg" event. When the fragment's conversation
 * status is "1", it first shows a confirmation dialog. Cancel only closes it through
 * DialogCancelClickListener, and continue sends the event through SearchImgSendClickListener. Any
 * other status sends at once.
 */
package com.torrator.qingyan.home;

import android.text.TextUtils;

import app.dialog.CustomDialog;

import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.SearchImg;

import app.util.JsonUtils;

public class SearchImgSendTask implements Runnable {
    public final HomeFragment fragment;
    public final SearchImg img;

    public SearchImgSendTask(HomeFragment fragment, SearchImg img) {
        this.fragment = fragment;
        this.img = img;
    }
    @Override
    public void run() {
        // TextUtils.equals treats a null status as not "1", so that case sends directly.
        if (TextUtils.equals("1", HomeFragment.getConversationStatus2(fragment))) {
            // 当前任务进行中，发送消息将停止当前任务重新执行，是否继续发送？
            CustomDialog dialog = (new CustomDialog(fragment.getActivity())).build();
            dialog.setTitle("即将重新开始任务")
                    .setMessage("当前任务进行中，发送消息将停止当前任务重新执行，是否继续发送？")
                    .setTipVisible(true)
                    .setNegativeButton("取消", R.color.gray,
                            new DialogCancelClickListener(this, dialog))
                    .setPositiveButton("继续发送", R.color.phone_code_resend,
                            new SearchImgSendClickListener(this))
                    .show();
        } else {
          fragment.dispatchWebEvent("searchImg", JsonUtils.toJson(img));
        }
    }
}
