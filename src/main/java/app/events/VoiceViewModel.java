/*
 * Runs iFlytek cloud dictation and merges its streamed, self-correcting results into text the user
 * is editing. startListening lazily creates the recognizer, clears per-session buffers, snapshots
 * the current text, applies parameters through setPara and starts recognition. The recognizer
 * callbacks then post status and errors on EventBus and volume to LiveData. printResult keeps
 * partial results keyed by sentence number, drops revised ranges, and splices the joined text into
 * the snapshot at the selected index before posting it. setCurResult or setSelectIndex set the
 * text and insertion point that the splice uses.
 */
package app.events;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

import app.util.Analytics;
import app.util.AppContext;
import app.home.StringUtils;
import app.voice.VoiceCloudUploader;

import org.greenrobot.eventbus.EventBus;
import logging.Logger2;
import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceViewModel extends ViewModel {

    public String currentText;
    public Activity activity = null;
    public String tag = "VoiceViewModel ";
    public SpeechRecognizer recognizer = null;

    public String resultType = "json";
    /**
     * Maps sentence number to recognised text in insertion order, so joining the values yields the
     * transcript. Replacement results remove ranges from it by key.
     */
    public HashMap resultMap = new LinkedHashMap();
    /**
     * Only appended to when resultType is plain. The json path builds its own local buffer
     * instead.
     */
    public StringBuffer resultBuffer = new StringBuffer();
    public String audioPath;
    /**
     * Taken from the ls flag of the most recent json result.
     */
    public boolean lastSentence = false;

    /**
     * Starts as an empty string and holds the whole edited text, including the recognised
     * insertion.
     */
    public MutableLiveData resultLiveData = new MutableLiveData("");
    public MutableLiveData volumeLiveData = new MutableLiveData();

    /**
     * Insertion point in currentText. A value of -1, or any value outside 0..length, makes results
     * append at the end instead.
     */
    public int index = -1;
    /**
     * Position just after the inserted text, or -1 when the text was appended.
     */
    public int newIndex = -1;

    /**
     * 初始化监听器。
     */
    public InitListener initListener = new InitListener() {

        @Override
        public void onInit(int code) {
            Logger2.log(tag + "SpeechRecognizer init() code = " + code);
            if (code != ErrorCode.SUCCESS) {
                Analytics.getInstance().trackErrorWithCode("ifly", "init_err", code, "");
                // An init failure is reported both to analytics and as a voice_error event
                // carrying the SDK code.
                EventBus.getDefault().post(new VoiceEvent("voice_error", code, "语音初始化异常（" + code+ "）"));
            }
        }
    };

    /**
     * 识别监听器。
     */
    public RecognizerListener recognizerListener = new RecognizerListener() {

        @Override
        public void onBeginOfSpeech() {
            Logger2.log(tag + "onBeginOfSpeech 开始说话");

            EventBus.getDefault().post(new VoiceEvent("voice_listening"));
        }

        @Override
        public void onError(SpeechError error) {
            Logger2.log(tag + "onError " + "SpeechError: " + error.getPlainDescription(true));
            Analytics.getInstance().trackErrorWithCode("ifly", "err", error.getErrorCode(), error.getPlainDescription(true));

            // Errors reach the UI only through this EventBus event; no state here is reset.
            EventBus.getDefault().post(new VoiceEvent("voice_error", error.getErrorCode(), error.getPlainDescription(true)));
        }

        @Override
        public void onEndOfSpeech() {
            Logger2.log(tag + "onEndOfSpeech 结束说话");
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            Logger2.log(tag + "onResult " + (isLast ? "结束" : ""));

            // Only the json branch merges and publishes results. Plain results just accumulate in
            // resultBuffer.
            if (resultType.equals("json")) {
                printResult(results, isLast);
            }
            else if (resultType.equals("plain")) {
                resultBuffer.append(results.getResultString());
            }
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            Logger2.log(tag + "onVolumeChanged 当前正在说话，音量大小 = " + volume + " 返回音频数据 = " + data.length);

            volumeLiveData.postValue(volume);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    public void startListening(FragmentActivity act) {
        Logger2.log(tag + "startListening");
        this.activity = act;


        // The utility and recognizer are created on first use and then reused. If creation fails,
        // the call returns after tracking, and a later call tries again.
        if (recognizer == null) {
            SpeechUtility.createUtility(AppContext.getInstance().getContext(), "appid=" + "YOUR_APP_ID");
            recognizer = SpeechRecognizer.createRecognizer(AppContext.getInstance().getContext(), initListener);
            Logger2.log(tag + "startListening " + (recognizer == null ? " iat = null" : "iat != null"));

            if (recognizer == null) {
                Analytics.getInstance().trackError("ifly", "init_error");
                return;
            }
        }

        // 清理对话缓存
        resultBuffer.setLength(0);
        resultMap.clear();
        lastSentence = false;

        currentText = (String) resultLiveData.getValue();

        Logger2.log(tag + "startListening old res len: " + ((String) resultLiveData.getValue()).length());

        // Parameters, including the audio save path, are applied again on each start.
        setPara();
        // 开始听写
        int ret = recognizer.startListening(recognizerListener);
        // A failed start is reported as a voice_error, and no listening session runs.
        if (ret != ErrorCode.SUCCESS) {
            Logger2.log("startListening error: "+ ret);
            Analytics.getInstance().trackErrorWithCode("ifly", "start_err", ret, "");

            EventBus.getDefault().post(new VoiceEvent("voice_error", ret, "语音识别失败（" + ret+ "）"));
        }
    }


    public int getNewSelectIndex() {
        return newIndex;
    }

    public MutableLiveData getVoiceResult() {
        return resultLiveData;
    }

    public MutableLiveData getVolume() {
        return volumeLiveData;
    }

    public boolean isLastSentence() {
        return lastSentence;
    }

    public boolean isListening() {
        if (recognizer == null) {
            return false;
        }
        return recognizer.isListening();
    }

    public final void printResult(RecognizerResult results, boolean isLast) {
        String text = ResultFormatter.format(results.getResultString());

        String sn = null;
        String pgs = null;
        String rg = null;

        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
            pgs = resultJson.optString("pgs");
            rg = resultJson.optString("rg");

            // Throws when ls is missing. sn, pgs and rg are read before this line, so they are
            // already set when the error is tracked.
            lastSentence = resultJson.getBoolean("ls");
        } catch (JSONException e) {
            Analytics.getInstance().trackErrorWithCode("ifly", "result_parse", 0, e.toString());
            e.printStackTrace();
        }

        // 如果pgs是rpl就在返回的结果中删除某一段（段的序号在rg中）
        if(pgs.equals("rpl")){
            String[] range = rg.replace("[", "").replace("]", "").split(",");
            int begin = Integer.parseInt(range[0]);
            int end = Integer.parseInt(range[1]);
            for(int i = begin; i <= end; i ++){
                resultMap.remove(""+i);
            }
        }
        // A repeated sn overwrites its earlier text but keeps its original position, because
        // LinkedHashMap order is not changed by re-insertion.
        resultMap.put(sn, text);

        // This local buffer is rebuilt from every stored sentence on each result and shadows the
        // field of the same name.
        StringBuffer resultBuffer = new StringBuffer();
        for (String key: (Set<String>)resultMap.keySet()) {
            resultBuffer.append(resultMap.get(key));
        }

        String content;

        // Example: currentText "abcd", index 2 and recognised "XY" give "abXYcd" and newIndex 4.
        // With index -1 the result is "abcdXY" and newIndex is -1.
        if (TextUtils.isEmpty(currentText) || index < 0 || index > currentText.length()) {
            content = TextUtils.isEmpty(currentText) ? resultBuffer.toString() : currentText + resultBuffer;
            newIndex = -1;
        } else {
            String after = currentText.substring(index);
            content = currentText.substring(0, index) + resultBuffer.toString() + after;

            newIndex = index + resultBuffer.length();
        }

        // 内容过长时结束语音识别
        if (!StringUtils.isEmptyFlag(content) && content.length() > 1001) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // 结束语音识别
                    EventBus.getDefault().post(new VoiceEvent("stop_voice_listen"));
                }
            });
            return;
        }

        Logger2.log(tag + "printResult index: " + index + ", newIndex: " + newIndex + ", res old len: " + (TextUtils.isEmpty(currentText) ? 0 : currentText.length()));
        Logger2.logDetail(tag + " result content:"+ content);

        resultLiveData.postValue(content);

        // Runs after publishing, so the UI sees the text even when no upload happens.
        uploadAudioAndContent(isLast, content);
    }

    /**
     * Clears the edited text and insertion point. The per-session buffers are left for the next
     * startListening to clear.
     */
    public void resultClean() {
        Logger2.log(tag + "resultClean");
        index = -1;
        newIndex = -1;
        currentText = "";
        resultLiveData.postValue("");
    }

    public boolean resultEmpty() {
        return TextUtils.isEmpty((CharSequence) resultLiveData.getValue());
    }

    /**
     * Sets the text and insertion point that later results are spliced into, and publishes the
     * text.
     */
    public void setCurResult(String text, int curIndex) {
        Logger2.log(tag + "setCurResult index: " + curIndex + "length: " + (TextUtils.isEmpty(text) ? 0 : text.length()));
        currentText = text;
        index = curIndex;
        newIndex = index;
        resultLiveData.postValue(text);
    }


    /**
     * 参数设置
     */
    public final void setPara(){
        // Audio saving is configured only when the cloud uploader is logged in and the recognizer
        // exists.
        setupAudio();

        recognizer.setParameter(SpeechConstant.CLOUD_GRAMMAR, null);
        recognizer.setParameter(SpeechConstant.SUBJECT, null);
        recognizer.setParameter(SpeechConstant.RESULT_TYPE,resultType);
        //设置听写引擎
        recognizer.setParameter(SpeechConstant.ENGINE_TYPE, "cloud");
        // 设置语言
        recognizer.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
        // 设置语言区域
        recognizer.setParameter(SpeechConstant.ACCENT, "mandarin");

        // 设置前端点静音超时
        recognizer.setParameter("vad_bos", "10000");
        // 设置后端点静音超时
        recognizer.setParameter("vad_eos", "10000");
        // 设置启用标点
        recognizer.setParameter("asr_ptt", "1");
        // 开启动态修正功能
        recognizer.setParameter("dwa", "wpgs");
    }

    /**
     * Moves the insertion point without changing the text. newIndex mirrors it until the next
     * result arrives.
     */
    public void setSelectIndex(int curIndex) {
        Logger2.log(tag + "setSelectIndex index: " + curIndex);
        index = curIndex;
        newIndex = index;
    }


    // 音频写入设置
    public final void setupAudio() {
        if (!VoiceCloudUploader.getInstance().isLoggedIn()) {
            Logger2.logWithTag(tag, "failed to setupAudio, cloud switch is off.");
            return;
        }

        if (recognizer == null) {
            Logger2.logWithTag(tag, "failed to setupAudio, SpeechRecognizer is null.");
            return;
        }
        // 设置音频保存格式和路径
        recognizer.setParameter(SpeechConstant.AUDIO_FORMAT,"wav");

        // The wav file has a fixed name under the external cache directory, so each session
        // overwrites the previous recording.
        String dir = AppContext.getInstance().getContext().getExternalCacheDir().getAbsolutePath();
        File parent = new File(dir + "/chatglm/temp/");
        if (!parent.exists()) {
            parent.mkdirs();
        }

        audioPath = parent.getAbsolutePath() + "/audio_temp.wav";
        File file = new File(audioPath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        recognizer.setParameter(SpeechConstant.ASR_AUDIO_PATH, audioPath);
    }

    // 停止录音
    public void stopListening() {
        Logger2.log(tag + "stopListening isListening : " + (recognizer == null ? "null" : recognizer.isListening()));
        // Stopping ends audio capture; the final results still arrive through onResult.
        if (recognizer != null && recognizer.isListening()) {
            recognizer.stopListening();
        }
    }

    @Override
    protected void onCleared() {
        // Cancel and then destroy release the recognizer. Setting the field to null makes
        // isListening report false and lets a later startListening rebuild it.
        super.onCleared();
        activity = null;
        if (recognizer != null) {
            recognizer.cancel();
            recognizer.destroy();
            recognizer = null;
        }
    }


    // 上传音频
    public final void uploadAudioAndContent(boolean isLast, String content) {
        // Only the final result of a session triggers an upload. It sends the full merged text
        // along with the wav file configured in setupAudio.
        if (!isLast) {
            return;
        }

        if (!VoiceCloudUploader.getInstance().isLoggedIn()) {
            return;
        }

        Logger2.logWithTag(tag, String.format("start to upload audio:%s and content:%s.", audioPath, content));

        VoiceCloudUploader.getInstance().uploadMicroPhoneAudio(audioPath, content);
    }
}
