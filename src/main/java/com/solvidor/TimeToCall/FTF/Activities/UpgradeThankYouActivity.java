/*
 * Shows the upgrade thank-you screen with one button whose clicks go to ThanksClickListener.
 * UpgradeOverviewActivity opens it under request 3 and finishes itself with RESULT_OK on any
 * result from it.
 */
package com.solvidor.TimeToCall.FTF.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.solvidor.TimeToCall.Activities.SolvidorBaseActivity;
import com.solvidor.TimeToCall.R;

public class UpgradeThankYouActivity extends SolvidorBaseActivity {

    public static void start(Activity activity, int requestCode)
    {
        Intent intent = new Intent(activity, UpgradeThankYouActivity.class);
        // startActivityForResult ties this screen's exit to the caller's onActivityResult under
        // requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.upgrade_thank_you);

        setActionBarTitle(getString(R.string.upgrade_screen_action_bar_title));

        mThanksBtn = (Button) findViewById(R.id.upgrade_thanks_btn);

        mThanksBtn.setOnClickListener(new ThanksClickListener(this));
    }
    
    private Button mThanksBtn;
}
