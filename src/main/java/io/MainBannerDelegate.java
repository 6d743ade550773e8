/*
 * Binds the home-screen banner row: a Lottie mascot animation plus an optional background image
 * that opens a link when tapped. On the first bind of each adapter position it preloads three
 * compositions into CompositionCache and plays an intro clip. When that clip ends or is cancelled,
 * the view swaps to a looping default clip. The first finished intro also notifies the listener
 * and moves state from 0 to 1. Single and double taps on the default view play short one-shot
 * clips that return to the default loop through the animator listener attached during the intro
 * bind. Impressions, clicks, taps and image failures are each reported through Analytics.
 */
package io;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.HomeWelcomeData;
import com.torrator.qingyan.bean.MainItemLogoData;
import com.torrator.qingyan.bean.chatdata.MainBannerData;

import app.util.Analytics;
import app.util.AppConfig;
import app.util.AppContext;
import app.util.ModelIdMatcher;

import app.chat.util.BannerNavigator;

import home.CompositionCache;
import app.home.DoubleTapListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import logging.Logger2;

import vh.BaseChatItemProvider;

public class MainBannerDelegate extends BaseChatItemProvider<MainBannerData, MainBannerDelegate.BannerViewHolder> {
    public FragmentActivity activity;
    /**
     * Stays 0 until an intro ends while a listener is set, then becomes 1. Bind reads it to decide
     * whether to restore the default loop on a rebind.
     */
    public int state = 0;
    /**
     * Adapter positions that have already played the intro. It is keyed by position, not by
     * holder, so any holder bound at a known position skips the intro.
     */
    public final Set<Integer> animatedPositions = new HashSet<>();
    /**
     * Receives clicks for the "4o" and alpha-model links and the one-time intro-finished signal.
     * While it is null, the end-of-intro notification is skipped and state stays 0.
     */
    public OnBannerClickListener listener;

    // 构造器
    public MainBannerDelegate(FragmentActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(BannerViewHolder holder, MainBannerData data) {
      bindBanner(holder,data);
    }

    public final void bindBanner(BannerViewHolder holder, MainBannerData data) {
        // Without logo data nothing is bound, so the holder keeps whatever it showed before.
        if (data == null || data.getMainLogoData() == null) {
            return;
        }
        Logger2.log("MainBannerItem", "onBindViewHolder:");
        //主页banner上报
        final MainItemLogoData mainLogoData = data.getMainLogoData();
        final int position = holder.getBindingAdapterPosition();
        // Only non-cached data sends the impression event, which carries the link and its link
        // type.
        if (data.isCache()) {
            Logger2.log("MainBannerItem", "onBindViewHolder: 缓存不上报" + position);
        } else {
            Logger2.log("MainBannerItem", "onBindViewHolder: 上报" + position);
            Map<String, String> map = new HashMap<>();
            map.put("ct", "app_banner_recommend_pop");
            map.put("ctvl",data.getMainLogoData().getLink());
            map.put("ctnm",data.getMainLogoData().getLinkType() + "");
            Analytics.getInstance().trackPageView("home", map);
        }
        if (!animatedPositions.contains(position)) {
            // 首次加载，预加载三个动画
            preloadAnimations();
            // 首次加载，播放出厂动画
            //lottie动画加载
            if (CompositionCache.introComposition != null) {
                // With a preloaded intro composition, playback is posted 20 ms later on the view.
                // Without it, the named asset is loaded by the view and played right away.
                holder.ipAnimation.postDelayed(() -> {
                    Log.d("MainBannerItem", "onBindViewHolder: 执行动画" + position);
                    holder.ipAnimation.setImageAssetsFolder("images/");
                    holder.ipAnimation.setComposition(CompositionCache.introComposition);
                    holder.ipAnimation.loop(false);
                    holder.ipAnimation.playAnimation();
                    // loop(false) plus a repeat count of 0 makes the clip play once, so its end
                    // reaches onAnimationEnd.
                    holder.ipAnimation.setRepeatCount(0);
                }, 20);
            } else {
                holder.ipAnimation.setImageAssetsFolder("images/");
                holder.ipAnimation.setAnimation("zp_main_chuchang.json");
                holder.ipAnimation.loop(false);
                holder.ipAnimation.playAnimation();
                holder.ipAnimation.setRepeatCount(0);
            }

            // 标记为已执行
            animatedPositions.add(position);
            // This listener stays on ipAnimation, so tap clips later played on the same view also
            // return to the default loop when they end or are cancelled.
            holder.ipAnimation.addAnimatorListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationCancel(Animator animation) {
                    showDefaultAnimation(holder);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    showDefaultAnimation(holder);
                    Log.d("MainBannerItem", "onAnimationEnd: 播放完成");
                    // Because of the state check, onAnimationFinished fires at most once per
                    // delegate, not once per clip.
                    if (listener != null && state == 0) {
                        listener.onAnimationFinished();
                        state = 1;
                    }

                }
            });
        } else {
            // On a rebind after the intro has finished, a hidden default view, such as one left
            // GONE by a tap clip, is shown and restarted.
            if (state == 1 && holder.defaultAnimation.getVisibility() == View.GONE) {
                holder.defaultAnimation.setVisibility(View.VISIBLE);
                showDefaultAnimation(holder);
            }
        }
        // 检查数据中是否有 setMainLogoData
        if (data.getMainLogoData() != null &&
                !TextUtils.isEmpty(data.getMainLogoData().getBackground())) {
            holder.bannerImage.setVisibility(View.VISIBLE);
            // Cached data loads with a fade and a 0.95 to 1 scale-in and records its URL as the
            // view's tag. Fresh data reloads only when its URL differs from that tag, and it does
            // not update the tag. Example: cached URL A then fresh URL A loads nothing new, while
            // fresh URL B reloads.
            if (data.isCache()) {
                Glide.with(AppContext.getInstance().getContext())
                        .load(data.getMainLogoData().getBackground())
                        .listener(new RequestListener<Drawable>() {
                            // 渐显已经加载成功的图片
                            private boolean fadeInImage(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                holder.bannerImage.setAlpha(0f);
                                holder.bannerImage.setScaleX(0.95f);
                                holder.bannerImage.setScaleY(0.95f);
                                holder.bannerImage.animate()
                                        .alpha(1f)
                                        .scaleX(1f)
                                        .scaleY(1f)
                                        .setDuration(500) // 渐显的持续时间为 500 毫秒
                                        .start();
                                return false; // 继续执行设置图片的操作
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                //图片加载失败,主页图片加载失败
                                Map<String, String> map = new HashMap<>();
                                map.put("ct", "image_load_error");
                                map.put("extra", "首页banner" + e.getMessage());
                                Analytics.getInstance().trackPfWithParams("home", map);
                                // Returning false leaves the failed request to Glide after the
                                // error is reported.
                                return false;
                            }

                            //加载完成
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                                return fadeInImage(resource, model, target, dataSource, isFirstResource);
                            }
                        })
                        .into(holder.bannerImage);
                // 将 background 的 URL 记为 tag，供之后比较
                holder.bannerImage.setTag(data.getMainLogoData().getBackground());
            } else {
                //直接更新图片
                String cacheUrl = null;
                if (holder.bannerImage.getTag() != null) {
                    cacheUrl = holder.bannerImage.getTag().toString();
                }
                Log.d("MainBannerItem", "bindview: cacheUr" + cacheUrl);
                if (!TextUtils.equals(cacheUrl, data.getMainLogoData().getBackground())) {
                    Log.d("MainBannerItem", "bindview: 更新图片");
                    Glide.with(AppContext.getInstance().getContext())
                            .load(data.getMainLogoData().getBackground())
                            .into(holder.bannerImage);
                }
            }
        } else {
            holder.bannerImage.setVisibility(View.GONE);
        }
        // 设置点击事件监听器
        holder.bannerImage.setOnClickListener(v -> {
            //首页banner点击
            Map<String, String> map = new HashMap<>();
            map.put("ct", "app_banner_recommend_click");
            map.put("ctvl",mainLogoData.getLink());
            map.put("ctnm",mainLogoData.getLinkType() + "");
            Analytics.getInstance().trackClickWithParams("home", map);
            AppConfig.getInstance().bannerClicked = true;
            HomeWelcomeData.BannerBean bannerBean = new HomeWelcomeData.BannerBean();
            bannerBean.setLink_type(mainLogoData.getLinkType());
            bannerBean.setLink(mainLogoData.getLink());
            bannerBean.setNeed_login(mainLogoData.isNeed_login());
            bannerBean.setTitle(mainLogoData.getTitle());
            bannerBean.setParams(mainLogoData.getParams());
            //过滤alpha或4o
            if (TextUtils.equals("4o", mainLogoData.getLink()) || ModelIdMatcher.isAlphaModel(mainLogoData.getLink())) {
                listener.onBannerClick();
            } else {
                BannerNavigator.navigateWithLogin(bannerBean, activity, null);
            }
        });
        //单击双击
        new DoubleTapListener(holder.defaultAnimation, new DoubleTapListener.TapCallback() {
            @Override
            public void onDoubleTap(View v) {
                //首页点击上报
                Map<String, String> map = new HashMap<>();
                map.put("ct", "app_top_recommend_click");
                map.put("ctvl","ip_fast_click");
                Analytics.getInstance().trackClickWithParams("home", map);
                //加载快速点击动画
                playLottie(holder, "zp_main_fast_click.json", CompositionCache.fastClickComposition, state);
            }

            @Override
            public void onSingleTap(View v) {
                //首页点击上报
                Map<String, String> map = new HashMap<>();
                map.put("ct", "app_top_recommend_click");
                map.put("ctvl","ip_click");
                Analytics.getInstance().trackClickWithParams("home", map);
                //加载点击动画
                playLottie(holder, "zp_main_click.json", CompositionCache.clickComposition, state);
            }
        });
    }

    @Override
    public void onViewAttachedToWindow(BannerViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        Log.d("MainBannerItem", "onBindViewHolder: onViewAttachedToWindow");
    }

    public void setOnItemClickListener(OnBannerClickListener listener) {
        this.listener = listener;
    }

    // 创建 ViewHolder
    @Override
    public BannerViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_main_ip_banner_layout, parent, false);
        return new BannerViewHolder(view);
    }

    //播放点击事件
    public final void playLottie(BannerViewHolder holder, String fileName, LottieComposition delegate, int state) {
        // The default view is GONE while a one-shot clip plays, so a tap during a clip is ignored
        // instead of restarting it.
        if (holder.defaultAnimation.getVisibility() == View.GONE) {
            return;
        }
        holder.defaultAnimation.setVisibility(View.GONE);
        holder.ipAnimation.setVisibility(View.VISIBLE);
        // 动画加载
        if (delegate != null) {
            holder.ipAnimation.setImageAssetsFolder("images/");
            holder.ipAnimation.setComposition(delegate);
            holder.ipAnimation.loop(false);
            holder.ipAnimation.playAnimation();
            holder.ipAnimation.setRepeatCount(0);
        } else {
            holder.ipAnimation.setImageAssetsFolder("images/");
            holder.ipAnimation.setAnimation(fileName);
            holder.ipAnimation.loop(false);
            holder.ipAnimation.playAnimation();
            holder.ipAnimation.setRepeatCount(0);
        }
    }

    //显示默认动画
    public final void showDefaultAnimation(BannerViewHolder holder) {
        // Showing the loop and hiding the one-shot view is what lets later taps pass the
        // visibility check in playLottie again. If the preload has not finished,
        // zp_main_default.json is loaded by name.
        holder.defaultAnimation.setVisibility(View.VISIBLE);
        // 初始化并显示默认动画
        holder.ipAnimation.setVisibility(View.GONE);
        if (CompositionCache.defaultComposition != null) {
            holder.defaultAnimation.setImageAssetsFolder("images/");
            holder.defaultAnimation.setComposition(CompositionCache.defaultComposition);
            holder.defaultAnimation.loop(true);
            holder.defaultAnimation.playAnimation();
        } else {
            holder.defaultAnimation.setImageAssetsFolder("images/"); // 图像资源文件夹
            holder.defaultAnimation.setAnimation("zp_main_default.json");
            holder.defaultAnimation.loop(true);
            holder.defaultAnimation.playAnimation();
        }
    }

    /**
     * Starts three asynchronous asset loads, and each result is stored in CompositionCache when it
     * is ready. Binds before that use the by-name fallbacks. Only a success listener is added, so
     * a failed load leaves its cache field unchanged.
     */
    public final void preloadAnimations() {
        LottieCompositionFactory.fromAsset(AppContext.getInstance().getContext(), "zp_main_default.json").addListener(new LottieListener<LottieComposition>() {
            @Override
            public void onResult(LottieComposition result) {
                CompositionCache.defaultComposition = result;
            }
        });
        LottieCompositionFactory.fromAsset(AppContext.getInstance().getContext(), "zp_main_click.json").addListener(new LottieListener<LottieComposition>() {
            @Override
            public void onResult(LottieComposition result) {
                CompositionCache.clickComposition = result;
            }
        });
        LottieCompositionFactory.fromAsset(AppContext.getInstance().getContext(), "zp_main_fast_click.json").addListener(new LottieListener<LottieComposition>() {
            @Override
            public void onResult(LottieComposition result) {
                CompositionCache.fastClickComposition = result;
            }
        });
    }

    /**
     * onBannerClick handles the special model links, and onAnimationFinished is called once after
     * the first intro ends.
     */
    public interface OnBannerClickListener {
        void onBannerClick();

        void onAnimationFinished();
    }

    /**
     * ipAnimation plays the intro and tap clips, defaultAnimation plays the loop, and bannerImage
     * shows the background. Only one of the two animation views is visible at a time.
     */
    public static class BannerViewHolder extends RecyclerView.ViewHolder {
        public LottieAnimationView ipAnimation;
        public ImageView bannerImage;
        public LottieAnimationView defaultAnimation;

        public BannerViewHolder(View itemView) {
            super(itemView);
            ipAnimation = itemView.findViewById(R.id.iv_home_ip);
            bannerImage = itemView.findViewById(R.id.iv_home_banner);
            defaultAnimation = itemView.findViewById(R.id.iv_home_ip_default);
        }
    }

}
