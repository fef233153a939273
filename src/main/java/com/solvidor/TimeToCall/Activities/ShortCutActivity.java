/*
 * Opens SplashScreen and finishes at once, so this activity does not stay behind it on the back
 * stack.
 */
package com.solvidor.TimeToCall.Activities;

import android.content.Intent;
import android.os.Bundle;

import com.solvidor.components.SolvidorActivity;

public class ShortCutActivity extends SolvidorActivity {

  @Override
  protected void initContent(Bundle icicle) {
    Intent startSplash = new Intent(this, SplashScreen.class);
    startActivity(startSplash);
    finish();
  }
}
