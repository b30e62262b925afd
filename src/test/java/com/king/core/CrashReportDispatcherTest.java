/*
 * Tests that CrashReportDispatcher posts a report, compressed with gzip, to the endpoint named in
 * the FFCrashSenderHost meta-data. It also checks that the dispatcher calls back to remove the
 * report only on an accepted answer. Each case points the meta-data at a local server, dispatches,
 * and idles the main looper so the callback posted there runs. removeReport then holds what the
 * callback received, or stays null if it was never called.
 */
package com.king.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.king.TestHost;
import com.king.ksdkunity.UnityGameActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;

@RunWith(RobolectricTestRunner.class)
public class CrashReportDispatcherTest {
    private static final String REPORT = "{\"crash\":\"SIGSEGV\",\"thread\":\"main\"}";

    private UnityGameActivity activity;
    private Boolean removeReport;

    @Before
    public void startGame() {
        activity = TestHost.startGame();
        // The background send runs on the calling thread; its result is handed on through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Cleared so that invalidOrMissingEndpointSendsNothing can prove no request arrived.
        TestHost.requestBody = null;
    }

    private void setEndpoint(String endpoint) {
        // Writes straight into the meta-data the package manager returns for this app, which the
        // dispatcher reads when it dispatches.
        Bundle metaData = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        metaData.putString("FFCrashSenderHost", endpoint);
    }

    private Boolean dispatch(int status, String body) throws Exception {
        HttpServer server = TestHost.serve(status, "application/json", body.getBytes("UTF-8"));
        try {
            setEndpoint(TestHost.url(server, "/crash"));
            new CrashReportDispatcher(remove -> removeReport = remove).dispatchReport(REPORT);
            ShadowLooper.idleMainLooper();
        } finally {
            server.stop(0);
        }
        // removeReport starts null in each test and is never cleared, so in
        // rejectedOrFailedSendsNeverCallBack every null means no dispatch so far has called back.
        return removeReport;
    }

    @Test
    public void reportIsSentCompressedAndTheCallbackSaysToRemoveIt() throws Exception {
        assertEquals(true, dispatch(200, "{\"status\":\"ok\"}"));
        assertEquals(REPORT, new String(new GZIPInputStream(new ByteArrayInputStream(TestHost.requestBody)).readAllBytes(), "UTF-8"));
        assertEquals("application/json", TestHost.requestHeaders.getFirst("Accept"));
        assertEquals("application/json; charset=UTF-8", TestHost.requestHeaders.getFirst("Content-Type"));
        assertEquals("gzip", TestHost.requestHeaders.getFirst("Content-Encoding"));
    }

    @Test
    public void rejectedOrFailedSendsNeverCallBack() throws Exception {
        assertNull(dispatch(200, "{\"error\":{\"code\":7,\"message\":\"bad report\"}}"));
        // An error object in a 200 answer is logged with its code and message.
        assertTrue(TestHost.log("CrashReportDispatcher").contains("code = 7 - message = bad report"));
        assertNull(dispatch(200, "not json"));
        assertNull(dispatch(200, ""));
        assertNull(dispatch(500, "{\"status\":\"ok\"}"));
        // Proves the rejected sends did reach the server.
        assertTrue(TestHost.requestBody != null);

        // Nothing is expected to listen on port 1, so the connection fails.
        setEndpoint("http://127.0.0.1:1/crash");
        new CrashReportDispatcher(remove -> removeReport = remove).dispatchReport(REPORT);
        ShadowLooper.idleMainLooper();
        assertNull(removeReport);
        // This entry is at index 1, right after the error-object entry at index 0, so the
        // not-JSON, empty and 500 answers logged nothing under this tag.
        assertTrue(TestHost.log("CrashReportDispatcher").get(1).startsWith("Cannot connect to the endpoint http://127.0.0.1:1/crash"));
    }

    @Test
    public void invalidOrMissingEndpointSendsNothing() {
        for (String endpoint : new String[] {"not a url", ""}) {
            setEndpoint(endpoint);
            new CrashReportDispatcher(remove -> removeReport = remove).dispatchReport(REPORT);
        }
        // Neither dispatch posts anything, so no looper idling is needed and only these two log
        // lines appear.
        assertEquals(List.of("Failed to process FFCrashSenderHost meta-data, invalid format not a url",
                "Failed to load FFCrashSenderHost meta-data, no endpoint defined, crash report won't be sent"), TestHost.log("CrashReportDispatcher"));
        assertNull(TestHost.requestBody);
    }
}
