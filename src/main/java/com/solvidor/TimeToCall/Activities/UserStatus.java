/*
 * Gate screen that ends with result -1 (RESULT_OK) when the account is active and otherwise
 * explains why not. initContent checks connectivity and the cached account status. An UNKNOWN
 * status triggers a user-info request, and onNotify picks up the outcome, unregisters, and either
 * finishes or shows a dialog. Dialogs 0, 1 and 2 cover suspension, no connection and a failed
 * lookup.
 */
package com.solvidor.TimeToCall.Activities;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.tracking.ActiveUserTracker;
import com.solvidor.TimeToCall.userinfo.UserInfoError;
import com.solvidor.TimeToCall.userinfo.UserInfoEvent;
import com.solvidor.TimeToCall.userinfo.UserInfoListener;
import com.solvidor.TimeToCall.userinfo.UserInfoManager;
import com.solvidor.account.AccountManager;
import com.solvidor.api.account.IAccountData;
import com.solvidor.infrastructure.localization.AppStrings;
import com.solvidor.infrastructure.localization.LocalizedStrings;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.common.util.NetworkUtils;
import com.solvidor.components.AlertDialogBuilder;
import com.solvidor.components.SolvidorActivity;

public class UserStatus extends SolvidorActivity implements UserInfoListener {

  /**
   * Shared by the suspended and no-connection dialogs and by the error dialog's negative button.
   */
  private View.OnClickListener acceptListener = new DialogAcceptListener(this);

  final void callGetUserInfo() {
    Logger.getInstance().debug("UserStatus.callGetUserInfo calling userInfo");
    // Registering before the request means a completion reported during requestUserInfo still
    // reaches onNotify.
    UserInfoManager.getInstance().addListener(this);
    UserInfoManager.getInstance().requestUserInfo();
  }

  @Override
  public void onNotify(UserInfoEvent userInfoEvent, UserInfoError errorType) {
    if (userInfoEvent == UserInfoEvent.UserInfoFinished) {
      // errorType is dereferenced here, so a finished event must come with a non-null error type.
      Logger.getInstance().debug("UserStatus.onNotify UserInfoFinished. errorType=" + errorType.name());
      UserInfoManager.getInstance().removeListener(this);
      switch (errorType)
      {
      case NoError:
        ActiveUserTracker.getInstance().register(this);
        // With no error, an account that is still not ACTIVE, for example SUSPENDED, skips this
        // block and falls through to dialog 0.
        if (AccountManager.getInstance().getAccountStatus() == IAccountData.eAccountStatus.ACTIVE) {
          if (!isFinishing()) {
            setResult(-1);
            finish();
          } break;
        }
        // These isFinishing checks keep a dialog from opening on an activity that is already
        // closing.
        if (isFinishing()) break;
        showDialog(0); break;
      default:
        if (isFinishing()) break;
        showDialog(2); break;
      }
    }
  }

  @Override
  public void initContent(Bundle extras)
  {
    IAccountData.eAccountStatus userStatus = AccountManager.getInstance().getAccountStatus();

    Logger.getInstance().debug("UserStatus: onCreated called userStatus=" + userStatus);
    setContentView(R.layout.calling_intermediate);
    // The switch is the whole body of the if; without a connection only dialog 1 is shown and the
    // status is ignored.
    if (NetworkUtils.isConnected(this))
      switch (userStatus) {
      case ACTIVE:
        setResult(-1);
        finish();
        break;
      case SUSPENDED:
        showDialog(0);
        break;
      case UNKNOWN:
        callGetUserInfo();
        break;
      // Any other status leaves the intermediate layout up with no dialog and no result set.
      default:
        break;
      }
    else
      showDialog(1);
  }

  public void onBackPressed()
  {
    // 0 is RESULT_CANCELED, which tells the caller the check was abandoned.
    setResult(0);
    super.onBackPressed();
  }

  protected Dialog onCreateDialog(int id)
  {
    AlertDialogBuilder builder = new AlertDialogBuilder(this, R.style.solvidor_dialog);
    LocalizedStrings strings = AppStrings.getInstance();

    switch (id) {
    case 0:
      builder.setMessage(strings.get("USER_STATUS_SUSPENDED_ACCOUNT_MESSAGE")).setPositiveButton(strings.get("USER_STATUS_SUSPENDED_ACCOUNT_ACCEPT"), acceptListener).setCancelable(false);

      builder.setTitle(strings.get("USER_STATUS_SUSPENDED_ACCOUNT_TITLE")); break;
    case 1:
      builder.setMessage(strings.get("UTILS_NO_INTERNET_CONNECTION_MESSAGE")).setPositiveButton(strings.get("UTILS_NO_INTERNET_CONNECTION_ACCEPT"), acceptListener).setCancelable(false);

      builder.setTitle(strings.get("UTILS_NO_INTERNET_CONNECTION_TITLE")); break;
    case 2:
      // The accept button retries through ErrorRetryListener; this dialog gets no title.
      builder.setMessage(strings.get("USER_STATUS_DIALOG_ERROR_MESSAGE")).setPositiveButton(strings.get("USER_STATUS_DIALOG_ERROR_ACCEPT"), new ErrorRetryListener(this)).setNegativeButton(strings.get("USER_STATUS_DIALOG_ERROR_DENY"), acceptListener).setCancelable(false);
    }

    return builder;
  }

  protected void onPause()
  {
    super.onPause();
    // Passing 0, 0 turns off the transition animation when leaving.
    overridePendingTransition(0, 0);
  }

  @Override
  protected void onDestroy()
  {
    // Covers destruction before UserInfoFinished arrives, while onNotify has not yet removed the
    // listener.
    UserInfoManager.getInstance().removeListener(this);
    super.onDestroy();
  }
}
