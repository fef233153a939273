package com.solvidor.TimeToCall.Messages2;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.solvidor.TimeToCall.TTCNotificationService;
import com.solvidor.infrastructure.database.DatabaseManager;
import com.solvidor.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the messaging tests share: the other side's device, which talks to the server stand-in
 * over HTTP as the app does, and the screens the app starts.
 */
public final class OtherDevice {

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private OtherDevice() {
    }

    /**
     * The database and the notification state outlive a test (DatabaseManager and
     * TTCNotificationService keep them): each test starts with no messages.
     */
    public static void clearMessages() {
        for (String table : new String[]{"messages", "msg_groups", "group_members"}) {
            DatabaseManager.getDataSource().getDatabase().delete(table, null, null);
        }
        ReflectionHelpers.setStaticField(TTCNotificationService.class, "pendingMessages", new HashMap<>());
        TTCNotificationService.setCurrentOpenedChat(null);
    }

    /** Posts a message as the account with Solvidor id "from" to a user or, with "0g...", a group. */
    public static int post(StubServer server, String from, String to, JsonObject message) throws Exception {
        message.addProperty("from", from);
        boolean group = to.startsWith("0g");
        if (!group) {
            message.addProperty("to", to);
        }
        if (!message.has("messageType")) {
            message.addProperty("messageType", "SMS");
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + (group ? "mws/client/group/" + to : "mws/MessageServlet")).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(message.toString().getBytes(StandardCharsets.UTF_8));
        }
        return c.getResponseCode();
    }

    public static JsonObject text(String body) {
        JsonObject message = new JsonObject();
        message.addProperty("body", body);
        message.addProperty("fromDisplayName", "Ann");
        return message;
    }

    /**
     * Starts the intent's screen and each screen it starts in turn, as a phone would, handing
     * results back, until one stays; returns that one.
     */
    public static Activity follow(Intent intent) throws Exception {
        Deque<Activity> stack = new ArrayDeque<>();
        Map<Activity, Integer> requestCodes = new HashMap<>();
        int requestCode = -1;
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens started before this one are not followed
        }
        for (int screens = 0; screens < 10; screens++) {
            if (intent != null) {
                Activity started = open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
                requestCodes.put(started, requestCode);
                stack.push(started);
            }
            // the app's requests answer on the main looper: a screen stays once it has started
            // nothing for a second
            for (int quiet = 0; quiet < 100; quiet++) {
                ShadowLooper.idleMainLooper();
                if (stack.peek().isFinishing() || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null) break;
                Thread.sleep(10);
            }
            Activity top = stack.peek();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            ShadowActivity.IntentForResult forResult = shadowOf(top).getNextStartedActivityForResult();
            requestCode = forResult == null ? -1 : forResult.requestCode;
            if (intent == null && top.isFinishing() && stack.size() > 1) {
                stack.pop();
                if (requestCodes.get(top) >= 0) {
                    shadowOf(stack.peek()).callOnActivityResult(requestCodes.get(top), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
                }
            } else if (intent == null) {
                return top;
            }
        }
        throw new AssertionError("no screen stays");
    }

    /** Builds the activity the app started last, which must be of this type. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** Starts and shows a screen; closeScreens ends it. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup().visible();
        opened.add(controller);
        return controller.get();
    }

    /**
     * Ends the screens a test opened, as leaving them does: they outlive the test otherwise, still
     * receiving the app's events in the next one.
     */
    public static void closeScreens() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        opened.clear();
    }
}
