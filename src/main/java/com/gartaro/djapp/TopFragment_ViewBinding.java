/*
 * Binds TopFragment's nine view fields and wires four click targets, power, menu, tap and the tips
 * image, to the fragment's handlers through debouncing listeners. Each lookup throws if the id is
 * missing or the view has another type. unbind nulls the fields, detaches every listener and
 * throws on a second call.
 */
package com.gartaro.djapp;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gartaro.djapp.design.components.DASButton;
import com.gartaro.djapp.design.components.DASLevel;
import com.gartaro.djapp.design.components.dasButtonGroup.DASButtonGroup;
import com.gartaro.mydmxgo.R;

public class TopFragment_ViewBinding implements Unbinder {
  private TopFragment target;

  /**
   * Clicked views are kept here as well as in the fragment, so unbind can still remove their
   * listeners after the fragment fields are nulled.
   */
  private View powerView;

  private View menuView;

  private View tapView;

  /**
   * The tips view has no fragment field; this reference is the only way unbind reaches its
   * listener.
   */
  private View tipsView;

  public TopFragment_ViewBinding(final TopFragment target, View source) {
    this.target = target;

    target.mAutomood = (DASButtonGroup) Utils.findRequiredViewAsType(source, R.id.automoods, "field 'mAutomood'", DASButtonGroup.class);
    View powerButtonView = Utils.findRequiredView(source, R.id.button_power, "field 'mButtonPower' and method 'onButtonPowerClicked'");
    target.mButtonPower = (DASButton) Utils.castView(powerButtonView, R.id.button_power, "field 'mButtonPower'", DASButton.class);
    powerView = powerButtonView;
    // DebouncingOnClickListener ignores a click that arrives right after another, so a quick
    // double tap does not run onButtonPowerClicked twice and switch power straight back.
    powerButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onButtonPowerClicked();
      }
    });
    View menuButtonView = Utils.findRequiredView(source, R.id.button_menu, "field 'menuButton' and method 'onButtonMenuClicked'");
    target.menuButton = (ImageView) Utils.castView(menuButtonView, R.id.button_menu, "field 'menuButton'", ImageView.class);
    menuView = menuButtonView;
    menuButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onButtonMenuClicked();
      }
    });
    target.mIconTap = (ImageView) Utils.findRequiredViewAsType(source, R.id.icon_tap, "field 'mIconTap'", ImageView.class);
    target.mLedButtonTap = (DASButton) Utils.findRequiredViewAsType(source, R.id.led_button_tap, "field 'mLedButtonTap'", DASButton.class);
    target.microphone = (DASLevel) Utils.findRequiredViewAsType(source, R.id.das_level_micro, "field 'microphone'", DASLevel.class);
    target.mBpmValue = (TextView) Utils.findRequiredViewAsType(source, R.id.bpm_value, "field 'mBpmValue'", TextView.class);
    View tapButtonView = Utils.findRequiredView(source, R.id.button_tap, "field 'buttonTap' and method 'onButtonTapClicked'");
    target.buttonTap = (DASButton) Utils.castView(tapButtonView, R.id.button_tap, "field 'buttonTap'", DASButton.class);
    tapView = tapButtonView;
    tapButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onButtonTapClicked();
      }
    });
    target.tvTips = (TextView) Utils.findRequiredViewAsType(source, R.id.top_fragment_tv_tips, "field 'tvTips'", TextView.class);
    // Bound only for its click, which is why the description names just the method.
    tipsView = Utils.findRequiredView(source, R.id.tips, "method 'onImageViewLogoClicked'");
    tipsView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onImageViewLogoClicked();
      }
    });
  }

  @Override
  public void unbind() {
    TopFragment target = this.target;
    // A second unbind throws; the target is dropped before clearing so this object keeps no
    // reference to the fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAutomood = null;
    target.mButtonPower = null;
    target.menuButton = null;
    target.mIconTap = null;
    target.mLedButtonTap = null;
    target.microphone = null;
    target.mBpmValue = null;
    target.buttonTap = null;
    target.tvTips = null;

    // Removing each listener stops clicks from reaching the fragment through views that outlive
    // the binding.
    powerView.setOnClickListener(null);
    powerView = null;
    menuView.setOnClickListener(null);
    menuView = null;
    tapView.setOnClickListener(null);
    tapView = null;
    tipsView.setOnClickListener(null);
    tipsView = null;
  }
}
