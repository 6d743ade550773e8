/*
 * Bottom dialog that offers a fixed list of choices for one of three profile fields, chosen by the
 * title given to newInstance, and reports the picked text through OnDismissListener. newInstance
 * stores the title and the preselected value as arguments, and onCreate reads them. onCreateDialog
 * builds the full-width bottom window and calls initView to fill the list and wire the submit
 * button. Tapping a row enables submit and stores its text in submit's tag; submit passes that
 * text to the listener and dismisses. The fragment is retained across activity recreation, and the
 * dialog is rebuilt only when the activity changes.
 */
package com.torrator.qingyan.setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.torrator.qingyan.R;
import com.torrator.qingyan.view.MaxHeightRecyclerView;

import app.util.Analytics;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.home.ScreenUtils;

public class InfoSelectDialogFragment extends DialogFragment {

    /**
     * Argument keys: the first holds the title, which also selects the option list, and the second
     * holds the value to preselect.
     */
    private static final String key_news_data = "key_news_data";
    private static final String key_news_data1 = "key_news_data1";
    private String selectData;
    private String title;
    private MaxHeightRecyclerView mNewsDataRecycleview;
    private TextView mSubmit;
    private Dialog mDialog;
    private OnDismissListener mOnDismissListener;

    /**
     * Needs mSubmit to be set, so it runs only from onCreateDialog, after the submit view has been
     * found.
     */
    private void initView(View view) {
        mNewsDataRecycleview = (MaxHeightRecyclerView) view.findViewById(R.id.rv_new_data);
        // With an empty title, the list gets no layout manager or adapter and submit gets no click
        // handler.
        if (!TextUtils.isEmpty(title)) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mNewsDataRecycleview.setLayoutManager(linearLayoutManager);//这里用线性显示 类似于list view
            ArrayList<String> data = new ArrayList<>();
            // Titles are matched against these exact strings; any other title leaves the list
            // empty.
            if ("性别".equals(title)) {
                data.clear();
                data.add("男");
                data.add("女");
            }else if ("年龄段".equals(title)) {
                data.clear();
                data.add("18岁以下");
                data.add("18-25岁");
                data.add("26-30岁");
                data.add("31-40岁");
                data.add("41-50岁");
                data.add("50岁以上");
            }else if ("职业".equals(title)) {
                data.clear();
                data.add("在校学生");
                data.add("企业上班族");
                data.add("体制内公职人员（含医生教师）");
                data.add("自媒体从业者");
                data.add("全职创作者（作家画家摄影师等）");
                data.add("自由职业者");
                data.add("其他");
            }
            InfoSelectDataAdapter dataAdapter = new InfoSelectDataAdapter(getActivity(), data, selectData);
            mNewsDataRecycleview.setAdapter(dataAdapter);//设置adapter
            dataAdapter.notifyDataSetChanged();
            // The chosen text is kept in the submit view's tag, so the last row tapped is the
            // value submitted.
            dataAdapter.setOnItemClickListener(data1 -> {
                mSubmit.setEnabled(true);
                mSubmit.setTag(data1);
            });
            mSubmit.setOnClickListener(v -> {
                String data1 = (String) mSubmit.getTag();
                // The listener gets the chosen value before dismiss(). That dismiss then reaches
                // onDismiss below, which calls the listener again with an empty string.
                if(mOnDismissListener != null){
                    mOnDismissListener.onDismiss(data1);
                }
                dismiss();
            });
        }
    }

    public static InfoSelectDialogFragment newInstance(String data, String highlightData) {
        InfoSelectDialogFragment infoSelectDialogFragment = new InfoSelectDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(key_news_data, data);
        bundle.putString(key_news_data1, highlightData);
        infoSelectDialogFragment.setArguments(bundle);
        return infoSelectDialogFragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Dismisses only when the fragment has no activity; super still runs afterwards in both
        // cases.
        if (getActivity() == null) {
            dismiss();
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read without a null check, so the fragment must be created through
        // newInstance.
        title = getArguments().getString(key_news_data);
        selectData = getArguments().getString(key_news_data1);
        setCancelable(true);
        //如果activity重建,保留这个fragment;弹窗按新的activity重建
        setRetainInstance(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Because the instance is retained, the dialog and its views are reused. They are rebuilt
        // only when no dialog exists yet or its owner activity is not the current one, such as
        // after the activity is recreated.
        if (mDialog == null || mDialog.getOwnerActivity() != getActivity()) {
            //隐藏状态栏
            mDialog = new Dialog(getActivity(), R.style.BottomDialog);
            //无菜单的全屏
            Window window = mDialog.getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//状态栏没了
            // Window features must be requested before setContentView, which is why this comes
            // before the content is set.
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_infoselect_layout, null);
            ImageView mIvClose = v.findViewById(R.id.iv_close);
            TextView mTvTitle = v.findViewById(R.id.tv_info_title);
            mSubmit = v.findViewById(R.id.tv_info_submit);
            mTvTitle.setText(title);
            //关闭按钮
            mIvClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> map = new HashMap<>();
                    map.put("ct", "news_referpage_close");
                    map.put("pdt", "news");
                    Analytics.getInstance().trackClickWithParams("detail", map);
                    // Closing through the dialog still ends in onDismiss, so the listener receives
                    // an empty string.
                    getDialog().dismiss();
                }
            });
            // 设置内容区域
            mDialog.setContentView(v);
            // 设置点击外部区域可关闭
            mDialog.setCanceledOnTouchOutside(true);

            window.setWindowAnimations(R.style.animate_dialog);

            WindowManager.LayoutParams params = window.getAttributes();//设置布局
            params.gravity = Gravity.BOTTOM;
            //设置弹出宽占屏，高由内容定
            params.width = ScreenUtils.getScreenWidth(getActivity());
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.alpha = 1.0f;
            // Dims the screen behind the dialog by half, while alpha 1.0 keeps the dialog itself
            // opaque.
            params.dimAmount = 0.5f;

            window.setAttributes(params);

            initView(v);
        }
        // Applied on every call, including when the dialog is reused, so the navigation bar is
        // hidden each time the dialog is returned.
        mDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        return mDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            // Runs for every dismissal, including close, outside tap, back and submit, and always
            // passes an empty string, so listeners should treat empty as no choice.
            mOnDismissListener.onDismiss("");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // Reapplied on every start so the window fills the width, replacing the pixel width
            // set in onCreateDialog.
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(params);
        }
    }

    public interface OnDismissListener {
        void onDismiss(String data);
    }

    public void setOnDismissListener(OnDismissListener dismissListener) {
        mOnDismissListener = dismissListener;
    }

}
