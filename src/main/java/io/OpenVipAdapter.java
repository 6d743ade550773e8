/*
 * Renders the VIP upsell banner in the chat list and opens the membership purchase screen when the
 * banner is tapped. Each bind reads the shared ChatDataUtil and the app config to decide whether
 * the banner shows. A tap starts the purchase activity and then sends an analytics click event.
 */
package io;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.chatdata.ChatOpenVipData;
import com.torrator.qingyan.home.ChatDataUtil;
import com.torrator.qingyan.pay.ActivateMemberActivity;

import app.util.Analytics;
import app.util.AppConfig;

import vh.BaseChatItemProvider;

public class OpenVipAdapter extends BaseChatItemProvider {

    public FragmentActivity activity;

    public OpenVipAdapter(FragmentActivity activity){
        this.activity=activity;
    }

    @Override
    public OpenVipViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_chat_openvip, parent, false);
        return new OpenVipViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        OpenVipViewHolder viewHolder = (OpenVipViewHolder) holder;
        // The cast assumes this provider is registered only for ChatOpenVipData items.
        ChatOpenVipData data = (ChatOpenVipData) item;
        bindOpenVip(viewHolder,data);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        OpenVipViewHolder viewHolder = (OpenVipViewHolder) holder;
        recycleHolder(viewHolder);
    }

    public void bindOpenVip(OpenVipViewHolder viewHolder, ChatOpenVipData data){
        ChatDataUtil chatDataUtil=ChatDataUtil.getInstance(activity);
        // The banner shows only when the recommendation has not been cancelled and the user has no
        // VIP flag; in every other case it is GONE, so the listener set below cannot fire.
        if(!chatDataUtil.recommendCanceled && !AppConfig.getInstance().vipFlag){
            OpenVipViewHolder.getOpenVipLayout(viewHolder).setVisibility(View.VISIBLE);
        }else{
            OpenVipViewHolder.getOpenVipLayout(viewHolder).setVisibility(View.GONE);
        }
        OpenVipViewHolder.getOpenVipLayout(viewHolder).setOnClickListener((view)->{
            openVipActivity(view);
        });

    }

    private void openVipActivity(View view){
        // The intent names the target class explicitly and passes the pay source and the entry
        // point as string extras. The click is tracked only after startActivity returns.
        Intent payintent=new Intent();
        payintent.setClassName(activity, ActivateMemberActivity.class.getName());
        payintent.putExtra("param_pay_source","banner");
        payintent.putExtra("from", "vip_app_4plus_chat");
        activity.startActivity(payintent);
        Analytics.getInstance().trackClick("VIP","vip_4plus_banner_click");
    }

    /**
     * Recycling does nothing beyond the base provider's own handling.
     */
    public void recycleHolder(OpenVipViewHolder viewHolder){
        super.onViewRecycled(viewHolder);
    }

    public static class OpenVipViewHolder extends RecyclerView.ViewHolder {

        public final RelativeLayout openVipLayout;

        public OpenVipViewHolder(@NonNull View itemView) {
            super(itemView);
            openVipLayout = itemView.findViewById(R.id.rl_open_vip);
        }

        public static RelativeLayout getOpenVipLayout(OpenVipViewHolder mHolder) {
            return mHolder.openVipLayout;
        }
    }
}
