/*
 * Lets the user choose a text-to-speech voice from a list and hear it. Tapping an item saves its
 * name in AppConfig, plays its greeting through the VolcengineTtsManager, and rebuilds the list
 * with needShowTip set to true. When the state listener sees playback complete or fail, it
 * rebuilds the list with needShowTip set to false. The manager is created in onCreate before
 * initListener registers on it, and it is released in onDestroy.
 */
package com.torrator.qingyan.setting;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrator.qingyan.BaseActivity;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.tts.TTSData;
import com.torrator.qingyan.bean.tts.VoiceType;
import com.torrator.qingyan.bean.voicecall.VoiceCallTtsData;
import com.torrator.qingyan.network.datasource.TTSVoiceTypeDataSource;

import app.util.WindowUtils;
import app.util.Analytics;
import app.util.AppConfig;
import app.util.AppContext;
import app.session.SessionIdGenerator;
import app.home.ScreenUtils;

import app.ui.timbre.VoiceTypeListAdapter;

import speech.VolcengineTtsManager;

import tts.TtsStateListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoiceTypeSettingActivity extends BaseActivity {

    private ImageView mIvBack;
    private RecyclerView mRecyclerView;

    private VoiceType mVoiceType;
    private VoiceTypeListAdapter mAdapter;

    private VolcengineTtsManager mVolcengineTTSManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        WindowUtils.hideNavigationBar(getWindow());
        super.onCreate(savedInstanceState);
        WindowUtils.setStatusBarColor(this, R.color.background_gray);
        setContentView(R.layout.activity_voice_type_setting);
        // initListener registers on this manager and the item click uses it, so it must exist
        // before initView and initListener run.
        mVolcengineTTSManager = new VolcengineTtsManager();
        mVolcengineTTSManager.startPlayback("");

        initView();
        initListener();
        updateView(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check skips release if the manager has already been cleared.
        if (mVolcengineTTSManager == null) {
            return;
        }
        mVolcengineTTSManager.release();
        mVolcengineTTSManager = null;
    }

    private void initListener() {
        mIvBack.setOnClickListener(it -> finish());

        mVolcengineTTSManager.registerTTSStateListener(new TtsStateListener() {
            @Override
            public void onStateResult(TTSData ttsData) {
                if (ttsData == null) {
                    return;
                }
                // Completion and failure both end playback, so either one rebuilds the list
                // without the tip. A null state is ignored.
                boolean isCompleted = ttsData.isCompleted() || ttsData.isFailed();
                if (isCompleted) {
                    refreshView(VoiceTypeSettingActivity.this, false);
                }
            }
        });
    }

    private void initView() {
        mIvBack = findViewById(R.id.iv_back);
        mRecyclerView = findViewById(R.id.rv_voice_type_list);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        int bottomOffset = ScreenUtils.dp2px(AppContext.getInstance().getContext(), 40.0f);
        mRecyclerView.addItemDecoration(new BottomOffsetDecoration(bottomOffset));

        mAdapter = new VoiceTypeListAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(data -> {
            if (data == null) {
                return;
            }
            // Each click runs in this order: save the choice, reset the player, then play the
            // voice's greeting under a newly generated dialog id.
            mVoiceType = data;
            AppConfig.getInstance().setVoiceType(AppContext.getInstance().getContext(), mVoiceType.getShowName());
            mVolcengineTTSManager.refreshPlayer();
            String dialogId = SessionIdGenerator.INSTANCE.generate();
            TTSData tts = new TTSData(dialogId, data.getSayHello());
            tts.setVoiceCallTtsData(new VoiceCallTtsData(
                    "finish", data.getSayHello(), dialogId, 3, "", ""
            ));
            mVolcengineTTSManager.play(tts, false);
            // The list is rebuilt with the tip flag set while the greeting plays.
            updateView(true);
            Map data_ = new HashMap();
            data_.put("ctvl", mVoiceType.getShowName());
            data_.put("ct", "voice_select");
            Analytics.getInstance().trackClickWithParams("gerenye", data_);
        });
    }

    // 更新RecyclerView的数据
    private void updateView(boolean needShowTip) {
        // A null or empty list leaves the adapter's current items in place.
        List<VoiceType> list = TTSVoiceTypeDataSource.INSTANCE.generateTTSVoiceTypeItems(needShowTip);
        if (list == null) {
            return;
        }
        if (list.size() == 0) {
            return;
        }

        mAdapter.updateList(list);
    }

    /**
     * Static helper that the TTS state listener uses to rebuild a given instance's list.
     */
    public static void refreshView(VoiceTypeSettingActivity activity, boolean needShowTip) {
        activity.updateView(needShowTip);
    }

    /**
     * Adds bottomOffset pixels, 40dp as set up in initView, under the last item only. With 6
     * items, position 5 gets the offset and positions 0 to 4 get a bottom of 0.
     */
    public static class BottomOffsetDecoration extends RecyclerView.ItemDecoration {
        private int bottomOffset;

        public BottomOffsetDecoration(int bottomOffset) {
            this.bottomOffset = bottomOffset;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // 仅当位置为最后一个项时，设置底部偏移
            if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                outRect.bottom = bottomOffset;
            } else {
                outRect.bottom = 0;
            }
        }
    }
}
