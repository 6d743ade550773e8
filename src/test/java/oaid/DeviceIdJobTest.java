package oaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.torrator.qingyan.StandInTest;
import com.torrator.qingyan.homepager.HomePagerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.util.AppConfig;
import server.ReportRoutes;

/** The app gets the device id (OAID) through the MSA service, keeps it and sends it with its reports. */
public class DeviceIdJobTest extends StandInTest {

    @Test
    public void theAppGetsTheDeviceIdKeepsItAndReportsIt() {
        Application app = RuntimeEnvironment.getApplication();
        waitUntil("the device id", () -> !TextUtils.isEmpty(AppConfig.getInstance().getUserId(app, "")));
        String oaid = AppConfig.getInstance().getUserId(app, "");
        assertEquals("no user is signed in", "", AppConfig.getInstance().getUserId());
        // the backend has no certificate for the MSA service: the app goes on without one
        assertFalse(new File(DeviceIdService.getCertFilePath()).exists());

        String[] again = new String[1];
        OaidHelper.getInstance().requestOaid(app, id -> again[0] = id);
        waitUntil("the kept id", () -> again[0] != null);
        assertEquals(oaid, again[0]);

        Robolectric.buildActivity(HomePagerActivity.class).setup();
        waitUntil("a report with the id", () -> {
            for (JsonObject report : ReportRoutes.reports()) {
                if (report.has("dfid") && oaid.equals(report.get("dfid").getAsString())) {
                    return true;
                }
            }
            return false;
        });
    }
}
