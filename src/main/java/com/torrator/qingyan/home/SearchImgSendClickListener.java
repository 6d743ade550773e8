/*
 * Confirm handler of the search-image dialog: it sends the task's image to the page as a JSON
 * searchImg event, the same event the task sends when the status is not "1".
 */
package com.torrator.qingyan.home;

import android.view.View;

import app.util.JsonUtils;

public class SearchImgSendClickListener implements View.OnClickListener {
    public final SearchImgSendTask task;

    public SearchImgSendClickListener(SearchImgSendTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        SearchImgSendTask sendTask = this.task;
        sendTask.fragment.dispatchWebEvent("searchImg", JsonUtils.toJson(sendTask.img));
    }
}
