/*
 * Shows one page of ten preset buttons and maps each button to a preset in the host's device
 * store, keyed by button index plus ten times the page index. Tapping a button collapses every
 * stored preset, expands and refreshes the chosen one, and posts a ChannelOverrideEvent; for user
 * taps it also sends MIDI notes and records the index. A long press names and stores a preset,
 * then selects it. PresetsChangedEvent relabels the buttons and re-highlights expanded presets,
 * and a sticky PresetIndexEvent selects a button only on the page that holds the index. The host
 * comes from setPresetProvider, and while it or its device store is missing, every store step does
 * nothing.
 */
package com.gartaro.djapp.presets;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gartaro.djapp.DJApplication;
import com.gartaro.djapp.design.components.dasButtonGroup.DASButtonGroup;
import com.gartaro.djapp.dialogs.BaseDialogFragment;
import com.gartaro.mydmxgo.R;

import app.device.MainHost;

import base.BaseFragment;

import app.login.DialogActionListener;

import app.core.ControlGroup;
import app.core.InputPatterns;

import events.PresetIndexEvent;

import app.events.ChannelOverrideEvent;
import app.preset.PresetsChangedEvent;

import app.midi.MidiDeviceListener;

import app.device3.DeviceCapabilities;
import app.device3.PreferencesHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import buttongroup.AutomoodGroupListener;
import buttongroup.AutomoodSelection;

public class PresetsFragment extends BaseFragment implements AutomoodGroupListener {

    MidiDeviceListener midiListener;

    @BindView(R.id.presets_das_button_group)
    DASButtonGroup presetButtonGroup;

    private MainHost presetProvider;
    /**
     * Page number from the KEY_POSITION argument; page 2 covers keys 20 to 29, and without the
     * argument the page stays 0.
     */
    private Integer pageIndex = 0;
    /**
     * True only until the first onViewCreated finishes, so restoring button states is skipped for
     * the first view and done each time the view is created again.
     */
    private boolean initialized = true;
    private boolean selectionPending = true;

    /**
     * Set by a user tap and cleared by a PresetIndexEvent selection; activatePreset sends MIDI
     * notes and saves the index only while it is true.
     */
    private boolean userSelected = false;

    public static PresetsFragment newInstance(int position) {
        PresetsFragment presetsFragment = new PresetsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_POSITION", position);
        presetsFragment.setArguments(bundle);
        return presetsFragment;
    }

    @Override
    protected void inject() {
        getUiInjector(getActivity()).injectPresets(PresetsFragment.this);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presetButtonGroup.setListener(this);

        if(getArguments() != null && getArguments().containsKey("KEY_POSITION")) {
            pageIndex = getArguments().getInt("KEY_POSITION", 0);
        }
        updateButtonLabels();

        // On later view creations the expanded presets are highlighted again from the store.
        if(!initialized) {
            restoreButtonStates();
        }

        initialized = false;
    }

    public void restoreButtonStates() {
        // Cleared first so buttons whose presets are no longer expanded lose their highlight.
        presetButtonGroup.clearSelection();

        if (presetProvider != null && presetProvider.getDeviceStore() != null) {
            SparseArray<ControlGroup> controlGroups = presetProvider.getDeviceStore().getPresets();

            for(int i = 0; i < controlGroups.size(); i++) {
                Integer key = controlGroups.keyAt(i);
                ControlGroup controlGroup = controlGroups.get(key);

                // Highlights the button at key minus the page's first key, so expanded key 23 on
                // page 2 highlights button 3; keys below the page are skipped.
                if (controlGroup.isExpanded() && key >= pageIndex * 10) {
                    presetButtonGroup.selectItem(key - pageIndex * 10);
                }
            }
        }
    }

    /**
     * Every store lookup in this fragment goes through this provider and is skipped while it is
     * null.
     */
    public void setPresetProvider(MainHost presetProvider) {
        this.presetProvider = presetProvider;
    }

    @Override
    public void onItemLongClick(DASButtonGroup group, AutomoodSelection button) {
        // Only long presses on this fragment's own button group open the naming dialog, prefilled
        // with the button's current label.
        if (presetButtonGroup.equals(group)) {

            final AutomoodSelection selection = button;

            final BaseDialogFragment dialog = BaseDialogFragment.newInstance(
                    getResources().getString(R.string.dialog_preset_title),
                    getResources().getString(R.string.dialog_preset_hint),
                    selection.getLabel().toString(),
                    getResources().getString(R.string.dialog_fixture_text_negative_button),
                    getResources().getString(R.string.dialog_fixture_text_button_positive)
            );
            dialog.setListener(new DialogActionListener() {
                @Override
                public void onPositiveClick() {
                    String subTitle = dialog.getEditText().getText().toString();
                    ControlGroup controlGroup = new ControlGroup();
                    // The title is the store key, so button 4 on page 1 gets title "14".
                    controlGroup.setTitle(String.valueOf(selection.getIndex() + pageIndex * 10));
                    controlGroup.setSubtitle(subTitle);

                    selection.setLabel(subTitle);
                    // Project file name from the default preferences, falling back to the built-in
                    // name when none is stored.
                    String projectFile = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("PREFS_PROJECT_FILE", "Project 1.dlm");
                    if(presetProvider != null && presetProvider.getDeviceStore() != null) {
                        // Stored before selectPreset runs below, so activatePreset finds the new
                        // key when it looks it up.
                        presetProvider.getDeviceStore().storePreset(selection.getIndex() + pageIndex * 10, controlGroup, presetProvider.getLiveFragment());
                        presetProvider.getSettingsStore().saveProject(projectFile, true);
                    }
                    // Leaves the renamed button as the only active one before it is selected.
                    group.clearSelection();
                    selection.setActive(true);
                    selectPreset(selection);

                    dialog.dismiss();
                }

                @Override
                public void onNegativeClick() {
                    dialog.dismiss();
                }
            });
            // An empty or blank name keeps the positive button disabled.
            dialog.setPattern(InputPatterns.NAME_PATTERN.pattern());
            dialog.show(getChildFragmentManager(), BaseDialogFragment.className);
        }
    }

    @Override
    public void onItemSelected(DASButtonGroup group, AutomoodSelection button) {
        // The tapped button becomes the only active one in its group even if that group is not
        // this fragment's; only the preset group goes on to select a preset.
        group.clearSelection();
        button.setActive(true);
    userSelected = true;
        if (group.equals(presetButtonGroup)) {
            selectPreset(button);
        }
    }

    /**
     * Sticky, so registering in onStart replays the last posted change and the page catches up on
     * labels and highlights without waiting for a new one; delivered on the main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(PresetsChangedEvent event) {
        updateButtonLabels();
        restoreButtonStates();
    }

    private void updateButtonLabels() {
        if (presetProvider != null && presetProvider.getDeviceStore() != null) {
            SparseArray<ControlGroup> dataStore = presetProvider.getDeviceStore().getPresets();

            for (int viewId = 0; viewId < presetButtonGroup.getItems().size(); viewId++) {
                // Buttons whose key has no stored preset keep their current label.
                if(dataStore.indexOfKey(viewId + pageIndex * 10) >= 0) {
                    // each page holds ten presets
                    int storeId = viewId + pageIndex * 10;
                    ControlGroup dataPackage = dataStore.get(storeId);

                    if (dataPackage != null) {
                        AutomoodSelection select = (AutomoodSelection) presetButtonGroup.getItems().get(viewId);
                        select.setLabel(dataPackage.getSubtitle());
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView;
        // Phone and tablet use different page layouts; both must hold the button group, since
        // binding requires it.
        if(DeviceCapabilities.instance.isPhone()) {
            rootView = (ViewGroup)inflater.inflate(R.layout.view_pager_presets_item_mobile, container, false);
        } else {
            rootView = (ViewGroup)inflater.inflate(R.layout.view_pager_presets_item, container, false);
        }
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    /**
     * Collapses every stored preset first so at most the chosen one ends up expanded, then
     * activates the key made of button index plus page offset.
     */
    private void selectPreset(AutomoodSelection buttonSelected) {
        if (presetProvider != null && presetProvider.getDeviceStore() != null) {
            SparseArray<ControlGroup> controlGroups = presetProvider.getDeviceStore().getPresets();

            for (int i = 0; i < controlGroups.size(); i++) {
                Integer key = controlGroups.keyAt(i);
                ControlGroup controlGroup = controlGroups.get(key);
                controlGroup.setExpanded(false);
            }
            activatePreset(buttonSelected.getIndex() + pageIndex * 10);
        }
    }

    private void activatePreset(int position) {
        if (presetProvider != null && presetProvider.getDeviceStore() != null) {
            SparseArray<ControlGroup> controlGroups = presetProvider.getDeviceStore().getPresets();
            // indexOfKey returns a position in the sparse array, not the key, and a negative value
            // when the key is absent, in which case nothing happens.
            int key = controlGroups.indexOfKey(position);

            if(key >= 0) {
                ControlGroup controlGroup = controlGroups.valueAt(key);

                if (controlGroup != null) {
                    controlGroup.setExpanded(true);
                    controlGroup.refresh(presetProvider.getLiveFragment());
                    EventBus.getDefault().post(new ChannelOverrideEvent(controlGroup.getListeners()));
          if (userSelected) {
            if (getContext() != null) {
            // Sends the unselect note for the previously stored index, -1 if none, before the
            // select note and the overwrite of that index.
            midiListener.sendNote("Unselected Preset", PreferencesHelper.instance.getDefaultPrefs(getContext()).getInt(DJApplication.LAST_PRESET_INDEX_KEY, -1));
            }
            midiListener.sendNote("Selected Preset", position);
            PreferencesHelper
                .instance
                    .getDefaultPrefs(getContext())
                .edit()
                .putInt(DJApplication.LAST_PRESET_INDEX_KEY, position)
                .apply();
          }
                }
            }
        }
    }

    @Subscribe(sticky = true)
    public void onEvent(final PresetIndexEvent event) {
        // Integer division gives the page, so index 23 maps to page 2; pages that don't match, or
        // have no activity, leave the event in place.
        if (getActivity() != null && event.getIndex() / 10 == pageIndex) {
            // Sticky, so a page created by the jump to it still gets the index; applied once.
            EventBus.getDefault().removeStickyEvent(event);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reduces the index to a button on this page, so 23 selects button 3. Every
                    // started PresetsFragment receives the event; only the page holding the index
                    // applies it.
                    int currentSelection = event.getIndex() >= 10 ?
                            event.getIndex() % 10 : event.getIndex();
                    // A programmatic selection, so no MIDI note and no stored index update.
                    userSelected = false;
                    // Clearing leaves the target as the only highlighted button; selectPreset then
                    // collapses all presets and expands this one.
                    presetButtonGroup.clearSelection();
                    ((AutomoodSelection) presetButtonGroup.getItems().get(currentSelection)).setActive(true);
                    selectPreset((AutomoodSelection) presetButtonGroup.getItems().get(currentSelection));
                }
            });
        }
    }
}
