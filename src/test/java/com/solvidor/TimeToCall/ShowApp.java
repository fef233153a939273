package com.solvidor.TimeToCall;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

import com.solvidor.stub.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: starts the app for a person to look at, as a phone would.
 *   mvn test -Dtest=ShowApp [-Dactivity=class] [-Daction=..] [-Ddata=uri] [-Dextras="k=v;n:int=2;b:bool=true"]
 *       [-Daccount=email:password:phone]
 * It starts the server stand-in on 127.0.0.1 and points the app at it; with -Daccount it first
 * signs that account in. Without -Dactivity it starts the launcher activity that the manifest
 * names, with the Application the manifest names, and follows each activity a screen starts until
 * one stays. It writes
 * target/screenshot-<Activity>.png and prints the visible texts (and those of a showing dialog).
 * The name matches none of surefire's default include patterns, so plain `mvn test` skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowApp {
    @Test
    public void show() throws Exception {
        RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers", "w411dp-h891dp-xhdpi"));
        StubServer server = AppFixture.startServer();
        if (System.getProperty("account") != null) {
            String[] account = System.getProperty("account").split(":");
            AppFixture.signIn(server, account[0], account[1], account[2]);
        }
        Intent intent = new Intent(System.getProperty("action", Intent.ACTION_MAIN));
        intent.setClassName(RuntimeEnvironment.getApplication(), System.getProperty("activity", launcher()));
        if (System.getProperty("data") != null) intent.setData(Uri.parse(System.getProperty("data")));
        for (String extra : System.getProperty("extras", "").split(";")) {
            if (extra.isEmpty()) continue;
            String[] kv = extra.split("=", 2), key = kv[0].split(":");
            String type = key.length > 1 ? key[1] : "";
            if (type.equals("int")) intent.putExtra(key[0], Integer.parseInt(kv[1]));
            else if (type.equals("bool")) intent.putExtra(key[0], Boolean.parseBoolean(kv[1]));
            else intent.putExtra(key[0], kv[1]);
        }
        // The back stack as a phone keeps it: each activity with the request code it was started for.
        Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
        Map<Activity, Integer> requestCodes = new HashMap<>();
        int requestCode = -1;
        for (int screens = 0; screens < 30; screens++) {
            if (intent != null) {
                System.out.println("=== starts " + intent.getComponent().getClassName());
                if (!stack.isEmpty()) stack.peek().pause();
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().visible();
                requestCodes.put(controller.get(), requestCode);
                stack.push(controller);
            }
            for (int i = 0; i < 50; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            Activity top = stack.peek().get();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            IntentForResult forResult = shadowOf(top).getNextStartedActivityForResult();
            requestCode = forResult == null ? -1 : forResult.requestCode;
            if (intent != null && intent.getComponent() == null) {
                System.out.println("=== hands on to another app: " + intent);
                intent = null;
            }
            if (intent == null && top.isFinishing() && stack.size() > 1) {
                // back to the screen below, with the result it asked for
                stack.pop().pause().stop().destroy();
                Activity below = stack.peek().get();
                int code = requestCodes.get(top);
                if (code >= 0) shadowOf(below).callOnActivityResult(code, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
                stack.peek().resume();
                System.out.println("=== back to " + below.getClass().getName());
            } else if (intent == null) {
                break;
            }
        }
        Activity activity = stack.peek().get();
        show(activity);
    }

    private static String launcher() throws Exception {
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), "UTF-8");
        Matcher m = Pattern.compile("<activity\\s+android:name=\"([^\"]+)\"(?:(?!</activity>).)*android.intent.category.LAUNCHER",
                Pattern.DOTALL).matcher(manifest);
        if (!m.find()) throw new IllegalStateException("no launcher activity in the manifest");
        String name = m.group(1);
        return name.startsWith(".") ? "com.solvidor.TimeToCall" + name : name;
    }

    private static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshot-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("=== stays on " + activity.getClass().getName() + " -> " + out.getAbsolutePath());
        printTexts(root, "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("=== dialog");
            printTexts(dialog.getWindow().getDecorView(), "  ");
        }
    }

    private static void printTexts(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println(indent + v.getClass().getSimpleName() + ": \"" + ((TextView) v).getText() + "\"");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i), indent + "  ");
    }
}
