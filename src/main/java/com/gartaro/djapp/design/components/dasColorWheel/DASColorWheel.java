/*
 * Holds two stacked color wheels and the selectors placed on them. Dynamic picks are
 * ColorSelectorView children kept in selectedRgbColors, and static picks are ColorSelector objects
 * kept in selectedStaticColors. frontWheelActive decides which wheel is visible and which one
 * receives new selectors, colours and lookups. The add, remove and toggle methods keep each list
 * between its min and max, and tell the listener when it is set. initFromAttributes, run from the
 * constructor, creates both lists and both wheels, which every other method relies on.
 */
package com.gartaro.djapp.design.components.dasColorWheel;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import app.device.StyleableIds;

import app.core.ColorPreset;

import app.colorwheel.ColorSelector;
import app.colorwheel.ColorSelectorView;
import app.colorwheel.ColorWheelListener;
import app.colorwheel.ColorWheelView;

import widget.BaseSelectorView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DASColorWheel extends FrameLayout {
    ColorWheelListener listener;
    private ColorWheelView backWheel;
    private boolean dynamicEnabled;
    private ColorWheelView frontWheel;
    private boolean frontWheelActive;
    /**
     * Caps and floors on the selection counts. They may come from attributes, and
     * initFromAttributes lowers each min to at most its max.
     */
    public int maxDynamicColor = 6;
    public int maxStaticColor = 6;
    public int minDynamicColor = 1;
    public int minStaticColor = 0;
    /**
     * Holds the ColorSelectorView children in insertion order. They are cast back to that type on
     * every read.
     */
    private ArrayList selectedRgbColors;
    private ArrayList selectedStaticColors;
    private String text = "";

    /**
     * Each attribute is read only when present, so the field defaults above survive otherwise. For
     * example, a min of 8 against a max of 6 becomes 6.
     */
    private void initFromAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, StyleableIds.colorWheel, defStyleAttr, 0);
        if (typedArray.hasValue(7)) {
            this.text = typedArray.getString(7);
        }
        if (typedArray.hasValue(2)) {
            this.maxDynamicColor = typedArray.getInt(2, this.maxDynamicColor);
        }
        if (typedArray.hasValue(4)) {
            this.minDynamicColor = typedArray.getInt(4, this.minDynamicColor);
        }
        if (typedArray.hasValue(3)) {
            this.maxStaticColor = typedArray.getInt(3, this.maxStaticColor);
        }
        if (typedArray.hasValue(5)) {
            this.minStaticColor = typedArray.getInt(5, this.minStaticColor);
        }
        if (this.minDynamicColor > this.maxDynamicColor) {
            this.minDynamicColor = this.maxDynamicColor;
        }
        if (this.minStaticColor > this.maxStaticColor) {
            this.minStaticColor = this.maxStaticColor;
        }
        typedArray.recycle();
        this.selectedRgbColors = new ArrayList();
        this.selectedStaticColors = new ArrayList();
        this.frontWheel = new ColorWheelView(getContext(), attrs, defStyleAttr);
        this.frontWheel.setColorWheel(this);
        this.backWheel = new ColorWheelView(getContext(), attrs, defStyleAttr);
        this.backWheel.setColorWheel(this);
        // The back wheel is added first so the front wheel sits above it in the child order.
        addView(this.backWheel);
        addView(this.frontWheel);
    }

    private void layoutWheels(int width, int height, float selectorSize) {
        // Only the front wheel gets a selector band, 11% of the smaller side in integer maths.
        // Both radii leave room for the borders and half a selector. For example, a 400 by 300
        // area gives a band of 33, so the front radius is 150 minus 33 minus the borders and half
        // of selectorSize.
        this.backWheel.setHeightSelector(0.0F);
        this.frontWheel.setHeightSelector(Math.min(width, height) * 11 / 100);
        this.backWheel.setColorWheelRadius(Math.min(width, height) / 2.0F - this.backWheel.getSelectorBorderWidth() - this.backWheel.getColorWheelBorderWidth() - selectorSize / 2.0F);
        this.frontWheel.setColorWheelRadius(Math.min(width, height) / 2.0F - Math.min(width, height) * 11 / 100 - this.frontWheel.getSelectorBorderWidth() - this.frontWheel.getColorWheelBorderWidth() - selectorSize / 2.0F);
    }

    public void addRgbColor(int color) {
        // Same as addRgbSelector, but the created view, or null, is dropped.
        addRgbSelector(color);
    }

    public ColorSelectorView addRgbSelector(int color) {
        // Returns null once the list holds maxDynamicColor selectors. Otherwise the selector is
        // tied to the visible wheel and added as a child on top of both wheels.
        if (this.selectedRgbColors.size() < this.maxDynamicColor) {
            ColorSelectorView selectorView = new ColorSelectorView(getContext());
            selectorView.setShadowRadius(this.frontWheel.getShadowRadius());
            if (!this.frontWheelActive) {
                selectorView.setColorWheelView(this.backWheel);
            } else {
                selectorView.setColorWheelView(this.frontWheel);
            }
            selectorView.setColor(color);
            this.selectedRgbColors.add(selectorView);
            addView(selectorView);
            if (this.listener != null) {
                this.listener.onSelectorAdded(this, selectorView);
            }
            return selectorView;
        }
        return null;
    }

    /**
     * With notify false, the selectors are removed without a listener callback.
     */
    public void clearRgbSelections(boolean notify) {
        Iterator iterator = this.selectedRgbColors.iterator();
        while (iterator.hasNext()) {
            ColorSelectorView selectorView = (ColorSelectorView) iterator.next();
            removeView(selectorView);
        }
        this.selectedRgbColors.clear();
        if ((this.listener != null) && (notify)) {
            this.listener.onDynamicColorsChanged(this);
        }
    }

    public void clearSelections() {
        clearRgbSelections(true);
        clearStaticSelections(true);
    }

    public void clearStaticSelections(boolean notify) {
        Iterator iterator = this.selectedStaticColors.iterator();
        while (iterator.hasNext()) {
            ColorSelector selector = (ColorSelector) iterator.next();
            selector.setSelected(false);
        }
        this.selectedStaticColors.clear();
        if ((this.listener != null) && (notify)) {
            this.listener.onStaticColorsChanged(this);
        }
    }

    /**
     * Returns the field itself, so changes made through it change this view's selection state.
     */
    public ArrayList<ColorSelectorView> getMapSelectedRGBColor() {
        return this.selectedRgbColors;
    }

    public ArrayList<ColorSelector> getMapSelectedStaticColor() {
        return this.selectedStaticColors;
    }

    public int getMaxDynamicColor() {
        return this.maxDynamicColor;
    }

    public int getMaxStaticColor() {
        return this.maxStaticColor;
    }

    public int getMinDynamicColor() {
        return this.minDynamicColor;
    }

    public int getMinStaticColor() {
        return this.minStaticColor;
    }

    /**
     * The colours come back in the order their selectors were added, and the array is empty when
     * there are none.
     */
    public int[] getSelectedRGBColor() {
        int[] colors = new int[this.selectedRgbColors.size()];
        Iterator iterator = this.selectedRgbColors.iterator();
        for (int i = 0; ; i++) {
            if (!iterator.hasNext()) {
                return colors;
            }
            ColorSelectorView selectorView = (ColorSelectorView) iterator.next();
            colors[i] = selectorView.getColor();
        }
    }

    public int[] getSelectedStaticColor() {
        int[] colors = new int[this.selectedStaticColors.size()];
        Iterator iterator = this.selectedStaticColors.iterator();
        for (int i = 0; ; i++) {
            if (!iterator.hasNext()) {
                return colors;
            }
            ColorSelector selector = (ColorSelector) iterator.next();
            colors[i] = selector.getColor();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int height = View.MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        // The selector size is 11% of the smaller padded side plus the back wheel's shadow. For
        // example, 400 with a shadow of 4 gives 48.
        float selectorSize = Math.min(width, height) * 11 / 100 + this.backWheel.getShadowRadius();
        layoutWheels(width, height, selectorSize);
        // Both wheels get the same params object, sized to a square of the smaller padded side.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.frontWheel.getLayoutParams();
        layoutParams.height = Math.min(width, height);
        layoutParams.width = layoutParams.height;
        this.frontWheel.setLayoutParams(layoutParams);
        this.backWheel.setLayoutParams(layoutParams);
        Iterator iterator = this.selectedRgbColors.iterator();
        while (iterator.hasNext()) {
            ColorSelectorView selectorView = (ColorSelectorView) iterator.next();
            if (selectorView.getVisibility() != View.GONE) {
                FrameLayout.LayoutParams selectorParams = (FrameLayout.LayoutParams) selectorView.getLayoutParams();
                selectorParams.width = ((int) (selectorSize + this.frontWheel.getShadowRadius()));
                selectorParams.height = ((int) (selectorSize + this.frontWheel.getShadowRadius()));
                // Each visible selector is centred on the point for its colour by taking off half
                // its size, then offset by the padding. Selectors marked GONE keep their old
                // params.
                selectorParams.leftMargin = ((int) selectorView.getXFromColor() - selectorParams.width / 2 + getPaddingLeft());
                selectorParams.topMargin = ((int) selectorView.getYFromColor() - selectorParams.height / 2 + getPaddingTop());
                selectorView.setLayoutParams(selectorParams);
            }
        }
        if (!this.frontWheelActive) {
            this.frontWheel.setVisibility(View.GONE);
            this.backWheel.setVisibility(View.VISIBLE);
        } else {
            this.backWheel.setVisibility(View.GONE);
            this.frontWheel.setVisibility(View.VISIBLE);
        }
        this.backWheel.invalidate();
        this.frontWheel.invalidate();
        // The superclass measures the children last, so it sees the params set above.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void removeRgbSelector(BaseSelectorView selectorView) {
        // Nothing happens while the count is at or below minDynamicColor. Otherwise the listener
        // hears of the change and then of the release.
        if (this.selectedRgbColors.size() > this.minDynamicColor) {
            this.selectedRgbColors.remove(selectorView);
            removeView(selectorView);
            if (this.listener != null) {
                this.listener.onDynamicColorsChanged(this);
            }
            if (this.listener != null) {
                this.listener.onSelectorReleased();
            }
        }
    }

    /**
     * Sets the mode flags first, so each preset colour goes to the wheel chosen by the new
     * frontWheelActive. The selection lists are left as they are.
     */
    public void restoreColors(boolean dynamicEnabled, boolean frontWheelActive, List<ColorPreset> presets) {
        this.dynamicEnabled = dynamicEnabled;
        this.frontWheelActive = frontWheelActive;
        for (int i = 0; ; i++) {
            if (i >= presets.size()) {
                return;
            }
            setWheelColor(presets.get(i).getColor());
        }
    }

    public void setListener(ColorWheelListener listener) {
        this.listener = listener;
    }

    public void setMaxDynamicColor(int value) {
        this.maxDynamicColor = value;
    }

    public void setMaxStaticColor(int value) {
        this.maxStaticColor = value;
    }

    public void setMinDynamicColor(int value) {
        this.minDynamicColor = value;
    }

    public void setMinStaticColor(int value) {
        this.minStaticColor = value;
    }

    public DASColorWheel(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initFromAttributes(attributeSet, 0);
    }

    public void setWheelColor(int color) {
        if (!this.frontWheelActive) {
            this.backWheel.addColor(color);
        } else {
            this.frontWheel.addColor(color);
        }
    }

    public void toggleStaticColor(int color, boolean notify) {
        ColorSelector selector;
        if (!this.frontWheelActive) {
            selector = this.backWheel.findSelector(color);
        } else {
            selector = this.frontWheel.findSelector(color);
        }
        // Does nothing when the visible wheel has no selector for the colour.
        if (selector != null) {
            toggleStaticSelector(selector, color, notify);
        }
    }

    public void toggleStaticSelector(ColorSelector selector, int color, boolean notify) {
        // With a limit of one, the old pick is cleared first so a new pick replaces it. Tapping
        // the already selected item clears it, then the add branch selects it again.
        if (this.maxStaticColor == 1) {
            clearStaticSelections(notify);
        }
        // A selector is added only when there is room and it is not already selected. It is
        // removed only while the count stays above minStaticColor. For example, with a min of 1
        // and one pick, tapping that pick changes nothing.
        if ((this.selectedStaticColors.size() < this.maxStaticColor) && (!selector.isSelected())) {
            selector.setSelected(true);
            selector.setColor(color);
            this.selectedStaticColors.add(selector);
            if ((this.listener != null) && (notify)) {
                this.listener.onStaticColorsChanged(this);
            }
            return;
        }
        if (selector.isSelected() && this.selectedStaticColors.size() > this.minStaticColor) {
            selector.setSelected(false);
            this.selectedStaticColors.remove(selector);
            if ((this.listener != null) && (notify)) {
                this.listener.onStaticColorsChanged(this);
            }
        }
    }

    public void updateRgbSelector(ColorSelectorView selectorView, int color) {
        // Brought to the front so it draws above the other selectors. requestLayout makes
        // onMeasure place it again at the position for its new colour.
        selectorView.bringToFront();
        selectorView.setColor(color);
        selectorView.requestLayout();
        if (this.listener != null) {
            this.listener.onDynamicColorsChanged(this);
        }
    }
}
