/*
 * Sends connectivity-change broadcasts under Wi-Fi, mobile and no network, and counts the
 * receiver's "Not connected to Internet" log entries. Only the no-network broadcast may add one.
 */
package com.evbevo;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class UpdateReceiverTest extends AppTestBase {

    private int notConnectedLogs() {
        int n = 0;
        // The tag has a trailing space and must match exactly.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("brodacst ")) {
            n += item.msg.equals("Not connected to Internet") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void connectivityChangeLogsOnlyWhenThereIsNoNetwork() {
        network(ConnectivityManager.TYPE_WIFI);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        network(ConnectivityManager.TYPE_MOBILE);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The queued broadcasts are processed here, before the logs are read.
        idle();
        assertEquals(0, notConnectedLogs());

        network(-1);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(1, notConnectedLogs());
    }
}
