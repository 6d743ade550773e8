/*
 * Shows a list of strings as single-choice rows, each with a check icon and a divider, and tracks
 * the selected row by position. The starting selection comes from the string passed to the
 * constructor. Tapping a row moves the selection, rebinds every row and passes the row's text to
 * the OnItemClickListener.
 */
package com.torrator.qingyan.setting;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torrator.qingyan.R;

import java.util.ArrayList;

public class InfoSelectDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<String> data;
    private Context mContext;
    private String selectData;
    private int selectPos = -1;

    public InfoSelectDataAdapter(Context context, ArrayList<String> data, String selectData){
        this.mContext = context;
        this.data = data;
        // indexOf returns the first equal entry, or -1 when selectData is null or not in the list;
        // in that case no row starts checked.
        selectPos = data.indexOf(selectData);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever returns MyViewHolder, so this check always holds and only
        // guards the cast.
        if (holder instanceof MyViewHolder) {
            String info = data.get(position);
            ((MyViewHolder)holder).bindData(info, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        return new MyViewHolder(layoutInflater.inflate(R.layout.item_infodata_layout, parent, false));
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView mTvTitle;
        private ImageView mIvCheck;
        private View mDivider;
        private View itemView;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvTitle = itemView.findViewById(R.id.tv_info_title);
            mIvCheck = itemView.findViewById(R.id.iv_info_check);
            mDivider = itemView.findViewById(R.id.view_divider);
            this.itemView = itemView;
        }

        public void bindData(String data, int position){
            // Rows with null or empty text are skipped entirely, so this bind gives them no title,
            // icon or click handler.
            if (!TextUtils.isEmpty(data)) {
                mTvTitle.setText(data);
                // The last row hides its divider with INVISIBLE, which keeps the divider's space;
                // with 2 items, for example, position 1 shows no divider.
                if (position == InfoSelectDataAdapter.this.data.size() - 1) {
                    mDivider.setVisibility(View.INVISIBLE);
                } else {
                    mDivider.setVisibility(View.VISIBLE);
                }
                if (selectPos == position) {
                    mIvCheck.setImageResource(R.drawable.icon_cloud_check);
                } else {
                    mIvCheck.setImageResource(R.drawable.icon_cloud_uncheck);
                }
                itemView.setOnClickListener(v -> {
                    // Without a listener, taps change nothing, not even the check mark.
                    if (mItemClickListener != null) {
                        selectPos = position;
                        // A full rebind is used so the previously checked row also redraws as
                        // unchecked.
                        notifyDataSetChanged();
                        mItemClickListener.onItemClick(data);
                    }
                });
            }
        }
    }

    private OnItemClickListener mItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(String data);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }
}
