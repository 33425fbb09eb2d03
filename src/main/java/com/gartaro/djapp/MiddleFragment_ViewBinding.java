/*
 * Binds MiddleFragment to its inflated layout: the constructor finds each required view by id,
 * casts it, and stores it in the fragment's fields. Five circle buttons also get touch listeners
 * that call the fragment's handlers, and those handlers' return values tell Android whether the
 * touch was consumed. unbind undoes all of this: it clears the fields, detaches the listeners and
 * drops the held views. A second call throws.
 */
package com.gartaro.djapp;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.gartaro.djapp.design.components.DASCircleButton;
import com.gartaro.djapp.design.components.dasRotaryButton.DASRotaryButton;
import com.gartaro.mydmxgo.R;

public class MiddleFragment_ViewBinding implements Unbinder {
  private MiddleFragment target;

  /**
   * The five listener views are kept only so that unbind can detach their touch listeners.
   */
  private View blinderView;

  private View wowView;

  private View blackoutView;

  private View freezeView;

  private View smokeView;

  /**
   * Suppresses the lint warning for touch listeners set on views that don't call performClick.
   */
  @SuppressLint("ClickableViewAccessibility")
  public MiddleFragment_ViewBinding(final MiddleFragment target, View source) {
    this.target = target;

    View view;
    // Throws when the id is missing from the layout, and the description string names the field
    // and method in the error message.
    view = Utils.findRequiredView(source, R.id.circleButton_blinder, "field 'buttonBlinder' and method 'onCircleButtonBlinderTouched'");
    target.buttonBlinder = Utils.castView(view, R.id.circleButton_blinder, "field 'buttonBlinder'", DASCircleButton.class);
    blinderView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View touchedView, MotionEvent event) {
        // The handler's boolean return is passed back to Android, which decides whether later
        // events of the gesture reach this view.
        return target.onCircleButtonBlinderTouched(touchedView, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.circleButton_wow, "field 'buttonWow' and method 'onCircleButtonWowTouched'");
    target.buttonWow = Utils.castView(view, R.id.circleButton_wow, "field 'buttonWow'", DASCircleButton.class);
    wowView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View touchedView, MotionEvent event) {
        return target.onCircleButtonWowTouched(touchedView, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.circleButton_blackout, "field 'buttonBlackout' and method 'onCircleButtonBlackoutTouched'");
    target.buttonBlackout = Utils.castView(view, R.id.circleButton_blackout, "field 'buttonBlackout'", DASCircleButton.class);
    blackoutView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View touchedView, MotionEvent event) {
        return target.onCircleButtonBlackoutTouched(touchedView, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.circleButton_freeze, "field 'buttonFreeze' and method 'onCircleButtonFreezeTouched'");
    target.buttonFreeze = Utils.castView(view, R.id.circleButton_freeze, "field 'buttonFreeze'", DASCircleButton.class);
    freezeView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View touchedView, MotionEvent event) {
        return target.onCircleButtonFreezeTouched(touchedView, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.circleButton_smoke, "field 'buttonSmoke' and method 'onCircleButtonSmokeTouched'");
    target.buttonSmoke = Utils.castView(view, R.id.circleButton_smoke, "field 'buttonSmoke'", DASCircleButton.class);
    smokeView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View touchedView, MotionEvent event) {
        return target.onCircleButtonSmokeTouched(touchedView, event);
      }
    });
    // The rotary buttons and tip labels are only looked up and cast, with no listener; unbind just
    // nulls them.
    target.mIrisButton = Utils.findRequiredViewAsType(source, R.id.rotaryButton_iris, "field 'mIrisButton'", DASRotaryButton.class);
    target.mZoomButton = Utils.findRequiredViewAsType(source, R.id.rotaryButton_zoom, "field 'mZoomButton'", DASRotaryButton.class);
    target.mGoboButton = Utils.findRequiredViewAsType(source, R.id.rotaryButton_gobo, "field 'mGoboButton'", DASRotaryButton.class);
    target.mPrismButton = Utils.findRequiredViewAsType(source, R.id.rotaryButton_prism, "field 'mPrismButton'", DASRotaryButton.class);
    target.tvAutomoodTips = Utils.findRequiredViewAsType(source, R.id.middle_fragment_tv_automood_tips, "field 'tvAutomoodTips'", TextView.class);
    target.tvGoboPrismTips = Utils.findRequiredViewAsType(source, R.id.middle_fragment_tv_gobo_prism_tips, "field 'tvGoboPrismTips'", TextView.class);
    target.tvSpecialEffectsTips = Utils.findRequiredViewAsType(source, R.id.middle_fragment_tv_special_effects_tips, "field 'tvSpecialEffectsTips'", TextView.class);
  }

  @Override
  public void unbind() {
    MiddleFragment target = this.target;
    // A null target means unbind has already run, so a repeated call fails instead of running
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonBlinder = null;
    target.buttonWow = null;
    target.buttonBlackout = null;
    target.buttonFreeze = null;
    target.buttonSmoke = null;
    target.mIrisButton = null;
    target.mZoomButton = null;
    target.mGoboButton = null;
    target.mPrismButton = null;
    target.tvAutomoodTips = null;
    target.tvGoboPrismTips = null;
    target.tvSpecialEffectsTips = null;

    // Each listener captures the fragment, so it is removed before the view is dropped, and the
    // views stop holding the fragment.
    blinderView.setOnTouchListener(null);
    blinderView = null;
    wowView.setOnTouchListener(null);
    wowView = null;
    blackoutView.setOnTouchListener(null);
    blackoutView = null;
    freezeView.setOnTouchListener(null);
    freezeView = null;
    smokeView.setOnTouchListener(null);
    smokeView = null;
  }
}
