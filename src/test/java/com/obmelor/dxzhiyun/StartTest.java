/*
 * Smoke test that starting MainActivity runs Dart on the application's engine and that each of the
 * four method channels answers a call.
 */
package com.obmelor.dxzhiyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Collections;

import com.obmelor.dxzhiyun.activity.MeetingPermissionActivity;

public class StartTest extends AppTest {

    @Test
    public void mainActivityAnswersOnTheFourChannelsOfTheAppsEngine() {
        startMain();
        assertTrue(app.flutterEngineInstance.getDartExecutor().isExecutingDart());

        assertTrue(call("openAndroidIos", "getAppBasePath", null).get().endsWith("/apps"));
        // Without WeChat installed, the pay channel tells Flutter so.
        call("openAndroidIosPay", "wxpay", "pages/pay");
        assertEquals("androidIosBackMeeting initWeChatUnInstall ", toDart.get(0));
        call("openAndroidIosMeet", "openLessonsDetail", "{}");
        assertEquals(MeetingPermissionActivity.class.getName(), nextStarted().getComponent().getClassName());
        // With an empty AMap key, the location channel answers with error invalid_api_key.
        assertEquals("error invalid_api_key AMap API key is empty",
                call("partner_location", "getCurrentLocation", Collections.emptyMap()).get());
    }
}
