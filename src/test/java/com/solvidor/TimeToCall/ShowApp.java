package com.solvidor.TimeToCall;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.solvidor.stub.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: starts the app for a person to look at, as a phone would.
 *   mvn test -Dtest=ShowApp [-Dactivity=class] [-Daction=..] [-Ddata=uri] [-Dextras="k=v;n:int=2;b:bool=true"]
 *       [-Daccount=email:password:phone] [-DforceUpdate=version]
 * It starts the server stand-in on 127.0.0.1 and points the app at it; with -Daccount it first
 * signs that account in, and -DforceUpdate sets the stand-in's FORCE_UPDATE_VERSION. Without
 * -Dactivity it starts the launcher activity that the manifest names, with the Application the
 * manifest names, and follows each activity a screen starts until one stays; a screen named by
 * -Dactivity opens after the server's settings are fetched, as the start would have fetched them. It writes
 * target/screenshot-<Activity>.png and prints the visible texts (and those of a showing dialog)
 * and the address each web view loads.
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
        if (System.getProperty("forceUpdate") != null) server.settings.put("FORCE_UPDATE_VERSION", System.getProperty("forceUpdate"));
        if (System.getProperty("activity") != null) AppFixture.fetchSettings();
        Intent intent = new Intent(System.getProperty("action", Intent.ACTION_MAIN));
        Context app = RuntimeEnvironment.getApplication();
        intent.setComponent(System.getProperty("activity") != null ? new ComponentName(app, System.getProperty("activity"))
                : app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent());
        if (System.getProperty("data") != null) intent.setData(Uri.parse(System.getProperty("data")));
        for (String extra : System.getProperty("extras", "").split(";")) {
            if (extra.isEmpty()) continue;
            String[] kv = extra.split("=", 2), key = kv[0].split(":");
            String type = key.length > 1 ? key[1] : "";
            if (type.equals("int")) intent.putExtra(key[0], Integer.parseInt(kv[1]));
            else if (type.equals("bool")) intent.putExtra(key[0], Boolean.parseBoolean(kv[1]));
            else intent.putExtra(key[0], kv[1]);
        }
        // Screens keeps the back stack as a phone does; it runs until nothing has changed for 2 s.
        System.out.println("=== " + intent.getComponent().getClassName());
        Screens screens = new Screens().start(intent);
        Activity activity = null;
        for (int quiet = 0; quiet < 100; quiet++) {
            screens.step();
            Thread.sleep(20);
            if (screens.top() != activity) {
                activity = screens.top();
                System.out.println("=== " + activity.getClass().getName());
                quiet = 0;
            }
        }
        for (Intent handedOn : screens.handedOn) System.out.println("=== hands on to another app: " + handedOn);
        show(activity);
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
        if (v instanceof WebView && shadowOf((WebView) v).getLastLoadedUrl() != null)
            System.out.println(indent + v.getClass().getSimpleName() + " loads " + shadowOf((WebView) v).getLastLoadedUrl());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i), indent + "  ");
    }
}
