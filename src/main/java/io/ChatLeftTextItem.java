/*
 * Renders one assistant reply segment in the chat list as a code block, a markdown table, markdown
 * text, or an empty-state card, and runs the long-press action popup on markdown text. bindData
 * picks the presentation, and bindPlainText wires the text view's touch, long-press and click
 * listeners. The touch listener stores the latest touch coordinates in fields that showActionPopup
 * and onSelectTextClick read later, so a touch must come before the long press. The popup's like
 * and dislike buttons post feedback through LikeFeedbackCallback or CancelFeedbackCallback. Those
 * callbacks change the shared ChatTextData score, which the next popup reads to choose its icons.
 */
package io;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.chatdata.ChatLeftData;
import com.torrator.qingyan.bean.chatdata.ChatTextData;
import com.torrator.qingyan.core.widget.selecttext.SelectTextHelper;
import com.torrator.qingyan.home.ChatDataUtil;
import com.torrator.qingyan.network.AMServer;
import com.torrator.qingyan.voice.ChatTextView;

import app.util.Analytics;
import app.util.AppConfig;
import app.util.AppContext;
import app.util.AppUtils;
import app.util.ToastUtils;
import app.util.WindowUtils;

import app.home.ClipboardUtils;
import app.home.DeviceUtils;
import app.home.ScreenUtils;

import app.markdown.ClickableLinkMovementMethod;
import app.markdown.MarkdownHelper;

import app.chat.util.ChatTextUtils;
import app.chat.util.TextSelectHelper;

import logging.Logger2;
import io.noties.markwon.recycler.MarkwonAdapter;
import io.noties.markwon.recycler.table.TableEntry;
import vh.BaseChatItemProvider;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.commonmark.ext.gfm.tables.TableBlock;

public class ChatLeftTextItem extends BaseChatItemProvider {

    /**
     * Null until setListener is called. The TTS, share, thumbs-down and text-click handlers do
     * nothing while it is null, whereas thumbs-up still sends its request.
     */
    public ChatLeftAdapter.ChatLeftListener listener;
    /**
     * Item position fixed at construction. It is passed to listener.onShareClick and to
     * textView.bind, separately from the holder's current adapter position.
     */
    public int position;
    /**
     * Item-level data whose isError and isSensitive flags are checked together with the per-bind
     * ChatTextData passed into each method.
     */
    public ChatLeftData data;
    public FragmentActivity activity;
    public ChatDataUtil chatDataUtil;
    /**
     * Adapter handed to the first table list that has none; later tables build their own.
     */
    public MarkwonAdapter adapter;
    /**
     * Null until the first table bind; afterwards it holds the adapter of the most recently bound
     * table list.
     */
    public MarkwonAdapter tableAdapter;
    /**
     * Replaced on every showActionPopup call and read by onSelectTextClick, so it always belongs
     * to the latest popup.
     */
    public SelectTextHelper selectTextHelper;

    /**
     * touchX and touchY are relative to the text view, and touchRawY is relative to the screen.
     * recordTouchPosition writes all three on every touch event.
     */
    public int touchY;
    public int touchX;
    public int touchRawY;
    /**
     * One pool shared by every table list of this item, so their row views can be recycled among
     * them.
     */
    public final RecyclerView.RecycledViewPool recycledViewPool;

    public ChatLeftTextItem(int position, ChatLeftData data, FragmentActivity activity, MarkwonAdapter adapter) {
        this.position = position;
        this.data = data;
        this.activity = activity;
        // Shared chat state; its recommendCanceled, isSensitive, stream-idle and TTS player values
        // gate what the handlers below do.
        chatDataUtil = ChatDataUtil.getInstance(activity);
        this.adapter = adapter;
        recycledViewPool = new RecyclerView.RecycledViewPool();
    }

    @Override
    public ChatLeftTextViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the row itself.
        View view = inflater.inflate(R.layout.item_chat_left_text, parent, false);
        return new ChatLeftTextViewHolder(view);
    }

    @Override

    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object data) {
        // The holder must come from onCreateViewHolder and the item must be a ChatTextData; any
        // other type throws ClassCastException.
        ChatLeftTextViewHolder leftTextViewHolder = (ChatLeftTextViewHolder) holder;
        this.bindData(leftTextViewHolder, (ChatTextData) data);
    }

    public void setListener(ChatLeftAdapter.ChatLeftListener listener) {
        this.listener = listener;
    }


    /**
     * Logs the long press and vibrates, then inflates one of two popup layouts. It sets each
     * button's enabled state and labels from the segment's flags, score and TTS state, and shows
     * the popup near the touch point. Click handlers are attached only after the popup is shown.
     */
    public void showActionPopup(final TextView view, final ChatTextData data) {
        Map<String, String> map = new HashMap<>();
        map.put("ct", "long_press_answer");
        map.put("asid", "YOUR_ASSISTANT_ID");
        Analytics.getInstance().trackPageView("detail", map);

        AppUtils.vibrate(AppContext.getInstance().getContext());
        View popupView;
        // Touches at or above 500 px from the screen top get the alternate layout, matching the
        // downward placement chosen later for the same case.
        if (touchRawY <= 500) {
            popupView = LayoutInflater.from(view.getContext()).inflate(R.layout.view_text_action_up, null);
        } else {
            popupView = LayoutInflater.from(view.getContext()).inflate(R.layout.view_text_action, null);
        }

        LinearLayout ll_select_text = popupView.findViewById(R.id.ll_select_text);
        LinearLayout ll_tv_copy = popupView.findViewById(R.id.ll_tv_copy);
        LinearLayout ll_content_share = popupView.findViewById(R.id.ll_content_share);
        LinearLayout ll_content_priae = popupView.findViewById(R.id.ll_content_priae);
        LinearLayout ll_tv_tts = popupView.findViewById(R.id.ll_tv_tts);

        ImageView iv_content_priae = popupView.findViewById(R.id.iv_content_priae);
        LinearLayout ll_content_unpriae = popupView.findViewById(R.id.ll_content_unpriae);
        ImageView iv_content_unpriae = popupView.findViewById(R.id.iv_content_unpriae);
        TextView tv_content_priae = popupView.findViewById(R.id.tv_content_priae);
        TextView tv_content_unpriae = popupView.findViewById(R.id.tv_content_unpriae);

        TextView tv_tts_name = popupView.findViewById(R.id.tv_tts_name);
        ImageView iv_tts_icon = popupView.findViewById(R.id.iv_tts_icon);
        // Share is dimmed to half alpha and disabled when the segment or the item is an error, or
        // when the shared chatDataUtil flag marks the chat sensitive. TTS, in contrast, checks the
        // per-message isSensitive flags.
        if (data.isError || chatDataUtil.isSensitive || this.data.isError) {
            ll_content_share.setAlpha(0.5f);
            ll_content_share.setEnabled(false);
        } else {
            ll_content_share.setAlpha(1f);
            ll_content_share.setEnabled(true);
        }
        if (data.isError || data.isSensitive || this.data.isSensitive || this.data.isError) {
            ll_tv_tts.setAlpha(0.5f);
            ll_tv_tts.setEnabled(false);
        } else {
            ll_tv_tts.setAlpha(1f);
            ll_tv_tts.setEnabled(true);
        }
        // Only the label and icon change here. Tapping the button calls listener.onTTsPlay in both
        // cases.
        if (chatDataUtil.getTtsPlayer().isPlaying(data.messageId)) {
            tv_tts_name.setText("停止播放");
            iv_tts_icon.setImageResource(R.drawable.icon_chat_voice_pause);
        } else {
            tv_tts_name.setText("播放");
            iv_tts_icon.setImageResource(R.drawable.icon_chat_voice_play);
        }
        // "good" marks like as done and "bad" marks dislike as done. Any other value, including
        // empty or null, shows both neutral, because equals is called on the literal.
        if ("good".equals(data.score)) {
            iv_content_priae.setImageResource(R.drawable.icon_chat_praise_white_done);
            tv_content_priae.setText("已赞");
            iv_content_unpriae.setImageResource(R.drawable.icon_chat_unpraise_white);
            tv_content_unpriae.setText("点踩");
        } else if ("bad".equals(data.score)) {
            iv_content_priae.setImageResource(R.drawable.icon_chat_praise_white);
            tv_content_priae.setText("点赞");
            iv_content_unpriae.setImageResource(R.drawable.icon_chat_unpraise_white_done);
            tv_content_unpriae.setText("已踩");
        } else {
            iv_content_priae.setImageResource(R.drawable.icon_chat_praise_white);
            tv_content_priae.setText("点赞");
            iv_content_unpriae.setImageResource(R.drawable.icon_chat_unpraise_white);
            tv_content_unpriae.setText("点踩");
        }
        // Built before the popup opens so the Select text button has a helper bound to this view
        // and text.
        selectTextHelper = TextSelectHelper.createTextSelectHelper(activity, view, data.text);
        PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The transparent background together with outside-touchable and focusable lets a tap
        // outside close the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // On every dismissal, including button-triggered ones, the text view's movement method is
        // set back to the clickable-link handler.
        popupWindow.setOnDismissListener(() -> setLinkMovement(view));

        int dp300;
        int statusBarHeight;
        // Despite its name, dp300 holds 450 dp converted to pixels and is used as a fixed upward
        // offset.
        dp300 = ScreenUtils.dp2px(view.getContext(), 450f);
        Rect rect = new Rect();
        ((Activity) view.getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // The top of the visible display frame is taken as the status bar height.
        statusBarHeight = rect.top;

        // 判断是否是pad端
        if (DeviceUtils.isPad(activity) && !activity.isInMultiWindowMode()) {
            // With Gravity.CENTER the y offset is measured from the screen centre, so a negative
            // value lifts the popup. At density 3 with a 75 px status bar and touchRawY 1200, y =
            // 1200 − 1350 − 75 − 360 = −585 on a tablet outside multi-window mode.
            popupWindow.showAtLocation(view, Gravity.CENTER, 0,
                    touchRawY - dp300 - statusBarHeight - ScreenUtils.dp2px(activity, 120f));
        } else {
            if (touchRawY > 500) {
                // Same example on a phone: y = 1200 − 1350 − 75 = −225, so the popup sits 225 px
                // above centre.
                popupWindow.showAtLocation(view, Gravity.CENTER, 0,
                        touchRawY - dp300 - statusBarHeight);
            } else {
                // For a touch near the top, the status bar and 50 dp are added instead of
                // subtracted. For touchRawY 400 at density 3: 400 − 1350 + 75 + 150 = −725.
                popupWindow.showAtLocation(view, Gravity.CENTER, 0,
                        touchRawY - dp300 + statusBarHeight + ScreenUtils.dp2px(view.getContext(), 50f));

            }
        }
        ll_select_text.setOnClickListener(v -> onSelectTextClick(popupWindow, v));
        ll_tv_copy.setOnClickListener(v -> onCopyClick(view, popupWindow, v));
        // Markdown links are stripped before the text goes to the listener. With no listener the
        // popup stays open.
        ll_tv_tts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    Map<String, String> map = new HashMap<>();
                    map.put("ct", "play");
                    map.put("ctvl", "pop");
                    Analytics.getInstance().trackClickWithParams("detail", map);
                    listener.onTTsPlay(data.messageId, ChatTextUtils.removeMarkdownLinks(data.text));
                    popupWindow.dismiss();
                }
            }
        });
        ll_content_share.setOnClickListener(v -> onShareClick(popupWindow, v));
        ll_content_priae.setOnClickListener(v -> onThumbsUpClick(data, view, popupWindow, v));
        ll_content_unpriae.setOnClickListener(v -> onThumbsDownClick(data, view, popupWindow, v));
    }

    /**
     * Opens the text selection at the coordinates stored by the last touch event, which are
     * relative to the text view.
     */
    private void onSelectTextClick(PopupWindow popupWindow, View v) {
        Map<String, String> map = new HashMap<>();
        map.put("ct", "select_text");
        map.put("extra", "answer");
        map.put("ctvl", "pop");
        Analytics.getInstance().trackClickWithParams("detail", map);

        selectTextHelper.showSelectView(this.touchX, this.touchY);
        popupWindow.dismiss();
    }

    private void onCopyClick(TextView view, PopupWindow popupWindow, View v) {
        Map<String, String> map = new HashMap<>();
        map.put("ct", "copy");
        map.put("extra", "answer");
        map.put("ctvl", "pop");
        map.put("asid", "YOUR_ASSISTANT_ID");
        Analytics.getInstance().trackClickWithParams("detail", map);

        // Builds the copied text from the item-level data field, not from the ChatTextData the
        // popup was opened for.
        ClipboardUtils.copyToClipboard(view.getContext(), chatDataUtil.buildCopyText(data));
        ToastUtils.showToastOnMain(view.getContext(), "复制成功");
        popupWindow.dismiss();
    }

    /**
     * Passes true to onShareClick, whereas the plain text click in onTextClick passes false.
     */
    private void onShareClick(PopupWindow popupWindow, View v) {
        if (listener != null) {
            Map<String, String> map = new HashMap<>();
            map.put("ct", "share");
            map.put("pds", "index_glm4");
            map.put("ctvl", "pop");
            map.put("asid", "YOUR_ASSISTANT_ID");
            Analytics.getInstance().trackClickWithParams("share", map);
            listener.onShareClick(position, true);
            popupWindow.dismiss();
        }
    }

    // 点赞
    private void onThumbsUpClick(ChatTextData data, TextView view, PopupWindow popupWindow, View v) {
        // Not gated on the listener. The popup stays open until LikeFeedbackCallback closes it,
        // and the score changes only there on success.
        Map<String, String> map = new HashMap<>();
        map.put("ct", "thumbs_up");
        map.put("ctvl", "pop");
        map.put("asid", "YOUR_ASSISTANT_ID");
        Analytics.getInstance().trackClickWithParams("share", map);
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("task_id", data.messageId);
            requestObject.put("score", "good");
            // A segment already scored "good" sends a reset, so pressing like twice withdraws it;
            // otherwise the request is a submit. JSON errors are swallowed, leaving the fields set
            // so far.
            requestObject.put("type", TextUtils.equals("good", data.score) ? "reset" : "submit");
        } catch (Exception ignored) {
        }
        // Goes through the same server call as the dislike reset below; only the score and type
        // fields differ.
        AMServer.submitNegativeFeedback(requestObject, new LikeFeedbackCallback(this, data, view, popupWindow));
    }

    // 点踩
    private void onThumbsDownClick(ChatTextData data, TextView view, PopupWindow popupWindow, View v) {
        // Two paths. An existing "bad" score is reset on the server, and CancelFeedbackCallback
        // clears the score. Otherwise the score becomes "bad" locally at once and the message id
        // goes to the listener with no request from here.
        if (listener != null) {
            Map<String, String> map = new HashMap<>();
            map.put("ct", "thumbs_down");
            map.put("ctvl", "pop");
            map.put("asid", "YOUR_ASSISTANT_ID");
            Analytics.getInstance().trackClickWithParams("share", map);
            if ("bad".equals(data.score)) {
                JSONObject requestObject = new JSONObject();
                try {
                    requestObject.put("task_id", data.messageId);
                    requestObject.put("score", "bad");
                    requestObject.put("type", "reset");
                } catch (Exception ignored) {
                }
                AMServer.submitNegativeFeedback(requestObject, new CancelFeedbackCallback(this, view, data, popupWindow));
            } else {
                data.score = "bad";
                listener.unPraiseOnclick(data.messageId);
                // The popup closes right away on this path, unlike the reset path, which waits for
                // the callback.
                popupWindow.dismiss();
            }

        }
    }

    /**
     * One row layout holds all four presentations (text, code, table, default card), and each bind
     * toggles their visibility.
     */
    public static class ChatLeftTextViewHolder extends RecyclerView.ViewHolder {
        public ChatTextView textView;
        public TextView codeText;
        public final HorizontalScrollView codeScroll;
        public TextView codeCategory;
        public LinearLayout codeBlock;
        public final RecyclerView tableRecycler;
        public TextView copyButton;
        public LinearLayout defaultContainer;
        public TextView defaultTitle;
        public TextView defaultSubtitle;

        public ChatLeftTextViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_left_text);
            codeText = itemView.findViewById(R.id.tv_code_text);
            codeScroll = itemView.findViewById(R.id.hs_code_text);
            codeCategory = itemView.findViewById(R.id.tv_code_category);
            codeBlock = itemView.findViewById(R.id.ll_code_block);
            tableRecycler = itemView.findViewById(R.id.ll_table_block);
            copyButton = itemView.findViewById(R.id.tv_code_copy);
            defaultContainer = itemView.findViewById(R.id.ll_home_default);
            defaultTitle = itemView.findViewById(R.id.tv_default_tile);
            defaultSubtitle = itemView.findViewById(R.id.tv_default_subtile);
        }
    }

    /**
     * Returning false leaves the event unconsumed, so long-press and click detection still run.
     * Because this runs on every event, the stored values are those of the latest event before the
     * long press.
     */
    private boolean recordTouchPosition(View v, MotionEvent event) {
        this.touchRawY = (int) event.getRawY();
        this.touchX = (int) event.getX();
        this.touchY = (int) event.getY();
        Logger2.d("ChatLeftTextItem", "handleText: mCopyTouchX" + this.touchX + "mCopyTouchY" + this.touchY);
        return false;
    }

    /**
     * Any open text selection is dismissed first. The popup opens only when
     * data.isOnLongClickEnable is false, recommendations are not cancelled and the stream is idle.
     * If the keyboard is showing, the long press only hides it. The return value of false leaves
     * the long press unconsumed.
     */
    private boolean onTextLongPress(ChatTextData data, ChatLeftTextViewHolder holder, View v) {
        SelectTextHelper.Companion selectTextManager = SelectTextHelper.Companion;
        if (selectTextManager.getCurrent() != null) {
            selectTextManager.getCurrent().dismiss();
        }
        if (chatDataUtil != null && !data.isOnLongClickEnable
                && !chatDataUtil.recommendCanceled && chatDataUtil.isStreamIdle()) {
            if (AppConfig.getInstance().isKeyboardShowing) {
                WindowUtils.hideKeyboard(activity, activity);
            } else {
                // Sensitivity is read from the item-level data, not from the segment.
                if (!this.data.isSensitive) {
                    showActionPopup(holder.textView, data);
                }
            }
        }
        return false;
    }

    public static void setLinkMovement(TextView view) {
        view.setMovementMethod(ClickableLinkMovementMethod.getInstance());
    }

    /**
     * Acts only when recommendations are cancelled, the segment is not an error and the item is
     * not sensitive; it then requests a share with the flag false.
     */
    private void onTextClick(ChatTextData data, View v) {
        if (listener != null) {
            if (chatDataUtil != null && chatDataUtil.recommendCanceled) {
                if (!data.isError && !this.data.isSensitive) {
                    listener.onShareClick(position, false);
                }
            }
        }
    }

    /**
     * The first line of the text is shown as the language label, and the whole text is rendered as
     * fenced code.
     */
    public static void renderCodeBlock(ChatLeftTextViewHolder holder, ChatTextData data, ChatDataUtil chatDataUtil) {

        // "java\nint x;" gives the label "java". "\nint x;" has an empty first line and falls back
        // to "Plain Text", as does text with no newline.
        if (data.text.contains("\n")) {
            String[] lines = data.text.split("\n", 2);
            String category = lines[0];
            if (TextUtils.isEmpty(category)) {
                category = "Plain Text";
            }
            holder.codeCategory.setText(category);
        } else {
            holder.codeCategory.setText("Plain Text");
        }
        // The fence is prepended to the full text, so the label line becomes the fence's info
        // string rather than code.
        MarkdownHelper.getInstance().renderText(holder.codeText, "```" + data.text);

        // Replaced on each bind, so it refers to the current holder. It copies the rendered text
        // of codeText, not the raw data.text.
        getCopyButton(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardUtils.copyToClipboard(getCopyButton(holder).getContext(),
                        holder.codeText.getText().toString());
                ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "复制成功");
            }
        });

        // The text view and default card were already hidden by bindData before this call.
        getCodeBlock(holder).setVisibility(View.VISIBLE);
        getTableRecycler(holder).setVisibility(View.GONE);
    }

    /**
     * Non-empty text takes the code, table or plain path, in that order of precedence. Empty text
     * hides all content views and shows the default card only when a subtitle exists.
     */
    public void bindData(ChatLeftTextViewHolder holder, ChatTextData data) {
        if (!TextUtils.isEmpty(data.text)) {
            // Error tips lose their top and bottom padding. Other segments re-apply the holder's
            // current padding unchanged.
            if (data.isErrorTip) {
                holder.textView.setPadding(holder.textView.getPaddingLeft(), 0,
                        holder.textView.getPaddingRight(), 0);
            } else {
                holder.textView.setPadding(holder.textView.getPaddingLeft(), holder.textView.getPaddingTop(),
                        holder.textView.getPaddingRight(), holder.textView.getPaddingBottom());
            }
            // Both are hidden first, so each branch shows only the view it needs.
            getDefaultContainer(holder).setVisibility(View.GONE);
            holder.textView.setVisibility(View.GONE);
            if (data.isCodeBlockStart) {
                renderCodeBlock(holder, data, chatDataUtil);
            } else if (data.isTableBlockStart) {
                getTableRecycler(holder).setVisibility(View.VISIBLE);
                getCodeBlock(holder).setVisibility(View.GONE);
                // A new layout manager is created on each table bind. The shared pool and disabled
                // nested scrolling let the table scroll with the outer list.
                LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
                getTableRecycler(holder).setLayoutManager(layoutManager);
                getTableRecycler(holder).setRecycledViewPool(recycledViewPool);
                getTableRecycler(holder).setNestedScrollingEnabled(false);
                // The first table list takes adapter, every later one an adapter of its own, so two
                // tables never share rows. Each table bind applies its text to the holder's adapter.
                if (getTableRecycler(holder).getAdapter() == null) {
                    // A newly built adapter renders table blocks into view_table_entry_cell rows,
                    // with TableEntry configured by ChatLeftAdapter.configureTableBuilder.
                    getTableRecycler(holder).setAdapter(tableAdapter == null ? adapter : MarkwonAdapter.builder(R.layout.view_table_entry_cell, R.id.tv_table_text)
                            .include(TableBlock.class, TableEntry.create(ChatLeftAdapter::configureTableBuilder)).build());
                }
                tableAdapter = (MarkwonAdapter) getTableRecycler(holder).getAdapter();
                MarkdownHelper.getInstance().applyTo(tableAdapter, data.text);
            } else {
                bindPlainText(holder, data);
            }
        } else {
            // Clears the text so a recycled holder does not keep a previous segment's content.
            holder.textView.setText("");
            holder.textView.setVisibility(View.GONE);
            getCodeBlock(holder).setVisibility(View.GONE);
            getTableRecycler(holder).setVisibility(View.GONE);
            if (!TextUtils.isEmpty(data.subTitle)) {
                getDefaultContainer(holder).setVisibility(View.VISIBLE);
                getDefaultSubtitle(holder).setVisibility(View.VISIBLE);
                MarkdownHelper.getInstance().renderText(getDefaultSubtitle(holder), data.subTitle);
                Map<String, String> map = new HashMap<>();
                map.put("ct", "hi_pop");
                map.put("ctvl", "glm4");
                if (!TextUtils.isEmpty(data.title)) {
                    map.put("extra", data.title);
                }
                // Fires on every bind of a row with a subtitle, so rebinds while scrolling log it
                // again. The title is added only when present.
                Analytics.getInstance().trackPageView("chat", map);
            } else {
                getDefaultContainer(holder).setVisibility(View.GONE);
            }
        }
    }

    private static TextView getDefaultSubtitle(ChatLeftTextViewHolder holder) {
        return holder.defaultSubtitle;
    }

    private static LinearLayout getDefaultContainer(ChatLeftTextViewHolder holder) {
        return holder.defaultContainer;
    }

    private static RecyclerView getTableRecycler(ChatLeftTextViewHolder holder) {
        return holder.tableRecycler;
    }

    private static TextView getCopyButton(ChatLeftTextViewHolder holder) {
        return holder.copyButton;
    }


    /**
     * Renders markdown with the segment's isEnd flag, then rebinds all three listeners so they
     * capture this bind's data rather than a recycled holder's earlier segment.
     */
    public final void bindPlainText(ChatLeftTextViewHolder holder, ChatTextData data) {

        MarkdownHelper.getInstance().setMarkdownText(holder.textView, data.text, data.isEnd, chatDataUtil);
        holder.textView.setVisibility(View.VISIBLE);
        getCodeBlock(holder).setVisibility(View.GONE);
        getTableRecycler(holder).setVisibility(View.GONE);

        // Receives both the item position fixed at construction and the holder's live adapter
        // position.
        holder.textView.bind(position, holder.getAdapterPosition(), chatDataUtil);
        holder.textView.setOnLongClickListener(v -> onTextLongPress(data, holder, v));
        // The touch listener must see the press before the long-press fires, so that
        // showActionPopup reads fresh coordinates.
        holder.textView.setOnTouchListener((v, event) -> recordTouchPosition(v, event));
        holder.textView.setOnClickListener(v -> onTextClick(data, v));
    }

    private static LinearLayout getCodeBlock(ChatLeftTextViewHolder holder) {
        return holder.codeBlock;
    }
}
