/*
 * Binds the recommended-prompt row in the chat list. The row is hidden while ChatDataUtil reports
 * the recommendation canceled; otherwise its text pops in with a scale and fade animation. A tap
 * logs an analytics click and passes the shown text to the ChatLeftListener set through
 * setTextClickListener, and with no listener set a tap does nothing. onBindViewHolder casts its
 * arguments and delegates to bindText.
 */
package io;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.chatdata.ChatRecommendTextData;
import com.torrator.qingyan.home.ChatDataUtil;

import app.util.Analytics;

import java.util.HashMap;
import java.util.Map;

import vh.BaseChatItemProvider;

public class ChatRecommendAdapter extends BaseChatItemProvider {

    public ChatLeftAdapter.ChatLeftListener textClickListener;
    public FragmentActivity activity;

    public void setTextClickListener(ChatLeftAdapter.ChatLeftListener textClickListener) {
        this.textClickListener = textClickListener;
    }

    public ChatRecommendAdapter(FragmentActivity fragmentActivity) {
        activity = fragmentActivity;
    }

    public static ChatLeftAdapter.ChatLeftListener getTextClickListener(ChatRecommendAdapter recommendAdapter) {
        return recommendAdapter.textClickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder textHolder, Object chatRecommendTextData) {
        bindText((ChatRecommendViewHolder) textHolder, (ChatRecommendTextData) chatRecommendTextData);
    }

    public void bindText(ChatRecommendViewHolder textHolder, ChatRecommendTextData textData) {
        // Visibility is set on every bind in both directions because holders are recycled and may
        // still carry GONE from an earlier bind.
        if(ChatDataUtil.getInstance(activity)!=null && ChatDataUtil.getInstance(activity).recommendCanceled){
            textHolder.itemView.setVisibility(View.GONE);
        }else{
            textHolder.itemView.setVisibility(View.VISIBLE);
        }
        textHolder.textView.getPaint().setFakeBoldText(true);
        // Empty text skips the animation and clears the text and the click listener.
        if (!TextUtils.isEmpty(textData.text)) {

            // Starts fully transparent and collapsed so every bind replays the entrance; with the
            // pivot at 0,0 the text grows from its top-left corner.
            textHolder.textView.setAlpha(0f);
            textHolder.textView.setScaleX(0f);
            textHolder.textView.setScaleY(0f);
            textHolder.textView.setPivotX(0f);
            textHolder.textView.setPivotY(0f);

            // The scale finishes after 100 ms while the fade runs for 200 ms, so the text reaches
            // full size before it is fully opaque.
            textHolder.textView.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(100)
                    .start();

            textHolder.textView.animate()
                    .alpha(1f)
                    .setDuration(200)
                    .start();

            textHolder.textView.setText(textData.text);

            textHolder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener field is read at tap time, so a listener set after binding
                    // still applies.
                    if (textClickListener != null) {
                        Map paramsMap = new HashMap();
                        paramsMap.put("ct", "chat_recommend_click");
                        // Reports and forwards the text shown in the view at tap time rather than
                        // a copy of textData.
                        paramsMap.put("ctvl", textHolder.textView.getText().toString());
                        paramsMap.put("pdt", "xiaozhi");
                        paramsMap.put("asid", "65940acff94777010aa6b796");
                        Analytics.getInstance().trackClickWithParams("chat_recommend_pop", paramsMap);
                        textClickListener.onTextClick(textHolder.textView.getText().toString());
                    }
                }
            });
        } else {
            textHolder.textView.setText("");
            // Clearing the listener stops a recycled view from keeping the handler of an earlier
            // non-empty bind.
            textHolder.textView.setOnClickListener(null);
        }
    }


    @Override
    public ChatRecommendViewHolder onCreateViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = layoutInflater.inflate(R.layout.item_chat_left_recommend, viewGroup, false);
        return new ChatRecommendViewHolder(view);
    }

    public static class ChatRecommendViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public ChatRecommendViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_left_recommend_text);
        }
    }
}
