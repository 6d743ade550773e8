package com.torrator.qingyan.setting.timbre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.cloud.SpeechRecognizer;
import com.torrator.qingyan.R;
import com.torrator.qingyan.network.AMResponseData;
import com.torrator.qingyan.bean.tts.TimbreItem;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.datasource.OnlineTimbreDataSource;
import com.torrator.qingyan.setting.ScreenSteps;
import com.torrator.qingyan.setting.SettingActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import app.util.AppConfig;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Response;

public class TimbreJobTest extends ScreenSteps {

    /** Settings' voice row opens the timbre page. */
    private TimbreSettingsActivity openTimbres() {
        open(SettingActivity.class).findViewById(R.id.ll_voice_type).performClick();
        return follow(TimbreSettingsActivity.class);
    }

    /** A tab's list (ViewPager2 tags its pages "f" + position), laid out. */
    private static RecyclerView list(TimbreSettingsActivity page, int tab) {
        RecyclerView rows = page.getSupportFragmentManager().findFragmentByTag("f" + tab).requireView().findViewById(R.id.rv_timbre);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 1080, rows.getMeasuredHeight());
        return rows;
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    @Test
    public void chooseAnOfficialVoice() throws Exception {
        signIn("13800500001");
        TimbreSettingsActivity page = openTimbres();
        waitUntil("the official voices", () -> list(page, 1).getChildCount() == 2);
        list(page, 1).getChildAt(1).performClick();
        waitUntil("the voice in use", () -> "BV002_streaming".equals(server.store().user("13800500001").usingTimbre)
                && "标准男声".equals(AppConfig.getInstance().getCurrentTimbre().getAudio_title()));
    }

    @Test
    public void recordAVoiceThenRenameIt() throws Exception {
        signIn("13800500002");
        TimbreSettingsActivity page = openTimbres();
        page.findViewById(R.id.btn_go_to_clone_timbre).performClick();
        Intent toCreate = intentFor(CreateTimbreActivity.class);
        CreateTimbreActivity create = open(CreateTimbreActivity.class, toCreate);
        TextView text = create.findViewById(R.id.tv_timbre_content);
        waitUntil("the text to read", () -> text.length() > 0);
        View record = create.findViewById(R.id.btn_record_audio);

        // No microphone permission yet: the code explains and asks for it
        touch(record, MotionEvent.ACTION_DOWN);
        assertNotNull(create.getSupportFragmentManager().findFragmentByTag("tag_audio_permission_info"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        create.onRequestPermissionsResult(CreateTimbreActivity.OPEN_RECORD_AUDIO,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});

        // The user reads the text aloud (a loud microphone in real time; the recognition service hears the text)
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audio, int offset, int size, boolean blocking) {
                for (int i = offset; i < offset + size; i++) {
                    audio[i] = (byte) (i % 2 == 0 ? 0 : (i % 4 == 1 ? 40 : -40));
                }
                try {
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        SpeechRecognizer.setTranscriber((pcm, rate) -> text.getText().toString());
        touch(record, MotionEvent.ACTION_DOWN);
        waitUntil("the recording", () -> ((TextView) create.findViewById(R.id.tv_record_audio)).getText().toString().equals("录制中..."));
        Thread.sleep(300);
        touch(record, MotionEvent.ACTION_UP);
        waitUntil("the reading checked", create::isFinishing);
        shadowOf(page).receiveResult(toCreate, Activity.RESULT_OK, shadowOf(create).getResultIntent());
        waitForToast("音色合成成功");
        waitUntil("the new voice in use", () -> list(page, 0).getChildCount() == 1
                && AppConfig.getInstance().getCurrentTimbre().isPersonType()
                && "assistant".equals(((TextView) list(page, 0).getChildAt(0).findViewById(R.id.tv_voice_type_name)).getText().toString()));

        // Rename it; an empty name can't be confirmed
        list(page, 0).getChildAt(0).findViewById(R.id.layout_timbre_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_edit).performClick();
        TimbreEditActivity edit = follow(TimbreEditActivity.class);
        EditText name = edit.findViewById(R.id.et_input);
        name.setText("");
        assertFalse(edit.findViewById(R.id.tv_confirm).isEnabled());
        name.setText("我的声音");
        edit.findViewById(R.id.tv_confirm).performClick();
        waitUntil("the new name", edit::isFinishing);
        assertEquals("我的声音", server.store().user("13800500002").timbres.get(0).get("audio_title").getAsString());
    }

    @Test
    public void aRecordingStopsWhenTheSystemTakesThePress() throws Exception {
        signIn("13813000002");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        openTimbres().findViewById(R.id.btn_go_to_clone_timbre).performClick();
        CreateTimbreActivity create = follow(CreateTimbreActivity.class);
        TextView button = create.findViewById(R.id.tv_record_audio);
        View record = create.findViewById(R.id.btn_record_audio);
        // A quiet room, in real time
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audio, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        touch(record, MotionEvent.ACTION_DOWN);
        waitUntil("the recording", () -> "录制中...".equals(button.getText().toString()));
        touch(record, MotionEvent.ACTION_CANCEL);
        waitForToast("已取消录制");
        assertEquals("按住录制", button.getText().toString());
    }

    @Test
    public void aVoicesDetailIsAskedByItsId() throws Exception {
        Request[] sent = new Request[1];
        OnlineTimbreDataSource.INSTANCE.getTimbreDetail("BV002_streaming", new AMRetrofitCallback<TimbreItem>() {
            @Override
            public void onResponse(Call<AMResponseData<TimbreItem>> call, Response<AMResponseData<TimbreItem>> response) {
                sent[0] = call.request();
            }

            @Override
            public void success(TimbreItem result) {
            }

            @Override
            public void failed(int errorcode, String errordetail) {
            }
        });
        waitUntil("the request answered", () -> sent[0] != null);
        assertEquals("GET", sent[0].method());
        assertEquals("BV002_streaming", sent[0].url().queryParameter("model_voice_id"));
    }
}
