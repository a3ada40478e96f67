/*
 * Checks the launch path: after a patroller sign-in, creating MainActivity must start the tracking
 * service and then the polling service, and the tracking service must go to the foreground with
 * its location notification. Two fed fixes must then lead to a PUT on LIVE. Each request the mock
 * backend received is drained and printed.
 */
package com.evbevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: a signed-in patroller opens the app, both services start, and fixes reach the
 * backend. Prints each request that the backend received.
 */
public class MainActivityTest extends AppTestBase {

    @Test
    public void launchStartsTrackingAndReportsThePosition() throws Exception {
        signInPatroller("Patroller");
        Robolectric.buildActivity(MainActivity.class).setup();

        // Started services come back in the order they were started, so the first intent must name
        // the tracking service and the second the polling service.
        Intent first = shadowOf(app).getNextStartedService();
        Intent second = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundLocationUpdateService.class.getName(), first.getComponent().getClassName());
        assertEquals(GoogleService.class.getName(), second.getComponent().getClassName());
        // Robolectric only records startService calls, so each service runs only once it is
        // started here with its recorded intent.
        BackgroundLocationUpdateService tracking = start(BackgroundLocationUpdateService.class, first);
        start(GoogleService.class, second);

        // The shadow holds a notification only after the service called startForeground, so a
        // non-null value proves the foreground start.
        Notification n = shadowOf(tracking).getLastForegroundNotification();
        assertNotNull(n);
        assertEquals(101, shadowOf(tracking).getLastForegroundNotificationId());
        assertEquals("channel_location", n.getChannelId());
        assertEquals("TCTS Workforce Management System", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Location", n.extras.getString(Notification.EXTRA_TEXT));

        feed(fix(18.5204, 73.8567, 0, 0));
        feed(fix(18.5214, 73.8567, 10, 8));

        boolean live = false;
        // takeRequest returns null once no request arrives within one second, and that ends the
        // loop.
        for (RecordedRequest r = request(); r != null; r = backend.takeRequest(1, TimeUnit.SECONDS)) {
            System.out.println("backend got: " + r.getMethod() + " " + r.getPath() + " " + r.getBody().readUtf8());
            // The OR keeps the flag true once any one request matches, so other requests and their
            // order do not matter.
            live |= r.getPath().equals(LIVE) && r.getMethod().equals("PUT");
        }
        assertEquals(true, live);
    }
}
