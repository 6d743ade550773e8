/*
 * Base fragment for timbre lists. It inflates a vertical RecyclerView backed by a
 * TimbreListAdapter and loads data through the subclass's getTimbreList. It loads on view creation
 * and again on each resume unless the hosting TimbreSettingsActivity reports cloning, and shows an
 * empty layout when there is nothing to show. Selections are published through a
 * TimbreStateViewModel scoped to the activity, so every fragment in that activity shares one
 * instance. With a TimbreInfoFrom argument, choosing a timbre only updates that info and the view
 * model; without it, changeTimbreUsing calls the server and persists the result through AppConfig.
 * setAdding and resetAdding add and drop a placeholder row at the top.
 */
package com.torrator.qingyan.setting.timbre;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.tts.TimbreInfoFrom;
import com.torrator.qingyan.bean.tts.TimbreItem;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.datasource.OnlineTimbreDataSource;
import com.torrator.qingyan.network.datasource.TimbreDataSource;

import app.util.ToastUtils;
import app.util.CollectionUtils;
import app.util.AppConfig;
import app.util.AppContext;

import app.home.ScreenUtils;

import app.ui.timbre.TimbreListAdapter;

import java.util.ArrayList;
import java.util.List;

import logging.Logger2;
public abstract class TimbreFragment extends Fragment {
    private static final String TAG = "TimbreFragment";

    private RecyclerView mRecyclerView;
    private TimbreListAdapter mAdapter;
    private View mRootView;
    private View mEmptyView;

    protected TimbreStateViewModel mTimbreStateViewModel;

    protected TimbreItem mCurrentTimbreItem;

    protected TimbreDataSource mTimbreDataSource;

    /**
     * Non-null only when the fragment was opened with a "param_timbre_info_from" argument or
     * restored from saved state. setupTimbreInfoFromConsumeStatus changes it in place.
     */
    protected TimbreInfoFrom mTimbreInfoFrom;

    /**
     * 音色列表
     */
    protected List<TimbreItem> mTimbreItemList;

    protected boolean mIsAdding = false;

    public String getAgentModelVoiceId() {
        // Returns an empty string rather than null when there is no source info.
        return mTimbreInfoFrom != null ? mTimbreInfoFrom.getModelVoiceId() : "";
    }

    /**
     * 获取音色列表的数据源实例。
     */
    private void getTimbreDataSourceInstance() {
        mTimbreDataSource = OnlineTimbreDataSource.INSTANCE;
    }

    public abstract void getTimbreList();

    private void initView() {
        mEmptyView = mRootView.findViewById(R.id.layout_empty);
        mRecyclerView = mRootView.findViewById(R.id.rv_timbre);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        // 40dp is converted to pixels and used as spacing beneath the last row only.
        int offset = ScreenUtils.dp2px(AppContext.getInstance().getContext(), 40f);
        BottomOffsetDecoration decoration = new BottomOffsetDecoration(offset);
        mRecyclerView.addItemDecoration(decoration);

        mAdapter = new TimbreListAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // Adapter clicks are forwarded to overridable methods, so subclasses change the behaviour
        // without touching the adapter.
        mAdapter.setOnItemClickListener(new TimbreListAdapter.OnTimbreClickListener() {
            @Override
            public void onItemClick(TimbreItem item) {
                TimbreFragment.this.onItemClickInner(item);
            }

            @Override
            public void onMoreClick(TimbreItem item, View v) {
                TimbreFragment.this.onMoreClickInner(item, v);
            }
        });
    }

    public void onMoreClickInner(TimbreItem item, View v) {
        // do nothing
    }

    private void parseArgument() {
        Bundle bundle = getArguments();
        if (null == bundle) {
            return;
        }

        // Uses the same key that onSaveInstanceState writes, so onCreate can read either source
        // the same way.
        mTimbreInfoFrom = bundle.getParcelable("param_timbre_info_from");
    }

    private void updateList(List<TimbreItem> timbreItemList) {
        mTimbreItemList = timbreItemList;
        // A null or empty list shows the empty layout and hides the RecyclerView without updating
        // the adapter.
        if (CollectionUtils.isEmpty(mTimbreItemList)) {
            mEmptyView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            return;
        }

        mEmptyView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        mAdapter.updateList(mTimbreItemList);
    }

    public void changeTimbreUsing(TimbreItem newUsingTimbreItem) {
        // With source info, the item goes straight to the view model, even when null, with no
        // server call or persistence.
        if (null != mTimbreInfoFrom) {
            mTimbreStateViewModel.setTimbreItemStateValue(newUsingTimbreItem);
            return;
        }

        if (null == newUsingTimbreItem) {
            return;
        }

        // Covers a null item or an item already selected, which is ignored without any request.
        if (newUsingTimbreItem.isSelected()) {
            // 重复选中，直接返回
            return;
        }

        mTimbreDataSource.changeTimbreUsing(newUsingTimbreItem, new AMRetrofitCallback<Object>() {
            @Override
            public void success(Object netResp) {
                TimbreItem timbreItem = newUsingTimbreItem;
                // The status is set on the passed object itself; it is then saved to AppConfig and
                // published. On failure only a toast is shown, and the list is not changed back
                // here.
                timbreItem.setStatus("using");

                AppConfig.getInstance().saveUsingTimbre(timbreItem);

                mTimbreStateViewModel.setTimbreItemStateValue(timbreItem);
            }

            @Override
            public void failed(int httpCode, String msg) {
                Logger2.d(TAG, "failed to changeTimbreUsing, errorCode:" + httpCode + ", errorMsg:" + msg);
                ToastUtils.showToastAsync("选中音色失败");
            }
        });
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseArgument();
        // Scoped to the activity, so the activity and sibling fragments observe the same selection
        // state.
        mTimbreStateViewModel = new ViewModelProvider(getActivity()).get(TimbreStateViewModel.class);
        // Saved state overrides the argument, so changes made through
        // setupTimbreInfoFromConsumeStatus survive recreation.
        if (null != savedInstanceState) {
            mTimbreInfoFrom = savedInstanceState.getParcelable("param_timbre_info_from");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_timbre_settings, container, false);
        // The data source must be set before getTimbreList runs. onResume follows and loads again
        // unless cloning is in progress.
        getTimbreDataSourceInstance();
        initView();
        getTimbreList();
        return mRootView;
    }

    public void onItemClickInner(TimbreItem item) {
        // The default click consumes the item immediately: a using-status clone goes to the view
        // model without a server call. OfficialTimbreFragment adds playback and changeTimbreUsing
        // on top.
        setupTimbreInfoFromConsumeStatus(item);
        // 直接消费
        TimbreItem clone = item.clone();
        clone.setStatus("using");
        mTimbreStateViewModel.setTimbreItemStateValue(clone);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger2.info(TAG, "onPause called. name:" + getClass().getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger2.info(TAG, "onResume called. name:" + getClass().getName());
        // Casts the host, so this fragment assumes it is attached to a TimbreSettingsActivity.
        if (!((TimbreSettingsActivity) getActivity()).isIsCloning()) {
            getTimbreList();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("param_timbre_info_from", mTimbreInfoFrom);
    }

    public void play(TimbreItem item) {
    }

    public void resetAdding() {
        // Removes index 0, where setAdding inserts its placeholder, and redraws.
        mTimbreItemList.remove(0);
        updateList(mTimbreItemList);
    }

    public void setAdding() {
        mIsAdding = true;
        // The placeholder row uses field-name strings as values and shows "合成中..." as its title
        // with not_using status.
        TimbreItem tempItem = new TimbreItem("user_id", "model_voice_id", "voice_text", "user_input_voice_url",
                "audio_url", "合成中...", "not_using", false, "voice_tts_name", "voice_tts_type", "type", false);

        // A null or empty list is replaced by a new ArrayList before the insert.
        if (CollectionUtils.isEmpty(mTimbreItemList)) {
            mTimbreItemList = new ArrayList<>();
        }

        mTimbreItemList.add(0, tempItem);
        updateList(mTimbreItemList);
        // Posted so the scroll runs after the adapter update has been laid out; otherwise position
        // 0 may not yet hold the new row.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                mRecyclerView.scrollToPosition(0);
            }
        });
    }

    public void setupTimbreInfoFromConsumeStatus(TimbreItem timbreItem) {
        // Only records the chosen voice id and type when the fragment was opened with source info;
        // otherwise it does nothing.
        if (null != mTimbreInfoFrom) {
            mTimbreInfoFrom.setModelVoiceId(timbreItem.getModel_voice_id());
            mTimbreInfoFrom.setType(timbreItem.getType());
        }
    }

    public void updateView(List<TimbreItem> timbreItemList, TimbreItem curTimbreItem, boolean isPlay) {
        // The data source recomputes selection and play flags from isPlay and the current item.
        // Callers pass null and false to clear the playing state.
        List<TimbreItem> timbreItems = mTimbreDataSource.updateTimbreListWhenBySelect(isPlay, curTimbreItem, timbreItemList);
        updateList(timbreItems);
    }
}
