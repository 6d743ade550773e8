/*
 * A Glide bitmap target for toggleImageSize: when the reloaded bitmap arrives, it flips the row's
 * big/small flag and re-lays out the image.
 */
package io;

import android.graphics.Bitmap;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.torrator.qingyan.bean.chatdata.ChatRightData;

public class ToggleSizeTarget extends SimpleTarget<Bitmap> {

	private final ChatRightItem item;
	private final ChatRightData data;
	private final ChatRightItem.ChatRightViewHolder holder;


	public ToggleSizeTarget(ChatRightItem mChatRightItem, ChatRightData mData, ChatRightItem.ChatRightViewHolder mHolder) {
		this.item = mChatRightItem;
		this.data = mData;
		this.holder = mHolder;
	}

	@Override
	public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
		float ratio = resource.getWidth() / (float) resource.getHeight();
		// 切换大图/小图状态
		data.isShowBig = !data.isShowBig;
		// The flag is flipped before this call because layoutImage picks its branch from
		// isShowBig. It lives on the data, so later rebinds keep the size.
		item.layoutImage(ratio,resource,holder,data);
	}
}
