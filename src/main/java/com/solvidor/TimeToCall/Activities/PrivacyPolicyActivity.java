/*
 * Shows the privacy policy in the base web-view screen with JavaScript enabled, the address taken
 * from remote config with a built-in default, and localized error and retry texts.
 */
package com.solvidor.TimeToCall.Activities;

import android.annotation.SuppressLint;

import com.solvidor.TimeToCall.R;
import com.solvidor.infrastructure.config.RemoteConfig;

public class PrivacyPolicyActivity extends WebViewActivity
{
    // ==============================================================================================
    // ==============================================================================================

    //  Overrides
    //  ---------
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void  initWebView()
    {
        super.initWebView();
        // Enabled after the base setup so this setting is applied on top of it.
        webView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    protected String getUrl()
    {
        // The built-in address is used when the config has no PRIVACY_POLICY_URL value.
        return RemoteConfig.getInstance().getValues().getString("PRIVACY_POLICY_URL", "https://support.nimbus.example/app/answers/detail_modal/a_id/984");
    }

    @Override
    protected String getErrorMessage()
    {
        return getString(R.string.privacy_policy_error);
    }

    @Override
    protected String getRetryButtonText()
    {
        return getString(R.string.privacy_policy_error_ok);
    }
}
