/*
 * Draws a vertical slider whose thumb position follows an integer value between minValue and
 * maxValue, with the maximum at the top, and turns vertical drags into new values reported to a
 * SliderListener. Touch events pass through a GestureDetector, whose onDown, onScroll and
 * onSingleTapUp callbacks decide whether a drag starts. onTouchEvent then moves thumbY and
 * converts it back to a value. Value, type and first-layout changes only set layoutDirty and
 * request a redraw; onDraw re-derives thumbY from the value, paints the groove, fill, thumb and
 * optional top button, and rebuilds the hit regions that onDown tests. RESET adds a round button
 * above the track; FIXED hides the thumb and becomes RESET on a tap.
 */
package com.gartaro.djapp.design.components.dasSlider;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import app.device.StyleableIds;

import slider.SliderListener;
import slider.SliderType;

import app.core.ViewStateHolder;

import java.util.HashMap;

public class DASSlider extends View implements GestureDetector.OnGestureListener, ViewStateHolder,
		ViewTreeObserver.OnGlobalLayoutListener {

	/**
	 * Receives start, change, end, click and type-change notifications; every call site checks it
	 * for null, so it may be left unset.
	 */
	private SliderListener		listener;
	/**
	 * Bounds of the round button area at the top, recomputed from knobPath in each draw;
	 * knobRegion is the hit area onDown checks for RESET clicks.
	 */
	public RectF				knobBounds;
	/**
	 * Clip for knobRegion, built once from the first computed knobBounds and reused afterwards.
	 */
	public Region				knobClip;
	/**
	 * Bounds of the thumb circle from the last draw; dragRegion is these bounds grown by
	 * touchSlop.
	 */
	public RectF				dragBounds;
	public Region				dragRegion;
	/**
	 * True from the first onScroll of a drag until ACTION_UP or ACTION_CANCEL; move events change
	 * the value only while it is set.
	 */
	public boolean				scrolling		= false;
	public Region				knobRegion;
	private GestureDetector		gestureDetector;
	private Paint				trackPaint;
	private Paint				thumbPaint;
	private SliderType			type			= SliderType.SIMPLE;
	private int					thumbCenterColor	= 0xFF0000FF;
	private int					trackStartColor	= 0xFF00FFFF;
	private int					trackEndColor	= 0xFF0000FF;
	private int					thumbStartColor	= 0xFF888888;
	private int					thumbEndColor	= 0xFF444444;
	private String				label			= "";
	private float				size			= 10;
	private int					tintColor		= 0xFFFFFFFF;
	private Drawable			icon;
	private String				uid				= "";
	private Path				knobPath;
	private Path				dragPath;
	private RectF				trackRect;
	private LinearGradient		trackGradient;
	/**
	 * Converted from dp to pixels in readAttributes; onDraw sets it to zero for good when the view
	 * is too narrow for it.
	 */
	private float				gap				= 3;
	private LinearGradient		thumbGradient;
	/**
	 * Thumb centre measured from the top padding edge, in pixels; -1 until onDraw or onDown first
	 * sets it.
	 */
	private float				thumbY			= -1;
	private int					highlightColor	= Color.argb(210, 255, 255, 255);
	private RadialGradient		highlightGradient;
	private LinearGradient		resetGradient;
	private int					minValue		= 0;
	private int					maxValue		= 100;
	private int					value			= 0;
	/**
	 * Starts true so the first draw places the thumb from value.
	 */
	private boolean				layoutDirty		= true;
	/**
	 * Distance from the finger to the thumb centre, captured in onDown and added to later finger
	 * positions so the thumb keeps its grip point instead of jumping to the finger.
	 */
	private float				touchOffset;
	/**
	 * Holds the thumb position after the last handled event, not the raw finger position.
	 */
	private float				lastY;
	private float				touchSlop		= 50;

	public DASSlider(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		readAttributes(attrs, 0);
	}

	/**
	 * Defaults are converted to pixels before the attributes are read, so the styled dimension
	 * replaces the converted size. The numbers passed to the TypedArray are positions in
	 * StyleableIds.DASSlider. The layout listener registered here marks the thumb for placement
	 * once the real size is known.
	 */
	private void readAttributes(AttributeSet attrs, int defStyle) {
		getViewTreeObserver().addOnGlobalLayoutListener(this);
		this.size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, this.size, getResources()
				.getDisplayMetrics());
		this.gap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.gap, getResources()
				.getDisplayMetrics());
		this.touchSlop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.touchSlop,
				getResources().getDisplayMetrics());
		final TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.DASSlider,
				defStyle, 0);
		// A missing type attribute gives -1, and any number outside 0..2 keeps the SIMPLE default.
		int t = a.getInt(8, -1);
		if (t == 0) {
			this.type = SliderType.SIMPLE;
		} else if (t == 1) {
			this.type = SliderType.RESET;
		} else if (t == 2) {
			this.type = SliderType.FIXED;
		}
		if (a.hasValue(12)) {
			this.uid = a.getString(12);
		}
		this.thumbCenterColor = a.getColor(1, this.thumbCenterColor);
		this.trackStartColor = a.getColor(11, this.trackStartColor);
		this.trackEndColor = a.getColor(0, this.trackEndColor);
		this.thumbStartColor = a.getColor(7, this.thumbStartColor);
		this.thumbEndColor = a.getColor(2, this.thumbEndColor);
		if (a.hasValue(4)) {
			this.label = a.getString(4);
		}
		this.size = a.getDimension(6, this.size);
		this.tintColor = a.getColor(5, this.tintColor);
		if (a.hasValue(3)) {
			this.icon = a.getDrawable(3);
			// The callback lets the drawable request redraws of this view.
			this.icon.setCallback(this);
		}
		// The TypedArray must be recycled after the last read; the paths, rects and regions made
		// below are reused by every draw.
		a.recycle();
		this.trackPaint = new Paint();
		this.trackPaint.setAntiAlias(true);
		this.trackPaint.setColor(0xff000000);
		this.trackPaint.setStyle(Paint.Style.FILL);
		this.trackRect = new RectF();
		this.thumbPaint = new Paint();
		this.thumbPaint.setAntiAlias(true);
		this.knobPath = new Path();
		this.dragPath = new Path();
		this.knobBounds = new RectF();
		this.knobRegion = new Region();
		this.dragBounds = new RectF();
		this.dragRegion = new Region();
		this.gestureDetector = new GestureDetector(getContext(), this);
	}

	private void markLayoutDirty() {
		this.layoutDirty = true;
	}

	@Override
	public void applyViewState(HashMap viewState) {
		if (viewState.containsKey("VALUE")) {
			int v = Integer.parseInt((String) viewState.get("VALUE")) * 255;
			this.setValue(v > this.getMaxValue() ? this.getMaxValue() : v);
		}
		if (this.listener != null) {
			this.listener.onViewChanged(this, this.getValue(), this.getMinValue(), this.getMaxValue());
		}
	}

	public int getMaxValue() {
		return this.maxValue;
	}

	public int getMinValue() {
		return this.minValue;
	}

	public SliderType getType() {
		return this.type;
	}

	@Override
	public String getUid() {
		return this.uid;
	}

	public int getValue() {
		return this.value;
	}

	@Override
	public HashMap<String, String> getViewState() {
		HashMap<String, String> viewState = new HashMap();
		viewState.put("VALUE", String.valueOf(this.getValue() / 255));
		return viewState;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		if (this.type == SliderType.RESET
				&& this.knobRegion.contains((int) e.getX(), (int) e.getY())) {
			if (this.listener != null) {
				this.listener.onSliderClicked(this);
			}
			return false;
		} else if (this.dragRegion.contains((int) e.getX(), (int) e.getY())
				&& this.getType() != SliderType.FIXED || this.getType() == SliderType.FIXED) {
			this.touchOffset = 0;
			if (this.getType() != SliderType.FIXED) {
				// Moves the finger onto the centre of dragRegion, e.g. centre 300 and touch 320
				// give -20, so thumbY starts at 300.
				this.touchOffset = (this.dragRegion.getBounds().top + this.dragRegion.getBounds().height() / 2)
						- e.getY();
			}
			this.thumbY = e.getY() + this.touchOffset;
			this.lastY = this.thumbY;
			return true;
		}
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int paddingLeft = getPaddingLeft();
		int paddingTop = getPaddingTop();
		int paddingRight = getPaddingRight();
		int paddingBottom = getPaddingBottom();
		int contentWidth = getWidth() - paddingLeft - paddingRight;
		int contentHeight = getHeight() - paddingTop - paddingBottom;
		// contentWidth / 2 is integer division: with width 8 and gap 3, 4.5 >= 4, so the gap is
		// dropped.
		if (this.gap * 1.500F >= contentWidth / 2) {
			this.gap = 0;
		}
		float knobRadius = contentWidth / 2 - this.gap;
		float strokeRadius = contentWidth / 2 - this.gap * 1.200F;
		if (this.layoutDirty) {
			this.layoutDirty = false;
			// Travel starts half a width down so the thumb circle fits, or one and a half widths
			// for RESET to leave room for the button. With width 100 and height 500, values 0..100
			// give thumbY 450..50 for SIMPLE and 450..150 for RESET. The division needs maxValue
			// and minValue to differ.
			float s = (float) contentWidth * 0.5F;
			float range = (float) (contentHeight - contentWidth);
			if (this.type == SliderType.RESET) {
				s = (float) contentWidth * 1.500F;
				range = (float) (contentHeight - contentWidth * 2);
			}
			// maximum value sits at the top of the travel range, minimum at the bottom
			this.thumbY = range - (this.value - this.minValue) * range / (this.maxValue - this.minValue)
					+ s;
		}
		RectF rectF = this.trackRect;
		float left = paddingLeft;
		float top = paddingTop;
		float right = paddingLeft + contentWidth;
		float bottom = paddingTop + contentHeight;
		// The black groove is inset by a quarter of the width on every side, e.g. 25 for a width
		// of 100, with corners of that radius.
		rectF.set(left + (float) (contentWidth - contentWidth / 2) / 2.0F,
				top + (float) (contentWidth - contentWidth / 2) / 2.0F,
				right - (float) (contentWidth - contentWidth / 2) / 2.0F,
				bottom - (float) (contentWidth - contentWidth / 2) / 2.0F);
		canvas.drawRoundRect(this.trackRect, (float) (contentWidth / 2) / 2.0F,
				(float) (contentWidth / 2) / 2.0F, this.trackPaint);
		// The top circle is built for every type because knobRegion is derived from it below.
		this.knobPath.rewind();
		this.knobPath.addCircle(paddingLeft + (float) (contentWidth / 2),
				paddingTop + (float) (contentWidth / 2), (float) (contentWidth / 2), Path.Direction.CW);
		this.knobPath.close();
		int tStart = this.trackStartColor;
		int tEnd = this.trackEndColor;
		if (this.type == SliderType.RESET) {
			canvas.drawPath(this.knobPath, this.trackPaint);
			if (this.resetGradient == null) {
				this.resetGradient = new LinearGradient(0,
						paddingTop + (float) (contentWidth / 2) - strokeRadius, 0,
						paddingTop + (float) (contentWidth / 2) + strokeRadius, this.thumbStartColor,
						this.thumbEndColor, Shader.TileMode.CLAMP);
			}
			this.thumbPaint.setShader(this.resetGradient);
			canvas.drawCircle(paddingLeft + (float) (contentWidth / 2), paddingTop
					+ (float) (contentWidth / 2), strokeRadius, this.thumbPaint);
			this.thumbPaint.setShader(null);
			if (this.icon != null) {
				// The icon fills the middle half of the button, e.g. from 25 to 75 for a width of
				// 100.
				int p = contentWidth / 4;
				int ip = p * 3;
				this.icon.setBounds(paddingLeft + p, paddingTop + p, paddingLeft + ip, paddingTop + ip);
				this.icon.draw(canvas);
			}
		}
		// setType clears trackGradient, so this white-to-grey choice for FIXED is applied again
		// after a type change.
		if (this.type == SliderType.FIXED) {
			tStart = 0xFFFFFFFF;
			tEnd = 0xFF444444;
		}
		// Runs from just below the top button area to the bottom padding edge, cached until
		// setType clears it.
		if (this.trackGradient == null) {
			this.trackGradient = new LinearGradient(0, paddingTop + contentWidth + knobRadius, 0,
					this.getHeight() - paddingBottom, tStart, tEnd, Shader.TileMode.CLAMP);
		}
		rectF = this.trackRect;
		left = paddingLeft;
		top = paddingTop;
		right = paddingLeft + contentWidth;
		bottom = paddingTop + contentHeight;
		// The coloured fill is a narrower bar, inset 37.5 per side for width 100, that runs from
		// the thumb centre to the bottom, so it lengthens as the value rises.
		rectF.set(
				left
						+ (contentWidth - (float) (contentWidth / 2) / 2.0F) / 2.0F,
				top + this.thumbY,
				right
						- (contentWidth - (float) (contentWidth / 2) / 2.0F) / 2.0F,
				bottom
						- (contentWidth - (float) (contentWidth / 2) / 2.0F) / 2.0F);
		this.trackPaint.setShader(this.trackGradient);
		canvas.drawRoundRect(this.trackRect, (float) (contentWidth / 2) / 4.0F,
				(float) (contentWidth / 2) / 4.0F, this.trackPaint);
		this.trackPaint.setShader(null);
		// The thumb circle is built even for FIXED, where nothing of it is drawn, because
		// dragRegion is derived from it.
		this.dragPath.rewind();
		this.dragPath.addCircle(paddingLeft + (float) (contentWidth / 2), paddingTop + this.thumbY,
				(float) (contentWidth / 2), Path.Direction.CW);
		this.dragPath.close();
		if (this.type != SliderType.FIXED) {
			canvas.drawPath(this.dragPath, this.trackPaint);
			// Layers: black outline, vertical gradient disc, solid centre disc of half the radius,
			// then a highlight fading to transparent; the shaders follow thumbY, so they are
			// rebuilt each draw.
			this.thumbGradient = new LinearGradient(0, paddingTop + this.thumbY - knobRadius, 0,
					paddingTop + this.thumbY + knobRadius, this.thumbStartColor, this.thumbEndColor,
					Shader.TileMode.CLAMP);
			this.thumbPaint.setStyle(Paint.Style.FILL);
			this.thumbPaint.setShader(this.thumbGradient);
			canvas.drawCircle(paddingLeft + (float) (contentWidth / 2), paddingTop + this.thumbY,
					knobRadius, this.thumbPaint);
			this.thumbPaint.setShader(null);
			this.thumbPaint.setColor(this.thumbCenterColor);
			canvas.drawCircle(paddingLeft + (float) (contentWidth / 2), paddingTop + this.thumbY,
					knobRadius / 2, this.thumbPaint);
			this.highlightGradient = new RadialGradient(paddingLeft + (float) (contentWidth / 2),
					paddingTop + this.thumbY, knobRadius / 2, this.highlightColor, 0,
					Shader.TileMode.CLAMP);
			this.thumbPaint.setShader(this.highlightGradient);
			canvas.drawCircle(paddingLeft + (float) (contentWidth / 2), paddingTop + this.thumbY,
					knobRadius / 2, this.thumbPaint);
			this.thumbPaint.setShader(null);
		}
		// Refreshing the regions after painting makes onDown test the positions just drawn.
		this.knobPath.computeBounds(this.knobBounds, true);
		if (this.knobClip == null) {
			this.knobClip = new Region((int) this.knobBounds.left, (int) this.knobBounds.top,
					(int) this.knobBounds.right, (int) this.knobBounds.bottom);
		}
		this.knobRegion.setPath(this.knobPath, this.knobClip);
		this.dragPath.computeBounds(this.dragBounds, true);
		// the touch area around the thumb is enlarged by touchSlop on every side
		if (this.dragRegion == null) {
			this.dragRegion = new Region((int) (this.dragBounds.left - this.touchSlop),
					(int) (this.dragBounds.top - this.touchSlop),
					(int) (this.dragBounds.right + this.touchSlop),
					(int) (this.dragBounds.bottom + this.touchSlop));
		} else {
			this.dragRegion.set((int) (this.dragBounds.left - this.touchSlop),
					(int) (this.dragBounds.top - this.touchSlop),
					(int) (this.dragBounds.right + this.touchSlop),
					(int) (this.dragBounds.bottom + this.touchSlop));
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onGlobalLayout() {
		// Runs once, after the first layout, so the thumb is placed for the real size; it then
		// unregisters itself with the method available on the running API level.
		this.markLayoutDirty();
		this.postInvalidate();
		if (Build.VERSION.SDK_INT >= 16) {
			this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		} else {
			this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		}
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// A FIXED slider never sets scrolling, so its move events leave the value unchanged.
		if (this.type == SliderType.FIXED) {
			return false;
		}
		// onScroll fires on every scroll step, so onStartTracking is sent only on the first step
		// of a drag as well as on the down event.
		if (!this.scrolling && this.listener != null) {
			this.listener.onViewStart(this, this.value, this.minValue, this.maxValue);
		}
		this.scrolling = true;
		return this.scrolling;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		SliderType oldType = this.getType();
		if (oldType.equals(SliderType.FIXED)) {
			this.setType(SliderType.RESET);
			if (this.listener != null) {
				this.listener.onSliderTypeChanged(this, oldType, this.getType());
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		boolean eventConsumed = this.gestureDetector.onTouchEvent(e);
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			if (this.listener != null) {
				this.listener.onViewStart(this, this.value, this.minValue, this.maxValue);
			}
		} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
			if (this.scrolling) {
				int contentWidth = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
				int contentHeight = this.getHeight() - this.getPaddingTop() - this.getPaddingBottom();
				// The finger position plus touchOffset is where the thumb should be, so its
				// difference from lastY moves the thumb by the finger's travel; e.g. thumb 300,
				// offset -20, finger 330 give 310.
				this.thumbY = this.thumbY + (e.getY() - this.lastY + this.touchOffset);
				int value;
				float halfWidth = 0.5F * (float) contentWidth;
				float offset = halfWidth;
				float range = (float) (contentHeight - contentWidth);
				if (this.type == SliderType.RESET) {
					offset = (float) contentWidth * 1.500F;
					range = (float) (contentHeight - contentWidth * 2);
				}
				float pathOffset = offset;
				// The upper bound, half a width above the bottom, equals offset + range for both
				// types, e.g. 50..450 for SIMPLE at width 100 and height 500.
				if (this.thumbY < offset) {
					this.thumbY = offset;
				} else if (this.thumbY > (float) contentHeight - halfWidth) {
					this.thumbY = (float) contentHeight - halfWidth;
				}
				// map the thumb position back to a value, top of the travel range being the maximum
				value = (int) ((float) (this.maxValue - this.minValue) - (float) (this.maxValue - this.minValue)
						* (this.thumbY - pathOffset) / range)
						+ this.minValue;
				// The cast truncates, e.g. thumbY 250 with offset 50 and range 400 gives 100 -
				// 100*200/400 = 50. lastY keeps the clamped thumb, so the next move measures from
				// it.
				this.lastY = this.thumbY;
				if (this.listener != null) {
					this.listener.onViewChanged(this, value, this.minValue, this.maxValue);
				}
				// setValue marks the layout dirty, so the next draw re-derives thumbY from the
				// truncated value and the thumb moves in whole steps, 4 pixels each for range 400
				// over 100 values.
				this.setValue(value);
			}
		} else if (e.getAction() == MotionEvent.ACTION_CANCEL || e.getAction() == MotionEvent.ACTION_UP) {
			// onViewEnd goes out only for gestures that scrolled; scrolling is cleared on every up
			// or cancel.
			if (this.scrolling && this.listener != null) {
				this.listener.onViewEnd(this, this.value, this.minValue, this.maxValue);
			}
			this.scrolling = false;
		}
		return eventConsumed;
	}

	public void setListener(SliderListener listener) {
		this.listener = listener;
	}

	/**
	 * Does not redraw; the thumb is placed against the new bound only when layoutDirty is next
	 * set.
	 */
	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}

	/**
	 * Like setMaxValue, takes effect on the thumb only at the next dirty draw.
	 */
	public void setMinValue(int minValue) {
		this.minValue = minValue;
	}

	/**
	 * RESET uses a different travel range and FIXED different fill colours, so a change clears the
	 * cached gradient and re-places the thumb.
	 */
	public void setType(SliderType type) {
		if (this.type == type) {
			return;
		}
		this.type = type;
		this.markLayoutDirty();
		this.trackGradient = null;
		this.postInvalidate();
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * An equal value returns early with no redraw; otherwise the next onDraw places the thumb from
	 * the stored value.
	 */
	public void setValue(int value) {
		if (this.value == value) {
			return;
		}
		this.value = value;
		this.markLayoutDirty();
		this.postInvalidate();
	}
}
