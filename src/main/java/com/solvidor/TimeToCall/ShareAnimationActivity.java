/*
 * Shows the share menu as a full-screen layout whose five icons animate in one after another and
 * share a single click listener.
 */
package com.solvidor.TimeToCall;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.solvidor.components.SolvidorActivity;

/**
 * Show animation on entire screen for share menu
 */
public class ShareAnimationActivity extends SolvidorActivity {
	/**
	 * Created together with this activity so the listener can act on it; this one instance serves
	 * all five icons.
	 */
	private View.OnClickListener shareClickListener = new ShareClickListener(this);

	@Override
	protected void initContent(Bundle savedInstanceState) {
		// The layout must be set before the findViewById calls below, which would otherwise return
		// null.
		setContentView(R.layout.activity_share_animation);
		
		Animation slide1 = AnimationUtils.loadAnimation(this, R.anim.slide_left_share);
		Animation slide2 = AnimationUtils.loadAnimation(this, R.anim.slide_to_top_share);
		Animation slide3 = AnimationUtils.loadAnimation(this, R.anim.slide_right_share);
		Animation slide4 = AnimationUtils.loadAnimation(this, R.anim.slide_to_bottom_share);
		Animation slide5 = AnimationUtils.loadAnimation(this, R.anim.share_animation);
		
		ImageView smsImage = (ImageView) findViewById(R.id.image_sms);
		ImageView emailImage = (ImageView) findViewById(R.id.image_email);
		ImageView facebookImage1 = (ImageView) findViewById(R.id.image_facebook_share);
		ImageView facebookImage2 = (ImageView) findViewById(R.id.image_facebook_invite);
		ImageView shareImage = (ImageView) findViewById(R.id.image_share);
		
		// Start offsets stagger the icons: sms at 100 ms, facebook invite at 250, email at 400 and
		// facebook share at 550, each 150 ms apart, then the share icon 100 ms later at 650. Each
		// offset is set before its startAnimation call so the delay applies from that call.
		slide1.setStartOffset(100);
		smsImage.startAnimation(slide1);
		slide2.setStartOffset(250);
		facebookImage2.startAnimation(slide2);
		slide3.setStartOffset(400);
		emailImage.startAnimation(slide3);
		slide4.setStartOffset(550);
		facebookImage1.startAnimation(slide4);
		slide5.setStartOffset(650);
		shareImage.startAnimation(slide5);
		
		
		// Set click listeners
		smsImage.setOnClickListener(this.shareClickListener);
		emailImage.setOnClickListener(this.shareClickListener);
		facebookImage1.setOnClickListener(this.shareClickListener);
		facebookImage2.setOnClickListener(this.shareClickListener);
		shareImage.setOnClickListener(this.shareClickListener);
	}
}
