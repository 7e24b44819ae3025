/*
 * Drives the app step by step from a script. It starts MainActivity, then each line installs a
 * package, starts an activity or makes a Flutter method call. After each step it prints what came
 * back: the call's answer, messages Java sent to Dart, the activities started and any new toast.
 * toDart is cleared before each step, so everything printed belongs to that step.
 */
package com.obmelor.dxzhiyun;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The start: the app under Robolectric, played by the file that -Dcalls names, one line a step:
 * "CHANNEL METHOD [JSON]" (Flutter calls METHOD), "start ACTIVITY [JSON-EXTRAS] [URI]" (Android
 * starts it), "install PACKAGE" (the phone now has that app). Run by
 * mvn -q test -Dtest=AppLauncher -Dcalls=FILE.
 */
public class AppLauncher extends AppTest {

    @Test
    public void run() throws Exception {
        startMain();
        System.out.println("app started: DXApplication and MainActivity");
        String calls = System.getProperty("calls");
        // With no script, the run only shows that the app starts.
        if (calls == null || calls.isEmpty()) {
            return;
        }
        for (String line : Files.readAllLines(Paths.get(calls))) {
            line = line.trim();
            // Blank lines and lines that start with # are skipped as comments.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // The split stops at three parts, so spaces inside the trailing JSON or extras
            // survive.
            String[] parts = line.split("\\s+", 3);
            // The toast count taken before the step shows later whether this step showed a new
            // toast.
            int toasts = ShadowToast.shownToastCount();
            toDart.clear();
            AtomicReference<String> answer = new AtomicReference<>();
            if (parts[0].equals("install")) {
                install(parts[1]);
            } else if (parts[0].equals("start")) {
                start(Class.forName(activityClassName(parts[1])).asSubclass(android.app.Activity.class),
                        intent(parts.length > 2 ? parts[2] : ""));
            } else {
                // The JSON argument becomes Java maps, lists and scalars; a line with no third
                // part passes null arguments.
                answer = call(parts[0], parts[1],
                        parts.length > 2 ? fromJson(new JSONTokener(parts[2]).nextValue()) : null);
                System.out.println("-> " + (answer.get() == null ? "no answer" : answer.get()));
            }
            idle();
            // A result from a background thread (a thumbnail Glide loads) reaches the main looper later:
            // a step that has shown nothing yet waits up to a few seconds for it.
            AtomicReference<String> answered = answer;
            // install only changes package state, so the launcher does not wait after it. Every
            // other step waits until some output appears or 3000 ms pass.
            if (!parts[0].equals("install")) {
                idleUntil(() -> answered.get() != null || !toDart.isEmpty()
                        || shadowOf(app).peekNextStartedActivity() != null || ShadowToast.shownToastCount() != toasts, 3000);
            }
            for (String message : toDart) {
                System.out.println("to dart: " + message);
            }
            // Each started intent is taken off the queue as it is printed. It is printed by its
            // class name, or by its action when it is implicit.
            for (Intent started; (started = nextStarted()) != null; ) {
                System.out.println("started: " + (started.getComponent() != null ? started.getComponent().getClassName()
                        : started.getAction()) + " " + extras(started.getExtras()) + " " + started.getData());
            }
            // Only the latest toast is printed, even if the step showed several.
            if (ShadowToast.shownToastCount() > toasts) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
    }

    private static String activityClassName(String name) {
        // MainActivity is found by its own class; any other name is looked up in the activity
        // package.
        return name.equals("MainActivity") ? MainActivity.class.getName()
                : "com.obmelor.dxzhiyun.activity." + name;
    }

    /** "[JSON-EXTRAS] [URI]": the URI is what follows the extras' closing brace. */
    private static Intent intent(String rest) throws Exception {
        Intent intent = new Intent();
        // For rest {"a":1} followed by a URI, end is 7, just past the last brace. Rest that does
        // not start with a brace gives end 0, so all of it is the URI.
        int end = rest.startsWith("{") ? rest.lastIndexOf('}') + 1 : 0;
        if (end > 0) {
            JSONObject extras = new JSONObject(rest.substring(0, end));
            for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = extras.get(key);
                // Whole numbers that fit an int keep their type, and so do booleans. Every other
                // value, nested JSON included, is put as its string form.
                if (value instanceof Integer) {
                    intent.putExtra(key, (Integer) value);
                } else if (value instanceof Boolean) {
                    intent.putExtra(key, (Boolean) value);
                } else {
                    intent.putExtra(key, value.toString());
                }
            }
        }
        String uri = rest.substring(end).trim();
        if (!uri.isEmpty()) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(uri));
        }
        return intent;
    }

    /** A JSON value as Flutter's codec hands it to Java. */
    private static Object fromJson(Object value) throws Exception {
        // Recurses, so nested objects and arrays become maps and lists all the way down.
        if (value instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(((JSONObject) value).get(key)));
            }
            return map;
        } else if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(fromJson(((JSONArray) value).get(i)));
            }
            return list;
        }
        // JSON null becomes Java null; strings, numbers and booleans pass through unchanged.
        return value == JSONObject.NULL ? null : value;
    }

    private static String extras(Bundle extras) {
        if (extras == null) {
            return "{}";
        }
        Map<String, Object> values = new HashMap<>();
        for (String key : extras.keySet()) {
            values.put(key, extras.get(key));
        }
        return values.toString();
    }
}
