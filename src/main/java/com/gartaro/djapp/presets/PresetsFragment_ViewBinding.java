/*
 * Binds PresetsFragment's button group from the inflated page and throws if the layout lacks it;
 * unbind nulls the field, and a second unbind throws because the target is already cleared.
 */
package com.gartaro.djapp.presets;

import android.view.View;

import butterknife.Unbinder;

import com.gartaro.djapp.design.components.dasButtonGroup.DASButtonGroup;
import com.gartaro.mydmxgo.R;

import butterknife.internal.Utils;

public class PresetsFragment_ViewBinding implements Unbinder {
  private PresetsFragment target;

  public PresetsFragment_ViewBinding(PresetsFragment target, View source) {
    this.target = target;

    target.presetButtonGroup = Utils.findRequiredViewAsType(source, R.id.presets_das_button_group, "field 'presetButtonGroup'", DASButtonGroup.class);
  }

  @Override
  public void unbind() {
    PresetsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.presetButtonGroup = null;
  }
}
