package app.agenttask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.HomeBottomData;
import com.torrator.qingyan.core.SignedInTest;
import com.torrator.qingyan.home.MainFragment;
import com.torrator.qingyan.homepager.HomePagerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import app.agenttask.ui.AgentTaskEditDialog;
import app.datepicker.DatePickerDialog;

/** The home page's periodic-task chip opens the task dialog; a date picked there is saved. */
public class AgentTaskJobTest extends SignedInTest {

    @Test
    public void aTaskWithAPickedDateIsSaved() throws Exception {
        signIn("13800001111");
        HomePagerActivity home = Robolectric.buildActivity(HomePagerActivity.class, new Intent(Intent.ACTION_MAIN)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())).setup().get();
        MainFragment[] main = new MainFragment[1];
        waitUntil("the home page", () -> (main[0] = find(home.getSupportFragmentManager().getFragments(), MainFragment.class)) != null);
        main[0].handleBottomItem(new Gson().fromJson("{\"module\":\"crontab\"}", HomeBottomData.BottomData.class));
        waitUntil("the task dialog", () -> ShadowDialog.getLatestDialog() instanceof AgentTaskEditDialog);
        Dialog task = ShadowDialog.getLatestDialog();

        task.findViewById(R.id.viewSelectDate).performClick();
        waitUntil("the date picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.dp)).updateDate(2030, 4, 17);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(picker.isShowing());
        assertEquals("2030-05-17", ((TextView) task.findViewById(R.id.tvSelectDate)).getText().toString());

        click(task, R.id.tvConfirm);
        waitUntil("the refusal", () -> "请先填写完整任务信息".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.store().user("13800001111").agentTasks.isEmpty());

        ((EditText) task.findViewById(R.id.etInput)).setText("每天的新闻摘要");
        click(task, R.id.tvConfirm);
        waitUntil("the saved task", () -> !task.isShowing());
        List<JsonObject> tasks = server.store().user("13800001111").agentTasks;
        assertEquals(1, tasks.size());
        assertEquals("2030-05-17", tasks.get(0).get("first_execute_day").getAsString());
        assertEquals("每天的新闻摘要", tasks.get(0).get("user_input").getAsString());
        assertEquals(8, tasks.get(0).get("hour").getAsInt());
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
    }

    private static void click(Dialog dialog, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dialog.findViewById(id).performClick();
    }
}
