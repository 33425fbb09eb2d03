/*
 * Binds BottomFragment's view fields to views in the inflated root and clears them again on
 * unbind. The pagers and indicators are looked up as optional, so whichever pair the phone or
 * tablet layout lacks is left null, while the tips text is required and binding throws without it.
 */
package com.gartaro.djapp.presets;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import com.gartaro.djapp.utils.VerticalPagerIndicator;
import com.gartaro.mydmxgo.R;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import butterknife.internal.Utils;

import me.relex.circleindicator.CircleIndicator;

public class BottomFragment_ViewBinding implements Unbinder {
  private BottomFragment target;

  public BottomFragment_ViewBinding(BottomFragment target, View source) {
    this.target = target;

    target.ciPresetsVertical = Utils.findOptionalViewAsType(source, R.id.circle_indicator_vertical_preset_bottom_fragment, "field 'ciPresetsVertical'", VerticalPagerIndicator.class);
    target.ciPresets = Utils.findOptionalViewAsType(source, R.id.circle_indicator_preset_bottom_fragment, "field 'ciPresets'", CircleIndicator.class);
    target.vpPresets = Utils.findOptionalViewAsType(source, R.id.preset_vp_bottom_fragment, "field 'vpPresets'", ViewPager.class);
    target.vpVerticalPresets = Utils.findOptionalViewAsType(source, R.id.preset_vp_vertical_bottom_fragment, "field 'vpVerticalPresets'", VerticalViewPager.class);
    target.tvPresetsTips = Utils.findRequiredViewAsType(source, R.id.bottom_fragment_tv_presets_tips, "field 'tvPresetsTips'", TextView.class);
  }

  @Override
  public void unbind() {
    BottomFragment target = this.target;
    // A second unbind throws, since the first one clears the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the fragment from holding the views.
    target.ciPresetsVertical = null;
    target.ciPresets = null;
    target.vpPresets = null;
    target.vpVerticalPresets = null;
    target.tvPresetsTips = null;
  }
}
