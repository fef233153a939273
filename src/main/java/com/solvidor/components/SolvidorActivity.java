/*
 * Base activity that gates creation, counts created and started instances in static counters, logs
 * each lifecycle step and manages an optional background ImageView. Its final onCreate finishes
 * any subclass whose class is not allowed while appIndicator is false. Otherwise it calls the
 * subclass's initContent and then looks up the background view. The background image is loaded on
 * layout changes and on every onStart, and the root view's drawables are unbound in onDestroy.
 */
package com.solvidor.components;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.solvidor.infrastructure.logging.LogCategory;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.util.DebugUtils;
import com.solvidor.infrastructure.util.DimensionUtils;

import java.util.HashSet;

public abstract class SolvidorActivity extends Activity {
	/**
	 * While false, onCreate lets only classes registered through allowActivity start.
	 */
	public static boolean appIndicator = false;
	/**
	 * Incremented in every onCreate, even a gated one, and decremented in every onDestroy.
	 */
	public static int activityCount = 0;
    public static int startedCount = 0;
	/**
	 * Keyed by fully qualified class name and matched against getClass().getName() in onCreate.
	 */
	static final HashSet<String> allowedActivities = new HashSet<String>();
	
	private String simpleName;

	public static void allowActivity(Class<? extends Activity> activityClass) {
		allowedActivities.add(activityClass.getName());
	}

	/**
	 * -1 marks each id as unset; setLayout, loadBackground and onCreate test against it.
	 */
	private int imageViewId = -1;
	private int backgroundResId = -1;
	private int layoutResId = -1;
	private int rootViewId = -1;
	private ImageView backgroundView = null;
	private Bitmap backgroundBitmap = null;

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
		// Requests a 32-bit RGBA surface for the window once it is attached.
		window.setFormat(PixelFormat.RGBA_8888);
	}

	public void setLayout(int rootViewId, int layout, int imageId, int backgroundResId) {
		// Does nothing when all four ids match the current ones, and calls setContentView only
		// when the layout id changes, so repeated calls do not re-inflate.
		if ((this.rootViewId != rootViewId) || (this.imageViewId != imageId) || (this.backgroundResId != backgroundResId) || (this.layoutResId != layout)) {

			this.rootViewId = rootViewId;
			this.imageViewId = imageId;
			this.backgroundResId = backgroundResId;
			if (layoutResId != layout) {
				layoutResId = layout;
				super.setContentView(layout);
			}
			backgroundView = (imageId != -1) ? (ImageView) findViewById(imageId) : null;
			// backgroundView is looked up here for the current ids; onStart loads the background
			// again.
			loadBackground();
		}

	}

	public void setContentWithBackground(int rootViewId, int layout, int imageId, int backgroundResId) {
		setLayout(rootViewId, layout, imageId, backgroundResId);
	}

	/**
	 * Catching Throwable covers errors as well as exceptions while setting the image; the view
	 * then falls back to a white background.
	 */
	private void loadBackground() {
		if ((backgroundView != null) && (backgroundResId != -1)) {
			try {
				Logger.getInstance().debug("SolvidorActivity: loading background:" + backgroundResId);
				backgroundView.setImageResource(backgroundResId);
			} catch (Throwable th) {
				backgroundBitmap = null;
				backgroundView.setBackgroundColor(Color.WHITE);
				Logger.getInstance().debug("Error loading background, Throwable[%1$s]", DebugUtils.stackTraceToString(th));
			}
		}
	}

	protected abstract void initContent(Bundle savedInstanceState);

	protected String getScreenName() {
		return null;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Logger.getInstance().info(LogCategory.ACTIVITIES, "Activity %1$s %2$s", simpleName, "onNewIntent");
		super.onNewIntent(intent);
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.getInstance().info(LogCategory.ACTIVITIES, "Activity %1$s %2$s %3$s %4$s", simpleName, "onActivityResult", "requestCode:" + requestCode, "resultCode: " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        // Incremented here and decremented in onStop, giving the number of started instances.
        startedCount++;
        Logger.getInstance().info(LogCategory.ACTIVITIES, "Activity %1$s %2$s", simpleName, "onStart");
        Logger.getInstance().info(LogCategory.ACTIVITIES, "Activity %1$s %2$s %3$s %4$s", simpleName, "onStart", Integer.valueOf(startedCount), "Started Activities" );
        // Reloads the background on every start, before super.onStart, since onStop may have
        // cleared it.
        loadBackground();

        super.onStart();
    }

    @Override
    protected void onResume() {
		Logger.getInstance().info(LogCategory.ACTIVITIES, "Activity %1$s %2$s", simpleName, "onResume vc="+DebugUtils.getVersionCode(this));
		super.onResume();
	}

	@Override
	protected void onPause() {
		Logger.getInstance().info(LogCategory.ACTIVITIES, "Activity %1$s %2$s", simpleName, "onPause vc="+DebugUtils.getVersionCode(this));
		super.onPause();
	}

    @Override
    protected void onStop() {
        //Number of time unstarted.... badness if < 0
        startedCount--;
        Logger.getInstance().info(LogCategory.ACTIVITIES, "Activity %1$s %2$s %3$s %4$s", simpleName, "onStop", Integer.valueOf(startedCount), "Remaining Running Activities");

        // Detaches the callbacks and recycles the bitmap, then clears the image and background so
        // the view keeps no reference to the recycled bitmap.
        if ((backgroundView != null) && (backgroundResId != -1) && (backgroundBitmap != null)) {
            if (backgroundView.getBackground() != null) {
                backgroundView.getBackground().setCallback(null);
            }
            if (backgroundView.getDrawable() != null) {
                backgroundView.getDrawable().setCallback(null);
            }

            backgroundBitmap.recycle();
            backgroundBitmap = null;

            backgroundView.setImageBitmap(null);
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
        }
        super.onStop();
    }

	@Override
	protected void onDestroy() {
		activityCount--;

		Logger.getInstance().info(LogCategory.ACTIVITIES, "Activity %1$s %2$s %3$s %4$s", simpleName, "onDestroy", Integer.valueOf(activityCount), "Remaining Activities");

		// While rootViewId is still -1 (View.NO_ID), no view is found and nothing is unbound.
		View rootViewId = findViewById(this.rootViewId);
		if (rootViewId != null) {
			DimensionUtils.unbindDrawables(rootViewId);
		}

		super.onDestroy();
	}

	/**
	 * Final, so every subclass gets the counting and gating; a subclass's own setup goes in
	 * initContent.
	 */
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		// Counted before the gate, since a finished activity still reaches onDestroy and is
		// decremented there.
		activityCount = activityCount + 1;

		simpleName = getClass().getSimpleName();
		
		if ((!appIndicator) && (!allowedActivities.contains(getClass().getName()))) {
			Logger.getInstance().info(LogCategory.ACTIVITIES, "Activity %1$s %2$s %3$s %4$s", simpleName, "AppIndicator false, Force finishing activity", Integer.valueOf(activityCount), "Created Activities");
			// super.onCreate is still called before finish, as Activity requires it; no transition
			// animation is played.
			super.onCreate(null);
			finish();
			overridePendingTransition(0, 0);
			return;
		}

		// Hardware acceleration is requested only on API 11 and later.
		if (Build.VERSION.SDK_INT >= 11) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}

		super.onCreate(savedInstanceState);

		Logger.getInstance().info(LogCategory.ACTIVITIES, "Activity %1$s %2$s %3$s %4$s", simpleName, "onCreate", Integer.valueOf(activityCount), "Created Activities");

		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			Logger.getInstance().info(LogCategory.ACTIVITIES, "Activity %1$s %2$s", simpleName, "Has Intent Extras");
			// Logs every intent extra, with the key padded to 20 characters.
			for (String key : extras.keySet()) {
				Logger.getInstance().info(LogCategory.ACTIVITIES, "Activity %1$s       %2$-20s - %3$s", new Object[] { simpleName, key, extras.get(key) });
			}
		}

		initContent(savedInstanceState);

		// Looked up again after initContent so the view matches the content it set.
		if (imageViewId != -1) {
			backgroundView = (ImageView) findViewById(imageViewId);
		}
	}

	@Override
	public void onLowMemory() {
		Logger.getInstance().warn(LogCategory.ACTIVITIES, "Activity %1$s %2$s", simpleName, "onLowMemory");
		super.onLowMemory();
	}

	@Override
	public void onBackPressed() {
		Logger.getInstance().info(LogCategory.ACTIVITIES, "Activity %1$s %2$s %3$s %4$s", simpleName, "onBackPressed", Integer.valueOf(activityCount), "Remaining Activities");
		super.onBackPressed();
	}
}
