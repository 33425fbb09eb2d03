/*
 * Shows a non-cancelable dialog for entering a device's name, IP address, network mask and port,
 * either blank or filled from an existing ArtNetDevice passed through newInstance. onCreateView
 * reads the arguments, fills the fields, attaches key listeners and text watchers, and applies a
 * rounded background. Every text change re-validates all four fields and enables the positive
 * button only when all of them pass. Confirming removes the old device if one was given, creates a
 * new one from the field texts, saves all devices and reports both steps to the optional
 * VirtualDeviceListener.
 */
package com.gartaro.djapp.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gartaro.mydmxgo.R;

import app.show.RoundedBitmapDrawable;

import app.core.InputPatterns;
import app.core.KeyListeners;
import app.core.ArtNetDevice;

public class CreateVirtualArtNetDeviceDialog extends DialogFragment implements TextWatcher {

    public static String dialogClassName = "com.gartaro.djapp.dialogs.CreateVirtualArtNetDeviceDialog";
    /**
     * Argument keys shared by newInstance, which writes them, and onCreateView, which reads them.
     */
    private static String virtualDeviceKey = "VIRTUAL_DEVICE_KEY";
    private static String isUpdateKey = "IS_UPDATE_KEY";

    @BindView(R.id.create_artnet_device_dialog_ll_container) LinearLayout llContainer;
    @BindView(R.id.create_artnet_device_dialog_fragment_tv_title) TextView tvTitle;
    @BindView(R.id.create_artnet_device_dialog_fragment_et_name) EditText nameField;
    @BindView(R.id.create_artnet_device_dialog_fragment_et_address) EditText ipAddressField;
    @BindView(R.id.create_artnet_device_dialog_fragment_et_mask) EditText networkMaskField;
    @BindView(R.id.create_artnet_device_dialog_fragment_et_port) EditText networkPortField;
    @BindView(R.id.create_artnet_device_dialog_fragment_btn_positive) Button btnPositive;

    private ArtNetDevice virtualDevice;
    private VirtualDeviceListener listener;

    /**
     * True when editing an existing device; in the shown code it only changes the positive
     * button's label.
     */
    private boolean isUpdate;

    /**
     * Copies each non-null value of the existing device into its field and enables the positive
     * button directly. The watchers are added only after the setText calls, so prefilling never
     * runs afterTextChanged. The address and mask fields share the IP-address key listener.
     */
    private void populateFields() {
        if (virtualDevice != null) {

            if (virtualDevice.getName() != null) {
                nameField.setText(virtualDevice.getName());
            }

            if (virtualDevice.getIpAddress() != null) {
                ipAddressField.setText(virtualDevice.getIpAddress());
            }

            if (virtualDevice.getNetworkMask() != null) {
                networkMaskField.setText(virtualDevice.getNetworkMask());
            }

            if (virtualDevice.getUniverses() != null) {
                networkPortField.setText(virtualDevice.getUniverses());
            }
            btnPositive.setEnabled(true);
        }

        ipAddressField.setKeyListener(KeyListeners.getIpAddressKeyListener());
        networkMaskField.setKeyListener(KeyListeners.getIpAddressKeyListener());

        nameField.addTextChangedListener(this);
        ipAddressField.addTextChangedListener(this);
        networkMaskField.addTextChangedListener(this);
        networkPortField.addTextChangedListener(this);

        if (isUpdate) {
            btnPositive.setText(getString(R.string.menu_action_modify));
        }
    }

    /**
     * A null device still stores the key, so onCreateView finds the key, reads isUpdate and leaves
     * virtualDevice null.
     */
    public static CreateVirtualArtNetDeviceDialog newInstance(ArtNetDevice virtualDevice, boolean isUpdate) {
        CreateVirtualArtNetDeviceDialog fragmentDialog = new CreateVirtualArtNetDeviceDialog();
        Bundle args = new Bundle();

        args.putParcelable(virtualDeviceKey, virtualDevice);
        args.putBoolean(isUpdateKey, isUpdate);

        fragmentDialog.setArguments(args);
        return fragmentDialog;
    }

    /**
     * Both branches build the same rounded drawable with value 10 from the app background; only
     * the setter differs, because View.setBackground exists only from Jelly Bean on and older
     * versions need setBackgroundDrawable.
     */
    private void applyBackground() {
        BitmapDrawable background = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.background_app));
        RoundedBitmapDrawable roundedBackground;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            roundedBackground = new RoundedBitmapDrawable(background.getBitmap(), 10.0F);
            llContainer.setBackgroundDrawable(roundedBackground);
        }
        else {
            roundedBackground = new RoundedBitmapDrawable(background.getBitmap(), 10.0F);
            llContainer.setBackground(roundedBackground);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Runs for all four fields, since this dialog is registered as the watcher on each. The
     * Editable is compared by reference with each field's own buffer; one that belongs to none of
     * them disables the button. Otherwise the checks run in order: name pattern, IP pattern for
     * the address, the same IP pattern for the mask, then a non-empty port. The first failure
     * falls through to the final disable, so a valid name, address and mask with an empty port
     * leave the button disabled.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (nameField == null || s != nameField.getText()) {
            if (ipAddressField == null || s != ipAddressField.getText()) {
                if (networkMaskField == null || s != networkMaskField.getText()) {
                    if (networkPortField == null || s != networkPortField.getText()) {
                        btnPositive.setEnabled(false);
                        return;
                    }
                }
            }
        }

        if (InputPatterns.NAME_PATTERN.matcher(nameField.getText()).matches()) {
            if (InputPatterns.IP_ADDRESS_PATTERN.matcher(ipAddressField.getText()).matches()) {
                if (InputPatterns.IP_ADDRESS_PATTERN.matcher(networkMaskField.getText()).matches()) {
                    if (!networkPortField.getText().toString().equals("")) {
                        btnPositive.setEnabled(true);
                        return;
                    }
                }
            }
        }
        btnPositive.setEnabled(false);
    }

    /**
     * Optional; without a listener, confirming still replaces and saves the device but reports
     * nothing.
     */
    public void setListener(VirtualDeviceListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title bar is removed and the window decor made transparent, so only the layout's
        // rounded background is visible.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (dialog.getWindow() != null) {
            dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_virtual_device_view, container, false);
        ButterKnife.bind(this, v);

        // Back presses and outside touches do not close the dialog; only the two buttons do.
        setCancelable(false);
        // isUpdate is read only when the device key is present, so a dialog created without
        // arguments stays in create mode.
        if (getArguments() != null && getArguments().containsKey(virtualDeviceKey)) {
            virtualDevice = getArguments().getParcelable(virtualDeviceKey);
            isUpdate = getArguments().getBoolean(isUpdateKey, false);
        }

        tvTitle.setText(getString(R.string.alert_create_virtual_artnet_device));

        populateFields();

        applyBackground();

        return v;
    }

    @OnClick(R.id.create_artnet_device_dialog_fragment_btn_negative) public void onNegativeButtonClicked() {
        dismiss();
    }

    @OnClick(R.id.create_artnet_device_dialog_fragment_btn_positive) public void onPositiveButtonClicked() {
        dismiss();

        // When editing, the old device is reported and removed before the replacement is built
        // from the current field texts, so an edit always replaces the device rather than changing
        // it in place.
        if (virtualDevice != null) {
            if (listener != null) {
                listener.onOldDeviceRemoved(virtualDevice);
            }
            virtualDevice.removeDevice();
        }

        ArtNetDevice device = ArtNetDevice.create(nameField.getText().toString(), ipAddressField.getText().toString(),
                networkMaskField.getText().toString(), networkPortField.getText().toString());

        // All devices are saved even if create returned null; the listener hears only about a
        // non-null device.
        ArtNetDevice.saveAll();
        if (listener != null && device != null) {
            listener.onDeviceCreated(device);
        }
    }

    /**
     * Callbacks for a confirmed dialog: onOldDeviceRemoved fires first and only when a device was
     * passed in, then onDeviceCreated fires with the new device.
     */
    public interface VirtualDeviceListener {
        void onOldDeviceRemoved(ArtNetDevice virtualDevice);
        void onDeviceCreated(ArtNetDevice virtualDevice);
    }
}
