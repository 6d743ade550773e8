/*
 * Handles taps on rendered markdown links by the destination's prefix. "number_" destinations open
 * the rest of the destination in an in-app web view when chat data allows it. "video" destinations
 * log a click and open the chat pager with fixed bot data. Any other destination is copied to the
 * clipboard with a toast. Context and chat data come from the MarkdownHelper held by the owning
 * LinkSpanPlugin.
 */
package app.markdown;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torrator.qingyan.homepager.ChatPagerActivity;
import com.torrator.qingyan.setting.CWebviewActivity;

import app.util.Analytics;
import app.home.ClipboardUtils;

import logging.Logger2;

import org.json.JSONObject;

public class LinkClickSpan extends ClickableSpan {
    /**
     * Gives access to the MarkdownHelper that supplies context and chat data at click time.
     */
    public final LinkSpanPlugin plugin;
    public final String destination;
    public final int color;
    public final float textSize;

    public LinkClickSpan(
            LinkSpanPlugin linkSpanHelper, String destination, int textColor,
            float textSize
    ) {
        this.plugin = linkSpanHelper;
        this.destination = destination;
        this.color = textColor;
        this.textSize = textSize;
    }

    @Override
    public void onClick(@NonNull android.view.View widget) {
        // Assumes the span sits in a TextView whose text is Spanned; the span's bounds give the
        // visible link text, which is used only for logging.
        TextView tv = ((TextView) widget);
        Spanned s = (Spanned) tv.getText();
        int start = s.getSpanStart(this);
        int end = s.getSpanEnd(this);
        String clickedLink = s.subSequence(start, end).toString();
        if (!TextUtils.isEmpty(destination) && destination.startsWith("number_")) {
            // The link opens only while chat data exists and its recommendCanceled flag is false;
            // otherwise the tap does nothing.
            if (MarkdownHelper.getChatData(plugin.markdownHelper) != null
                    && !MarkdownHelper.getChatData(plugin.markdownHelper).recommendCanceled
            ) {
                // Drops the 7-character "number_" prefix, so "number_abc" yields "abc"; a bare
                // "number_" yields an empty url and nothing opens.
                String url = destination.substring(7);
                Logger2.log(
                        "MarkdownHelper",
                        "getClickSpan: " + url + "link/" + clickedLink
                );
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(
                            getContext(),
                            CWebviewActivity.class
                    );
                    // Needed because the helper's context need not be an activity (getInstance
                    // builds it from AppContext), and starting an activity from a non-activity
                    // context requires a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("url", url);
                    intent.putExtra("title", "");
                    intent.putExtra("isdelback", true);
                    getContext().startActivity(intent);
                }

            }
        } else if (!TextUtils.isEmpty(destination) && destination.startsWith("video")) {
            Analytics.getInstance()
                    .trackClick(
                            "video",
                            "stream_video_home_banner"
                    );
            Intent intent = new Intent(
                    getContext(),
                    ChatPagerActivity.class
            );
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(
                    "bot_key",
                    "from_tool_center_to_bot"
            );
            JSONObject jsonObject = new JSONObject();
            // JSONObject.put can throw JSONException; any exception lands in the empty catch,
            // which also skips starting the activity.
            try {
                jsonObject.put(
                        "assistant_id",
                        "YOUR_ASSISTANT_ID"
                );
                jsonObject.put(
                        "navigate_from",
                        "native"
                );
                intent.putExtra(
                        "bot_data",
                        jsonObject.toString()
                );
                getContext().startActivity(intent);
            } catch (Exception e) {
            }

        } else {
            // Copies the destination itself rather than the visible link text, then shows the copy
            // toast.
            ClipboardUtils.copyToClipboard(
                    getContext(),
                    destination
            );
            MarkdownHelper.onCopy(
                    destination,
                    getContext()
            );
        }
    }

    private Context getContext() {
        return MarkdownHelper.getContext(plugin.markdownHelper);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // super is not called, so the default link color and underline are not applied; only the
        // stored color and size are.
        ds.setColor(this.color);
        ds.setUnderlineText(false);
        ds.setTextSize(this.textSize);
    }
}
