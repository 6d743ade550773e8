package io;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.chatdata.ChatApitoolsData;
import com.torrator.qingyan.home.ChatDataUtil;

import app.util.ToastUtils;
import app.home.ClipboardUtils;
import app.markdown.MarkdownHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import vh.BaseChatItemProvider;

public class ApiToolsDelegate extends BaseChatItemProvider {

    public FragmentActivity activity;
    public LinearLayoutManager layoutManager;
    public ChatDataUtil chatDataUtil;

    private void onExpandClick(ChatApitoolsData item, ApiToolsViewHolder holder, View view) {
        toggleExpand(item, holder.getLayoutPosition());
    }

    private void onArgumentCopy(ApiToolsViewHolder holder, View view) {
        ClipboardUtils.copyToClipboard(activity, holder.argumentText.getText().toString());
        ToastUtils.showToastOnMain(activity, "");
    }

    private void onResultCopy(ApiToolsViewHolder holder, View view) {
        ClipboardUtils.copyToClipboard(activity, holder.argumentResult.getText().toString());
        ToastUtils.showToastOnMain(activity, "");
    }

    public ApiToolsDelegate(FragmentActivity activity, LinearLayoutManager layoutManager) {
        this.activity = activity;
        this.chatDataUtil = ChatDataUtil.getInstance(activity);
        this.layoutManager = layoutManager;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object data) {
        ApiToolsViewHolder apiToolsViewHolder = (ApiToolsViewHolder) holder;
        ChatApitoolsData item = (ChatApitoolsData) data;
        bindItem(apiToolsViewHolder, item);
    }

    public void bindItem(ApiToolsViewHolder holder, ChatApitoolsData item) {
        if (item.loadingType == 0) {
            holder.toolsLottie.setAnimation("zp_chat_alltools_loading.json");
            holder.toolsLottie.setRepeatMode(ValueAnimator.RESTART);
            holder.toolsLottie.setRepeatCount(ValueAnimator.INFINITE);
            holder.toolsLottie.playAnimation();
            holder.toolsText.setText("");
            holder.toolsText.setTextColor(Color.parseColor(""));
        } else if (item.loadingType == -1) {
            Glide.with(holder.toolsLottie.getContext())
                    .asBitmap()
                    .load(R.drawable.icon_chat_success)
                    .into(holder.toolsLottie);
            bindToolsData(holder, item);
        } else if (item.loadingType == 1) {
            if (!item.isEnd) {
                playSuccessAnimation(holder, item);
                bindToolsData(holder, item);
                if (animator != null) {
                    animator.pause();
                }
            }
        }

        if (item.isExpand) {
            holder.getExpandIcon(holder).setImageResource(R.drawable.icon_toolsdata_up);
            holder.getResultLayout(holder).setVisibility(View.VISIBLE);
        } else {
            holder.getExpandIcon(holder).setImageResource(R.drawable.icon_toolsdata_down);
            holder.getResultLayout(holder).setVisibility(View.GONE);
        }
        holder.allTools.setOnClickListener(v -> onExpandClick(item, holder, v));
        if (item.isError) {
            Glide.with(holder.toolsLottie.getContext())
                    .asBitmap()
                    .load(R.drawable.ic_chat_alltools_error)
                    .into(holder.toolsLottie);
        }

        if (item.isFailed) {
            holder.toolsText.setText("\u5de5\u5177\u53d1\u751f\u6545\u969c");
            Glide.with(holder.toolsLottie.getContext())
                    .asBitmap()
                    .load(R.drawable.icon_chat_error)
                    .into(holder.toolsLottie);
        }

        holder.getArgumentCopy(holder).setOnClickListener(v -> onArgumentCopy(holder, v));
        holder.getResultCopy(holder).setOnClickListener(v -> onResultCopy(holder, v));
    }


    public static class ApiToolsViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout allTools;
        public LottieAnimationView toolsLottie;
        public TextView toolsText;
        public TextView toolsTitle;
        public ImageView expandIcon;
        public LinearLayout expandLayout;

        public TextView argumentText;

        public TextView argumentResult;

        public LinearLayout resultLayout;

        public TextView argumentCopy;
        public TextView resultCopy;

        public ApiToolsViewHolder(View itemView) {
            super(itemView);
            allTools = itemView.findViewById(R.id.ll_all_tools);
            toolsLottie = itemView.findViewById(R.id.iv_alltools_lottie);
            toolsText = itemView.findViewById(R.id.tv_text_alltools);
            toolsTitle = itemView.findViewById((R.id.tv_tools_tile));
            expandIcon = itemView.findViewById(R.id.iv_tools_expand);
            expandLayout = itemView.findViewById(R.id.ll_tools_expand);
            argumentText = itemView.findViewById(R.id.tv_argument);
            argumentResult = itemView.findViewById(R.id.tv_argument_result);
            resultLayout = itemView.findViewById(R.id.api_argument_result);
            argumentCopy = itemView.findViewById(R.id.tv_argument_copy);
            resultCopy = itemView.findViewById(R.id.tv_result_copy);
        }

        public static LinearLayout getResultLayout(ApiToolsViewHolder holder) {
            return holder.resultLayout;
        }

        public static ImageView getExpandIcon(ApiToolsViewHolder holder) {
            return holder.expandIcon;
        }

        public static TextView getArgumentCopy(ApiToolsViewHolder holder) {
            return holder.argumentCopy;
        }

        public static TextView getResultCopy(ApiToolsViewHolder holder) {
            return holder.resultCopy;
        }

    }

    private void refreshList() {
        chatDataUtil.adapter.notifyDataSetChanged();
    }

    public static void bindToolsData(ApiToolsViewHolder holder, ChatApitoolsData item) {
        holder.toolsText.setText((""));
        if (!TextUtils.isEmpty(item.title)) {
            holder.toolsTitle.setText(("" + item.title));
        }
        if (!TextUtils.isEmpty(item.arguments)) {
            String pattern = "tool_call\\(([^)]+)\\)";
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(item.arguments);
            if (m.find()) {
                String argument = m.group(1);
                MarkdownHelper.getInstance().renderText(holder.argumentText, argument);


            } else {
                MarkdownHelper.getInstance().renderText(holder.argumentText, item.arguments);
            }
        }
        if (!TextUtils.isEmpty(item.result)) {
            MarkdownHelper.getInstance().renderText(holder.argumentResult, item.result);
        }
    }

    public ValueAnimator animator; // 用于动画

    public final void playSuccessAnimation(ApiToolsViewHolder holder, ChatApitoolsData item) {
        holder.toolsLottie.setAnimation("zp_chat_alltools_success.json");
        holder.toolsLottie.setRepeatMode(ValueAnimator.RESTART);
        holder.toolsLottie.setRepeatCount(0);
        holder.toolsLottie.playAnimation();
        item.loadingType = -1;
        holder.toolsLottie.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                item.loadingType = -1;

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public final void toggleExpand(ChatApitoolsData item, int position) {
        if (chatDataUtil != null) {
            item.isExpand = !item.isExpand;
            chatDataUtil.getChatList().post(this::refreshList);
        }
    }

    @Override
    public ApiToolsViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_chat_left_apitools, parent, false);
        return new ApiToolsViewHolder(view);
    }

}
