/*
 * Binds the views of a ChannelsFragment layout to the fragment's fields and later releases them.
 * The constructor looks up fifteen views by resource id inside the given root view and stores each
 * one, cast to its expected type, in a field of the target fragment. unbind then sets those same
 * fields back to null. The binding keeps a reference to the fragment until unbind runs, and unbind
 * may run only once per binding.
 */
package com.gartaro.djapp.channels;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.gartaro.djapp.design.components.DASArea;
import com.gartaro.djapp.design.components.DASDipSwitch;
import com.gartaro.djapp.design.components.dasButtonGroup.DASButtonGroup;
import com.gartaro.djapp.design.components.dasPanTiltGrid.DASPanTiltGrid;
import com.gartaro.mydmxgo.R;

import butterknife.internal.Utils;

public class ChannelsFragment_ViewBinding implements Unbinder {
    /**
     * Holds the bound fragment and becomes null after unbind, which is how a second unbind call is
     * detected.
     */
    private ChannelsFragment target;

    public ChannelsFragment_ViewBinding(ChannelsFragment target, View source) {
        this.target = target;

        // Each lookup searches inside source, so the layout passed in must contain every one of
        // these ids. The quoted field description names the field in the error raised when a view
        // is missing or has a different type.
        target.mPanTiltGrid = (DASPanTiltGrid) Utils.findRequiredViewAsType(source, R.id.panTilt_grid, "field 'mPanTiltGrid'", DASPanTiltGrid.class);
        target.mRecyclerchannels = (RecyclerView) Utils.findRequiredViewAsType(source, R.id.recycler_channels, "field 'mRecyclerchannels'", RecyclerView.class);
        target.mRelativeLayoutAddress = (RelativeLayout) Utils.findRequiredViewAsType(source, R.id.relativeLayout_address, "field 'mRelativeLayoutAddress'", RelativeLayout.class);
        target.mDasArea = (DASArea) Utils.findRequiredViewAsType(source, R.id.das_area_main, "field 'mDasArea'", DASArea.class);
        target.mFixtureIndex = (TextView) Utils.findRequiredViewAsType(source, R.id.fixture_index, "field 'mFixtureIndex'", TextView.class);
        target.mFixtureName = (TextView) Utils.findRequiredViewAsType(source, R.id.fixture_name, "field 'mFixtureName'", TextView.class);
        target.mEndAddress = (TextView) Utils.findRequiredViewAsType(source, R.id.textView_end_address_value, "field 'mEndAddress'", TextView.class);
        target.textViewStartAddress = (TextView) Utils.findRequiredViewAsType(source, R.id.textView_start_address, "field 'textViewStartAddress'", TextView.class);
        target.mLibraryBrand = (TextView) Utils.findRequiredViewAsType(source, R.id.textView_library_brand, "field 'mLibraryBrand'", TextView.class);
        target.mLibraryName = (TextView) Utils.findRequiredViewAsType(source, R.id.textView_library_device, "field 'mLibraryName'", TextView.class);
        target.mDipSwitch = (DASDipSwitch) Utils.findRequiredViewAsType(source, R.id.dip_switch, "field 'mDipSwitch'", DASDipSwitch.class);
        target.mButtonMode = (DASButtonGroup) Utils.findRequiredViewAsType(source, R.id.button_switch_mode, "field 'mButtonMode'", DASButtonGroup.class);
        target.mLayoutStartAddress = (RelativeLayout) Utils.findRequiredViewAsType(source, R.id.layout_start_address, "field 'mLayoutStartAddress'", RelativeLayout.class);
        target.tvAddressTips = (TextView) Utils.findRequiredViewAsType(source, R.id.channel_fragment_tv_address_tips, "field 'tvAddressTips'", TextView.class);
        target.tvFadersTips = (TextView) Utils.findRequiredViewAsType(source, R.id.channel_fragment_tv_faders_tips, "field 'tvFadersTips'", TextView.class);
    }

    @Override
    public void unbind() {
        // The target is copied to a local and the field is cleared before the views are nulled, so
        // a repeat call throws IllegalStateException instead of touching a fragment that was
        // already released.
        ChannelsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every field drops the fragment's references to the view tree, so the views can
        // be collected while the fragment object lives on; these fields must not be used after
        // this point.
        target.mPanTiltGrid = null;
        target.mRecyclerchannels = null;
        target.mRelativeLayoutAddress = null;
        target.mDasArea = null;
        target.mFixtureIndex = null;
        target.mFixtureName = null;
        target.mEndAddress = null;
        target.textViewStartAddress = null;
        target.mLibraryBrand = null;
        target.mLibraryName = null;
        target.mDipSwitch = null;
        target.mButtonMode = null;
        target.mLayoutStartAddress = null;
        target.tvAddressTips = null;
        target.tvFadersTips = null;
    }
}
