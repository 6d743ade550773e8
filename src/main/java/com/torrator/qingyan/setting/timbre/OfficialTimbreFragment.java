/*
 * Shows the official timbre list and previews voices through a VolcengineTtsManager that is
 * created in onCreate, stopped in onPause and released in onDestroy. Clicking an item redraws the
 * list with that item as current and playing, speaks its sample text, and passes a clone to the
 * base class's changeTimbreUsing. The listener registered in onViewCreated redraws the list with
 * no current item once playback completes or fails, which clears the playing state.
 * downgradeMarker falls back to the data source's default timbre when no list item is marked in
 * use.
 */
package com.torrator.qingyan.setting.timbre;

import android.os.Bundle;
import android.view.View;

import com.torrator.qingyan.bean.tts.TTSData;
import com.torrator.qingyan.bean.tts.TimbreItem;
import com.torrator.qingyan.bean.tts.TimbreList;
import com.torrator.qingyan.bean.voicecall.VoiceCallTtsData;
import com.torrator.qingyan.network.AMRetrofitCallback;

import java.util.List;

import logging.Logger2;
import tts.TtsStateListener;

import speech.VolcengineTtsManager;

public class OfficialTimbreFragment extends TimbreFragment {
    private static final String TAG = "OfficialTimbreFragment";

    private VolcengineTtsManager mVolcengineTTSManager;

    /**
     * Returns early when some item is already in use. Otherwise the data source marks its default
     * entry. That entry becomes the source info (when opened from outside) and the shared
     * view-model state. The status change to not_using is made on a clone rather than on the list
     * item, and the clone is handed to changeTimbreUsing.
     */
    public void downgradeMarker() {
        if (mTimbreDataSource.findUsingItem(mTimbreItemList) != null) {
            return;
        }

        // The chained assignment updates both the field and the local with the data source's
        // returned list.
        List<TimbreItem> timbreItemList = mTimbreItemList = mTimbreDataSource.updateTimbreListBySelectDefault(mTimbreItemList);
        TimbreItem timbreItem = mTimbreDataSource.findUsingItem(timbreItemList);
        setupTimbreInfoFromConsumeStatus(timbreItem);
        mTimbreStateViewModel.setTimbreItemStateValue(timbreItem);
        TimbreItem timbreItemNew = timbreItem.clone();
        timbreItemNew.setStatus("not_using");
        updateView(mTimbreItemList, null, false);
        changeTimbreUsing(timbreItemNew);
    }

    @Override
    public void getTimbreList() {
        mTimbreDataSource.getOfficialTTSList(new AMRetrofitCallback<TimbreList>() {
            @Override
            public void success(TimbreList timbreList) {
                // A null response leaves the current list and view untouched.
                if (null == timbreList) {
                    return;
                }
                mTimbreItemList = timbreList.getList();
                // When the fragment was opened with a TimbreInfoFrom, the data source adjusts the
                // fresh list to that info before rendering.
                if (null != mTimbreInfoFrom) {
                    mTimbreItemList = mTimbreDataSource.updateTimbreListWhenFromOut(mTimbreInfoFrom, mTimbreItemList);
                }
                updateView(mTimbreItemList, null, false);
            }

            @Override
            public void failed(int httpCode, String msg) {
                // On failure the error is only logged, so the previously shown list stays as it
                // was.
                Logger2.d(TAG, "failed to getOfficialTTSList, errorCode:" + httpCode + ", errorMsg:" + msg);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager must exist before onViewCreated, which registers a listener on it without a
        // null check.
        mVolcengineTTSManager = new VolcengineTtsManager();
        mVolcengineTTSManager.startPlayback("");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null == mVolcengineTTSManager) {
            return;
        }

        mVolcengineTTSManager.release();
        // The field is nulled after release, so onPause or a repeated onDestroy return early.
        mVolcengineTTSManager = null;
    }

    @Override
    public void onItemClickInner(TimbreItem item) {
        super.onItemClickInner(item);
        // super already publishes a using-status clone to the view model. This second clone is
        // taken before the redraw and playback, and it goes to changeTimbreUsing.
        TimbreItem cloneItem = item.clone();
        updateView(mTimbreItemList, item, true);
        play(item);
        changeTimbreUsing(cloneItem);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null == mVolcengineTTSManager) {
            return;
        }

        mVolcengineTTSManager.stop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mVolcengineTTSManager.registerTTSStateListener(new TtsStateListener() {
            @Override
            public void onStateResult(TTSData ttsData) {
                if (null == ttsData) {
                    return;
                }

                // Only completed or failed states trigger a redraw, and every other state reported
                // by the manager is ignored.
                boolean needRefresh = ttsData.isCompleted() || ttsData.isFailed();
                if (needRefresh) {
                    updateView(mTimbreItemList, null, false);
                }
            }
        });
    }

    @Override
    public void play(TimbreItem item) {
        super.play(item);
        if (null == item) {
            return;
        }

        // The request is built from the item's model voice id and sample text. The attached
        // VoiceCallTtsData repeats the same id and text.
        mVolcengineTTSManager.setTimbre(item);
        String modelVoiceId = item.getModel_voice_id();
        String voiceText = item.getVoice_text();
        TTSData ttsData = new TTSData(modelVoiceId, voiceText);
        VoiceCallTtsData voiceCallTtsData = new VoiceCallTtsData("finish", voiceText, modelVoiceId, 3, "", "");
        ttsData.setVoiceCallTtsData(voiceCallTtsData);
        mVolcengineTTSManager.play(ttsData, false);
    }
}
