/*
 * Wraps an inflated ListView with a drawn fast-scroll track that shows section labels down the
 * right edge and lets a drag there jump through the list. bindSections copies labels from a
 * SectionIndexer adapter, and updateLayout fits them to the view's size. Each list scroll moves
 * thumbPosition, shows the track and queues the ScrollbarFader for one second later. A touch near
 * the track is intercepted, and scrollToPosition turns its y into a list position through the
 * section indexes. draw paints the track, the labels and, while dragging, the current section in a
 * bubble.
 */
package com.solvidor.components;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.solvidor.TimeToCall.R;
import com.solvidor.infrastructure.util.DimensionUtils;

import java.util.ArrayList;

public class FastScrollView extends FrameLayout implements AbsListView.OnScrollListener {
	/**
	 * Per instance, so hiding the scrollbar in one view leaves the others as they are.
	 */
	private boolean scrolling;

	private int thumbSize;
	private int thumbHalfSize;
	/**
	 * Labels are centred on thumbRight; thumbLeft, less 10 px, is the line right of which a touch
	 * starts a drag.
	 */
	private int thumbRight;
	int thumbLeft;

	/**
	 * Track ends in view pixels, inset by baseMargin; trackBottom - trackTop is the track length
	 * that every thumb fraction uses.
	 */
	private int trackTop;
	private int trackRight;
	private int trackBottom;
	private int sectionTextSize;
	private int sectionHeight;
	private int baseSectionHeight;
	private int baseMargin;
	private Rect trackRect;

	private CursorAdapter cursorAdapter;
	private ArrayList<String> sectionLabels;

	private Handler handler;
	private Paint labelPaint;
	private Paint sectionPaint;
	private String currentSection;
	private Drawable shadowDrawable;
	private Drawable thumbDefault;
	private Drawable thumbSelected;
	private ScrollbarFader hider;
	private RectF shadowBounds;
	private Object[] sections;

	/**
	 * True only while bindSections has found at least 6 sections and 10 items; draw and touch
	 * interception check it.
	 */
	private boolean enabled;
	private boolean showLabel;
	private boolean dragging;
	/**
	 * Set by each list scroll and cleared by scrollToPosition, so a drag moves the list at most
	 * once per reported scroll.
	 */
	private boolean needsUpdate;

	private int sectionThreshold;
	private int sectionStartY;
	/**
	 * Height in pixels of the label rows that do not fit; the column slides up by up to this much
	 * as the thumb runs down the track.
	 */
	private int sectionOffset;
	private float thumbPosition;
	
	private OnScrollListener externalScrollListener;
	private int scrollState;
	private ListView listView;

	public FastScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.thumbSize = 100;
		this.handler = new Handler();
		this.sectionTextSize = 25;
		this.baseSectionHeight = 14;
		this.baseMargin = 5;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		FrameLayout myComponent = (FrameLayout) inflater.inflate(R.layout.fast_scroll_view, this, true);

		listView = (ListView) myComponent.findViewById(R.id.fast_scroll_view_list);
		this.thumbSize = DimensionUtils.dpToPx(context, 100);

		if (context.getResources().getDisplayMetrics().densityDpi == 120) {
			baseSectionHeight = 10;
			baseMargin = 3;
		} else {
			baseSectionHeight = 14;
			baseMargin = 5;
		}

		listView.setVerticalFadingEdgeEnabled(false);
		listView.setHorizontalFadingEdgeEnabled(false);

		initViews(context, myComponent);
	}

	public void clearDrawableCallbacks() {
		if (shadowDrawable != null) {
			shadowDrawable.setCallback(null);
		}
		if (thumbDefault != null) {
			thumbDefault.setCallback(null);
		}
		if (thumbSelected != null) {
			thumbSelected.setCallback(null);
		}
	}

	/**
	 * Also rebuilds labelPaint on each call, with text half of thumbSize. shadowBounds must
	 * already exist, and it stays empty until onSizeChanged fills it.
	 */
	private void setShadowDrawable(Drawable drawable) {
		this.shadowDrawable = drawable;
		if (shadowDrawable != null) {
			RectF bounds = this.shadowBounds;
			shadowDrawable.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
			invalidate(shadowDrawable.getBounds());
		}
		this.labelPaint = new Paint();
		labelPaint.setAntiAlias(true);
		labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
		labelPaint.setTextAlign(Paint.Align.CENTER);
		labelPaint.setTextSize(this.thumbSize / 2);
		labelPaint.setColor(Color.WHITE);
		labelPaint.setStyle(Paint.Style.FILL);
		labelPaint.setShadowLayer(0.5F, 0.0F, 1.0F, Color.argb(128, 0, 0, 0));
	}

	private void initViews(Context context, FrameLayout root) {
		Resources res = context.getResources();
		this.shadowBounds = new RectF();
		setShadowDrawable(res.getDrawable(R.drawable.bg_shadow));

		this.thumbDefault = res.getDrawable(R.drawable.bg_scrollbar_default);
		this.thumbSelected = res.getDrawable(R.drawable.bg_scrollbar_selected);
		this.needsUpdate = true;
		setWillNotDraw(false);
		this.hider = new ScrollbarFader(this);

		this.sectionPaint = new Paint();
		sectionPaint.setAntiAlias(true);
		sectionPaint.setTextAlign(Paint.Align.CENTER);
		sectionPaint.setColor(Color.WHITE);
		sectionPaint.setTypeface(Typeface.DEFAULT_BOLD);
		sectionPaint.setStyle(Paint.Style.FILL);
		sectionPaint.setShadowLayer(0.5F, 0.0F, 1.0F, Color.argb(128, 0, 0, 0));

		listView.setOnScrollListener(this);
	}

	public void updateLayout(int width, int height) {
		if ((this.sectionLabels == null) || (this.sectionLabels.size() <= 0) || (height <= 0)) {
			return;
		}
		int j = this.sectionLabels.size();

		this.trackTop = this.baseMargin;
		this.trackBottom = (height - this.baseMargin);
		this.trackRight = (width - this.baseMargin);
		this.sectionHeight = this.baseSectionHeight;
		// Grows rows one pixel at a time from baseSectionHeight + 1, with text equal to row height
		// less the margin. It stops at the first height where all rows plus one text height no
		// longer fit, or at 30. Example: height 500, 26 labels, margin 5, base 14 give a 490 px
		// track; heights 15 to 18 fit, and 19 gives 494 >= 476, so rows are 19 px with 14 px text.
		do {
			this.sectionHeight += 1;
			this.sectionTextSize = (this.sectionHeight - this.baseMargin);
		} while ((this.sectionHeight < 30) && (this.sectionHeight * j < -this.trackTop + this.trackBottom - this.sectionTextSize));
		// At the 30 px cap the rows are spread evenly instead: the track length divided by the
		// label count.
		if (this.sectionHeight == 30) {
			this.sectionHeight = ((-this.trackTop + this.trackBottom) / j);
		}
		int i = 0;
		// If the row height is still at the first step, even the smallest row overflows. j drops
		// to the number of rows that fit, and sectionOffset holds the height of the rest.
		if (this.sectionHeight == 1 + this.baseSectionHeight) {
			int m = -this.trackTop + this.trackBottom - this.sectionTextSize;
			do {
				j--;
			} while (this.sectionHeight * j > m);
			i = this.sectionHeight * (this.sectionLabels.size() - j);
		}

		this.sectionOffset = i;
		// Centres j rows in the track, plus one text size so the first baseline sits below the top
		// of its row; the example gives 5 + 14 + (490 - 494) / 2 = 17.
		this.sectionStartY = (this.trackTop + this.sectionTextSize + (-this.trackTop + this.trackBottom - j * this.sectionHeight) / 2);
		this.thumbHalfSize = (this.sectionTextSize / 2);
		// With width 480 in the example: track right 475, thumbRight 463, thumbLeft 451.
		this.thumbRight = (-this.thumbHalfSize + this.trackRight - this.baseMargin);
		this.thumbLeft = (-this.thumbHalfSize + this.thumbRight - this.baseMargin);

		this.trackRect = new Rect(this.thumbLeft, this.trackTop, this.trackRight, this.trackBottom);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		// Painted only while the scrollbar is shown and sections are bound; clipping keeps the
		// labels inside the track.
		if (scrolling && enabled) {
			ScrollbarFader hider = this.hider;
			int alpha = -1;
			final Rect trackRect = this.trackRect;
			invalidate(trackRect);
			canvas.save();
			canvas.clipRect(trackRect);
			if (hider.fading) {
				alpha = hider.getAlpha();
			} else {
				alpha = -1;
			}
			final boolean showLabel = this.showLabel;
			final boolean dragging = this.dragging;



			// The selected track appears only during a drag with a label to show; otherwise the
			// default track takes the fade alpha.
			if ((dragging) && (showLabel)) {
				this.thumbSelected.setBounds(trackRect);
				this.thumbSelected.draw(canvas);
			} else {
				this.thumbDefault.setAlpha(alpha);
				this.thumbDefault.setBounds(trackRect);
				this.thumbDefault.draw(canvas);
			}
			drawSectionList(canvas, alpha);
			canvas.restore();
			
			if ((dragging) && (showLabel)) {
				this.shadowDrawable.draw(canvas);
				Paint paint = this.labelPaint;
				Rect labelBounds = new Rect();
				paint.getTextBounds(this.currentSection, 0, 1, labelBounds);
				RectF bounds = this.shadowBounds;
				String str = this.currentSection;
				int x = (int) (bounds.left + bounds.right) / 2;
				// Text bounds are relative to the baseline, so subtracting their centre centres
				// the first glyph vertically in the bubble.
				int y = ((int) (bounds.top + bounds.bottom)) / 2 - labelBounds.centerY();
				canvas.drawText(str, x, y, paint);
			} else if (alpha == 0) {
				hider.fading = false;
				hideScrollbar();
			}
		}

	}

	private void drawSectionList(Canvas canvas, int alpha) {
		Paint paint = this.sectionPaint;
		paint.setTextSize(this.sectionTextSize);
		canvas.save();
		// With 4 hidden rows of 19 px (offset 76) and the thumb halfway down a 490 px track, the
		// column moves up 38 px.
		canvas.translate(this.thumbRight, this.sectionStartY - this.thumbPosition / (this.trackBottom - this.trackTop) * this.sectionOffset);
		paint.setAlpha(alpha);
		paint.setShadowLayer(0.5F, 0.0F, 1.0F, Color.argb(alpha / 2, 0, 0, 0));
		int size = this.sectionLabels.size();
		for (int i = 0; i < size; i++) {
			canvas.drawText(this.sectionLabels.get(i), 0.0F, 0.0F, paint);
			canvas.translate(0.0F, this.sectionHeight);
		}
		canvas.restore();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		RectF rectF = this.shadowBounds;
		// The bubble is a thumbSize square, centred horizontally, with its top a tenth of the
		// height down.
		rectF.left = ((w - this.thumbSize) / 2);
		rectF.right = (rectF.left + this.thumbSize);
		rectF.top = (h / 10);
		rectF.bottom = (rectF.top + this.thumbSize);
		this.shadowDrawable.setBounds((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
		updateLayout(w, h);
	}

	final void hideScrollbar() {
		scrolling = false;
		invalidate();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (externalScrollListener != null) {
			externalScrollListener.onScrollStateChanged(view, scrollState);
		}
		this.scrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
		
		if (externalScrollListener != null) {
			externalScrollListener.onScroll(view, firstVisible, visibleCount, totalCount);
		}
		
		this.needsUpdate = true;
		// Callbacks while the list is idle do not show the track; a scroll during a fade cancels
		// the fade.
		if (((!scrolling) && (this.scrollState != SCROLL_STATE_IDLE)) || (this.hider.fading)) {
			scrolling = true;
			invalidate();
		}
		// Any queued hide is dropped, and when not dragging a new one is queued, so the track
		// stays until scrolling pauses for a second.
		this.handler.removeCallbacks(this.hider);
		this.hider.fading = false;
		if (!this.dragging) {
			if (totalCount != 0) {
				// Example: first row 50 of 200 with 10 visible on a 490 px track gives 50 / 190 *
				// 490, about 129 px.
				this.thumbPosition = (firstVisible / ((float) totalCount - visibleCount) * (this.trackBottom - this.trackTop));
			}
			this.handler.postDelayed(this.hider, 1000L);
		}

	}

	/**
	 * Takes the gesture only when the scrollbar is shown and a down lands right of thumbLeft - 10;
	 * the rest of the gesture then goes to onTouchEvent.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean intercept = false;
		if (enabled) {
			if (scrolling) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (event.getX() > this.thumbLeft - 10) {
						intercept = true;
					} else {
						this.dragging = false;
					}
				}
			}
		}
		return intercept;
	}

	private void scrollToPosition(float position) {
		this.thumbPosition = position;
		if (this.thumbPosition < this.trackTop + this.thumbHalfSize) {
			this.thumbPosition = (this.trackTop + this.thumbHalfSize);
		} else if (this.thumbPosition > this.trackBottom - this.thumbHalfSize) {
			this.thumbPosition = (this.trackBottom - this.thumbHalfSize);
		}

		float fractionOfTrack = this.thumbPosition / (this.trackBottom - this.trackTop);
		int totalItemCount = this.listView.getCount();
		int state = 0;
		int sectionNumber = -1;
		needsUpdate = false;

		// With fewer than two sections the list jumps proportionally: fraction 0.5 of 200 items
		// selects item 100.
		if ((sections == null) || (sections.length <= 1)) {
			state = (int) (totalItemCount * fractionOfTrack);
			this.listView.setSelectionFromTop(state, 0);
		} else {

			int sectionCount = sections.length;
			// Otherwise the fraction picks a section: 0.52 of 26 gives section 13, capped at the
			// last section.
			sectionNumber = (int) (sectionCount * fractionOfTrack);
			if (sectionNumber >= sectionCount) {
				sectionNumber = sectionCount - 1;
			}

			// We want to find the actual scrolling position
			SectionIndexer sectionIndexer = (SectionIndexer) cursorAdapter;
			int sectionPosition = sectionIndexer.getPositionForSection(sectionNumber);
			int nextSectionNumber = sectionNumber + 1;
			int nextPosition;
			if (sectionNumber < sectionCount - 1) {
				nextPosition = sectionIndexer.getPositionForSection(sectionNumber + 1);
			} else {
				nextPosition = totalItemCount;
			}

			// An empty section starts where the next one does. Stepping back to the nearest
			// earlier section that starts elsewhere keeps the range below from being empty.
			if (nextPosition == sectionPosition) {
				int previousSectionPosition = sectionPosition;
				int previousSectionNumber = sectionNumber;
				while (previousSectionNumber > 0) {
					previousSectionNumber--;
					previousSectionPosition = sectionIndexer.getPositionForSection(previousSectionNumber);
					if (previousSectionPosition != sectionPosition) {
						sectionPosition = previousSectionPosition;
						sectionNumber = previousSectionNumber;
						break;
					}
				}
			}

			// Later sections that start at the same position widen the range's end ratio.
			while (nextSectionNumber + 1 < sectionCount && sectionIndexer.getPositionForSection(nextSectionNumber + 1) == nextPosition) {
				nextSectionNumber++;
			}

			float positionRatio = sectionNumber / (float) sectionCount;
			float nextRatio = nextSectionNumber / (float) sectionCount;

			// Interpolates within the section by how far the fraction is into its share of the
			// track. Section 13 at item 100, next section at 120, fraction 0.52 gives 20 * 0.02 /
			// 0.0385, about 10.4, so item 110.
			state = (int) ((nextPosition - sectionPosition) * (fractionOfTrack - positionRatio) / (nextRatio - positionRatio)) + sectionPosition;
			if (state > totalItemCount-1) {
				state = totalItemCount-1;
			}
			listView.setSelectionFromTop(state, 0);

		}

		// The bubble shows only for a sectioned jump past sectionThreshold whose label is not a
		// single space.
		if ((sectionNumber >= 0) && (state > this.sectionThreshold)) {
			final String sectionName = sections[sectionNumber].toString();
			this.currentSection = sectionName;
			this.showLabel = ((sectionName.length() != 1) || (sectionName.charAt(0) != ' ')) && (sectionNumber < sections.length);
		} else {
			this.showLabel = false;
		}
	}

	/**
	 * Sending a cancel ends the list's own handling of the gesture once the drag takes it over.
	 */
	private void cancelTouch() {
		MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0.0F, 0.0F, 0);
		listView.onTouchEvent(cancel);
		cancel.recycle();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean touchDispatched  = true;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (event.getX() > this.thumbLeft - 10) {
				this.dragging = true;
				cancelTouch();
				if (needsUpdate) {
					scrollToPosition(event.getY());
				}
				return touchDispatched ;
			}

		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			// Queues the hide again, because onScroll skips that while dragging.
			if (this.dragging) {
				this.dragging = false;
				Handler localHandler = this.handler;
				localHandler.removeCallbacks(this.hider);
				localHandler.postDelayed(this.hider, 1000L);
				return touchDispatched ;
			}

		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (this.dragging) {
				if (needsUpdate) {
					scrollToPosition(event.getY());
				}
				return touchDispatched ;
			}
		}
		touchDispatched  = super.onTouchEvent(event);
		return touchDispatched ;
	}

	/**
	 * The old empty view is hidden, since the list stops managing it once it is replaced.
	 */
	public void setEmptyView(View emptyView) {
		View currentEmptyView = listView.getEmptyView();
		if (currentEmptyView != null) {
			currentEmptyView.setVisibility(View.GONE);
		}
		listView.setEmptyView(emptyView);
	}

	
    public void setDivider(int dividerHeight, Drawable dividerLine){
    	listView.setDivider(dividerLine);
    	listView.setDividerHeight(dividerHeight);
    }
	
    /**
     * Kept here because this view is already the list's scroll listener and forwards each
     * callback.
     */
    public void setOnScrollListener(OnScrollListener listener){
    	externalScrollListener = listener;
    }
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.listView.setOnItemClickListener(onItemClickListener);
	}

	public int getCount() {
		return listView.getCount();
	}

	public void clearSections() {
		this.sectionLabels = null;
		this.enabled = false;
	}

	public void setAdapter(Context context, CursorAdapter cursorAdapter, int sectionThreshold, int shadowResource) {

		listView.setAdapter(cursorAdapter);
		this.sectionThreshold = sectionThreshold;
		Resources res = context.getResources();
		setShadowDrawable(res.getDrawable(shadowResource));
		bindSections(context, cursorAdapter);
	}
	
	private void bindSections(Context context, CursorAdapter cursorAdapter) {
		this.enabled = false;

		this.cursorAdapter = cursorAdapter;
		this.sections = null;
		if ((cursorAdapter instanceof SectionIndexer)) {
			this.sections = ((SectionIndexer) this.cursorAdapter).getSections();
		}

		if ((this.sections != null) && (this.sections.length >= 6) && (this.cursorAdapter.getCount() >= 10)) {
			this.sectionLabels = new ArrayList<String>();
			int mySectionCount = this.sections.length;
			int mySectionIndex = 0;
			while (mySectionIndex < mySectionCount) {
				this.sectionLabels.add(this.sections[mySectionIndex].toString());
				mySectionIndex++;
			}
			// Before the first layout the size is 0 and updateLayout returns at once;
			// onSizeChanged lays the track out later.
			updateLayout(getWidth(), getHeight());
			this.enabled = true;
		}
	}

	public void setSelection(int position) {
		listView.setSelection(position);
	}

	/**
	 * Only a SectionIndexer adapter gets the new cursor and rebound sections; with any other
	 * adapter, or none, the call does nothing.
	 */
	public void changeCursor(Cursor cursor) {
		Adapter adapter = cursorAdapter;
		if (adapter instanceof SectionIndexer) {
			cursorAdapter.changeCursor(cursor);
			bindSections(getContext(), cursorAdapter);
		}
	}
}
