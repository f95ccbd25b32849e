/*
 * Checks the push-token refresh path. An instance-id event sent to MyFirebaseInstanceIdService
 * must store the token in NetworkUtil's static field and in the JaldazoPrefsFile preferences. It
 * must also send the token to the server for the signed-in account's sensors. The test then polls
 * that account's devices on the server for up to 10 s until the token appears on both.
 */
package com.jaldazo.smartsensor.bigGooseUI;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.jaldazo.smartsensor.utils.NetworkUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.Scanner;

import stubs.server.ServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void theTokenEventKeepsTheTokenAndPostsItForTheAccountsSensors() throws Exception {
        ServerStandIn server = new ServerStandIn();
        // start() returns the server's base URL, and the devices path for the encoded email is
        // appended to it.
        String devices = server.start() + "api/devices/" + NetworkUtil.encodeEmail("user@example.com");
        try {
            NetworkUtil.storeEmailPasswordSharedPref(app, "user@example.com", NetworkUtil.CUR_EMAIL);
            Robolectric.buildService(MyFirebaseInstanceIdService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                    .create().startCommand(0, 1);
            String token = FirebaseInstanceId.getInstance().getToken();
            assertEquals(token, NetworkUtil.PUSH_NOTIFICATIONS_REG_ID);
            assertEquals(token, app.getSharedPreferences("JaldazoPrefsFile", 0).getString(NetworkUtil.FIRE_BASE_REG_ID_KEY, ""));
            for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(50)) {
                // The looper is idled on each pass so that work posted to the main thread can send
                // the update.
                shadowOf(Looper.getMainLooper()).idle();
                String body = new Scanner(new URL(devices).openStream(), "UTF-8").useDelimiter("\\A").next();
                // split with limit -1 keeps empty trailing pieces, so n occurrences give n+1
                // pieces. Three pieces therefore means the token appears exactly twice, once per
                // sensor.
                if (body.split("\"fcmToken\":\"" + token + "\"", -1).length == 3) break;
                assertTrue("token not kept for both sensors", System.currentTimeMillis() < end);
            }
        } finally {
            server.stop();
        }
    }
}
