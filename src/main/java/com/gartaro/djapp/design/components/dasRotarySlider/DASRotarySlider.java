/*
 * Draws a ring-shaped rotary slider and lets the user drag it to pick an integer between minValue
 * and maxValue. The filled track runs clockwise from the bottom of a circle, leaving gapAngle
 * degrees empty on each side of the bottom. readAttributes sets up paints and defaults once.
 * onDraw rebuilds the track outline from sweepAngle on every frame and stores it as the touch hit
 * region, and onTouchEvent turns the finger's angle into a new sweepAngle and value. value,
 * percentValue and sweepAngle are kept in step by setValue and applyValue, while getViewState and
 * applyViewState save and restore the three numbers as strings.
 */
package com.gartaro.djapp.design.components.dasRotarySlider;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import app.core.ViewStateHolder;

import app.device.StyleableIds;

import app.view.ViewEventListener;

import java.util.HashMap;

public class DASRotarySlider extends View implements ViewStateHolder {

	/**
	 * Offscreen bitmap holding a black ring mask; onDraw creates it lazily at the content size,
	 * and onSizeChanged drops it so it is rebuilt at the new size.
	 */
	private Bitmap buffer;
	private Canvas bufferCanvas;
	
	private Paint arcPaint, clearPaint, maskPaint;

	private float strokeWidth, trackGap;
	private float contentHeight, contentWidth;
	private int endColor, startColor;

	/**
	 * sweepAngle is the filled part of the track in degrees, from 0 up to 360 - 2 * gapAngle;
	 * angleOffset is the unclamped drag position in the same units, and lastTouchAngle is the
	 * finger angle from the previous touch event.
	 */
	private double angleOffset, lastTouchAngle, sweepAngle;
	private boolean autoGap, dragging;
	private int gapAngle, minValue, maxValue, percentValue, value;

	private String uid;

	private LinearGradient gradient;
	private Path arcPath;
	private RectF bounds;
	private Region hitRegion;
	/**
	 * Largest sweep, fixed in the constructor from gapAngle; onDraw uses it to find where the
	 * filled track ends.
	 */
	private float sweepLimit;
	/**
	 * Holds the last drag direction, not a path winding; it starts clockwise.
	 */
	private Direction direction;
	private double gapRadians;

	private ViewEventListener listener;

	public DASRotarySlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.uid = "";
		this.startColor = Color.BLUE;
		this.endColor = Color.CYAN;
		this.trackGap = 0;
		this.strokeWidth = 6;
		this.autoGap = false;
		this.minValue = 0;
		this.maxValue = 100;
		this.value = 100;
		this.percentValue = 100;
		this.gapAngle = 30;
		this.gapRadians = Math.toRadians(gapAngle);
		this.sweepLimit = 360 - gapAngle * 2; // 360 - 30 * 2 = 300
		this.dragging = false;
		this.lastTouchAngle = 0;
		this.direction = Direction.CW;
		readAttributes(attrs, 0);
	}

	/**
	 * Dragging has already set sweepAngle before this runs. maxValue equal to minValue makes the
	 * integer division throw ArithmeticException; a range of 0..100 with value 25 gives
	 * percentValue 25.
	 */
	private void applyValue(int value) {
		this.value = value;
		this.percentValue = ((value - minValue) * 100) / (maxValue - minValue);
		postInvalidate();
	}

	private void readAttributes(AttributeSet attrs, int defStyle) {
		// The 6 dp default is converted to pixels first so it can serve as the fallback for the
		// stroke width attribute at index 0.
		strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeWidth, getResources().getDisplayMetrics());
		final TypedArray attributes = getContext().obtainStyledAttributes(attrs, StyleableIds.DASRotarySlider, defStyle, 0);
		if (attributes.hasValue(4)) {
			uid = attributes.getString(4);
		}
		startColor = attributes.getColor(3, startColor);
		endColor = attributes.getColor(1, endColor);
		strokeWidth = attributes.getDimension(0, strokeWidth);
		// Without an explicit track gap, autoGap makes onDraw size the track at 26 percent of the
		// content width on every frame.
		if (attributes.hasValue(2)) {
			trackGap = attributes.getDimension(2, trackGap);
		} else {
			autoGap = true;
		}
		attributes.recycle();
		arcPaint = new Paint();
		arcPaint.setAntiAlias(true);
		arcPaint.setStyle(Paint.Style.FILL);
		maskPaint = new Paint();
		maskPaint.setAntiAlias(true);
		maskPaint.setStyle(Paint.Style.FILL);
		maskPaint.setColor(Color.BLACK);
		clearPaint = new Paint();
		clearPaint.setAntiAlias(true);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		capRect = new RectF();
		innerRect = new RectF();
		endCapRect = new RectF();
		innerArcRect = new RectF();
		bounds = new RectF();
		hitRegion = new Region();
		arcPath = new Path();
		bufferCanvas = new Canvas();
		// Integer arithmetic: with the defaults, 300 * (100 - 0) / 100 gives a full 300 degree
		// sweep.
		sweepAngle = ((360 - gapAngle * 2) * (value - minValue)) / (maxValue - minValue);
	}

	@Override
	public void applyViewState(final HashMap state) {
		if (state.containsKey("MIN_VALUE")) {
			setMinValue(Integer.parseInt((String) state.get("MIN_VALUE")));
		}
		if (state.containsKey("MAX_VALUE")) {
			setMaxValue(Integer.parseInt((String) state.get("MAX_VALUE")));
		}
		if (state.containsKey("VALUE")) {
			// VALUE is applied after MIN_VALUE and MAX_VALUE, so its sweep uses the restored
			// range. A non-numeric string throws NumberFormatException.
			setValue(Integer.parseInt((String) state.get("VALUE")));
		}
		if (listener != null) {
			listener.onViewChanged(this, getValue(), getMinValue(), getMaxValue());
		}
	}

	public int getMaxValue() {
		return maxValue;
	}

	public int getMinValue() {
		return minValue;
	}

	public int getPercentValue() {
		return percentValue;
	}

	@Override
	public String getUid() {
		return uid;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Writes the three numbers as decimal strings under the same keys that applyViewState parses
	 * back.
	 */
	@Override
	public HashMap<String, String> getViewState() {
		HashMap<String, String> state = new HashMap<>();
		state.put("VALUE", String.valueOf(getValue()));
		state.put("MIN_VALUE", String.valueOf(getMinValue()));
		state.put("MAX_VALUE", String.valueOf(getMaxValue()));
		return state;
	}

	/**
	 * Cap and edge rectangles are allocated once in readAttributes and reset on every draw;
	 * clipRegion bounds the hit region.
	 */
	private RectF capRect, endCapRect, innerArcRect, innerRect;
	private Region clipRegion;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Content size is recomputed on each draw and also read by onTouchEvent, so touch angles
		// use the size from the last frame.
		contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();

		// A gap of at least half the width would leave no ring, so it falls back to the same 26
		// percent that autoGap uses.
		if (trackGap >= contentWidth / 2 || autoGap) {
			trackGap = contentWidth * 0.26f;
		}

		if (buffer == null && contentWidth > 0 && contentHeight > 0) {
			buffer = Bitmap.createBitmap((int) contentWidth, (int) contentHeight, Bitmap.Config.ARGB_8888);
			bufferCanvas.setBitmap(buffer);
		}
		// A black disc with its centre cleared leaves an opaque ring, trackGap + strokeWidth wide,
		// behind the coloured track.
		if (buffer != null) {
			bufferCanvas.drawCircle(buffer.getWidth() / 2, buffer.getHeight() / 2, buffer.getWidth() / 2, maskPaint);
			bufferCanvas.drawCircle(buffer.getWidth() / 2, buffer.getHeight() / 2, (buffer.getWidth() / 2) - trackGap - strokeWidth, clearPaint);
			canvas.drawBitmap(buffer, getPaddingLeft(), getPaddingTop(), null);
		}

		double sweepAngleRadian = Math.toRadians(sweepAngle);

		// Track outline: start cap, outer arc, end cap, then the inner arc back to the start
		arcPath.rewind();
		
		// The start cap centre lies on the track midline at radius (contentWidth - trackGap -
		// strokeWidth) / 2, gapAngle degrees clockwise from the bottom. capRect's diameter equals
		// the track width trackGap - strokeWidth, and the 180 degree arc from gapAngle - 90 runs
		// from the inner edge to the outer edge.
		float xPos1 = (float) ((getPaddingLeft() + contentWidth / 2.0f) + (Math.sin(-gapRadians) * (contentWidth - trackGap - strokeWidth)) / 2);
		float yPos1 = (float) ((getPaddingTop() + contentHeight / 2.0f) + (Math.cos(gapRadians) * (contentHeight - trackGap - strokeWidth)) / 2);
		capRect.set(xPos1 - trackGap / 2.0f + strokeWidth / 2.0f, yPos1 - trackGap / 2.0f + strokeWidth / 2.0f, xPos1 + trackGap / 2.0f - strokeWidth / 2.0f, yPos1 + trackGap / 2.0f - strokeWidth / 2.0f);
		arcPath.arcTo(capRect, gapAngle - 90, 180, false);

		innerRect.set(getPaddingLeft() + strokeWidth, getPaddingTop() + strokeWidth, getWidth() - getPaddingRight() - strokeWidth, getHeight() - getPaddingBottom() - strokeWidth);
		// Path angles count clockwise from the right-hand side, so the outer edge starts at
		// gapAngle + 90, which is 120 degrees with the defaults and matches the start cap.
		arcPath.arcTo(innerRect, gapAngle + 90, (float) sweepAngle, false);
		
		// The end cap centre sits gapAngle + sweepAngle clockwise from the bottom.
		float xPos2 = (float) ((getPaddingLeft() + contentWidth / 2.0f) - (Math.sin(gapRadians + sweepAngleRadian) * (contentWidth - trackGap - strokeWidth)) / 2);
		float yPos2 = (float) ((getPaddingTop() + contentHeight / 2.0f) + (Math.cos(gapRadians + sweepAngleRadian) * (contentHeight - trackGap - strokeWidth)) / 2);
		endCapRect.set(xPos2 - trackGap / 2.0f + strokeWidth / 2.0f, yPos2 - trackGap / 2.0f + strokeWidth / 2.0f, xPos2 + trackGap / 2.0f - strokeWidth / 2.0f, yPos2 + trackGap / 2.0f - strokeWidth / 2.0f);
		// The start angle -gapAngle - (sweepLimit - sweepAngle) + 90 equals 90 + gapAngle +
		// sweepAngle minus 360, which is where the outer arc ended; with a full 300 degree sweep
		// it is 60. The cap runs from the outer edge to the inner edge.
		arcPath.arcTo(endCapRect, (float) (-gapAngle - (sweepLimit - sweepAngle) + 90.0f), 180f, false);

		innerArcRect.set(getPaddingLeft() + trackGap, getPaddingTop() + trackGap, getWidth() - getPaddingRight() - trackGap, getHeight() - getPaddingBottom() - trackGap);
		// The inner edge runs back by sweepAngle from the end cap to the start cap, closing the
		// outline.
		arcPath.arcTo(innerArcRect, (float) (-gapAngle - (sweepLimit - sweepAngle) + 90.0f), -(float) sweepAngle, false);

		arcPath.close();

		// Clipping to the path's own bounds keeps the whole outline, so the hit area is exactly
		// the drawn track and stays empty until the first draw.
		arcPath.computeBounds(bounds, true);
		if (clipRegion == null) {
			clipRegion = new Region((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
		} else {
			clipRegion.set((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
		}
		
		hitRegion.setPath(arcPath, clipRegion);
		
		// The gradient spans the content from left to right and is built once per size, because
		// onSizeChanged clears it.
		if (gradient == null) {
			gradient = new LinearGradient(getPaddingLeft(), 0f, getWidth() - getPaddingRight(), 0f, startColor, endColor, Shader.TileMode.CLAMP);
			arcPaint.setShader(gradient);
		}
		canvas.drawPath(arcPath, arcPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Forces a square by using the smaller content side for both, so a 300 by 200 content area
		// becomes 200 by 200 plus padding.
		int parentWidth = getMeasuredWidth();
		int parentHeight = getMeasuredHeight();
		int widthWithoutPadding = parentWidth - getPaddingLeft() - getPaddingRight();
		int heightWithoutPadding = parentHeight - getPaddingTop() - getPaddingBottom();
		int size = 0;
		if (widthWithoutPadding > heightWithoutPadding) {
			size = heightWithoutPadding;
		} else {
			size = widthWithoutPadding;
		}
		setMeasuredDimension(size + getPaddingLeft() + getPaddingRight(), size + getPaddingTop() + getPaddingBottom());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		buffer = null;
		gradient = null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// atan2(dx, dyUp) + π gives degrees clockwise from the bottom of the circle, from 0 to
		// 360. A touch straight left of centre gives 90, so angleOffset becomes 60 with the
		// default gap. Only touches inside the drawn track start a drag.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (hitRegion.contains((int) event.getX(), (int) event.getY())) {
				dragging = true;
				double cos1 = event.getX() - getPaddingLeft() - contentWidth / 2.0f;
				double sin1 = -(event.getY() - getPaddingTop() - (contentHeight / 2.0f));
				lastTouchAngle = Math.toDegrees(Math.atan2(cos1, sin1) + Math.PI);
				angleOffset = lastTouchAngle - gapAngle;
				if (listener != null) {
					listener.onViewStart(this, value, minValue, maxValue);
				}
			}
		}
		// ACTION_DOWN also passes through here, but its delta is zero, so nothing changes until
		// the finger moves.
		if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN) {
			if (dragging) {
				double cos2 = event.getX() - getPaddingLeft() - contentWidth / 2.0f;
				double sin2 = -(event.getY() - getPaddingTop() - (contentHeight / 2.0f));
				double angle = Math.toDegrees(Math.atan2(cos2, sin2) + Math.PI);
				double deltaAngle = angle - lastTouchAngle;
				// Movement is applied only in the last recorded direction; the first event after a
				// reversal just flips direction below, and its delta is dropped.
				if ((deltaAngle > 0.0 && direction == Direction.CW) || (deltaAngle < 0.0 && direction == Direction.CCW)) {
					angleOffset += deltaAngle;
					double sweepAngleTemp = sweepAngle;
					// angleOffset itself stays unclamped; only sweepAngle is held between 0 and
					// 360 - 2 * gapAngle.
					if (angleOffset > 360 - gapAngle * 2) {
						sweepAngle = 360 - gapAngle * 2;
					} else if (angleOffset < 0.0) {
						sweepAngle = 0.0;
					} else {
						sweepAngle = angleOffset;
					}
					if (sweepAngleTemp != angleOffset) {
						// The sweep maps linearly onto the range and is truncated: a sweep of 150
						// over 0..100 gives 0 + (int) (150 * 100 / 300) = 50.
						int newValue = minValue + (int) ((sweepAngle * (maxValue - minValue)) / (double) (360 - gapAngle * 2));
						applyValue(newValue);
						if (listener != null) {
							listener.onViewChanged(this, newValue, minValue, maxValue);
						}
					}
				}
				if (deltaAngle > 0.0) {
					direction = Direction.CW;
				} else if (deltaAngle < 0.0) {
					direction = Direction.CCW;
				}
				// Same as setting lastTouchAngle to angle.
				lastTouchAngle += deltaAngle;
			}
		}
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			if (dragging) {
				if (listener != null) {
					listener.onViewEnd(this, value, minValue, maxValue);
				}
			}
			dragging = false;
		}
		// Every event is consumed, including touches outside the track.
		return true;
	}

	public void setListener(final ViewEventListener listener) {
		this.listener = listener;
	}

	/**
	 * The min and max setters do not recompute sweepAngle or percentValue; a following setValue
	 * does.
	 */
	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}

	public void setMinValue(int minValue) {
		this.minValue = minValue;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Does not notify the listener. With a 0..7 range, value 1 gives a sweep of 300 * 1 / 7 = 42,
	 * truncated by integer division before it is stored as a double.
	 */
	public void setValue(int value) {
		this.value = value;
		this.sweepAngle = (((360 - gapAngle * 2) * (value - minValue)) / (maxValue - minValue));
		this.percentValue = ((value - minValue) * 100) / (maxValue - minValue);

		postInvalidate();
	}
}
