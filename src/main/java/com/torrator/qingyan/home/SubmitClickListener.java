/*
 * Handles the submit tap. For the "memory" source it hands the comment to submitMemoryFeedback.
 * For any other source it builds a JSON body with the task id, a "bad" score, a "submit" type, the
 * optional tags and the comment, then sends it with a SubmitCallback.
 */
package com.torrator.qingyan.home;

import android.text.TextUtils;
import android.view.View;

import com.torrator.qingyan.network.AMServer;

import app.util.CollectionUtils;

import logging.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitClickListener implements View.OnClickListener {

    public final NegativeFeedbackDialogNewFragment fragment;
    public final JSONArray array;

    public SubmitClickListener(NegativeFeedbackDialogNewFragment fragment, JSONArray array) {
        this.fragment = fragment;
        this.array = array;
    }

    @Override
    public void onClick(View view) {
        String feedbackInput = NegativeFeedbackDialogNewFragment.getCommentInput(fragment).getText().toString();
        if(feedbackInput == null){
            feedbackInput = "";
        }
        if (TextUtils.equals(NegativeFeedbackDialogNewFragment.getFeedbackModel(fragment).from, "memory")) {
            NegativeFeedbackDialogNewFragment.callSubmitMemoryFeedback(fragment, feedbackInput);
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("task_id", NegativeFeedbackDialogNewFragment.getFeedbackModel(fragment).id);
                jsonObject.put("score", "bad");
                jsonObject.put("type", "submit");
                // The shared array still holds the previous submit's tags, so it is emptied first;
                // removing from the end keeps the remaining indexes valid. For example, [a, b]
                // loses index 1 and then index 0.
                for (int i = array.length() - 1; i >= 0; i--) {
                    array.remove(i);
                }
                // "tags" is added only when at least one tag is selected; empty names are skipped,
                // so if every name is empty the array sent is empty.
                if (!CollectionUtils.isEmpty(NegativeFeedbackDialogNewFragment.getSelectedTags(fragment))) {
                    for (String tag : NegativeFeedbackDialogNewFragment.getSelectedTags(fragment)) {
                        if (!TextUtils.isEmpty(tag)) {
                            array.put(tag);
                        }
                    }

                    jsonObject.put("tags", array);
                }
                jsonObject.put("comments", feedbackInput);
            } catch (JSONException e) {
                Logger2.error("NegativeFeedbackDialogNewFragment failed to submit negative feedback, its upload params is error.");
                return;
            }
            AMServer.submitNegativeFeedback(jsonObject, new SubmitCallback(this));
        }
    }
}
