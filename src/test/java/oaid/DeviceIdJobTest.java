package oaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.TextUtils;

import com.bun.miitmdid.interfaces.IdSupplier;
import com.google.gson.JsonObject;
import com.torrator.qingyan.StandInTest;
import com.torrator.qingyan.homepager.HomePagerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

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

    @Test
    public void theIdIsAskedOnlyOnceTheCertificateIsLoaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        waitUntil("the start's device id", () -> !TextUtils.isEmpty(AppConfig.getInstance().getUserId(app, "")));
        // a certificate kept from an earlier download, not yet loaded in this process
        Files.write(new File(DeviceIdService.getCertFilePath()).toPath(), "certificate".getBytes());
        DeviceIdService.setCertLoaded(false);
        Boolean[] certLoadedAtQuery = new Boolean[1];
        new DeviceIdService() {
            @Override
            public void onSupport(IdSupplier idSupplier) {
                certLoadedAtQuery[0] = certLoaded;
            }
        }.onConfig(new ConfigParams.Builder(app, id -> { }, new MemoryStore()).setOaidEnabled(true).build());
        waitUntil("the query", () -> certLoadedAtQuery[0] != null);
        assertTrue(certLoadedAtQuery[0]);
    }
}
