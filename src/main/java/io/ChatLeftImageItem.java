package io;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.chatdata.ChatImgData;
import com.torrator.qingyan.core.widget.photoview.preview.BigImagePreview;
import com.torrator.qingyan.home.ChatDataUtil;

import vh.BaseChatItemProvider;

/**
 * An image inside a reply bubble. While the image is still being drawn (no url yet, or the
 * "default" placeholder url) the loading picture shows. A tap opens the large preview, or in share
 * selection mode reports the tap through onShareClick.
 */
public class ChatLeftImageItem extends BaseChatItemProvider {
    public final FragmentActivity activity;
    public final boolean isError;
    public final boolean isSensitive;
    public ChatLeftAdapter.ChatLeftListener listener;

    public ChatLeftImageItem(FragmentActivity activity, boolean isError, boolean isSensitive) {
        this.activity = activity;
        this.isError = isError;
        this.isSensitive = isSensitive;
    }

    public void setListener(ChatLeftAdapter.ChatLeftListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ChatLeftImageViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ChatLeftImageViewHolder(inflater.inflate(R.layout.item_chat_left_img, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        bindImage((ChatLeftImageViewHolder) holder, (ChatImgData) item);
    }

    public void bindImage(ChatLeftImageViewHolder holder, ChatImgData data) {
        boolean drawing = TextUtils.isEmpty(data.imgUrl) || "default".equals(data.imgUrl);
        if (drawing) {
            Glide.with(holder.image.getContext()).asDrawable().load(R.drawable.chat_content_loading).into(holder.image);
        } else {
            Glide.with(holder.image.getContext()).load(data.imgUrl).into(holder.image);
        }
        holder.image.setOnClickListener(v -> onImageClick(holder, data, drawing));
    }

    private void onImageClick(ChatLeftImageViewHolder holder, ChatImgData data, boolean drawing) {
        ChatDataUtil chatDataUtil = ChatDataUtil.getInstance(activity);
        if (chatDataUtil != null && chatDataUtil.recommendCanceled) {
            if (listener != null) {
                listener.onShareClick(holder.getAdapterPosition(), false);
            }
            return;
        }
        // Nothing to show yet, and no preview of a failed or sensitive answer.
        if (drawing || isError || isSensitive) {
            return;
        }
        BigImagePreview.with(activity).setImageUrl(data.imgUrl)
                .setPrompt(data.prompt)
                .setIndex(0)
                .setMode(0)
                .setImageLoader((index, url, imageView) -> Glide.with(imageView.getContext()).load(url)
                        .into((ImageView) imageView)).build().show(holder.image);
    }

    public static class ChatLeftImageViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;

        public ChatLeftImageViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_left_img);
        }
    }
}
