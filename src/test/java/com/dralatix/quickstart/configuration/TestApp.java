package com.dralatix.quickstart.configuration;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatix.nsevents.R;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * Test helpers: the server replacement (one per test JVM), the shipped settings pointed at it,
 * and views found by their text or hint.
 */
public class TestApp {

    private static final File LOG = new File("target/event-server.log");

    /** Starts stubs/server/EventServer.java once and returns its base URL. */
    public static synchronized String serverUrl() throws Exception {
        String url = System.getProperty("nsevents.test.server");
        if (url == null) {
            LOG.delete();
            final Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "stubs/server/EventServer.java", "0")
                    .redirectErrorStream(true).redirectOutput(LOG).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            for (int i = 0; i < 300 && !serverLog().contains("listening on "); i++) {
                Thread.sleep(100);
            }
            String log = serverLog();
            url = log.substring(log.indexOf("http://"), log.indexOf('\n', log.indexOf("http://")));
            System.setProperty("nsevents.test.server", url);
        }
        return url;
    }

    public static String serverLog() throws Exception {
        return LOG.exists() ? new String(Files.readAllBytes(LOG.toPath()), StandardCharsets.UTF_8) : "";
    }

    /**
     * Loads the container event from the shipped settings, its server set to the replacement and
     * the logon component's fields overridden by the name, value pairs.
     */
    public static QMQuickEvent loadEvent(Context context, String... logonFields) throws Exception {
        Scanner scanner = new Scanner(context.getResources().openRawResource(R.raw.container_event), "UTF-8");
        JSONObject settings = new JSONObject(scanner.useDelimiter("\\A").next());
        scanner.close();
        settings.put("baseUrl", serverUrl());
        JSONObject fields = settings.getJSONArray("components").getJSONObject(0).getJSONObject("fields");
        for (int i = 0; i < logonFields.length; i += 2) {
            fields.put(logonFields[i], logonFields[i + 1]);
        }
        return ((QMApplication) context.getApplicationContext()).getMultiEventManager().loadContainerQuickEvent(context, settings);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("Timed out");
    }

    /** Waits for an alert other than a progress dialog to follow the given one, and gives its message. */
    public static String waitForAlert(final AlertDialog before) throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** The visible text views under the root whose text or hint is the given one. */
    public static <T extends TextView> T find(View root, Class<T> type, String text) {
        for (TextView view : texts(root)) {
            if (type.isInstance(view) && (text.equals(view.getText().toString()) || (view instanceof EditText && text.equals(String.valueOf(view.getHint()))))) {
                return type.cast(view);
            }
        }
        return null;
    }

    public static void type(View root, String hint, String text) {
        find(root, EditText.class, hint).setText(text);
    }

    public static void click(View root, String text) {
        find(root, TextView.class, text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text views shown under the root, in order. */
    public static List<TextView> texts(View root) {
        List<TextView> found = new ArrayList<TextView>();
        if (root.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (root instanceof TextView) {
            found.add((TextView) root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return found;
    }
}
