/*
 * Shows the onboarding tour in a ViewPager, unless the upgrade flag in Pref is set. In that case
 * it opens WhatsNewActivity, clears the flag and finishes. TourPagerAdapter serves as both the
 * pager's adapter and its page-change listener. getPageImages builds the ordered list of tour
 * drawables from video support and hasRoamingPlan.
 */
package com.solvidor.TimeToCall.Activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.solvidor.TimeToCall.Analytics;
import com.solvidor.TimeToCall.Pref;
import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.VoXIP.CallHandler;
import com.solvidor.components.SolvidorActivity;

import java.util.ArrayList;
import java.util.List;

public class Tour extends SolvidorActivity {

	ViewPager pager;

	LinearLayout indicators;

	View placeholderView;

	@Override
	protected void initContent(Bundle savedInstanceState) {

		setContentView(R.layout.tour);

		pager = (ViewPager) findViewById(R.id.tour_pager);
		indicators = (LinearLayout) findViewById(R.id.tour_indicators);

		if (Pref.getInstance().getUpgrade()) {
			// showing only the new 'Whats New screen' instead the Tour screen
			WhatsNewActivity.start(this);
			// The flag is cleared here, so the next launch shows the normal tour instead of
			// repeating the upgrade screen.
			Pref.getInstance().clearUpgrade();
			finish();
		} else {
			TourPagerAdapter tourAdapter = new TourPagerAdapter(this);
			pager.setAdapter(tourAdapter);
			pager.setOnPageChangeListener(tourAdapter);
			pager.setOffscreenPageLimit(4); // Keep up to four pages on each side of the current one
		}

		// The event is tracked on both branches, including the upgrade path that has already
		// finished.
		Analytics.getInstance().trackEvent("Tour_activity_created");

	}

	final Integer[] getPageImages() {

		// With video and the roaming check both true the list has 9 pages. With neither it has 6:
		// welcome without video, onnet, ild, group messaging, referral and multi device.
		boolean showRoamingScreen = hasRoamingPlan();
		boolean videoEnabled = CallHandler.isVideoSupported();

		List<Integer> pagesToAdd = new ArrayList<Integer>();

		if (videoEnabled) {
			pagesToAdd.add(R.drawable.tour_1_welcome);
		} else {
			pagesToAdd.add(R.drawable.tour_1_welcome_no_video);
		}

		pagesToAdd.add(R.drawable.tour_2_onnet);

		pagesToAdd.add(R.drawable.tour_3_ild);
		if (videoEnabled) {
			pagesToAdd.add(R.drawable.tour_4_video_calling);
			pagesToAdd.add(R.drawable.tour_5_video_messaging);

		}
		pagesToAdd.add(R.drawable.tour_9_group_messaging);

		pagesToAdd.add(R.drawable.tour_6_referral);
		if (showRoamingScreen)
			pagesToAdd.add(R.drawable.tour_8_reachmeroaming);
		pagesToAdd.add(R.drawable.tour_7_multi_device);

		// The array is sized to the list, so no trailing null slots are left.
		return pagesToAdd.toArray(new Integer[pagesToAdd.size()]);

	}

	private boolean hasRoamingPlan() {

		Pref pref = Pref.getInstance();

		// True when any of the four tour-screen preferences is non-null and contains "12". The
		// null checks come first because each getter may return null, and each getter is called
		// twice.
		return (pref.getVideoDccTourScreenInfo() != null && pref.getVideoDccTourScreenInfo().contains("12"))
				|| (pref.getVideoNoDccTourScreenInfo() != null && pref.getVideoNoDccTourScreenInfo().contains("12"))
				|| (pref.getDccTourScreenInfo() != null && pref.getDccTourScreenInfo().contains("12"))
				|| (pref.getNoDccTourScreenInfo() != null && pref.getNoDccTourScreenInfo().contains("12"));
	}

}
