/*
 * Connects a CreateVirtualArtNetDeviceDialog to its inflated layout. The constructor looks up the
 * container, the title, the four text fields and the positive button by id, checks each against
 * its field's type and assigns it to the dialog; a missing or mistyped view throws at once. Clicks
 * on the positive and negative buttons pass through debouncing listeners to
 * onPositiveButtonClicked and onNegativeButtonClicked. unbind nulls those fields, detaches both
 * listeners and throws if it runs a second time.
 */
package com.gartaro.djapp.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gartaro.mydmxgo.R;

public class CreateVirtualArtNetDeviceDialog_ViewBinding implements Unbinder {
  private CreateVirtualArtNetDeviceDialog target;

  private View positiveButtonView;

  private View negativeButtonView;

  /**
   * Must run before the dialog touches any bound field; ButterKnife.bind calls it right after the
   * layout is inflated.
   */
  public CreateVirtualArtNetDeviceDialog_ViewBinding(CreateVirtualArtNetDeviceDialog target,
      View source) {
    this.target = target;

    View view;
    target.llContainer = Utils.findRequiredViewAsType(source, R.id.create_artnet_device_dialog_ll_container, "field 'llContainer'", LinearLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.create_artnet_device_dialog_fragment_tv_title, "field 'tvTitle'", TextView.class);
    target.nameField = Utils.findRequiredViewAsType(source, R.id.create_artnet_device_dialog_fragment_et_name, "field 'nameField'", EditText.class);
    target.ipAddressField = Utils.findRequiredViewAsType(source, R.id.create_artnet_device_dialog_fragment_et_address, "field 'ipAddressField'", EditText.class);
    target.networkMaskField = Utils.findRequiredViewAsType(source, R.id.create_artnet_device_dialog_fragment_et_mask, "field 'networkMaskField'", EditText.class);
    target.networkPortField = Utils.findRequiredViewAsType(source, R.id.create_artnet_device_dialog_fragment_et_port, "field 'networkPortField'", EditText.class);
    // A single lookup serves both the field and the click handler, so its description names both
    // for the error message.
    view = Utils.findRequiredView(source, R.id.create_artnet_device_dialog_fragment_btn_positive, "field 'btnPositive' and method 'onPositiveButtonClicked'");
    target.btnPositive = Utils.castView(view, R.id.create_artnet_device_dialog_fragment_btn_positive, "field 'btnPositive'", Button.class);
    positiveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onPositiveButtonClicked();
      }
    });
    // The negative button is held only so its listener can be cleared later.
    view = Utils.findRequiredView(source, R.id.create_artnet_device_dialog_fragment_btn_negative, "method 'onNegativeButtonClicked'");
    negativeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onNegativeButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    CreateVirtualArtNetDeviceDialog target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llContainer = null;
    target.tvTitle = null;
    target.nameField = null;
    target.ipAddressField = null;
    target.networkMaskField = null;
    target.networkPortField = null;
    target.btnPositive = null;

    // Clearing the listeners drops the views' hold on the listeners, which reference the dialog.
    positiveButtonView.setOnClickListener(null);
    positiveButtonView = null;
    negativeButtonView.setOnClickListener(null);
    negativeButtonView = null;
  }
}
