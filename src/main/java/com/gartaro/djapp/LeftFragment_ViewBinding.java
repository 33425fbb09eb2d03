/*
 * ButterKnife binder that takes a LeftFragment and its root view, looks up each child view by id,
 * casts it and assigns it to the matching fragment field. It also attaches debounced click
 * listeners that forward taps on three views to the fragment's handler methods. Those three
 * clickable views are kept in fields so that unbind can detach their listeners. unbind clears
 * target first, which makes any later call return at once, and then nulls every bound field so the
 * fragment stops holding the views.
 */
package com.gartaro.djapp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gartaro.djapp.design.components.DASCircleButton;
import com.gartaro.djapp.design.components.dasControlWheel.DASControlWheel;
import com.gartaro.djapp.design.components.dasPanTiltGrid.DASPanTiltGrid;
import com.gartaro.djapp.design.components.dasRotaryButton.DASRotaryButton;
import com.gartaro.djapp.design.components.dasRotarySlider.DASRotarySlider;
import com.gartaro.djapp.design.components.dasSlider.DASSlider;
import com.gartaro.djapp.design.other.DASControlWheelMove;
import com.gartaro.djapp.design.other.DASSyncButton;
import com.gartaro.mydmxgo.R;

public class LeftFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind.
   */
  private LeftFragment target;

  /**
   * Kept, together with the two view fields below, only so unbind can remove the click listener.
   */
  private View viewLeftText;

  private View viewPanTiltCenter;

  private View viewPanTilt;

  public LeftFragment_ViewBinding(final LeftFragment target, View source) {
    this.target = target;

    // Reused for the three views that need both a field assignment and a click listener.
    View view;
    // findRequiredViewAsType throws if the id is missing or the view has the wrong type. The
    // quoted description names the field in that error.
    target.mControlWheel = Utils.findRequiredViewAsType(source, R.id.controlWheel_left, "field 'mControlWheel'", DASControlWheelMove.class);
    target.mRotarySlider = Utils.findRequiredViewAsType(source, R.id.rotarySlider_left, "field 'mRotarySlider'", DASRotarySlider.class);
    target.mControlWheelSpeedFactor = Utils.findRequiredViewAsType(source, R.id.controlWheel_speedFactor_left, "field 'mControlWheelSpeedFactor'", DASControlWheel.class);
    target.mLayoutPanTilt = Utils.findRequiredViewAsType(source, R.id.layout_panTilt, "field 'mLayoutPanTilt'", ViewGroup.class);
    // Lookup and cast are split here so the raw View can be stored and given a listener. The
    // description names both the field and the handler method.
    view = Utils.findRequiredView(source, R.id.left_text, "field 'mText' and method 'onLeftTextClicked'");
    target.mText = Utils.castView(view, R.id.left_text, "field 'mText'", TextView.class);
    viewLeftText = view;
    // The debouncing listener filters out rapid repeated clicks before doClick calls the fragment
    // handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLeftTextClicked();
      }
    });
    target.mSubText = Utils.findRequiredViewAsType(source, R.id.left_subtext, "field 'mSubText'", TextView.class);
    target.mPanTiltGrid = Utils.findRequiredViewAsType(source, R.id.panTilt_grid, "field 'mPanTiltGrid'", DASPanTiltGrid.class);
    // Same pattern as the left text: bind the field, remember the view, and forward clicks to
    // onPanTiltCenterClicked.
    view = Utils.findRequiredView(source, R.id.circleButton_panTilt_center, "field 'panTiltCenter' and method 'onPanTiltCenterClicked'");
    target.panTiltCenter = Utils.castView(view, R.id.circleButton_panTilt_center, "field 'panTiltCenter'", DASCircleButton.class);
    viewPanTiltCenter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPanTiltCenterClicked();
      }
    });
    target.mSyncButton = Utils.findRequiredViewAsType(source, R.id.button_moves, "field 'mSyncButton'", DASSyncButton.class);
    target.mShutterSlider = Utils.findRequiredViewAsType(source, R.id.slider_shutter, "field 'mShutterSlider'", DASSlider.class);
    target.mShutterButton = Utils.findRequiredViewAsType(source, R.id.rotaryButton_shutter, "field 'mShutterButton'", DASRotaryButton.class);
    // Third clickable view, which forwards to onPanTiltClicked.
    view = Utils.findRequiredView(source, R.id.circleButton_panTilt, "field 'buttonPanTilt' and method 'onPanTiltClicked'");
    target.buttonPanTilt = Utils.castView(view, R.id.circleButton_panTilt, "field 'buttonPanTilt'", DASCircleButton.class);
    viewPanTilt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPanTiltClicked();
      }
    });
    // The four tip text views are plain bindings with no listeners, so unbind only needs to null
    // them.
    target.tvMenuTips = Utils.findRequiredViewAsType(source, R.id.left_fragment_tv_menu_tips, "field 'tvMenuTips'", TextView.class);
    target.tvCenterPointsTips = Utils.findRequiredViewAsType(source, R.id.left_fragment_tv_center_points_tips, "field 'tvCenterPointsTips'", TextView.class);
    target.tvMoveEffectsTips = Utils.findRequiredViewAsType(source, R.id.left_fragment_tv_move_effects_tips, "field 'tvMoveEffectsTips'", TextView.class);
    target.tvStrobeEffectsTips = Utils.findRequiredViewAsType(source, R.id.left_fragment_tv_strobe_tips, "field 'tvStrobeEffectsTips'", TextView.class);
  }

  @Override
  public void unbind() {
    // Copying target to a local and clearing the field first makes a second unbind call return
    // immediately instead of failing on the already-nulled view fields.
    LeftFragment target = this.target;
    if (target == null) return;
    this.target = null;

    target.mControlWheel = null;
    target.mRotarySlider = null;
    target.mControlWheelSpeedFactor = null;
    target.mLayoutPanTilt = null;
    target.mText = null;
    target.mSubText = null;
    target.mPanTiltGrid = null;
    target.panTiltCenter = null;
    target.mSyncButton = null;
    target.mShutterSlider = null;
    target.mShutterButton = null;
    target.buttonPanTilt = null;
    target.tvMenuTips = null;
    target.tvCenterPointsTips = null;
    target.tvMoveEffectsTips = null;
    target.tvStrobeEffectsTips = null;

    // Listeners are detached last. These view fields are guaranteed non-null here because the
    // early return stops any repeat call.
    viewLeftText.setOnClickListener(null);
    viewLeftText = null;
    viewPanTiltCenter.setOnClickListener(null);
    viewPanTiltCenter = null;
    viewPanTilt.setOnClickListener(null);
    viewPanTilt = null;
  }
}
