/*
 * Gives tests helpers that play the part of the Android host and the network. startGame builds
 * UnityGameActivity through its startup steps, and runJob creates a JobService and hands it a
 * job's id and extras. await drains the main looper while polling, and log reads captured log
 * messages. serve and url set up a loopback HTTP server whose last request is left in static
 * fields for assertions.
 */
package com.king;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.king.ksdkunity.UnityGameActivity;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The host's part in tests: Android starting the game and running jobs, a local HTTP server, the log. */
public class TestHost {
    public static ActivityController<UnityGameActivity> startGame(Intent intent) {
        // setup() runs create, start, postCreate, resume and visible in that order.
        return Robolectric.buildActivity(UnityGameActivity.class, intent).setup();
    }

    public static UnityGameActivity startGame() {
        return startGame(new Intent(Intent.ACTION_MAIN)).get();
    }

    /** Runs a scheduled job as JobScheduler would: the job's service is created and started with its extras. */
    public static boolean runJob(Class<? extends JobService> serviceClass, JobInfo job) {
        JobService service = Robolectric.buildService(serviceClass).create().get();
        // Returns what onStartJob returns: true when the service keeps working after the call.
        return service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
    }

    /** Runs the main looper until the condition holds, for work that other threads hand back to it. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 500 times with a 10 ms sleep each, about five seconds in all. It idles the
        // main looper each time so that callbacks posted from other threads get to run.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    public static List<String> log(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The last request a server of serve() received: its headers and body. */
    public static Headers requestHeaders;
    /**
     * These fields are shared by all servers and overwritten by each request, so a test resets
     * them before checking that nothing was sent.
     */
    public static byte[] requestBody;

    /** A server on 127.0.0.1 answering every request with the given status, content type and body. */
    public static HttpServer serve(int status, String contentType, byte[] body) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requestHeaders = exchange.getRequestHeaders();
            requestBody = exchange.getRequestBody().readAllBytes();
            exchange.getResponseHeaders().add("Content-Type", contentType);
            // A length of -1 tells the server there is no body, so an empty body is sent with no
            // content.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }
}
