/*
 * Renders the user's own chat rows in a RecyclerView, each showing text, an image or a file card,
 * and switches each row between a normal mode and a share-selection mode driven by
 * chatDataUtil.recommendCanceled. onBindViewHolder casts and hands off to bindContent, which picks
 * the visible content, loads images through Glide into layoutImage, and re-attaches click
 * listeners on every bind. In normal mode, touches on the text record coordinates that
 * showLongPressMenu later uses to place its PopupWindow. The menu handlers then rely on the
 * popupWindow and selectTextHelper fields that the long press just set. Taps, checkbox clicks and
 * image or file clicks in share mode all funnel into notifyShare.
 */
package io;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.SearchImg;
import com.torrator.qingyan.bean.chatdata.ChatRightData;
import com.torrator.qingyan.core.widget.photoview.preview.BigImagePreview;
import com.torrator.qingyan.core.widget.selecttext.SelectTextHelper;
import com.torrator.qingyan.home.ChatDataUtil;
import com.torrator.qingyan.home.DocReaderDialogFragment;

import app.util.Analytics;
import app.util.AppConfig;
import app.util.AppContext;
import app.util.AppUtils;
import app.util.CollectionUtils;
import app.util.DarkModeUtils;
import app.util.ToastUtils;
import app.util.WindowUtils;

import app.home.ImagePathUtil;
import java.util.HashMap;
import java.util.Map;

import logging.Logger2;
import app.home.ClipboardUtils;
import app.home.DeviceUtils;
import app.home.UrlUtils;
import app.home.NetworkUtils;
import app.home.ScreenUtils;

import app.popup.RoundedCornersTransformation;

import app.chat.util.TextSelectHelper;

import vh.BaseChatItemProvider;
import adapter.ChatAdapter;

public class ChatRightItem extends BaseChatItemProvider {

    /**
     * Log tag passed to Logger2 in recordTouchPosition.
     */
    public final String tag = "ChatRightOwnItem";

    /**
     * 上下文（Activity）
     */
    public FragmentActivity activity;

    /**
     * Replaced on every long press by showLongPressMenu. The copy, share and select handlers
     * dismiss it without a null check, so they must only run from that menu.
     */
    public PopupWindow popupWindow;

    /**
     * Screen-absolute coordinates of the last touch on the text, written by recordTouchPosition.
     * showLongPressMenu uses them to choose the menu layout, offset its arrow and set the popup's
     * vertical position.
     */
    public int rawTouchY;
    public int rawTouchX;

    /**
     * View-local coordinates of the same touch, used by onSelectTextMenuClick to start text
     * selection where the finger was.
     */
    public int touchX;
    public int touchY;

    /**
     * Null until setListener is called. Every callback that uses it checks for null first, so rows
     * still bind without it.
     */
    public ChatLeftAdapter.ChatLeftListener listener;

    public ChatAdapter callback;

    /**
     * Recreated on each long press for the pressed TextView and read by onSelectTextMenuClick.
     */
    public SelectTextHelper selectTextHelper;

    /**
     * Shared per-activity state object that holds the share-mode flag, the stream-idle state and
     * the set of checked chat ids. Nearly every branch below reads it.
     */
    public ChatDataUtil chatDataUtil;

    public ChatRightItem(FragmentActivity activity, ChatAdapter callback) {
        this.activity = activity;
        this.callback = callback;
        // Fetched once here, so every row bound by this provider sees the same share-mode flag and
        // selection set.
        chatDataUtil = ChatDataUtil.getInstance(activity);
    }

    /**
     * 处理内容区域点击事件
     *
     * @param holder 视图持有者
     * @param data   数据对象
     * @param v      被点击的视图
     */
    private void onContentClick(ChatRightViewHolder holder, ChatRightData data, View v) {
        // In normal mode, a tap with a listener vibrates and forwards the whole message text. In
        // share mode, a tap toggles the row's selection, but error and sensitive rows are skipped.
        if (chatDataUtil != null && !chatDataUtil.recommendCanceled) {
            if (listener != null) {
                AppUtils.vibrate(AppContext.getInstance().getContext());
                listener.onTextClick(holder.contentText.getText().toString());
            }
        } else {
            if (!data.isError && !data.isSensitive) {
                notifyShare(holder, data);
            }
        }
    }

    /**
     * 处理分享状态下的整行点击事件
     *
     * @param data   数据对象
     * @param holder 视图持有者
     * @param v      被点击的视图
     */
    private void onCheckClickWhenShared(ChatRightData data, ChatRightViewHolder holder, View v) {
        // A tap anywhere on the row container only matters in share mode. In normal mode it does
        // nothing, so row taps don't interfere with text taps.
        if (chatDataUtil != null && chatDataUtil.recommendCanceled) {
            if (!data.isError && !data.isSensitive) {
                notifyShare(holder, data);
            }
        }
    }

    /**
     * 处理复选框点击事件
     *
     * @param holder 视图持有者
     * @param data   数据对象
     * @param v      被点击的视图
     */
    private void onCheckClick(ChatRightViewHolder holder, ChatRightData data, View v) {
        // Unlike the other entry points, there is no mode check here. notifyShare still drops
        // error and sensitive rows.
        notifyShare(holder, data);
    }

    /**
     * 处理图片点击事件
     *
     * @param holder 视图持有者
     * @param data   数据对象
     * @param v      被点击的视图
     */
    private void onImageClick(ChatRightViewHolder holder, ChatRightData data, View v) {
        Map<String, String> map = new HashMap<>();
        map.put("ct", "img_click");
        Analytics.getInstance().trackClickWithParams("detail", map);
        // The preview dialog checks the mode itself. In share mode this tap becomes a selection
        // toggle instead of opening a preview.
        showImagePreviewDialog(holder, data, data.imgUrl, holder.contentImage);
    }


    private boolean onContentLongPress(ChatRightViewHolder holder, ChatRightData data, View view) {
        // Closes any selection that is still open, so only one selection helper is active across
        // rows.
        if (SelectTextHelper.Companion.getCurrent() != null) {
            SelectTextHelper.Companion.getCurrent().dismiss();
        }
        // The long-press listener is only attached in normal mode, but a recycled holder keeps it
        // after the mode changes. This check, plus the idle-stream requirement, stops the menu
        // while sharing or while a reply is still streaming.
        if (chatDataUtil != null && chatDataUtil.isStreamIdle() && !chatDataUtil.recommendCanceled) {
            // If the keyboard is up, the first long press only hides it. A second long press is
            // needed to open the menu.
            if (!AppConfig.getInstance().isKeyboardShowing) {
                // 处理长按事件
                showLongPressMenu(holder.contentText, holder.getLayoutPosition(), data);
            } else {
                // 关闭键盘
                WindowUtils.hideKeyboard(activity, activity);
            }
        }
        // Returning true always consumes the long press, so no click is delivered after it, even
        // when nothing was shown.
        return true;
    }

    /**
     * 记录触摸位置
     *
     * @param view 触摸事件发生的视图
     * @param event 触摸事件
     * @return 返回false，表示不消费触摸事件
     */
    private boolean recordTouchPosition(View view, MotionEvent event) {
        // Raw values are screen-absolute and place the popup. getX/getY are relative to the
        // TextView and place the selection handles.
        rawTouchY = (int) event.getRawY();
        rawTouchX = (int) event.getRawX();
        touchX = (int) event.getX();
        touchY = (int) event.getY();
        Logger2.debug(tag, "mCopyTouchX: " + touchX + "mTouchX" + rawTouchY);

        // false 不消费触摸事件，否则长按监听不会接收到事件
        return false;
    }

    /**
     * 切换图片大小
     * @param holder 视图持有者
     * @param data 绑定的数据
     * @param view 被点击的视图
     */
    private void toggleImageSize(ChatRightViewHolder holder, ChatRightData data, View view) {
        // Reloads the bitmap instead of reusing the current drawable, so ToggleSizeTarget gets the
        // source aspect ratio. The big/small flag flips only when that load delivers a bitmap.
        Glide.with(holder.itemView.getContext())
                .asBitmap()
                .load(data.imgUrl)
                .placeholder(R.drawable.shape_chat_img_bg)
                .into(new ToggleSizeTarget(this, data, holder));
    }

    /**
     * Copies the whole text of the message, not a partial selection, then closes the menu.
     */
    private void onCopyClick(LinearLayout view, TextView contentText, View v) {
        Map<String, String> map = new HashMap<>();
        map.put("ct", "copy");
        map.put("extra", "prompt");
        map.put("ctvl", "pop");
        Analytics.getInstance().trackClickWithParams("detail", map);
        // 复制
        ClipboardUtils.copyToClipboard(view.getContext(), contentText.getText().toString());
        ToastUtils.showToastOnMain(view.getContext(), "复制成功");
        popupWindow.dismiss();
    }

    /**
     * Passes true as the second argument, whereas notifyShare passes false, so the listener can
     * tell a menu share from a selection toggle. The menu stays open when no listener is set.
     */
    private void onShareMenuClick(int position, View v) {
        if (listener != null) {
            Map<String, String> map = new HashMap<>();
            map.put("ct", "share");
            map.put("pds", "index_glm4");
            map.put("ctvl", "pop");
            Analytics.getInstance().trackClickWithParams(
                    "share", map);
            listener.onShareClick(position, true);
            popupWindow.dismiss();
        }
    }

    /**
     * The selected charSequence is ignored. The listener receives the full message text, the same
     * as a plain tap.
     */
    private void onSelectTextCallback(TextView contentText, View v, CharSequence charSequence) {
        if (chatDataUtil != null && !chatDataUtil.recommendCanceled
                &&  listener != null) {
            if (SelectTextHelper.Companion.getCurrent() != null) {
                SelectTextHelper.Companion.getCurrent().dismiss();
            }
            AppUtils.vibrate(AppContext.getInstance().getContext());
            listener.onTextClick(contentText.getText().toString());
        }
    }

    private void onSelectTextMenuClick(View v) {
        Map<String, String> map = new HashMap<>();
        map.put("ct", "select_text");
        map.put("extra", "prompt");
        map.put("ctvl", "pop");
        Analytics.getInstance().trackClickWithParams("detail", map);
        // Uses the view-local point from the last recordTouchPosition call, which is the touch
        // that started this long press.
        selectTextHelper.showSelectView(touchX, touchY);
        popupWindow.dismiss();
    }

    /**
     * Reads the adapter position at click time rather than bind time, so toggles stay correct
     * after items above are inserted or removed. Error and sensitive rows are always filtered out
     * here, whichever caller triggered it.
     */
    public final void notifyShare(ChatRightViewHolder holder, ChatRightData data) {
        int position = holder.getAdapterPosition();
        if (listener != null && !data.isError && !data.isSensitive) {
            listener.onShareClick(position, false);
        }
    }


    /**
     * 打开pdf
     *
     * @param pdfModel  文件信息
     * @param shareText 分享文本
     * @param activity  宿主页面
     */
    public final void showPdfDialog(SearchImg.PdfModel pdfModel, String shareText, FragmentActivity activity) {
        // Stops with a toast when there is no network, before any fragment work.
        if (!NetworkUtils.isNetworkConnected(activity)) {
            ToastUtils.showToastOnMain(activity, "网络不可用");
            return;
        }

        if (activity == null || activity.getSupportFragmentManager() == null) {
            return;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        // An earlier reader still registered under the same tag is dismissed and removed with
        // commitNow. That removal finishes synchronously, so showNow below never finds two
        // fragments with the "docData" tag.
        DocReaderDialogFragment dialog = (DocReaderDialogFragment) manager.findFragmentByTag("docData");
        if (dialog != null) {
            dialog.dismiss();
            FragmentTransaction transaction = manager.beginTransaction();
            if (transaction != null) {
                transaction.remove(dialog).commitNow();
            }
        }
        DocReaderDialogFragment fragment = DocReaderDialogFragment.newInstance(pdfModel.getFileUrl(),
                pdfModel.getFileName(), shareText);
        // showNow adds the fragment synchronously, so a second call right after this one will find
        // it by tag and replace it.
        fragment.showNow(manager, "docData");
    }

    /**
     * 加载预览图片
     */
    public static void loadImage(int index, String url, ImageView imageView) {
        // Used as the preview's image loader, so each page loads its URL straight into the
        // preview's ImageView.
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }


    /**
     * The preview is built up front, but shown only outside share mode and only for non-sensitive
     * rows. In share mode the call becomes a selection toggle. A sensitive row outside share mode
     * gets no response at all.
     */
    public final void showImagePreviewDialog(ChatRightViewHolder holder,ChatRightData mData, String imgUrl, ImageView imageView) {
        BigImagePreview build = BigImagePreview.with(activity).setImageUrl(imgUrl).setPrompt(mData.prompt)
                .setIndex(0).setImageLoader((index, url, image) -> {
                    loadImage(index, url, image);
                })
                .build();
        if (chatDataUtil == null || chatDataUtil.recommendCanceled || mData.isSensitive) {
            if (chatDataUtil.recommendCanceled ) {
                notifyShare(holder , mData);
            }

            return ;
        }
        // Anchored on the tapped view: the message image for image rows, or the file icon when
        // called from the file card.
        build.show(imageView);
    }

    @Override
    public ChatRightViewHolder onCreateViewHolder(LayoutInflater layoutInflater, ViewGroup parentView) {
        // attachToRoot is false because the RecyclerView attaches item views itself.
        View root = layoutInflater.inflate(R.layout.item_chat_right, parentView, false);
        ChatRightViewHolder holder = new ChatRightViewHolder(root);
        return holder;
    }


    /**
     * 根据不同的比例和图片布局
     *
     * @param ratio    图片比例
     * @param resource 图片资源
     * @param holder   视图持有者
     * @param data     数据对象
     */
    public final void layoutImage(float ratio, final Bitmap resource, ChatRightViewHolder holder, ChatRightData data) {
        // Big mode fills the screen width minus 30dp and keeps the aspect ratio, capping the
        // height at half the screen. For example, at density 3 on a 1080x2400 px screen, width =
        // 1080 - 90 = 990. A ratio of 0.5 gives height 1980, which is over 1200, so height becomes
        // 1200 and width 600. Small mode fits the image into a 160dp box with a 90dp minimum on
        // the short side.
        ViewGroup.LayoutParams lp = holder.contentImage.getLayoutParams();
        if (data.isShowBig) {
            int radius = ScreenUtils.dp2px(holder.itemView.getContext(), 24);
            lp.width = ScreenUtils.getScreenWidth(activity) - ScreenUtils.dp2px(activity, 30);
            // Rounding up keeps the computed height from falling a pixel short of the true aspect
            // ratio.
            lp.height = (int) Math.ceil(lp.width / ratio);
            if (lp.height > ScreenUtils.getScreenHeight(activity) / 2) {
                lp.height = ScreenUtils.getScreenHeight(activity) / 2;
                lp.width = (int) (lp.height * ratio);
            }
            RoundedCornersTransformation roundedCornersTransformation = new RoundedCornersTransformation(radius, radius,
                    radius, ScreenUtils.dp2px(holder.itemView.getContext(), 4), Color.BLACK, 0);
            MultiTransformation<Bitmap> multiTransformation = new MultiTransformation<>(new CenterCrop(), roundedCornersTransformation);


            // override makes Glide decode at the computed box size, so CenterCrop and the rounded
            // corners apply to the final displayed size.
            Glide.with(holder.itemView.getContext())
                    .load(resource)
                    .placeholder(R.drawable.shape_chat_img_bg)
                    .apply(new RequestOptions().transform(multiTransformation))
                    .override(lp.width, lp.height)
                    .into(holder.contentImage);
            // In big mode the toggle button shows the "small" icon, because the next tap shrinks
            // the image.
            ChatRightViewHolder.getBigImage(holder).setImageResource(R.drawable.icon_chat_img_small);
        } else {
            int radius = ScreenUtils.dp2px(holder.itemView.getContext(), 24);
            // 创建一个CenterCrop和RoundedCornersTransformation的组合
            RoundedCornersTransformation roundedCornersTransformation = new RoundedCornersTransformation(radius, radius,
                    radius, ScreenUtils.dp2px(holder.itemView.getContext(), 4), Color.parseColor("#4A7DFE"),
                    chatDataUtil == null || CollectionUtils.isEmpty(chatDataUtil.expandedUrls)
                            || !chatDataUtil.expandedUrls.contains(data.chatId) ? 0 :
                            ScreenUtils.dp2px(holder.itemView.getContext(), 0));
            MultiTransformation<Bitmap> multiTransformation = new MultiTransformation<>(new CenterCrop(), roundedCornersTransformation);
            // For a portrait image, height is fixed at 160dp and width follows the ratio, floored
            // at 90dp. At density 3, height is 480 px. A ratio of 0.25 gives width 120 px, which
            // is at most 270, so width becomes 270 px and CenterCrop trims the excess.
            if (ratio < 1) {
                lp.height = ScreenUtils.dp2px(holder.itemView.getContext(), 160);
                float width = lp.height * ratio;
                if (width <= ScreenUtils.dp2px(holder.itemView.getContext(), 90)) {
                    lp.width = ScreenUtils.dp2px(holder.itemView.getContext(), 90);
                } else {
                    lp.width = (int) width;
                }
            } else if (ratio > 1) {
                lp.width = ScreenUtils.dp2px(holder.itemView.getContext(), 160);
                float height = lp.width / ratio;
                if (height <= ScreenUtils.dp2px(holder.itemView.getContext(), 90)) {
                    lp.height = ScreenUtils.dp2px(holder.itemView.getContext(), 90);
                } else {
                    lp.height = (int) height;
                }
            } else if (ratio == 1) {
                lp.width = ScreenUtils.dp2px(holder.itemView.getContext(), 160);
                lp.height = ScreenUtils.dp2px(holder.itemView.getContext(), 160);
            }
            // Small mode assigns the params back explicitly so the view re-measures at the new box
            // size before Glide draws into it.
            holder.contentImage.setLayoutParams(lp);

            Glide.with(holder.itemView.getContext())
                    .load(resource)
                    .placeholder(R.drawable.shape_chat_img_bg)
                    .apply(new RequestOptions().transform(multiTransformation))
                    .override(lp.width, lp.height)
                    .into(holder.contentImage);
            ChatRightViewHolder.getBigImage(holder).setImageResource(R.drawable.icon_chat_img_big);
        }
    }

    public void bindContent(ChatRightViewHolder holder, ChatRightData data) {
        // Image and toggle views are hidden first because the holder may be recycled from an image
        // row. The text, image and file sections then run in that order, and each hides the
        // others' views. When several fields are set, the last matching section decides what is
        // visible.
        holder.contentImage.setVisibility(View.GONE);
        ChatRightViewHolder.getBigImage(holder).setVisibility(View.GONE);
        // 文本信息
        if (!TextUtils.isEmpty(data.text) && chatDataUtil != null) {
            // 填充数据到组件
            holder.contentText.setText(data.text);
            holder.contentText.setVisibility(View.VISIBLE);
            // Keeps the platform's own text selection off, so long presses reach the custom menu
            // and SelectTextHelper.
            holder.contentText.setTextIsSelectable(false);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.contentText.getLayoutParams();
            if (!chatDataUtil.recommendCanceled) {
                layoutParams.leftMargin = ScreenUtils.dp2px(ChatRightViewHolder.getRightParent(holder).getContext(), 45);
            } else {
                layoutParams.leftMargin = ScreenUtils.dp2px(ChatRightViewHolder.getRightParent(holder).getContext(), 45);
            }
            holder.contentText.setLayoutParams(layoutParams);
            holder.contentImage.setVisibility(View.GONE);
            ChatRightViewHolder.getBigImage(holder).setVisibility(View.GONE);
            holder.fileLayout.setVisibility(View.GONE);
        }
        // 图片信息
        if (!TextUtils.isEmpty(data.imgUrl) && chatDataUtil != null) {
            holder.contentImage.setVisibility(View.VISIBLE);
            holder.contentText.setVisibility(View.GONE);
            holder.fileLayout.setVisibility(View.GONE);
            // 分享状态或敏感图片不显示大图按钮
            if (chatDataUtil.recommendCanceled || data.isSensitive) {
                ChatRightViewHolder.getBigImage(holder).setVisibility(View.GONE);
            } else {
                ChatRightViewHolder.getBigImage(holder).setVisibility(View.VISIBLE);
            }
            if (data.isSensitive) {
                // 敏感图片显示占位图
                ViewGroup.LayoutParams lp = holder.contentImage.getLayoutParams();
                // A sensitive image always gets a fixed 160dp square placeholder, whatever the
                // real image's size.
                lp.width = lp.height = ScreenUtils.dp2px(activity, 160);
                holder.contentImage.setLayoutParams(lp);
                int radius = ScreenUtils.dp2px(holder.itemView.getContext(), 24);
                // 创建一个CenterCrop和RoundedCornersTransformation的组合
                RoundedCornersTransformation roundedCornersTransformation = new RoundedCornersTransformation(radius, radius,
                        radius, ScreenUtils.dp2px(holder.itemView.getContext(), 4), Color.BLUE, 0);
                MultiTransformation<Bitmap> multiTransformation = new MultiTransformation<>(new CenterCrop(), roundedCornersTransformation);
                Glide.with(holder.itemView.getContext())
                        .load(R.drawable.ic_chat_img_senstive)
                        .placeholder(R.drawable.shape_chatimg_default_bg)
                        .apply(new RequestOptions().transform(multiTransformation))
                        .override(ScreenUtils.dp2px(activity, 160), ScreenUtils.dp2px(activity, 160))
                        .into(holder.contentImage);

            } else {
                // The tag remembers the URL of the last load into this view. Outside share mode
                // the image always reloads. In share mode it reloads only when the view has no tag
                // or holds a different URL, so rebinding after a selection toggle doesn't flash
                // the placeholder.
                if (holder.contentImage.getTag() == null ||
                        !TextUtils.equals(data.imgUrl, holder.contentImage.getTag().toString()) ||
                        !chatDataUtil.recommendCanceled) {
                    // 加载图片
                    holder.contentImage.setTag(data.imgUrl);
                    // Clears the recycled image before the async load, so the previous row's
                    // picture doesn't show meanwhile.
                    holder.contentImage.setImageResource(R.drawable.shape_chat_img_bg);
                    Glide.with(holder.itemView.getContext())
                            .asBitmap()
                            .load(data.imgUrl)
                            .placeholder(R.drawable.shape_chat_img_bg)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    // Width over height, so above 1 means landscape: 800x400 gives
                                    // 2.0. layoutImage also reads data.isShowBig, so a row keeps
                                    // its big/small choice across rebinds.
                                    float ratio = resource.getWidth() / (float) resource.getHeight();
                                    layoutImage(ratio, resource, holder, data);
                                }
                            });
                }
            }
        }
        // 文件信息
        if (data.fileModel != null && chatDataUtil != null) {
            holder.fileLayout.setVisibility(View.VISIBLE);
            holder.contentImage.setVisibility(View.GONE);
            holder.contentText.setVisibility(View.GONE);
            // The listener is re-created on each bind and reads the share flag at click time, so
            // it follows later mode changes without a rebind.
            holder.fileLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!chatDataUtil.recommendCanceled) {
                        //打点
                        Map<String, String> stringStringMap = new HashMap<>();
                        stringStringMap.put("ct", "file_click");
                        Analytics.getInstance().trackClickWithParams("detail", stringStringMap);
                        // 打开文件预览
                        if ("pdf".equals(UrlUtils.getFileExtension(data.fileModel.getFileUrl()))) {
                            showPdfDialog(data.fileModel, "", activity);
                        } else if (ImagePathUtil.isImageType(UrlUtils.getFileExtension(data.fileModel.getFileUrl()))) {
                            showImagePreviewDialog(holder, data, data.fileModel.getFileUrl(), holder.fileIcon);
                        } else {
                            ToastUtils.showToastOnMain(holder.fileLayout.getContext(), "只支持预览PDF文件");
                        }
                    } else {
                        notifyShare(holder, data);
                    }
                }
            });
            holder.fileName.setText(data.fileModel.getFileName());
            if (!TextUtils.isEmpty(data.fileModel.getFileName())) {
                holder.fileType.setText(UrlUtils.getFileExtension(data.fileModel.getFileName()));
            }
            // The size is divided by 1024 before formatting, and only positive sizes are written.
            if (data.fileModel.getFileSize() > 0) {
                ChatRightViewHolder.getFileSize(holder).setText(ImagePathUtil.format((data.fileModel.getFileSize() / 1024)));
            }
            // A remote icon is used when the model supplies one, with the memory cache skipped.
            // Otherwise a local icon is picked by file-name suffix. The suffix checks are
            // case-sensitive, so "A.PDF" falls through to the generic icon.
            if (!TextUtils.isEmpty(data.fileModel.getFileIcon())) {
                int radius = ScreenUtils.dp2px(holder.itemView.getContext(), 8);
                // 创建一个CenterCrop和RoundedCornersTransformation的组合
                RoundedCornersTransformation roundedCornersTransformation = new RoundedCornersTransformation(radius, radius,
                        radius, radius, Color.BLUE, 0);
                MultiTransformation<Bitmap> multiTransformation = new MultiTransformation<>(new CenterCrop(), roundedCornersTransformation);
                Glide.with(AppContext.getInstance().getContext())
                        .load(data.fileModel.getFileIcon())
                        .error(R.drawable.ic_news_default)
                        .placeholder(R.drawable.shape_chat_img_bg)
                        .apply(new RequestOptions()
                                .transform(multiTransformation)
                                .skipMemoryCache(true)
                        )
                        .into(holder.fileIcon);
            } else {
                String fileName = data.fileModel.getFileName();
                if (!TextUtils.isEmpty(fileName)) {
                    if (fileName.endsWith(".pdf")) {
                        Glide.with(AppContext.getInstance().getContext()).load(
                                        R.drawable.ic_upload_pdf).placeholder(R.drawable.shape_chat_img_bg)
                                .into(holder.fileIcon);
                    } else if (fileName.endsWith(".sheet") || fileName.endsWith(".xlsx")) {
                        Glide.with(AppContext.getInstance().getContext()).load(
                                        R.drawable.icon_word).placeholder(R.drawable.shape_chat_img_bg)
                                .into(holder.fileIcon);
                    } else if (fileName.endsWith(".ppt") || fileName.endsWith(".pptx")
                            || fileName.endsWith(".wpsoffice") || fileName.endsWith(".wps")) {
                        Glide.with(AppContext.getInstance().getContext()).load(
                                        R.drawable.icon_ppt).placeholder(R.drawable.shape_chat_img_bg)
                                .into(holder.fileIcon);
                    } else if (fileName.endsWith(".doc") || fileName.endsWith(".docx") || fileName.endsWith(".txt")) {
                        Glide.with(AppContext.getInstance().getContext()).load(
                                        R.drawable.icon_text).placeholder(R.drawable.shape_chat_img_bg)
                                .into(holder.fileIcon);
                    } else {
                        Glide.with(AppContext.getInstance().getContext()).load(
                                        R.drawable.icon_file).placeholder(R.drawable.shape_chat_img_bg)
                                .into(holder.fileIcon);
                    }
                } else {
                    Glide.with(AppContext.getInstance().getContext()).load(
                                    R.drawable.icon_file).placeholder(R.drawable.shape_chat_img_bg)
                            .into(holder.fileIcon);
                }

            }
        }
        // These four listeners are re-attached on every bind so their lambdas capture this row's
        // holder and data rather than a recycled one's.
        holder.contentText.setOnClickListener(v -> onContentClick(holder, data, v));
        ChatRightViewHolder.getRightParent(holder).setOnClickListener(v -> onCheckClickWhenShared(data, holder, v));
        ChatRightViewHolder.getShareCheck(holder).setOnClickListener(v -> onCheckClick(holder, data, v));
        holder.contentImage.setOnClickListener(v -> onImageClick(holder, data, v));
        if (chatDataUtil != null && chatDataUtil.recommendCanceled) {
            // The checkbox is hidden when a picture or file carries accompanying contText, and for
            // any file whose order is above 0. Every other row in share mode shows it.
            if ((!TextUtils.isEmpty(data.imgUrl) && !TextUtils.isEmpty(data.contText)) ||
                    (data.fileModel != null && !TextUtils.isEmpty(data.contText))) {
                // 文字加图片，不显示勾选框
                ChatRightViewHolder.getShareCheck(holder).setVisibility(View.GONE);
            } else if (data.fileModel != null && data.order > 0) {
                //偏移量大于0 代表是非第一个文件
                ChatRightViewHolder.getShareCheck(holder).setVisibility(View.GONE);
            } else {
                // 其他情况，显示勾选框
                ChatRightViewHolder.getShareCheck(holder).setVisibility(View.VISIBLE);
            }
            // A row counts as checked when its chatId is in chatDataUtil.expandedUrls. A null or
            // empty set means nothing is checked.
            if (CollectionUtils.isEmpty(chatDataUtil.expandedUrls) || !chatDataUtil.expandedUrls.contains(data.chatId)) {
                // 未勾选
                ChatRightViewHolder.getShareCheck(holder).setImageResource(R.drawable.icon_share_uncheck);
                if (DarkModeUtils.isNightModeActive(activity)) {
                    holder.contentText.setBackgroundResource(R.drawable.shape_chat_right_dark_bg);
                } else {
                    holder.contentText.setBackgroundResource(R.drawable.shape_chat_right_bg);
                }
                holder.fileLayout.setBackgroundResource(R.drawable.shape_chat_right_doc_bg);
            } else {
                // 已勾选
                ChatRightViewHolder.getShareCheck(holder).setImageResource(R.drawable.icon_share_check);
                holder.contentText.setBackgroundResource(R.drawable.shape_chat_right_select_bg);
                holder.fileLayout.setBackgroundResource(R.drawable.shape_chat_right_doc_select_bg);
            }
            // Runs after the checked/unchecked choice, so error and sensitive rows always show the
            // disabled icon even if their id is in the set.
            if (data.isError || data.isSensitive) {
                ChatRightViewHolder.getShareCheck(holder).setImageResource(R.drawable.icon_share_uncheck_enable);
            }
        } else {
            // Normal mode. The long-press, touch and toggle listeners are only attached on this
            // branch and are never removed, which is why their handlers re-check the mode.
            ChatRightViewHolder.getShareCheck(holder).setVisibility(View.GONE);
            if (DarkModeUtils.isNightModeActive(activity)) {
                holder.contentText.setBackgroundResource(R.drawable.shape_chat_right_dark_bg);
            } else {
                holder.contentText.setBackgroundResource(R.drawable.shape_chat_right_bg);
            }

            holder.contentText.setOnLongClickListener((v) -> onContentLongPress(holder, data, v));
            // The touch listener returns false, so the same gesture still reaches the long-press
            // listener set just above.
            holder.contentText.setOnTouchListener((v, event) -> recordTouchPosition(v, event));
            holder.fileLayout.setBackgroundResource(R.drawable.shape_chat_right_doc_bg);
            // 切换大图/小图
            ChatRightViewHolder.getBigImage(holder).setOnClickListener(view -> toggleImageSize(holder, data, view));
        }

    }

    /**
     * Called by the owner after construction. Until then, taps and menu actions that need a
     * listener do nothing.
     */
    public void setListener(ChatLeftAdapter.ChatLeftListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up every child view once, so bindContent can reach them on each bind without repeated
     * findViewById calls.
     */
    public static class ChatRightViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rightParent;

        public TextView contentText;
        public ImageView contentImage;
        public ImageView bigImage;

        public RelativeLayout fileLayout;
        public ImageView fileIcon;
        public TextView fileName;
        public TextView fileType;
        public TextView fileSize;
        public ImageView shareCheck;

        public ChatRightViewHolder(View itemView) {
            super(itemView);
            this.contentText = itemView.findViewById(R.id.tv_rignt_text);
            this.contentImage = itemView.findViewById(R.id.iv_right_img);
            this.bigImage = itemView.findViewById(R.id.iv_right_img_big);
            this.fileLayout = itemView.findViewById((R.id.rl_file_layout));
            this.fileIcon = itemView.findViewById((R.id.iv_file_icon));
            this.fileName = itemView.findViewById((R.id.tv_file_name));
            this.fileType = itemView.findViewById((R.id.tv_file_type));
            this.fileSize = itemView.findViewById((R.id.tv_file_size));
            this.shareCheck = itemView.findViewById(R.id.iv_share_check);
            this.rightParent = itemView.findViewById(R.id.rl_right_parent);
        }

        /**
         * Static accessors for holder fields, used throughout bindContent and layoutImage.
         */
        public static ImageView getBigImage(ChatRightViewHolder mHolder) {
            return mHolder.bigImage;
        }

        public static ImageView getShareCheck(ChatRightViewHolder mHolder) {
            return mHolder.shareCheck;
        }

        public static TextView getFileSize(ChatRightViewHolder mHolder) {
            return mHolder.fileSize;
        }

        public static RelativeLayout getRightParent(ChatRightViewHolder mHolder) {
            return mHolder.rightParent;
        }
    }

    /**
     * Vibrates and logs a page view, then inflates one of two menu layouts based on how close the
     * touch is to the screen bottom. It builds a fresh SelectTextHelper and PopupWindow, shows the
     * popup and then wires the four menu actions. The handlers read popupWindow and
     * selectTextHelper from the fields, so a newer long press replaces what they act on.
     */
    public void showLongPressMenu(TextView textView, int adapterPosition, ChatRightData mData) {
        AppUtils.vibrate(AppContext.getInstance().getContext());
        Map<String, String> map = new HashMap<String, String>();
        map.put("ct", "long_press_prompt");
        Analytics.getInstance().trackPageView("detail", map);
        View root;
        // Raw pixels, not dp. A touch less than 500 px above the bottom edge picks the alternate
        // layout.
        if (ScreenUtils.getScreenHeight(activity) - rawTouchY < 500) {
            root = LayoutInflater.
                    from(textView.getContext()).
                    inflate(R.layout.view_righttext_action, null, false);
        } else {
            root = LayoutInflater.
                    from(textView.getContext()).
                    inflate(R.layout.view_righttext_action_up, null, false);
        }

        LinearLayout selectText = root.findViewById(R.id.ll_select_text);
        LinearLayout copyLayout = root.findViewById(R.id.ll_tv_copy);
        LinearLayout shareMenu = root.findViewById(R.id.ll_content_share);
        LinearLayout llCopyInput = root.findViewById(R.id.ll_tv_copy_input);
        ImageView arrowIcon = root.findViewById(R.id.iv_arrow_icon);
        LinearLayout.LayoutParams arrowparams = (LinearLayout.LayoutParams) arrowIcon.getLayoutParams();
        // Only narrow bubbles move the arrow. It shifts by half the touch's distance from screen
        // centre, plus 100 px. On a 1080 px-wide screen, rawTouchX 900 gives (900 - 540) / 2 + 100
        // = 280, and rawTouchX 300 gives -20.
        if (textView.getWidth() < ScreenUtils.getScreenWidth(activity) / 2) {
            arrowparams.leftMargin = (rawTouchX - ScreenUtils.getScreenWidth(activity) / 2) / 2 + 100;
            arrowIcon.setLayoutParams(arrowparams);
        }
        // Share is disabled for error rows and whenever the shared chatDataUtil.isSensitive flag
        // is set. This reads the util-level flag, not this row's data.isSensitive.
        if (!mData.isError && (chatDataUtil == null || !chatDataUtil.isSensitive)) {
            //分享可用
            shareMenu.setAlpha(1);
            shareMenu.setEnabled(true);
        } else {
            //分享不可用
            shareMenu.setAlpha(0.5f);
            shareMenu.setEnabled(false);
        }

        // Built fresh for this TextView and text each time, replacing the helper from any earlier
        // press.
        selectTextHelper = TextSelectHelper.createTextSelectHelper(activity, textView, mData.text);
        selectTextHelper.setSelectListener((v, charSequence) -> onSelectTextCallback(textView, v, charSequence));
        // 创建弹出式菜单对象
        // 第一个参数是用于PopupWindow中显示的布局
        popupWindow = new PopupWindow(root,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background, so only the inflated layout is visible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // popupWindow点击外部可消失
        popupWindow.setOutsideTouchable(true);
        // 菜单高度
        int menuHeight = ScreenUtils.dp2px(textView.getContext(), 450);
        // 状态栏高度
        Rect rectangle = new Rect();
        // The cast requires that the TextView was inflated with an Activity context.
        Window window = ((Activity) textView.getContext()).getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        // The top of the visible frame is the status bar height, added back in one placement case
        // below.
        int statusBarHeight = rectangle.top;
        // On a pad that is not in multi-window mode, the popup sits a fixed 500dp above the touch.
        if (DeviceUtils.isPad(activity) && !activity.isInMultiWindowMode()) {
            // Gravity.CENTER makes both offsets relative to the screen centre, with x fixed 55 px
            // right. On a pad outside multi-window, y is simply the touch minus 500dp.
            popupWindow.showAtLocation(textView, Gravity.CENTER, 55, rawTouchY - ScreenUtils.dp2px(textView.getContext(), 500));

        } else {
            // Near the bottom, the menu sits its full height plus 20dp above the touch. With
            // density 3 and rawTouchY 2000: 2000 - 1350 - 60 = 590 px below centre. Otherwise the
            // status bar height and 50dp are added: rawTouchY 600 with an 80 px bar gives 600 -
            // 1350 + 80 + 150 = -520, i.e. 520 px above centre.
            if (ScreenUtils.getScreenHeight(activity) - rawTouchY < 500) {
                popupWindow.showAtLocation(textView, Gravity.CENTER, 55, rawTouchY - menuHeight - ScreenUtils.dp2px(textView.getContext(), 20));
            } else {
                popupWindow.showAtLocation(textView, Gravity.CENTER, 55, rawTouchY - menuHeight + statusBarHeight + ScreenUtils.dp2px(textView.getContext(), 50));
            }
        }
        // Listeners are wired after the popup is shown, but a tap can only arrive once the popup
        // is on screen.
        selectText.setOnClickListener(v -> onSelectTextMenuClick(v));
        // 复制选中内容
        copyLayout.setOnClickListener(v -> onCopyClick(copyLayout, textView, v));
        // 对内容进行复制和编辑
        llCopyInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "copy and edit" action sends the full text through the same onTextClick
                // callback as a plain tap, then dismisses the popup through the static accessor.
                if (listener != null) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("ct", "content_copy");
                    map.put("ctvl", "pop");
                    Analytics.getInstance().trackClickWithParams(
                            "detail", map);
                    AppUtils.vibrate(AppContext.getInstance().getContext());
                    listener.onTextClick(textView.getText().toString());
                    getPopupWindow(ChatRightItem.this).dismiss();
                }
            }
        });
        // 分享
        shareMenu.setOnClickListener(v -> onShareMenuClick(adapterPosition, v));
    }

    /**
     * Static access to the popup field, used by the anonymous listener in showLongPressMenu.
     */
    public static PopupWindow getPopupWindow(ChatRightItem mChatRightOwnItem) {
        return mChatRightOwnItem.popupWindow;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object data) {
        // The adapter must pair this provider with ChatRightViewHolder and ChatRightData. Any
        // other types throw ClassCastException here.
        this.bindContent((ChatRightViewHolder) holder, (ChatRightData) data);
    }
}
