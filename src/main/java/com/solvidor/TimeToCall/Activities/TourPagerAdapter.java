/*
 * Pager adapter and page listener for the tour, in one object. The constructor builds one dot per
 * image in tour.indicators. instantiateItem and destroyItem create and remove an ImageView per
 * page. onPageSelected lights the dot of the page shown.
 */
package com.solvidor.TimeToCall.Activities;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solvidor.TimeToCall.R;

/**
 * The tour's pages, one image each in the order Tour.getPageImages gives, with one indicator dot
 * per page in the tour's indicator row; the dot of the shown page is lit.
 */
class TourPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
	private final Tour tour;
	private final Integer[] pages;

	TourPagerAdapter(Tour tour) {
		this.tour = tour;
		this.pages = tour.getPageImages();
		// Old dots are removed first, so the number of dots always matches pages.length, even if
		// an adapter is built again for the same tour.
		tour.indicators.removeAllViews();
		for (int i = 0; i < pages.length; i++) {
			ImageView dot = new ImageView(tour);
			dot.setPadding(6, 0, 6, 0);
			tour.indicators.addView(dot);
		}
		// Called directly so the first dot is already lit before the user swipes. The pager does
		// not report the first page by itself.
		onPageSelected(0);
	}

	@Override
	public int getCount() {
		return pages.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView page = new ImageView(tour);
		// FIT_XY stretches each image to fill the page exactly.
		page.setScaleType(ImageView.ScaleType.FIT_XY);
		page.setImageResource(pages[position]);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the page's key, so a page matches only
		// its own view.
		return view == object;
	}

	@Override
	public void onPageSelected(int position) {
		// Every dot is set on each change. For example, with three pages and position 1, the dots
		// become off, on, off.
		for (int i = 0; i < tour.indicators.getChildCount(); i++) {
			((ImageView) tour.indicators.getChildAt(i)).setImageResource(
					i == position ? R.drawable.tour_indicator_on : R.drawable.tour_indicator_off);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
