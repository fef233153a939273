/*
 * A ContentView that adds nothing: it passes all four constructor arguments to ContentView and
 * gives the help center its own type.
 */
package com.solvidor.TimeToCall.Activities;

import android.app.Activity;
import android.content.Context;

import com.solvidor.components.ContentView;

/**
 * The help center's page view.
 */
class HelpCenterContentView extends ContentView {
	HelpCenterContentView(Activity activity, Context context, boolean loadExternally, String errorMessage) {
		super(activity, context, loadExternally, errorMessage);
	}
}
