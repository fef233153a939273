package com.solvidor.TimeToCall.FTF.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solvidor.TimeToCall.Activities.SolvidorBaseActivity;
import com.solvidor.infrastructure.logging.Logger;

/**
 * Chooses the server a signed-in user works with. This build has one server set, the one in the
 * network settings, so the screen reports RESULT_OK at once.
 */
public class ServerSelectionActivity extends SolvidorBaseActivity {

    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ServerSelectionActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.getInstance().info("ServerSelectionActivity: the configured server is used");
        setResult(RESULT_OK);
        finish();
    }
}
