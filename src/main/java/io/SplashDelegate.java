package io;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.AssistantsBean;
import com.torrator.qingyan.bean.HomeWelcomeData;
import com.torrator.qingyan.view.AutoScrollViewPager;

import app.util.Analytics;
import app.util.CollectionUtils;
import app.util.DarkModeUtils;
import app.home.ScreenUtils;
import app.chat.util.BannerNavigator;

import logging.Logger2;

import vh.BaseChatItemProvider;
import adapter.ChatAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashDelegate extends BaseChatItemProvider {

    public ImageView[] dots;
    public ChatLeftAdapter.ChatLeftListener listener;

    public FragmentActivity activity;
    public BannerAdapter bannerAdapter;
    public ToolsAdapter assistantAdapter;
    public ChatAdapter adapter;

    public boolean editing;

    public ToolsAdapter.OnToolsDismissListener itemListener;

    public SplashDelegate(FragmentActivity activity, ToolsAdapter.OnToolsDismissListener listener) {
        this.activity = activity;
        this.itemListener = listener;

    }

    private void onBubbleClick(HomeWelcomeData item, View v) {
        if (item.getMascot() == null) return;
        Analytics.getInstance().trackClickWithValue("initpage", "", item.getMascot().getLink());
        BannerNavigator.navigateWithLogin(item.getMascot(), activity, listener);
    }

    private void onMascotClick(HomeWelcomeData item, View v) {
        if (item.getMascot() == null) return;
        Analytics.getInstance().trackClickWithValue("initpage", "", item.getMascot().getLink());
        BannerNavigator.navigateWithLogin(item.getMascot(), activity, listener);
    }

    private void enterEdit() {
        if (listener != null) {
            editing = true;
            listener.onEnterEdit(true);
        }
    }

    private void exitEdit(View v) {
        if (listener != null) {
            listener.onEnterEdit(false);
        }
    }

    public void setListener(ChatLeftAdapter.ChatLeftListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object data) {
        SplashViewHolder splashViewHolder = (SplashViewHolder) holder;
        HomeWelcomeData item = (HomeWelcomeData) data;
        bindSplash(splashViewHolder, item);
    }


    public void bindSplash(SplashViewHolder holder, HomeWelcomeData item) {

        //气泡
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) SplashViewHolder.getBubbleText(holder).getLayoutParams();
        params.leftMargin = (int) (ScreenUtils.getScreenWidth(activity) * 0.34);
        params.topMargin = (int) (ScreenUtils.getScreenWidth(activity) * 0.12);
        SplashViewHolder.getBubbleText(holder).setLayoutParams(params);
        SplashViewHolder.getImageOne(holder).setOnClickListener(v -> onBubbleClick(item, v));
        SplashViewHolder.getImageTwo(holder).setOnClickListener(v -> onMascotClick(item, v));
        if (item.getMascot() != null) {
            Glide.with(activity).load(item.getMascot().getBackground()).into(SplashViewHolder.getImageOne(holder));
            Glide.with(activity).load(item.getMascot().getImage()).into(SplashViewHolder.getImageTwo(holder));

            if (!TextUtils.isEmpty(item.getMascot().getText())) {
                SplashViewHolder.getBubbleText(holder).setText(item.getMascot().getText());
                SplashViewHolder.getBubbleText(holder).setVisibility(View.VISIBLE);
                SplashViewHolder.getBubbleText(holder).setBackgroundResource(DarkModeUtils.isNightModeActive(activity)?R.drawable.shape_splash_bubble_night:R.drawable.shape_splash_bubble);
                SplashViewHolder.getBubbleText(holder).setTextColor(DarkModeUtils.isNightModeActive(activity)?activity.getColor(R.color.black):activity.getColor(R.color.white));
            } else {
                SplashViewHolder.getBubbleText(holder).setVisibility(View.GONE);
            }
        }

        //banner是否隐藏
        List<HomeWelcomeData.BannerBean> data = new ArrayList<>();
        data.addAll(item.getBanner());


        if (CollectionUtils.isEmpty(item.getBanner())) {
            SplashViewHolder.getImageCard(holder).setVisibility(View.GONE);
        } else {
            SplashViewHolder.getImageCard(holder).setVisibility(View.VISIBLE);
        }



        SplashViewHolder.getTipText(holder).setVisibility(View.GONE);
        SplashViewHolder.getImagePager(holder).setVisibility(View.VISIBLE);

        SplashViewHolder.getImagePager(holder).stopAutoScroll();
        if (bannerAdapter == null) {
            bannerAdapter = new BannerAdapter(activity, data, SplashViewHolder.getImagePager(holder), listener);
            Logger2.debug("", "");
            if (!CollectionUtils.isEmpty(data)) {

                //app_banner_show
                Map attrs = new HashMap();
                attrs.put("", "app_banner_show");
                attrs.put("", "" + 0);
                attrs.put("extra", data.get(0).getBackground());

                Analytics.getInstance().trackPageView("initpage", attrs);
            }
        }
        if (SplashViewHolder.getImagePager(holder).getAdapter() != bannerAdapter) {
            SplashViewHolder.getImagePager(holder).setAdapter(bannerAdapter);
        }
        bannerAdapter.setData(data);

        SplashViewHolder.getImagePager(holder).clearOnPageChangeListeners();
        if (data.size() > 1) {
            SplashViewHolder.getImagePager(holder).setAutoScrollEnabled(true);
            initDots(data, activity, SplashViewHolder.getDotsLayout(holder));

            SplashViewHolder.getImagePager(holder).addOnPageChangeListener(new ViewPager.OnPageChangeListener() {


                @Override
                public void onPageSelected(int position) {
                    int pos = position % data.size();
                    Logger2.debug("", "" + pos);
                    refreshDots(data, activity, pos);

                    //app_banner_show
                    Map attrs = new HashMap();
                    attrs.put("", "app_banner_show");
                    attrs.put("", "" + pos);
                    attrs.put("extra", data.get(pos).getBackground());


                    Analytics.getInstance().trackPageView("initpage", attrs);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

        int width = ScreenUtils.getScreenWidth(activity) - ScreenUtils.dp2px(activity, 48);

        ViewGroup.LayoutParams viewGroupParams = SplashViewHolder.getImagePager(holder).getLayoutParams();

        if (viewGroupParams == null) {
            viewGroupParams = new ViewGroup.LayoutParams(-1, -2);

        }
        viewGroupParams.width = width;
        viewGroupParams.height = width / 4;

        SplashViewHolder.getImagePager(holder).setLayoutParams(viewGroupParams);

        if (CollectionUtils.isEmpty(item.getAssistants())) {
            SplashViewHolder.getToolsRecycler(holder).setVisibility(View.GONE);
        } else {
            // 若不存在 id 为 -1 的占位项则追加
            boolean isHave = true;
            for (AssistantsBean a : item.getAssistants()) {
                if (TextUtils.equals(a.getAssistant_id(), "-1")) {
                    isHave = false;
                    break;
                }
            }
            AssistantsBean dummyData = new AssistantsBean();
            dummyData.setName("");
            dummyData.setAssistant_id("-1");
            dummyData.setTop(false);

            if (isHave)
                item.getAssistants().add(dummyData);

            SplashViewHolder.getToolsRecycler(holder).setVisibility(View.VISIBLE);
            GridLayoutManager layoutManager = new GridLayoutManager(activity, 5);
            SplashViewHolder.getToolsRecycler(holder).setLayoutManager(layoutManager);
            SplashViewHolder.getToolsRecycler(holder).setNestedScrollingEnabled(false);

            if (adapter == null) {
                adapter = new ChatAdapter();

                Map attrs = new HashMap();
                attrs.put("", "app_starter_show");


                Analytics.getInstance().trackPageView("initpage", attrs);

                assistantAdapter = new ToolsAdapter(activity, itemListener,listener);
                adapter.register(AssistantsBean.class, assistantAdapter);
            }
            SplashViewHolder.getToolsRecycler(holder).setAdapter(adapter);

            if (item.isEdit) {
                SplashViewHolder.getContentEdit(holder).setVisibility(View.VISIBLE);
            } else {
                SplashViewHolder.getContentEdit(holder).setVisibility(View.GONE);
            }
            assistantAdapter.setEditMode(item.isEdit);
            assistantAdapter.setLongClickListener(() -> enterEdit());
            SplashViewHolder.getContentEdit(holder).setOnClickListener(v -> exitEdit(v));
            adapter.setItems(item.getAssistants());
            adapter.notifyDataSetChanged();
        }
    }

    public final void initDots(List<HomeWelcomeData.BannerBean> banner, FragmentActivity mContext,
                          LinearLayout dotsLayout) {
        dots = new ImageView[banner.size()];
        // 移除之前可能添加的点
        dotsLayout.removeAllViews();

        // 创建并添加指示点到容器
        for (int i = 0; i < banner.size(); i++) {
            dots[i] = new ImageView(mContext);
            dots[i].setImageDrawable(mContext.getDrawable(R.drawable.shape_dot_inactive));

            // 设置指示点的布局参数
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(ScreenUtils.dp2px(mContext, 2), 0, ScreenUtils.dp2px(mContext, 2), 0);

            // 将指示点添加到容器
            dotsLayout.addView(dots[i], params);
        }

        // 设置第一个指示点为活跃状态
        dots[0].setImageDrawable(mContext.getDrawable(R.drawable.shape_dot_active));
    }

    public void resetEdit() {
        if (assistantAdapter != null && assistantAdapter.isEditMode()) {
            if (listener != null && !editing) {
                listener.onEnterEdit(false);
            } else {
                editing = false;
            }
        }
    }

    public final void refreshDots(List<HomeWelcomeData.BannerBean> banner, Activity mContext, int position) {
        for (int i = 0; i < banner.size(); i++) {
            dots[i].setImageDrawable(mContext.getDrawable(
                    i == position ? R.drawable.shape_dot_active : R.drawable.shape_dot_inactive));
        }
    }

    @Override
    public SplashViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_home_splash, parent, false);
        return new SplashViewHolder(view);
    }

    public static class SplashViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivSplashOne;
        public ImageView ivSplashTwo;
        public TextView bubbleText;
        public TextView tipText;
        public AutoScrollViewPager imagePager;
        public RecyclerView toolsRecycler;


        public final LinearLayout contentParent;
        public final TextView contentEdit;
        public final LinearLayout dotsLayout;
        public final CardView imageCard;

        public SplashViewHolder(View itemView) {
            super(itemView);
            ivSplashTwo = itemView.findViewById(R.id.iv_splash_two);
            ivSplashOne = itemView.findViewById(R.id.iv_splash_one);
            bubbleText = itemView.findViewById(R.id.tv_splash_bubble);
            tipText = itemView.findViewById(R.id.tv_splash_tip);
            imagePager = itemView.findViewById(R.id.viewpaper_splash_img_text);
            toolsRecycler = itemView.findViewById(R.id.rv_splash_tools);
            contentParent = itemView.findViewById(R.id.ll_content_parent);
            contentEdit = itemView.findViewById(R.id.tv_content_edit);
            dotsLayout = itemView.findViewById(R.id.ll_dots);
            imageCard = itemView.findViewById(R.id.cv_splash_img_text);
        }

        public static CardView getImageCard(SplashViewHolder holder) {
            return holder.imageCard;
        }

        public static LinearLayout getDotsLayout(SplashViewHolder holder) {
            return holder.dotsLayout;
        }

        public static TextView getContentEdit(SplashViewHolder holder) {
            return holder.contentEdit;
        }

        public static ImageView getImageOne(SplashViewHolder holder) {
            return holder.ivSplashOne;
        }

        public static ImageView getImageTwo(SplashViewHolder holder) {
            return holder.ivSplashTwo;
        }

        public static RecyclerView getToolsRecycler(SplashViewHolder holder) {
            return holder.toolsRecycler;
        }

        public static TextView getBubbleText(SplashViewHolder holder) {
            return holder.bubbleText;
        }

        public static TextView getTipText(SplashViewHolder holder) {
            return holder.tipText;
        }

        public static AutoScrollViewPager getImagePager(SplashViewHolder holder) {
            return holder.imagePager;
        }

    }


}
