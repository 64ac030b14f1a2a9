package com.zennero.Zennero;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.zennero.Zennero.network.SBUser;
import com.zennero.Zennero.unit.CurrentUser;
import com.zennero.backend.StandInBackend;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in backend for tests and runs: one fresh backend per call of fresh(), always on the
 * loopback port that the build reserves (stand-in.port) and that the app's host settings name.
 */
public final class StandIn {
    public static final String SAMPLE_DATA = "stubs/com/zennero/backend/sample-data.json";
    /**
     * Integer.getInteger gives null when the property is missing, and unboxing that into an int
     * throws while the class initializes, so the property must be set.
     */
    private static final int port = Integer.getInteger("stand-in.port");
    private static StandInBackend backend;

    private StandIn() {}

    public static synchronized StandInBackend fresh(String dataFile) throws Exception {
        start(dataFile);
        // Logs out any user SBUser still holds, so each caller begins signed out against the new
        // backend.
        if (SBUser.currentUser() != null) {
            SBUser.currentUser().logout();
        }
        return backend;
    }

    /** Starts the backend alone, as on a phone, before the application is created (@BeforeClass). */
    public static synchronized StandInBackend start(String dataFile) throws Exception {
        // A test class with its own Robolectric config runs in its own class loader, with its own
        // copy of this class: the backend that any copy started is stopped through the JVM.
        Object running = System.getProperties().get("stand-in.running");
        // Running the stored Runnable stops the previous backend before the new one binds the same
        // port.
        if (running != null) {
            ((Runnable) running).run();
        }
        backend = StandInBackend.start(port, dataFile);
        // The stop action is stored as a plain Runnable in JVM-wide system properties; every class
        // loader shares that type, so any copy of this class, or StandInStopper, can run it.
        System.getProperties().put("stand-in.running", (Runnable) backend::stop);
        return backend;
    }

    /** Signs in through the backend's /login and saves the user as the app does. */
    public static void saveSignedInUser(String email, String password) throws Exception {
        // Both values are URL-encoded, so a '&' or '=' in a password cannot split the form body.
        String body = "email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
        CurrentUser user = CurrentUser.newCurrentUser(new JsonParser().parse(http("POST", "/login", null, null, body)));
        SBUser.setCurrentUser(user, password);
    }

    /** Calls the stand-in directly (as another user would), with a session when token is given. */
    public static String http(String method, String path, String token, String username, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        c.setRequestMethod(method);
        // The session headers are set only when a token is given, and the username is sent with
        // it.
        if (token != null) {
            c.setRequestProperty("X-Zennero-token", token);
            c.setRequestProperty("X-Zennero-username", username);
        }
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // getInputStream throws for an HTTP error status, so a refused call surfaces as an
        // exception, not as an error body.
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        // Deadline of 10 seconds. The condition is checked after each idle pass, then the thread
        // sleeps 20 ms so network threads can post their answers.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // idle runs every task queued on the main looper, which is where callbacks posted from
            // other threads execute.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the shown TextViews (buttons too) of an activity, in layout order. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow());
    }

    /** The texts of a window's shown TextViews (a dialog's too), in layout order. */
    public static List<String> texts(Window window) {
        List<String> texts = new ArrayList<>();
        collect(window.getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons extend TextView, so their labels are collected too; empty texts are dropped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
