/*
 * Runs cloud speech recognition with the iFlytek SDK for a voice-recording screen and exposes its
 * state through LiveData. startListening creates the recognizer the first time it is needed,
 * resets the accumulated results, configures it through setPara and setupAudio, and starts it with
 * mRecognizerListener. Recognizer callbacks feed printResult, which merges partial results keyed
 * by sentence number and splices them into earlier text at a selection index. The text goes to
 * uploadAudioAndContent, and only the last result of a session is published to mVoiceResult.
 * Errors become state codes in stateValue, and onCleared cancels and destroys the recognizer.
 */
package com.torrator.qingyan.setting.timbre;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.torrator.qingyan.bean.tts.TimbreItem;

import app.util.Analytics;
import app.util.AppContext;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;

import logging.Logger2;
import app.home.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.events.ResultFormatter;

public class TimbreStateViewModel extends ViewModel {

  private final MutableLiveData<TimbreItem> timbreItemMutableLiveData = new MutableLiveData<>();

  private final MutableLiveData deleteAllMyTimbreMutableLiveData = new MutableLiveData<>();
  /**
   * Holds one of the state constants below; written only through setStateValue, including from
   * onError.
   */
  private final MutableLiveData<Integer> stateValue = new MutableLiveData<>();
  private String audioPath;

  /**
   * The is* predicates compare against these codes; isError groups ERROR_DEFAULT,
   * ERROR_AUDIO_NOT_EQUAL_TEXT and ERROR_NETWORKING.
   */
  public final static int INIT = 0;

  public final static int RECORDING = 1;
  public final static int RESTORE_RECORDING = 2;
  public final static int RECORDING_OUT = 3;
  public final static int STOP_RECORDING_AND_GO_TO_CHECKING = 4;
  public final static int CANCEL = 5;

  public final static int ERROR_NETWORKING = 6;

  public final static int ERROR_DEFAULT = 7;

  public final static int ERROR_AUDIO_NOT_EQUAL_TEXT = 8;

  private String TAG = "TimbreStateViewModel ";

  private SpeechRecognizer mIat = null;
  private String mResultType = "json";

  /**
   * Maps each result's sn to its text; insertion order is kept so concatenating the values follows
   * arrival order.
   */
  private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();

  /**
   * Appended to only when mResultType is plain; startListening empties it.
   */
  private StringBuffer mBuffer = new StringBuffer();

  /**
   * Taken from the "ls" field of each json result and exposed by isLastSentence.
   */
  boolean mLastSentence = false;

  private MutableLiveData<String> mVoiceResult = new MutableLiveData();
  private MutableLiveData<Integer> mVolume = new MutableLiveData<>();

  /**
   * Text that new recognition output is spliced into; set by setCurResult, emptied by resultClean
   * and startListening.
   */
  private String mResultOld;

  /**
   * mSelectIndex is the insertion point in mResultOld, with -1 meaning append; mNewSelectIndex is
   * the position just after the inserted text.
   */
  private int mSelectIndex = -1, mNewSelectIndex = -1;

  private InitListener mInitListener = new InitListener() {
    @Override
    public void onInit(int code) {
      Logger2.log(TAG + "SpeechRecognizer init() code = " + code);

      // Any nonzero init code is reported to analytics; recognition is not stopped here.
      if (code != 0) {
        Analytics.getInstance().trackErrorWithCode("ifly", "init_err", code, "");
      }
    }
  };

  private RecognizerListener mRecognizerListener = new RecognizerListener() {
    @Override
    public void onBeginOfSpeech() {
      Logger2.log(TAG + "onBeginOfSpeech 开始说话");
    }

    @Override
    public void onError(SpeechError error) {

      int errorCode = error.getErrorCode();

      Logger2.log(TAG + "onError SpeechError: " + error.getPlainDescription(true));

      Analytics.getInstance().trackErrorWithCode(
          "ifly",
          "err",
          error.getErrorCode(),
          error.getPlainDescription(true)
          );

      // Codes 20001 and 10205 become ERROR_NETWORKING; every other code becomes ERROR_DEFAULT.
      if (errorCode == 20001
          || errorCode == 10205) {
        setStateValue(ERROR_NETWORKING);
      } else {
        setStateValue(ERROR_DEFAULT);
      }
    }

    @Override
    public void onEndOfSpeech() {
      Logger2.log(TAG + "onEndOfSpeech 结束说话");
    }

    @Override
    public void onResult(RecognizerResult results, boolean isLast) {
      Logger2.log(TAG + "onResult " + (isLast ? "结束" : ""));

      // With json results each callback goes through printResult; plain results are only buffered.
      if (mResultType.equals("json")) {
        printResult(results, isLast);
      } else if (mResultType.equals("plain")) {
        mBuffer.append(results.getResultString());
      }
    }

    @Override
    public void onVolumeChanged(int volume, byte[] data) {
      Logger2.log(
          TAG + "onVolumeChanged 当前正在说话，音量大小 = " + volume + " 返回音频数据 = " + data.length);
      mVolume.setValue(volume);
    }

    @Override
    public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
    }
  };

  private void printResult(RecognizerResult results, boolean isLast) {
    // The display text comes from the formatter, while sn, pgs, rg and ls are read from a separate
    // parse of the same string.
    String text = ResultFormatter.format(results.getResultString());

    String sn = null;

    String pgs = null;
    String rg = null;

    try {
      JSONObject resultJson = new JSONObject(results.getResultString());
      sn = resultJson.optString("sn");

      pgs = resultJson.optString("pgs");
      rg = resultJson.optString("rg");

      mLastSentence = resultJson.getBoolean("ls");
    } catch (JSONException e) {
      Analytics.getInstance().trackErrorWithCode("ifly", "result_parse", 0, e.toString());
      e.printStackTrace();
    }

    // With dynamic correction, "rpl" replaces earlier sentences: rg "[2,4]" removes keys "2", "3"
    // and "4" before the new sn is stored.
    if (pgs.equals("rpl")) {
      rg = rg.replace("[", "").replace("]", "");
      String[] array = rg.split(",");
      int start = Integer.parseInt(array[0]);
      int end = Integer.parseInt(array[1]);

      for (int i = start; i <= end; i++) {
        mIatResults.remove(i + "");
      }
    }

    mIatResults.put(sn, text);

    StringBuilder resultBuilder = new StringBuilder();
    // Rebuilds the whole session text on every callback, so corrections replace text instead of
    // duplicating it.
    for (String key : mIatResults.keySet()) {
      resultBuilder.append(mIatResults.get(key));
    }

    String res;
    // Example: mResultOld "abcd", mSelectIndex 2, new text "XY" gives "abXYcd" and mNewSelectIndex
    // 4; an index outside 0..length appends and sets mNewSelectIndex to -1.
    if (!TextUtils.isEmpty(mResultOld) && mSelectIndex >= 0 && mSelectIndex <= mResultOld.length()) {
      String lastRes = mResultOld.substring(mSelectIndex);

      res = mResultOld.substring(0, mSelectIndex) + resultBuilder.toString() + lastRes;
      mNewSelectIndex = mSelectIndex + resultBuilder.length();
    } else {
      if (!TextUtils.isEmpty(mResultOld)) {
        res = mResultOld + resultBuilder;
      } else {
        res = resultBuilder.toString();
      }
      mNewSelectIndex = -1;
    }

    // Only results of at most 1001 characters reach uploadAudioAndContent; longer ones just post a
    // runnable to the main looper.
    if (!StringUtils.isEmptyFlag(res) && res.length() > 1000 + 1) {

      new Handler(Looper.getMainLooper()).post(
          new Runnable() {
            @Override
            public void run() {
            }
          });

    } else {

      Logger2.log(TAG + "printResult index: " + mSelectIndex + ", newIndex: " + mNewSelectIndex
          + ", res old len: " + (TextUtils.isEmpty(mResultOld) ? 0 : mResultOld.length()));

      Logger2.logContent(TAG + " result content:" + res);
      uploadAudioAndContent(isLast, res);
    }
  }

  /**
   * 参数设置
   */
  private void setPara() {
    // 设置参数
    setupAudio();

    // Null clears any grammar or subject left over from earlier use of the recognizer.
    mIat.setParameter("cloud_grammar", null);
    mIat.setParameter("subject", null);

    mIat.setParameter("result_type", mResultType);

    // 设置引擎类型
    mIat.setParameter("engine_type", "cloud");
    // 设置语音输入语言，zh_cn为简体中文
    mIat.setParameter("language", "zh_cn");
    // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
    mIat.setParameter("vad_bos", "10000");
    // Trailing silence of 10000 ms ends the session, matching the leading-silence timeout above.
    mIat.setParameter("vad_eos", "10000");
    // 语言区域
    mIat.setParameter("accent", "mandarin");

    // Keeps punctuation in results.
    mIat.setParameter("asr_ptt", "1");

    // Enables dynamic correction, which adds the pgs and rg fields handled in printResult.
    mIat.setParameter("dwa", "wpgs");
  }

  /**
   * Makes the recognizer save the captured audio as wav at a fixed cache path, so each session
   * overwrites the previous file.
   */
  private void setupAudio() {
    // 设置音频保存路径

    if (mIat == null) {
      Logger2.logWithTag(TAG, "failed to setupAudio, SpeechRecognizer is null.");
      // Returns before setting audioPath, so getAudioPath keeps its earlier value or null.
      return;
    }

    mIat.setParameter("audio_format", "wav");
    String dataCacheDir = AppContext.getInstance().getContext().getExternalCacheDir().getAbsolutePath();

    File file = new File(dataCacheDir + "/chatglm/temp/");
    if (!file.exists()) {
      file.mkdirs();
    }

    // Example: external cache "/x" gives "/x/chatglm/temp/timbre_audio_temp.wav".
    audioPath = file.getAbsolutePath() + "/timbre_audio_temp.wav";
    File audioFile = new File(audioPath);
    if (!audioFile.getParentFile().exists()) {
      audioFile.getParentFile().mkdirs();
    }
    mIat.setParameter("asr_audio_path", audioPath);
  }

  /**
   * Intermediate results are dropped, so mVoiceResult changes once per session here, plus any
   * setCurResult call.
   */
  private void uploadAudioAndContent(boolean isLast, String res) {
    if (!isLast) {
      return;
    }
    // Publishes the session text to mVoiceResult and logs the upload; nothing is sent from this
    // method.
    mVoiceResult.setValue(res);

    Logger2.logWithTag(TAG, String.format("start to upload audio:%s and content:%s.", audioPath, res));
  }

  public MutableLiveData deleteAllMyTimbreMutableLiveData() {
    return deleteAllMyTimbreMutableLiveData;
  }

  public String getAudioPath() {
    return audioPath;
  }

  public int getNewSelectIndex() {
    return mNewSelectIndex;
  }

  public int getSelectIndex() {
    return mSelectIndex;
  }

  public MutableLiveData<Integer> getStateValue() {
    return stateValue;
  }

  public MutableLiveData<TimbreItem> getTimbreItemMutableLiveData() {
    return timbreItemMutableLiveData;
  }

  public MutableLiveData<String> getVoiceResult() {
    return mVoiceResult;
  }

  public MutableLiveData<Integer> getVolume() {
    return mVolume;
  }

  public boolean isCancel(int state) {
    return state == CANCEL;
  }

  public boolean isCheckError(int state) {
    return state == ERROR_AUDIO_NOT_EQUAL_TEXT;
  }

  public boolean isError(int state) {
    // CANCEL is not counted as an error.
    return isNormalError(state) || isCheckError(state) || isNetworkError(state);
  }

  public boolean isInitState(int state) {
    return state == INIT;
  }

  public boolean isLastSentence() {
    return mLastSentence;
  }

  /**
   * Returns false until startListening has created the recognizer and after onCleared.
   */
  public boolean isListening() {
    if (mIat == null) {
      return false;
    }
    return mIat.isListening();
  }

  public boolean isNetworkError(int state) {
    return state == ERROR_NETWORKING;
  }

  public boolean isNormalError(int state) {
    return state == ERROR_DEFAULT;
  }

  public boolean isRecording(int state) {
    return state == RECORDING;
  }

  public boolean isRecordingOut(int state) {
    return state == RECORDING_OUT;
  }

  public boolean isRestoreRecording(int state) {
    return state == RESTORE_RECORDING;
  }

  public boolean isStopRecordAndChecking(int state) {
    return state == STOP_RECORDING_AND_GO_TO_CHECKING;
  }

  /**
   * Leaves later results standing alone: an empty mResultOld and index -1 take the plain-result
   * branch in printResult.
   */
  public void resultClean() {
    Logger2.log(TAG + "resultClean");
    mSelectIndex = -1;
    mNewSelectIndex = -1;
    mResultOld = "";
  }

  public boolean resultEmpty() {
    // True for both a null value and an empty string.
    return TextUtils.isEmpty(mVoiceResult.getValue());
  }

  /**
   * Publishes res right away; until new results arrive the cursor stays at index.
   */
  public void setCurResult(String res, int index) {
    Logger2.log(TAG + "setCurResult index: " + index + "length: "
        + (TextUtils.isEmpty(res) ? 0 : res.length()));
    mResultOld = res;
    mSelectIndex = index;
    mNewSelectIndex = mSelectIndex;
    mVoiceResult.setValue(mResultOld);
  }

  /**
   * Moves only the insertion point; mResultOld is unchanged.
   */
  public void setSelectIndex(int index) {
    Logger2.log(TAG + "setSelectIndex index: " + index);
    mSelectIndex = index;
    mNewSelectIndex = mSelectIndex;
  }

  public void setStateValue(int value) {
    stateValue.setValue(value);
  }

  public void setTimbreItemStateValue(TimbreItem item) {
    timbreItemMutableLiveData.setValue(item);
  }

  public void startListening() {
    Logger2.log(TAG + "startListening");

    // The SDK utility and recognizer are created once, on the first call.
    if (mIat == null) {
      // 创建SpeechRecognizer对象
      SpeechUtility.createUtility(AppContext.getInstance().getContext(), "appid=IFLYTEK_APP_ID");
      mIat = SpeechRecognizer.createRecognizer(AppContext.getInstance().getContext(), mInitListener);

      Logger2.log(TAG + "startListening " + (mIat == null ? " iat = null" : "iat != null"));

      if (mIat == null) {
        Analytics.getInstance().trackError("ifly", "init_error");
        // Creation failure is only tracked; stateValue is not changed.
        return;
      }
    }
    // An active session is left running so its results are not reset mid-stream.
    if (mIat.isListening()) {
      return;
    }

    // mResultOld is emptied but mSelectIndex is kept, so splicing into earlier text needs
    // setCurResult after this call.
    mResultOld = "";
    mBuffer.setLength(0);
    mIatResults.clear();
    mLastSentence = false;

    Logger2.log(TAG + "startListening old res len: " + (mVoiceResult.getValue() != null ? mVoiceResult.getValue().length() : 0));

    // 设置参数
    setPara();
    int code = mIat.startListening(mRecognizerListener);
    // A nonzero start code is only logged and tracked; no state change is published.
    if (code != 0) {
      Logger2.log("startListening error: " + code);
      Analytics.getInstance().trackErrorWithCode("ifly", "start_err", code, "");
    }
  }

  public void stopListening() {
    Logger2.log(TAG + "stopListening isListening : " + (mIat == null ? "null" : mIat.isListening()));

    // Stopping ends capture, and the recognizer then delivers its remaining results through
    // onResult.
    if (mIat != null && mIat.isListening()) {
      mIat.stopListening();
    }
  }

  @Override
  protected void onCleared() {
    super.onCleared();
    // Cancels before destroying and clears the field so isListening and stopListening treat the
    // recognizer as absent.
    if (mIat != null) {
      mIat.cancel();
      mIat.destroy();
      mIat = null;
    }
  }

}
