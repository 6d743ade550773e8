/*
 * Binds link cards that show a metadata entry's title and URL. Card width comes from how many
 * links the message has. A tap opens the URL in CWebviewActivity, and a long press copies it to
 * the clipboard.
 */
package io;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.chatdata.ChatLeftData;
import com.torrator.qingyan.setting.CWebviewActivity;

import app.home.ClipboardUtils;
import app.home.ScreenUtils;
import app.util.ToastUtils;

import java.util.ArrayList;

import vh.BaseChatItemProvider;

public class LinkCardAdapter extends BaseChatItemProvider {
    private FragmentActivity activity;
    /**
     * Only this list's size is read here, to choose the card width.
     */
    ArrayList linkList;

    public LinkCardAdapter(ArrayList linkList, FragmentActivity activity) {
        this.linkList = linkList;
        this.activity = activity;
    }

    public static class LinkViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView urlView;
        RelativeLayout parentLayout;

        public LinkViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            urlView = itemView.findViewById(R.id.sub_title);
            parentLayout = itemView.findViewById(R.id.rl_parent);
        }
    }

    @Override
    public LinkCardAdapter.LinkViewHolder onCreateViewHolder(LayoutInflater mInflater, ViewGroup parent) {
        View linkView = mInflater.inflate(R.layout.item_alltools_data, parent, false);
        return new LinkCardAdapter.LinkViewHolder(linkView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object object) {
        bindLink((LinkCardAdapter.LinkViewHolder) holder, (ChatLeftData.MetaDataList) object);
    }


    public void bindLink(LinkViewHolder holder, ChatLeftData.MetaDataList model) {
        // If model is null, the title and URL views keep what they showed before.
        if (model != null) {
            holder.titleView.setText(model.getTitle());
            holder.urlView.setText(model.getUrl());
        }
        ViewGroup.LayoutParams params = holder.parentLayout.getLayoutParams();
        // One link is nearly full width, and two share the row. For example, on a 1080px screen at
        // density 3, 75dp is 225px, giving 855px; 85dp is 255px, giving (1080-255)/2 = 412px after
        // integer division. Other sizes leave the width as it was.
        if (linkList.size() == 1) {
            params.width = ScreenUtils.getScreenWidth(activity) - ScreenUtils.dp2px(activity, 75f);
        } else if (linkList.size() == 2) {
            params.width = (ScreenUtils.getScreenWidth(activity) - ScreenUtils.dp2px(activity, 85f)) / 2;
        }
        holder.parentLayout.setLayoutParams(params);

        // 长摁
        holder.parentLayout.setOnLongClickListener(v -> onLinkLongClick(model, v));
        // 打开链接
        holder.parentLayout.setOnClickListener(v -> {
            openLinkInWebView(holder, model, v);
        });

    }


    /**
     * Returning true consumes the long press, so no click follows it.
     */
    private boolean onLinkLongClick(ChatLeftData.MetaDataList model, View v) {
        ClipboardUtils.copyToClipboard(activity, model.getUrl());
        ToastUtils.showToastOnMain(activity, "链接已复制，去浏览器粘贴查看");
        return true;
    }


    private static void openLinkInWebView(LinkViewHolder holder, ChatLeftData.MetaDataList model, View v) {
        Intent intent = new Intent(holder.parentLayout.getContext(), CWebviewActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that may not be an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", model.getUrl());
        intent.putExtra("title", "");
        intent.putExtra("isdelback", true);
        holder.parentLayout.getContext().startActivity(intent);


    }

}
