package com.renlalix.medicaluser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.renlalix.medicaluser.pojo.GlobalVar;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Shared steps of the app's tests: press a labelled button, wait for a server reply.
 */
public class TestUtil {

    /** Clicks the one view of the activity whose text is the given label. */
    public static void clickText(Activity activity, String label) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        assertEquals("views labelled " + label, 1, found.size());
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Points the app at a server that answers every request with an empty JSON object. */
    public static HttpServer emptyReplies() throws IOException {
        HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        h.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("{}".getBytes());
            ex.close();
        });
        h.start();
        GlobalVar.ServerAddress = "http://127.0.0.1:" + h.getAddress().getPort() + "/";
        return h;
    }

    /** Idles the main looper until the condition holds (Volley and AsyncTask answer there), for at most 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
