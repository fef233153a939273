/*
 * Shows invite and share actions as layout rows, and each row's click goes to a listener object
 * held in a field. initContent inflates the layout, loads localized strings, labels the four
 * buttons and attaches the listeners. The invite row opens dialog 0, which onCreateDialog builds,
 * and that dialog's yes and no buttons go to the tell-friends listeners. initContent and
 * onCreateDialog share the strings field, and onDestroy drops several references.
 */
package com.solvidor.TimeToCall.Activities;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.TellFriendsMessages;
import com.solvidor.infrastructure.localization.AppStrings;
import com.solvidor.infrastructure.localization.LocalizedStrings;
import com.solvidor.common.util.ScreenUtils;
import com.solvidor.components.AlertDialogBuilder;
import com.solvidor.components.SolvidorActivity;

public class ShareCenter extends SolvidorActivity {

  private LinearLayout shareLayout;
  private LinearLayout inviteLayout;
  private LinearLayout shareFbLayout;
  private LinearLayout inviteFbLayout;
  private TextView 		shareFbButton;
	private TextView 		inviteFbButton;
	private TextView inviteButton;
	private TextView shareButton;
	LocalizedStrings strings;
  /**
   * These listeners and the three declared at the bottom of the class are field initializers, so
   * they all exist before initContent wires them up.
   */
  private View.OnClickListener inviteListener = new InviteClickListener(this);
  private View.OnClickListener shareListener = new ShareClickListener(this);

  @Override
  protected void initContent(Bundle icicle) {
    // The layout must be set before the findViewById calls below, which would otherwise find
    // nothing.
    setContentView(R.layout.share_center);
    // Kept in a field because onCreateDialog reads it later.
    this.strings = AppStrings.getInstance();
    setTitle(this.strings.get("ACCOUNT_BUTTON_SHARE"));

    this.inviteButton = ((TextView)findViewById(R.id.share_center_btn_invite));
    this.shareButton = ((TextView)findViewById(R.id.share_center_btn_share));
    this.shareFbButton = ((TextView)findViewById(R.id.share_center_btn_share_fb));
    this.inviteFbButton = ((TextView)findViewById(R.id.share_center_btn_invite_fb));
    this.shareFbLayout = ((LinearLayout)findViewById(R.id.share_center_layout_share_fb));
    this.inviteFbLayout = ((LinearLayout)findViewById(R.id.share_center_layout_invite_fb));
    this.inviteLayout = ((LinearLayout)findViewById(R.id.share_center_layout_invite));
    this.shareLayout = ((LinearLayout)findViewById(R.id.share_center_layout_share));
    this.inviteButton.setText(this.strings.get("ACCOUNT_BUTTON_INVITE"));
    this.shareButton.setText(this.strings.get("ACCOUNT_BUTTON_SHARE"));
    this.shareFbButton.setText(this.strings.get("HELP_MENU_BUTTON"));
    this.inviteFbButton.setText(this.strings.get("SHARE_CENTER_FACEBOOK_INVITE_BUTTON"));

    // Listeners go on the row layouts rather than on the text views, so a tap anywhere in a row
    // counts.
    this.inviteLayout.setOnClickListener(this.inviteListener);
    this.shareLayout.setOnClickListener(this.shareListener);
    this.shareFbLayout.setOnClickListener(this.shareFbListener);
    // This listener is created here instead of being held in a field like the other three.
    this.inviteFbLayout.setOnClickListener(new InviteFbClickListener(this));
  }

  public void onBackPressed()
  {
    super.onBackPressed();
  }

  /**
   * Only id 0 is configured, and any other id returns a builder with nothing set; the builder
   * itself is returned as the Dialog.
   */
  protected Dialog onCreateDialog(int dialogId) {
    AlertDialogBuilder builder = new AlertDialogBuilder(this, R.style.solvidor_dialog);

    switch (dialogId) {
    case 0:
      // The positive button's string key comes from TellFriendsMessages when the dialog is
      // created, and the checkbox starts checked.
      builder.setMessage(this.strings.get("ACCOUNT_DIALOG_TELL_FRIENDS_MESSAGE")).setPositiveButton(this.strings.get(TellFriendsMessages.getTellFriendsKey()), this.tellFriendsYesListener, R.drawable.solvidor_button_blue, ScreenUtils.getDialogWidth(this)).setNegativeButton(this.strings.get("ACCOUNT_DIALOG_TELL_FRIENDS_BUTTON_NEGATIVE"), this.tellFriendsNoListener, R.drawable.solvidor_button_blue).setCheckboxChecked(true);
    }

    return builder;
  }

  protected void onDestroy()
  {
    super.onDestroy();
    // References are cleared only after the superclass has finished its own teardown.
    this.inviteButton = null;
    this.inviteLayout = null;
    this.strings = null;

    this.tellFriendsNoListener = null;
    this.tellFriendsYesListener = null;
    this.shareLayout = null;
    this.shareButton = null;
    this.shareListener = null;
  }

  protected void onResume() {
    super.onResume();
  }
  private View.OnClickListener tellFriendsYesListener = new TellFriendsYesListener(this);
  private View.OnClickListener tellFriendsNoListener = new TellFriendsNoListener(this);
  
  /**
   * Attached to the share-on-Facebook row in initContent.
   */
  private View.OnClickListener shareFbListener = new ShareFbClickListener(this);

  /**
   * The invite row asks first (dialog 0); its positive button sends the invite.
   */
  static class InviteClickListener implements View.OnClickListener {
    private final ShareCenter activity;

    InviteClickListener(ShareCenter activity) {
      this.activity = activity;
    }

    @Override
    public void onClick(View v) {
      // Id 0 is the tell-friends dialog built in onCreateDialog.
      activity.showDialog(0);
    }
  }
}
