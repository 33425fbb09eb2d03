/*
 * Looks up RightFragment's sixteen view fields in an inflated layout when constructed, and sets
 * them all back to null in unbind. Each lookup is by resource id and checks the view's class, so a
 * layout missing any of these ids, or holding a different view type under one, fails at bind time
 * instead of leaving a null field. No click listeners are attached here, and unbind may run only
 * once.
 */
package com.gartaro.djapp;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gartaro.djapp.design.components.DASCircleButton;
import com.gartaro.djapp.design.components.dasColorWheel.DASColorWheel;
import com.gartaro.djapp.design.components.dasControlWheel.DASControlWheel;
import com.gartaro.djapp.design.components.dasRotaryButton.DASRotaryButton;
import com.gartaro.djapp.design.components.dasRotarySlider.DASRotarySlider;
import com.gartaro.djapp.design.components.dasSlider.DASSlider;
import com.gartaro.djapp.design.other.DASControlWheelColor;
import com.gartaro.djapp.design.other.DASSyncButton;
import com.gartaro.mydmxgo.R;

public class RightFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null here is how a second unbind is detected.
   */
  private RightFragment target;

  /**
   * source is the root the lookups search; the quoted strings only name the field in the error
   * thrown when a lookup fails.
   */
  public RightFragment_ViewBinding(RightFragment target, View source) {
    this.target = target;

    // Each lookup writes one independent field, so their order does not matter, but the first
    // failure stops the rest and leaves earlier fields set.
    target.mControlWheel = (DASControlWheelColor) Utils.findRequiredViewAsType(source, R.id.controlWheel_right, "field 'mControlWheel'", DASControlWheelColor.class);
    target.mSyncButton = (DASSyncButton) Utils.findRequiredViewAsType(source, R.id.button_colors, "field 'mSyncButton'", DASSyncButton.class);
    target.mDimmerButton = (DASRotaryButton) Utils.findRequiredViewAsType(source, R.id.rotaryButton_dimmer, "field 'mDimmerButton'", DASRotaryButton.class);
    target.mRotarySlider = (DASRotarySlider) Utils.findRequiredViewAsType(source, R.id.rotarySlider_right, "field 'mRotarySlider'", DASRotarySlider.class);
    target.mControlWheelSpeedFactor = (DASControlWheel) Utils.findRequiredViewAsType(source, R.id.controlWheel_speedFactor_right, "field 'mControlWheelSpeedFactor'", DASControlWheel.class);
    target.mText = (TextView) Utils.findRequiredViewAsType(source, R.id.right_text, "field 'mText'", TextView.class);
    target.mSubText = (TextView) Utils.findRequiredViewAsType(source, R.id.right_subtext, "field 'mSubText'", TextView.class);
    target.mColorWheel = (DASColorWheel) Utils.findRequiredViewAsType(source, R.id.colorWheel, "field 'mColorWheel'", DASColorWheel.class);
    target.mButtonStaticPattern = (DASCircleButton) Utils.findRequiredViewAsType(source, R.id.circleButton_static_pattern, "field 'mButtonStaticPattern'", DASCircleButton.class);
    target.buttonColorWheel = (DASCircleButton) Utils.findRequiredViewAsType(source, R.id.circleButton_color, "field 'buttonColorWheel'", DASCircleButton.class);
    target.mMasterDimmer = (DASSlider) Utils.findRequiredViewAsType(source, R.id.slider_dimmer, "field 'mMasterDimmer'", DASSlider.class);
    target.tvToggleTips = (TextView) Utils.findRequiredViewAsType(source, R.id.right_fragment_tv_toggle_tips, "field 'tvToggleTips'", TextView.class);
    target.tvColorEffectsTips = (TextView) Utils.findRequiredViewAsType(source, R.id.right_fragment_tv_color_effects_tips, "field 'tvColorEffectsTips'", TextView.class);
    target.tvColorTips = (TextView) Utils.findRequiredViewAsType(source, R.id.right_fragment_tv_colors_tips, "field 'tvColorTips'", TextView.class);
    target.tvDimmerTips = (TextView) Utils.findRequiredViewAsType(source, R.id.right_fragment_tv_dimmer_tips, "field 'tvDimmerTips'", TextView.class);
    target.tvPatternTips = (TextView) Utils.findRequiredViewAsType(source, R.id.right_fragment_tv_pattern_tips, "field 'tvPatternTips'", TextView.class);
  }

  @Override
  public void unbind() {
    RightFragment target = this.target;
    // Calling unbind a second time throws rather than passing quietly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is released before its fields are cleared, so this object keeps no reference to
    // the fragment afterwards.
    this.target = null;

    // Nulling the fields drops the fragment's references to the old view tree, so code touching
    // these views after unbind sees null.
    target.mControlWheel = null;
    target.mSyncButton = null;
    target.mDimmerButton = null;
    target.mRotarySlider = null;
    target.mControlWheelSpeedFactor = null;
    target.mText = null;
    target.mSubText = null;
    target.mColorWheel = null;
    target.mButtonStaticPattern = null;
    target.buttonColorWheel = null;
    target.mMasterDimmer = null;
    target.tvToggleTips = null;
    target.tvColorEffectsTips = null;
    target.tvColorTips = null;
    target.tvDimmerTips = null;
    target.tvPatternTips = null;
  }
}
