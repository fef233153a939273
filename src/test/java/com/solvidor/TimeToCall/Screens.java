package com.solvidor.TimeToCall;

import android.app.Activity;
import android.app.ActivityClient;
import android.app.Dialog;
import android.app.IActivityClientController;
import android.content.Intent;
import android.content.res.TypedArray;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's screens as a phone runs them: a back stack in which each activity a screen starts is
 * started in turn, a finished one gives its result to the one that asked for it, finishActivity
 * closes the asking screen's sub-activity, and a FLAG_ACTIVITY_CLEAR_TASK start clears the stack.
 * Intents for other apps are kept in handedOn.
 */
public final class Screens {

    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final Activity requester;
        final int requestCode;
        boolean stopped;

        Entry(ActivityController<? extends Activity> controller, Activity requester, int requestCode) {
            this.controller = controller;
            this.requester = requester;
            this.requestCode = requestCode;
        }
    }

    private final List<Entry> stack = new ArrayList<>();
    private final List<IntentForResult> pending = new ArrayList<>();
    public final List<Intent> handedOn = new ArrayList<>();

    private final IActivityClientController before;

    /** Puts a proxy in front of the platform's activity controller that answers finishActivity; close() takes it away. */
    public Screens() throws Exception {
        java.lang.reflect.Method get = ActivityClient.class.getDeclaredMethod("getActivityClientController");
        get.setAccessible(true);
        IActivityClientController platform = (IActivityClientController) get.invoke(null);
        before = ActivityClient.setActivityClientController((IActivityClientController) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {IActivityClientController.class}, (proxy, method, args) -> {
                    if (!method.getName().equals("finishSubActivity") || stack.isEmpty()) return method.invoke(platform, args);
                    // a sub-activity that has not started yet never starts
                    Activity asker = requester();
                    while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
                        IntentForResult forResult = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
                        if (asker == null || asker.getActivityToken() != args[0] || forResult.requestCode != (Integer) args[2]) pending.add(forResult);
                    }
                    for (Entry e : stack) {
                        if (e.requester != null && e.requester.getActivityToken() == args[0] && e.requestCode == (Integer) args[2]) e.controller.get().finish();
                    }
                    return null;
                }));
    }

    /** Starts the launcher activity, as the phone's home screen does. */
    public Screens launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent, null, -1);
    }

    public Screens start(Intent intent) {
        return start(intent, null, -1);
    }

    private Screens start(Intent intent, Activity requester, int requestCode) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) closeAll();
        Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) below.controller.pause();
        Entry entry = new Entry(Robolectric.buildActivity(forName(intent), intent), requester, requestCode);
        stack.add(entry);
        entry.controller.setup().visible();
        TypedArray a = entry.controller.get().obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
        if (below != null && !a.getBoolean(0, false) && !a.getBoolean(1, false)) {
            below.controller.stop();
            below.stopped = true;
        }
        a.recycle();
        return this;
    }

    private static Class<? extends Activity> forName(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen that starts an activity: the topmost one not finishing. */
    private Activity requester() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!stack.get(i).controller.get().isFinishing()) return stack.get(i).controller.get();
        }
        return null;
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Follows the screens until screen is on top and stays; returns it. */
    public <T extends Activity> T waitFor(Class<T> screen) throws Exception {
        AppFixture.waitFor(() -> {
            step();
            return screen.isInstance(top()) && !top().isFinishing();
        });
        return screen.cast(top());
    }

    /** Runs what is due on the main thread, then starts the activity asked for, or closes a finished one. */
    public void step() {
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent != null) pending.add(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult());
        if (!pending.isEmpty()) {
            IntentForResult next = pending.remove(0);
            if (next.intent.getComponent() == null) {
                handedOn.add(next.intent);
            } else {
                start(next.intent, requester(), next.requestCode);
            }
        } else {
            for (int i = stack.size() - 1; i >= 0; i--) {
                Entry done = stack.get(i);
                if (!done.controller.get().isFinishing()) continue;
                stack.remove(i);
                boolean wasTop = i == stack.size();
                Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
                if (wasTop) done.controller.pause();
                if (wasTop && below != null && below.stopped) {
                    below.controller.restart();
                    below.stopped = false;
                }
                if (done.requestCode >= 0 && stack.stream().anyMatch(e -> e.controller.get() == done.requester)) {
                    Activity finished = done.controller.get();
                    shadowOf(done.requester).callOnActivityResult(done.requestCode, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                }
                if (wasTop && below != null) below.controller.resume();
                if (!done.stopped) done.controller.stop();
                done.controller.destroy();
                return;
            }
        }
    }

    /** The message of the dialog showing now, null when none shows. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        if (message == null) message = (TextView) dialog.findViewById(R.id.dialog_message);
        return message.getText().toString();
    }

    /** Clicks a button of the dialog showing now: an AlertDialog's by which, else the app dialog's view id. */
    public static void clickDialog(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.app.AlertDialog) ((android.app.AlertDialog) dialog).getButton(which).performClick();
        else dialog.findViewById(which).performClick();
    }

    /** Ends every screen still open and gives the platform its controller back. */
    public void close() {
        ActivityClient.setActivityClientController(before);
        closeAll();
    }

    private void closeAll() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.remove(i);
            if (i == stack.size()) e.controller.pause();
            if (!e.stopped) e.controller.stop();
            e.controller.destroy();
        }
    }
}
