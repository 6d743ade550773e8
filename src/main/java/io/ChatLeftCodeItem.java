/*
 * Binds a chat row that shows the outcome of running code. The row has a status icon or Lottie
 * animation driven by isCodeIng, codeStatus, loadingType and isError. Its result area shows either
 * an image plus markdown text or plain text. It also has buttons to copy the result and to open
 * the source code in a dialog. onBindViewHolder casts its arguments and hands off to bindCodeItem;
 * the image's click goes to onItemClick, which opens a full-screen preview or forwards to
 * shareListener. showCodeDialog replaces any dialog tagged "codeData" before posting a new one to
 * the main thread.
 */
package io;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.chatdata.ChatCodeData;
import com.torrator.qingyan.core.widget.photoview.preview.BigImagePreview;
import com.torrator.qingyan.home.ChatDataUtil;
import com.torrator.qingyan.home.chatnative.util.CodeReaderDialogFragment;

import app.util.ToastUtils;

import app.markdown.MarkdownHelper;

import logging.Logger2;
import app.home.ClipboardUtils;
import app.home.ScreenUtils;
import app.home.StringUtils;

import app.chat.util.ChatTextUtils;

import vh.BaseChatItemProvider;

public class ChatLeftCodeItem extends BaseChatItemProvider {
    /**
     * Used for screen width, the clipboard, the toast, the ChatDataUtil lookup, the image preview
     * and the fragment manager of the code dialog.
     */
    public FragmentActivity activity;

    public ChatLeftCodeItem(FragmentActivity activity) {
        this.activity = activity;
    }

    //item布局的监听
    public ChatLeftAdapter.ChatLeftListener shareListener;


    @Override
    public ChatLeftCodeViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_chat_left_code, parent, false);
        return new ChatLeftCodeItem.ChatLeftCodeViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object data) {
        // Both casts require the item to be a ChatCodeData and the holder to come from
        // onCreateViewHolder; anything else throws ClassCastException.
        ChatLeftCodeViewHolder chatLeftCodeViewHolder = (ChatLeftCodeViewHolder) holder;
        ChatCodeData chatCode = (ChatCodeData) data;
        bindCodeItem(chatLeftCodeViewHolder, chatCode);

    }


    @SuppressLint("SetTextI18n")
    public void bindCodeItem(final ChatLeftCodeViewHolder holder, final ChatCodeData chatCodeData) {
        final ChatCodeData data = chatCodeData;

        Logger2.log("lyl", "onBindViewHolder: 执行运算1");
        // Status views are shown only while isCodeIng is true. Otherwise they are hidden.
        holder.codeAnimView.removeAllAnimatorListeners();
        // Holders are recycled, so listeners from an earlier bind are dropped first and the
        // show-code button is hidden; only the two "done" branches make it visible again.
        holder.getShowCodeText().setVisibility(View.GONE);
        if (data.isCodeIng) {
            holder.codeAnimView.setVisibility(View.VISIBLE);
            holder.codeStatusText.setVisibility(View.VISIBLE);
            if ("done".equals(data.codeStatus)) {
                // loadingType -1 means the success animation already ran, so only the static
                // success bitmap is loaded; 0 means it still has to play once; other values change
                // neither icon nor text here.
                if (data.loadingType == -1) {
                    Glide.with(holder.codeAnimView.getContext()).asBitmap()
                            .load(R.drawable.icon_chat_success)
                            .into(holder.codeAnimView);
                    holder.codeStatusText.setText("运算完成");
                    holder.getShowCodeText().setVisibility(View.VISIBLE);
                } else if (data.loadingType == 0) {
                    Logger2.log("lyl", "onBindViewHolder: 执行动画");
                    // Set to -1 before playing, so a rebind while the animation runs takes the
                    // static branch instead of replaying it.
                    data.loadingType = -1;
                    holder.codeStatusText.setText("运算完成");
                    holder.codeAnimView.setAnimation("zp_chat_alltools_success.json");
                    holder.codeAnimView.setRepeatMode(ValueAnimator.RESTART);
                    holder.codeAnimView.setRepeatCount(0);
                    holder.codeAnimView.playAnimation();
                    holder.getShowCodeText().setVisibility(View.VISIBLE);
                    // When the one-shot animation ends, the Lottie view is paused and shows the
                    // static success bitmap; the next bind removes this listener, so it cannot
                    // fire on a reused holder.
                    holder.codeAnimView.addAnimatorListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                            data.loadingType = -1;
                            Glide.with(holder.codeAnimView.getContext()).asBitmap()
                                    .load(R.drawable.icon_chat_success)
                                    .into(holder.codeAnimView);
                            holder.codeAnimView.pauseAnimation();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                }
            } else {
                // Any other codeStatus, including null because "done".equals handles it, loops the
                // loading animation with INFINITE repeats until a later bind changes the status.
                Logger2.log("lyl", "onBindViewHolder: 执行运算2");
                holder.codeStatusText.setText("运算中...");
                holder.codeAnimView.setAnimation("zp_chat_alltools_loading.json");
                holder.codeAnimView.setRepeatMode(ValueAnimator.RESTART);
                holder.codeAnimView.setRepeatCount(ValueAnimator.INFINITE);
                holder.codeAnimView.playAnimation();
            }
            // isError is checked after the status branches, so its icon and text replace whatever
            // they set; resultLayout hidden here is made visible again below whenever codeResult
            // is non-empty.
            if (data.isError) {
                Glide.with(holder.codeStatusText.getContext()).asBitmap()
                        .load(R.drawable.ic_chat_alltools_error)
                        .into(holder.codeAnimView);

                holder.codeStatusText.setText("停止运算");
                holder.resultLayout.setVisibility(View.GONE);
            }
        } else {
            holder.codeAnimView.setVisibility(View.GONE);
            holder.codeStatusText.setVisibility(View.GONE);
        }

        // Cancels the bitmap load left from this holder's previous bind, so a late onResourceReady
        // cannot resize or fill the image with another message's picture.
        Glide.with(holder.getCodeImage().getContext()).clear(holder.codeImageTarget);

        if (!TextUtils.isEmpty(data.codeResult)) {
            holder.resultLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(ChatTextUtils.extractImageUrl(data.codeResult))) {
                holder.getCodeImage().setVisibility(View.VISIBLE);
                // Two loads: this bitmap request, with no disk cache, only measures the image; its
                // callback then loads the same URL into the view with CenterInside and rounded
                // corners.
                holder.codeImageTarget = Glide.with(holder.getCodeImage().getContext())
                        .asBitmap()
                        .load(ChatTextUtils.extractImageUrl(data.codeResult))
                        .placeholder(R.drawable.shape_news_bg)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                float aspectRatio = (float) resource.getWidth() / (float) resource.getHeight();
                                ViewGroup.LayoutParams layoutParams = holder.getCodeImage().getLayoutParams();
                                // Example: if the screen is 1080 px wide and dp2px(activity, 105)
                                // gives 315, the width is 765; an 800×400 image has ratio 2.0, so
                                // the height is ceil(765 / 2.0) = 383.
                                layoutParams.width = ScreenUtils.getScreenWidth(activity) - ScreenUtils.dp2px(activity, 105);
                                layoutParams.height = (int) Math.ceil(layoutParams.width / aspectRatio);
                                holder.getCodeImage().setLayoutParams(layoutParams);
                                Glide.with(holder.codeStatusText.getContext())
                                        .load(ChatTextUtils.extractImageUrl(data.codeResult))
                                        .apply(new RequestOptions().transforms(new CenterInside(), new RoundedCorners(ScreenUtils.dp2px(holder.itemView.getContext(), 8))))
                                        .placeholder(R.drawable.shape_news_bg)
                                        .into(holder.getCodeImage());
                            }
                        });

                // Whatever remains once markdown images are stripped is rendered as markdown under
                // the image; if nothing remains, the text view is hidden.
                if (!TextUtils.isEmpty(ChatTextUtils.removeMarkdownImages(data.codeResult))) {
                    holder.resultText.setVisibility(View.VISIBLE);
                    Logger2.log("ChatLeftCodeItem", "onBindViewHolder: " + ChatTextUtils.removeMarkdownImages(data.codeResult));
                    MarkdownHelper.getInstance().renderText(holder.resultText, ChatTextUtils.removeMarkdownImages(data.codeResult));
                } else {
                    holder.resultText.setVisibility(View.GONE);
                }
                // The preview click is attached only when an image URL was found.
                holder.getCodeImage().setOnClickListener(view -> onItemClick(data, holder, view));

            } else {
                holder.getCodeImage().setVisibility(View.GONE);
                // Without an image the raw result is set as plain text, with no markdown
                // rendering, and resultText is made visible.
                holder.resultText.setVisibility(View.VISIBLE);
                holder.resultText.setText(data.codeResult);
            }

            // The whole codeResult, including any markdown image syntax, goes to the clipboard.
            holder.getCopyText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardUtils.copyToClipboard(activity, data.codeResult);
                    ToastUtils.showToastOnMain(activity, "复制成功");
                }
            });
        } else {
            // A null or empty codeResult hides the whole result area, including the copy button.
            holder.resultLayout.setVisibility(View.GONE);
        }


        // Set on every bind whether or not the button is visible; data.recipient is passed as the
        // dialog's language argument.
        holder.getShowCodeText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//显示代码


                showCodeDialog(data.code, data.recipient, activity);
            }
        });

    }

    public void setShareListener(ChatLeftAdapter.ChatLeftListener shareListener) {
        this.shareListener = shareListener;
    }

    /**
     * Opens the full-screen preview only when ChatDataUtil has an instance whose recommendCanceled
     * is false. Otherwise it reports the holder's adapter position, which RecyclerView gives as
     * NO_POSITION (-1) for a detached holder, to shareListener if one is set.
     */
    private void onItemClick(ChatCodeData data, ChatLeftCodeViewHolder holder, View view) {
        if (ChatDataUtil.getInstance(activity) != null && !ChatDataUtil.getInstance(activity).recommendCanceled) {
            BigImagePreview.with(activity).setImageUrl(
                    ChatTextUtils.extractImageUrl(data.codeResult))
                    .setPrompt(data.prompt)
                    .setIndex(0)
                    .setMode(0)
                    .setImageLoader(
                            (index, url, imageView) -> Glide.with(imageView.getContext()).load(url)
                                    .into((ImageView) imageView)).build().show(
                            holder.getCodeImage()
                    );
        } else {
            if (shareListener != null) {
                shareListener.onShareClick(holder.getAdapterPosition(), false);
            }

        }
    }

    /**
     * 这里展示代码内容
     */
    public final void showCodeDialog(String code, String language, FragmentActivity fragmentActivity) {
        // Nothing is shown when StringUtils.isEmptyFlag(code) is true or there is no activity.
        if (StringUtils.isEmptyFlag(code) || fragmentActivity == null) {
            return;
        }
        FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
        // An existing dialog is dismissed and removed with commitNow, which frees the "codeData"
        // tag at once. The showNow below can then reuse the tag, and at most one such dialog stays
        // attached.
        CodeReaderDialogFragment fragment = (CodeReaderDialogFragment) fragmentManager.findFragmentByTag("codeData");
        if (fragment != null) {
            fragment.dismiss();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (ft != null) {
                ft.remove(fragment).commitNow();
            }
        }
        CodeReaderDialogFragment codeReaderDialogFragment = CodeReaderDialogFragment.newInstance(code, language, fragmentActivity);

        // The new dialog is shown from the main looper about 5 ms later, not inside the current
        // call.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            codeReaderDialogFragment.showNow(fragmentManager, "codeData");
        }, 5);
    }

    /**
     * Holds the row's views, looked up once per holder; codeImageTarget keeps the current Glide
     * measuring target so the next bind can cancel it.
     */
    public static class ChatLeftCodeViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout codeLayout;
        public LottieAnimationView codeAnimView;
        public TextView codeStatusText;
        public LinearLayout resultLayout;
        public TextView resultText;
        private final TextView showCodeText;
        private final ImageView codeImage;
        private final TextView copyText;
        private SimpleTarget<Bitmap> codeImageTarget;

        public ChatLeftCodeViewHolder(@NonNull View itemView) {
            super(itemView);
            codeLayout = itemView.findViewById(R.id.ll_code);
            codeAnimView = itemView.findViewById(R.id.lv_code_img);
            codeStatusText = itemView.findViewById(R.id.tv_code);
            resultLayout = itemView.findViewById(R.id.ll_code_result);
            resultText = itemView.findViewById(R.id.tv_code_result);
            showCodeText = itemView.findViewById(R.id.tv_show_code);
            codeImage = itemView.findViewById(R.id.tv_code_img);
            copyText = itemView.findViewById(R.id.tv_code_copy);
        }


        private TextView getCopyText() {
            return copyText;
        }

        private ImageView getCodeImage() {
            return codeImage;
        }

        private TextView getShowCodeText() {
            return showCodeText;
        }
    }

}
