/*
 * Shows one fixture as a horizontal row of DMX faders plus a pan/tilt grid, and turns slider, grid
 * and dialog input into DMX sends, channel locks and DASArea channel overrides. bindFixture loads
 * the fixture at fixtureIndex into currentFixture and fills the header views, the adapter rows and
 * the grid limitations. The view holders, grid callbacks and address dialog all read the
 * currentFixture and showMode it leaves behind. In SHOW_MODE_FIXTURE_GROUP, fader, lock and
 * override changes are repeated on the other fixtures of currentFixture's groups. Handlers that
 * edit overrides then post a DasAreaHolder on the EventBus. DmxTimer frames refresh visible
 * unlocked faders between onResume and onPause, and EventBus subscriptions last from onStart to
 * onStop.
 */
package com.gartaro.djapp.channels;

import android.content.SharedPreferences;
import android.graphics.RectF;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.gartaro.djapp.DJApplication;
import com.gartaro.djapp.design.components.DASArea;
import com.gartaro.djapp.design.components.DASDipSwitch;
import com.gartaro.djapp.design.components.dasButtonGroup.DASButtonGroup;
import com.gartaro.djapp.design.components.dasPanTiltGrid.DASPanTiltGrid;
import com.gartaro.djapp.design.components.dasSlider.DASSlider;
import com.gartaro.djapp.dialogs.BaseDialogFragment;
import com.gartaro.djapp.dialogs.DialogListFragment;
import com.gartaro.djapp.fixtures.FixturesFragment;
import com.gartaro.mydmxgo.R;

import buttongroup.AutomoodGroupListener;
import buttongroup.AutomoodSelection;
import app.calibration.Calibration;
import app.calibration.DmxChannel;
import app.calibration.DmxTimer;
import app.calibration.Fixture;
import app.calibration.FixtureGroup;
import app.channels.BaseController;
import app.channels.ControllerType;
import app.channels.PanTiltEffect;
import app.core.PrioritizedItem;
import app.device3.DeviceCapabilities;
import app.device3.PreferencesHelper;
import app.device3.SymbolEscaper;
import app.welleto.EditWelleToDialog;
import app.layout.AddressDialogRequest;
import app.layout.ChannelOverrides;
import app.layout.DasAreaHolder;
import app.channel.ControllerTyped;
import app.login.DialogActionListener;
import managers.ChannelManager;
import managers.ChannelsManager;
import managers.ManagerType;
import app.events.ChannelOverrideEvent;
import app.pantilt.PanTiltGridListener;
import app.pantilt.PanTiltPointView;
import app.pantilt.PanTiltSelectionView;
import app.pantilt.RectHolder;
import events.FixtureSelected;
import app.show.ShowModeFaderPan;
import app.show.ShowModeFixtureType;
import slider.SliderListener;
import slider.SliderType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.SortedMap;

import org.apache.commons.collections4.trie.PatriciaTrie;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements both PanTiltGridListener types. The grid reports to this fragment, and each of the
 * five grid callbacks below passes the event to the optional outer listener before acting on it.
 */
public class ChannelsFragment extends Fragment implements DmxTimer.DmxListener, PanTiltGridListener, listeners.PanTiltGridListener {
    
    @BindView(R.id.textView_start_address)
    TextView textViewStartAddress;
    @BindView(R.id.recycler_channels)
    RecyclerView mRecyclerchannels;
    @BindView(R.id.panTilt_grid)
    DASPanTiltGrid mPanTiltGrid;
    @BindView(R.id.button_switch_mode)
    DASButtonGroup mButtonMode;
    @BindView(R.id.fixture_name)
    TextView mFixtureName;
    @BindView(R.id.textView_end_address_value)
    TextView mEndAddress;
    @BindView(R.id.textView_library_brand)
    TextView mLibraryBrand;
    @BindView(R.id.textView_library_device)
    TextView mLibraryName;
    @BindView(R.id.fixture_index)
    TextView mFixtureIndex;
    @BindView(R.id.dip_switch)
    DASDipSwitch mDipSwitch;
    @BindView(R.id.layout_start_address)
    RelativeLayout mLayoutStartAddress;
    @BindView(R.id.relativeLayout_address)
    RelativeLayout mRelativeLayoutAddress;
    @BindView(R.id.channel_fragment_tv_address_tips)
    TextView tvAddressTips;
    @BindView(R.id.channel_fragment_tv_faders_tips)
    TextView tvFadersTips;
    @BindView(R.id.das_area_main)
    DASArea mDasArea;

    /**
     * Set by bindFixture from Fixture.getAllFixtures() at fixtureIndex. It is null when the index
     * is out of range, and the adapter then reports zero rows.
     */
    private Fixture currentFixture;
    /**
     * Fixture mode edits one fixture and shows the address block. Group mode hides the address
     * block and mirrors slider changes onto the other fixtures in currentFixture's groups.
     */
    private ShowModeFixtureType showMode = ShowModeFixtureType.SHOW_MODE_FIXTURE;
    /**
     * Chooses between the fader layout and the pan/tilt layout. bindFixture resets it to faders
     * whenever the fixture has no pan/tilt controllers.
     */
    private ShowModeFaderPan controlMode = ShowModeFaderPan.SHOW_MODE_FADERS;
    /**
     * Index into Fixture.getAllFixtures(), kept so that onItemSelected can rebind the same fixture
     * after its address changes.
     */
    private int fixtureIndex;

    /**
     * Optional outer listener that receives every grid callback. It may be null, so each use is
     * guarded.
     */
    private PanTiltGridListener listener;

    /**
     * Set each time the start address list is opened. onItemSelected dismisses it, so selections
     * are expected to come from a dialog opened here.
     */
    private DialogListFragment addressDialog;
    /**
     * Set only on phones, when the library name is tapped. onItemSelected refreshes its address if
     * it exists.
     */
    private EditWelleToDialog welleToDialog;
    private SharedPreferences prefs;
    private ArrayList panTiltChannels;
    /**
     * Zero-based start address last pushed to DMX. onItemSelected resends the channel values only
     * when the chosen address differs from this one.
     */
    private int lastStartAddress;

    /**
     * Fragments need a public no-argument constructor. newInstance writes its fields directly
     * rather than into an arguments Bundle, so a fragment the system recreates starts with index
     * 0, fixture mode and no listener.
     */
    public ChannelsFragment () {
        Log.d("DEBUG_DJ_APP", "Create ChannelsFragment");
    }

    /**
     * Copies the overrides into a PatriciaTrie and returns the trie's view of keys that start with
     * prefix. Because the view belongs to the copy, callers can add keys to or remove keys from
     * the DASArea map while they iterate over the result. The keys are expected to be Strings.
     */
    private SortedMap prefixOverrides (SortedMap overrides, String prefix) {
        final PatriciaTrie patriciaTrie = new PatriciaTrie(overrides);
        return patriciaTrie.prefixMap(prefix);
    }

    /**
     * Returns true only if currentFixture's controller types include CONTROLLER_PAN_TILT_CHANNELS.
     * A null fixture or a null type list gives false.
     */
    private boolean hasPanTiltChannels () {
        if (currentFixture != null && currentFixture.getControllerTypes() != null) {
            for (ControllerType type : (ArrayList<ControllerType>) currentFixture.getControllerTypes()) {
                if (type == ControllerType.CONTROLLER_PAN_TILT_CHANNELS) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Splits 16-bit pan and tilt positions into a high byte and a low byte. For example, pan 4660
     * (0x1234) gives panMsb 18 and panLsb 52. Bits above 16 are dropped by the masks. Values go
     * through sendFaderValue, so channels locked by a grid move still send.
     */
    private static void applyPanTiltDmx (PanTiltEffect controller, int pan, int tilt) {
        int panMsb = (pan >> 8) & 0xFF;
        int panLsb = pan & 0xFF;
        int tiltMsb = (tilt >> 8) & 0xFF;
        int tiltLsb = tilt & 0xFF;

        final ArrayList panChannels = controller.getChannels(ControllerTyped.ChannelType.SSL_CH_PAN);
        final ArrayList tiltChannels = controller.getChannels(ControllerTyped.ChannelType.SSL_CH_TILT);
        if (panChannels != null) {
            for (DmxChannel channel : (ArrayList<DmxChannel>) panChannels) {
                // A channel flagged neither coarse nor fine also gets the high byte, so a single
                // 8-bit pan channel follows the upper half of the position. Fine channels get the
                // low byte. The tilt loop below uses the same rule.
                if (channel.getInfo().isCoarse() || (!channel.getInfo().isFine() && !channel.getInfo().isCoarse())) {
                    sendFaderValue(channel, panMsb);
                } else if (channel.getInfo().isFine()) {
                    sendFaderValue(channel, panLsb);
                }
            }
        }

        if (tiltChannels != null) {
            for (DmxChannel channel : (ArrayList<DmxChannel>) tiltChannels) {
                if (channel.getInfo().isCoarse() || (!channel.getInfo().isFine() && !channel.getInfo().isCoarse())) {
                    sendFaderValue(channel, tiltMsb);
                } else if (channel.getInfo().isFine()) {
                    sendFaderValue(channel, tiltLsb);
                }
            }
        }
    }

    /**
     * When the name is empty, uses the model up to its first dot (for example, "Spot.x" becomes
     * "Spot"). A model without a dot gives "". The result starts every override key, so renaming a
     * fixture changes which keys match it.
     */
    private String getFixtureName (Fixture fixture) {
        if (fixture.getName().equals("")) {
            if (fixture.getModel().contains(".")) {
                return fixture.getModel().substring(0, fixture.getModel().indexOf("."));
            } else {
                return "";
            }
        } else {
            return fixture.getName();
        }
    }

    /**
     * Cached list of pan/tilt controllers from the shared channels manager, not from
     * currentFixture. Setting panTiltChannels to null forces a reload, as bindFixture,
     * onGridClicked and onSelectionMoved do.
     */
    private ArrayList getPanTiltChannels () {
        if (panTiltChannels != null) {
            return panTiltChannels;
        }

        panTiltChannels = new ArrayList<>();

        // Items come from the shared pan/tilt manager. Callers cast each item to PanTiltEffect, so
        // anything else in the manager raises ClassCastException there.
        final ChannelManager channelsManager = (ChannelsManager) ChannelManager.getManager(ManagerType.MANAGER_PAN_TILT_CHANNELS);
        panTiltChannels.addAll(channelsManager.getItems());

        return panTiltChannels;
    }

    /**
     * Reads a JSON object of string pairs saved under channelsOverrideKey. With no saved value the
     * JSON string is empty, Gson returns null, and nothing is merged. Saved keys replace equal
     * keys already in the DASArea, and other keys stay. Needs prefs, which onViewCreated sets just
     * before calling this.
     */
    private void loadChannelOverrides () {

        final Gson gson = new Gson();
        final String json = prefs.getString(DJApplication.channelsOverrideKey, "");
        final HashMap<String, String> overrides = gson.fromJson(json, new com.google.gson.reflect.TypeToken<HashMap<String, String>>() {}.getType());
        if (overrides != null) {
            mDasArea.getChannelsOverride().putAll(overrides);
        }
    }

    /**
     * Locks or unlocks the grid view from the block-fixtures flag in the default shared
     * preferences. A missing flag counts as false, which leaves the grid unlocked.
     */
    private void updatePanTiltLock () {
        boolean isBlocked = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(getContext().getString(R.string.block_fixtures_activated_prefs), false);
        if (isBlocked) {
            mPanTiltGrid.getView().setLocked(true);
        } else {
            mPanTiltGrid.getView().setLocked(false);
        }
    }

    /**
     * Locks or unlocks every pan and tilt channel of one effect and skips a null channel list. A
     * locked channel is skipped by onFrame and shown as RESET by updateSliderState.
     */
    private static void setPanTiltLocked (PanTiltEffect panTiltEffect, boolean lock) {
        final ArrayList panChannels = panTiltEffect.getChannels(ControllerTyped.ChannelType.SSL_CH_PAN);
        final ArrayList tiltChannels = panTiltEffect.getChannels(ControllerTyped.ChannelType.SSL_CH_TILT);
        if (panChannels != null) {
            for (DmxChannel channel : (ArrayList<DmxChannel>) panChannels) {
                if (lock) {
                    channel.lock();
                } else {
                    channel.unlock();
                }
            }
        }

        if (tiltChannels != null) {
            for (DmxChannel channel : (ArrayList<DmxChannel>) tiltChannels) {
                if (lock) {
                    channel.lock();
                } else {
                    channel.unlock();
                }
            }
        }
    }

    /**
     * Only the factory sets the outer listener. Callers must use it, not the constructor, to get
     * grid callbacks forwarded.
     */
    public static ChannelsFragment newInstance(int index, ShowModeFixtureType showMode, PanTiltGridListener listener) {
        final ChannelsFragment channelsFragment = new ChannelsFragment();
        channelsFragment.fixtureIndex = index;
        channelsFragment.showMode = showMode;
        channelsFragment.listener = listener;
        return channelsFragment;
    }

    /**
     * A fader or the pan/tilt pad moves only while it holds (locks) its channel, and a locked
     * channel sends nothing: the value is sent unlocked, as ChannelOverrides are applied, and the
     * hold is kept.
     */
    private static void sendFaderValue (DmxChannel channel, int value) {
        final boolean held = channel.isLocked();
        channel.unlock();
        channel.setValueAndSend(value);
        if (held) channel.lock();
    }

    /**
     * A locked channel shows the RESET slider type and an unlocked one shows FIXED. Both the
     * slider position and the label take getOutput(), so they show what is being sent, not the
     * target.
     */
    private static void updateSliderState (DmxChannel channel, DASSlider slider, TextView tvValue) {
        if (channel.isLocked()) {
            slider.setType(SliderType.RESET);
        } else {
            slider.setType(SliderType.FIXED);
        }
        slider.setValue(channel.getOutput());
        tvValue.setText(String.valueOf(channel.getOutput()));
    }

    /**
     * Looks up the fixtures list by its tag so that it redraws after names, locks or values change
     * here. Uses getActivity(), so call it only while the fragment is attached.
     */
    private void refreshFixturesFragment () {
        FixturesFragment fixturesFragment = (FixturesFragment) getActivity().getSupportFragmentManager().findFragmentByTag("DISPLAY_FIXTURES_FRAGMENT");
        if (fixturesFragment == null) {
            fixturesFragment = new FixturesFragment();
        }
        fixturesFragment.refreshFixtures();
    }

    private void setFixtureName(String name) {
        mFixtureName.setText(name);
    }

    /**
     * Sends the point of the effect's calibration limits that matches the selected anchor:
     * corners, edge centres, or the middle when no anchor matches. Flipped flags swap each pair of
     * bounds before the point is picked. The int casts truncate fractions.
     */
    private void updateAnchorOffset (PanTiltEffect panTiltEffect, PanTiltSelectionView selectionView) {
        RectHolder rectHolder = selectionView.getSelectedAnchor();

        float x, y;
        final Calibration state = panTiltEffect.getState();

        float leftBound = state.getLimits().left;
        float rightBound = state.getLimits().right;
        float topBound = state.getLimits().top;
        float bottomBound = state.getLimits().bottom;

        if (selectionView.isTopBottomLimited()) {
            topBound = state.getLimits().bottom;
            bottomBound = state.getLimits().top;
        }

        if (selectionView.isLeftRightLimited()) {
            leftBound = state.getLimits().right;
            rightBound = state.getLimits().left;
        }

        // Tilt limits are stored with top above bottom, so height() is negative and abs is needed.
        // For example, top 50000 and bottom 10000 give centerY = 40000 / 2 + 10000 = 30000.
        float centerX = Math.abs(state.getLimits().width()) / 2 + leftBound;
        float centerY = Math.abs(state.getLimits().height()) / 2 + bottomBound;


        if (rectHolder == selectionView.topLeftAnchor) {
            x = leftBound;
            y = topBound;
        } else if (rectHolder ==  selectionView.topCenterAnchor) {
            x = centerX;
            y = topBound;
        } else if (rectHolder ==   selectionView.topRightAnchor) {
            x = rightBound;
            y = topBound;
        } else if (rectHolder == selectionView.rightCenterAnchor) {
            x = rightBound;
            y = centerY;
        } else if (rectHolder ==  selectionView.bottomRightAnchor) {
            x = rightBound;
            y = bottomBound;
        } else if (rectHolder == selectionView.bottomCenterAnchor) {
            x = centerX;
            y = bottomBound;
        } else if (rectHolder ==  selectionView.bottomLeftAnchor) {
            x = leftBound;
            y = bottomBound;
        } else if (rectHolder == selectionView.leftCenterAnchor) {
            x = leftBound;
            y = centerY;
        } else {
            x = centerX;
            y = centerY;
        }

        applyPanTiltDmx(panTiltEffect, (int) x, (int) y);
    }

    /**
     * Hides the DASArea and the grid, then shows the channel row. It shows the address block only
     * in fixture mode, and finally shows the DASArea again with the faders text.
     */
    private void showFadersLayout () {
        DJApplication.hide(mDasArea);
        DJApplication.hide(mPanTiltGrid);

        mDasArea.setText(R.string.das_area_faders_text);
        if (mRecyclerchannels.getVisibility() != View.VISIBLE) {
            DJApplication.show(mRecyclerchannels);
        }
        if (showMode == ShowModeFixtureType.SHOW_MODE_FIXTURE && mRelativeLayoutAddress.getVisibility() != View.VISIBLE) {
            DJApplication.show(mRelativeLayoutAddress);
        }
        if (mDasArea.getVisibility() != View.VISIBLE) {
            DJApplication.show(mDasArea);
        }
    }

    /**
     * Mirror of showFadersLayout. It hides the row and the address block in every mode and shows
     * the grid with the pan/tilt text.
     */
    private void showPanTiltLayout () {
        DJApplication.hide(mDasArea);
        DJApplication.hide(mRecyclerchannels);
        DJApplication.hide(mRelativeLayoutAddress);

        mDasArea.setText(R.string.das_area_pan_tilt_text);
        if (mPanTiltGrid.getVisibility() != View.VISIBLE) {
            DJApplication.show(mPanTiltGrid);
        }
        if (mDasArea.getVisibility() != View.VISIBLE) {
            DJApplication.show(mDasArea);
        }
    }

    @Override
    public void onPause () {
        super.onPause();
        // Mirrors addListener in onResume. Without it, onFrame keeps arriving for this fragment.
        DmxTimer.removeListener(this);
    }

    @Override
    public void onResume () {
        super.onResume();
        // Starts the per-frame onFrame callbacks. It pairs with removeListener in onPause.
        DmxTimer.addListener(this);
    }

    /**
     * item is a one-based address string from buildAddressList. Integer.valueOf throws on text
     * that is not a number. A null currentFixture makes the selection a no-op, and the dialog then
     * stays open.
     */
    @Override
    public void onItemSelected (String item, boolean channelsAdded) {

        if (currentFixture == null) return;

        final int selectedAddress = Integer.valueOf(item);

        textViewStartAddress.setText(item);

        // Modify the dasArea overrides if necessary
        final SortedMap<String, String> overrides = prefixOverrides(mDasArea.getChannelsOverride(), DJApplication.fixturePrefix + SymbolEscaper.INSTANCE.escape(getFixtureName(currentFixture).replace(" ", "_") + "_" + currentFixture.getAddress() + "_CHANNEL_"));
        for (final String key : overrides.keySet()) {
            // The suffix keeps its leading underscore. For example, with selectedAddress 10, a key
            // ending "_CHANNEL_3" is rewritten to name + "_9_CHANNEL_3".
            String algorithm = key.substring(key.lastIndexOf("_"));
            String newKey = getFixtureName(currentFixture) + "_" + (selectedAddress - 1) + "_CHANNEL" + algorithm;
            mDasArea.setChannelOverride(newKey, (String) mDasArea.getChannelsOverride().get(key));
            mDasArea.getChannelsOverride().remove(key);
        }

        // Tells other subscribers that the DASArea overrides were rewritten.
        final DasAreaHolder holder = new DasAreaHolder(mDasArea);
        EventBus.getDefault().post(holder);

        currentFixture.setAddress(selectedAddress - 1);
        // Resends each channel's current value so that the output appears at the new addresses.
        // Choosing the same address again skips the resend.
        if (selectedAddress - 1 != lastStartAddress) {
            for (DmxChannel channel : (ArrayList<DmxChannel>) currentFixture.getChannels()) {
                channel.setValueAndSend(channel.getCurrent());
            }
            lastStartAddress = selectedAddress - 1;
        }

        final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FixturesFragment fixturesFragment = (FixturesFragment) fragmentManager.findFragmentByTag("DISPLAY_FIXTURES_FRAGMENT");
        if (fixturesFragment == null) {
            fixturesFragment = new FixturesFragment();
        }
        fixturesFragment.refreshFixtures();
        // Rebinding refreshes the header, the rows and the grid for the new address, and it clears
        // the pan/tilt cache.
        bindFixture(fixtureIndex, showMode);
        // Shows the one-based last channel. A zero-based start of 9 with 4 channels gives "13",
        // covering channels 10 to 13.
        mEndAddress.setText(String.format(Locale.getDefault(), "%d", currentFixture.getAddress() + currentFixture.getChannels().size()));

        if (welleToDialog != null) {
            welleToDialog.refreshAddress();
        }

        // Assumes addressDialog was set by one of the two places that open the list.
        addressDialog.dismiss();
    }

    @Override
    public void onStart () {
        super.onStart();
        // Registering here delivers any pending sticky ChannelOverrideEvent. The registration is
        // undone in onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop () {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // prefs must be set before loadChannelOverrides reads from it.
        prefs = PreferencesHelper.instance.getDefaultPrefs(getContext());
        loadChannelOverrides();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        mRecyclerchannels.setLayoutManager(layoutManager);
        // The adapter must exist before bindFixture, which calls notifyDataSetChanged on it.
        ChannelAdapter adapter = new ChannelAdapter();
        mRecyclerchannels.setAdapter(adapter);
        mPanTiltGrid.setListener(this);
        // Opens a rename dialog prefilled with the displayed name. Cancelling only dismisses the
        // dialog.
        mFixtureName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                final String name = mFixtureName.getText().toString();
                final String title = getResources().getString(R.string.dialog_fixture_title);
                final String hint = getResources().getString(R.string.dialog_fixture_hint);
                final String textPositive = getResources().getString(R.string.dialog_fixture_text_negative_button);
                final String textNegative = getResources().getString(R.string.dialog_fixture_text_button_positive);
                final BaseDialogFragment dialog = BaseDialogFragment.newInstance(title, hint, name, textPositive, textNegative);
                dialog.setCancelable(false);
                dialog.setListener(new DialogActionListener() {
                    @Override
                    public void onNegativeClick() {
                        dialog.dismiss();
                    }
                    @Override
                    public void onPositiveClick() {
                        String name = dialog.getEditText().getText().toString();
                        // The new name also changes the start of this fixture's override keys. The
                        // label then shows getName(), not the raw text that was typed.
                        currentFixture.setName(name);
                        // Get fixtures fragment and update its values
                        refreshFixturesFragment();
                        mFixtureName.setText(currentFixture.getName());
                        dialog.dismiss();
                    }
                });
                // The pattern given to the dialog requires at least two characters, and the first
                // must not be a hyphen or whitespace. Word characters, spaces and hyphens may
                // follow, so "Spot 1" matches while "-Spot" and "A" do not.
                dialog.setPattern("^[^-\\s][\\w\\s-]+$");
                dialog.show(getChildFragmentManager(), BaseDialogFragment.className);
            }
        });
        // Lists free start addresses in universe 0 for currentFixture. A selection comes back to
        // onItemSelected.
        mLayoutStartAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                addressDialog = DialogListFragment.newInstance(buildAddressList(0, currentFixture), false, false);
                addressDialog.setSelectionListener(ChannelsFragment.this);
                addressDialog.show(ChannelsFragment.this.getActivity().getSupportFragmentManager(), "dialog_start_address");
            }
        });

        // Clears the group and then marks one button active. Pan/tilt is accepted only for a
        // fixture with pan/tilt controller types. Otherwise the fragment shows a toast, keeps
        // controlMode on faders and re-marks the fader button.
        mButtonMode.setListener(new AutomoodGroupListener() {
            @Override
            public void onItemSelected (DASButtonGroup group, AutomoodSelection selection) {
                group.clearSelection();
                if (selection.getIndex() == 0) {
                    controlMode = ShowModeFaderPan.SHOW_MODE_FADERS;
                    showFadersLayout();
                    selection.setActive(true);
                } else if (selection.getIndex() == 1) {
                    if (hasPanTiltChannels()) {
                        controlMode = ShowModeFaderPan.SHOW_MODE_PAN_TILT;
                        selection.setActive(true);
                        showPanTiltLayout();
                    } else {
                        controlMode = ShowModeFaderPan.SHOW_MODE_FADERS;

                        Toast.makeText(ChannelsFragment.this.getContext(), getString(R.string.channel_fragment_btn_mode_show_grid), Toast.LENGTH_SHORT).show();
                        // Force display of the showMode = fader type
                        ((AutomoodSelection) group.getItems().get(0)).setActive(true);
                    }
                }
            }

            @Override
            public void onItemLongClick (DASButtonGroup group, AutomoodSelection selection) {

            }
        });

        // controlMode survives when only the view is recreated, so pan/tilt may be restored here.
        // bindFixture below then makes the final layout choice.
        if (controlMode == ShowModeFaderPan.SHOW_MODE_FADERS) {
            showFadersLayout();
            ((AutomoodSelection) mButtonMode.getItems().get(0)).setActive(true);
        } else if (controlMode == ShowModeFaderPan.SHOW_MODE_PAN_TILT) {
            if (hasPanTiltChannels()) {
                showPanTiltLayout();
                ((AutomoodSelection) mButtonMode.getItems().get(1)).setActive(true);
            }
        }

        bindFixture(fixtureIndex, showMode);

        // Runs after bindFixture so that the lock applies to the grid in its rebuilt state.
        updatePanTiltLock();

        // One flag controls both tip labels. A missing flag hides them.
        final boolean showCarouselTips = PreferencesHelper.instance.getDefaultPrefs(getContext()).getBoolean(DJApplication.showTipsKey, false);
        tvAddressTips.setVisibility(showCarouselTips ? View.VISIBLE : View.GONE);
        tvFadersTips.setVisibility(showCarouselTips ? View.VISIBLE : View.GONE);

        // The tap on the library name opens the editor only on phones. On other devices the label
        // has no click handler.
        if (DeviceCapabilities.instance.isPhone()) {
            mLibraryName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View v) {
                    welleToDialog = EditWelleToDialog.Companion.newInstance(fixtureIndex);
                    welleToDialog.show(getChildFragmentManager(), "EditWelleToDialog");
                }
            });
        }
    }

    /**
     * Writes are not used here. The fader display is refreshed from onFrame.
     */
    @Override
    public void onValueWritten (int address, int y, byte data) {

    }

    @Override
    public void onFrame (int frame) {
        // View updates are posted to the UI thread, where Android requires views to be touched.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (mRecyclerchannels == null) return;

                final LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerchannels.getLayoutManager();
                if (layoutManager == null) return;

                if (currentFixture == null) return;

                final ArrayList channels = currentFixture.getChannels();
                if (channels == null) return;

                // Both methods return -1 when no row is laid out. The bounds check then skips that
                // index, and it also skips rows that go past the channel list.
                int first = layoutManager.findFirstVisibleItemPosition();
                int last = layoutManager.findLastVisibleItemPosition();
                for (int i = first; i <= last; i++) {
                    if (i < 0 || i >= channels.size()) {
                        continue;
                    }
                    final DmxChannel channel = (DmxChannel) channels.get(i);
                    // Locked channels are skipped so that a fader held by the user or by the
                    // pan/tilt pad is not pulled back by the output.
                    if (channel.isLocked()) {
                        continue;
                    }
                    final View view = layoutManager.findViewByPosition(i);
                    if (view != null) {
                        final DASSlider slider = (DASSlider) view.findViewById(R.id.slider);
                        final TextView valueView = (TextView) view.findViewById(R.id.value);
                        updateSliderState(channel, slider, valueView);
                    }
                }
            }
        });
    }

    /**
     * One row per channel of currentFixture, all of the same view type. Rows read currentFixture
     * when they are bound, so bindFixture calls notifyDataSetChanged after it changes the fixture.
     */
    class ChannelAdapter extends RecyclerView.Adapter {
        @Override
        public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.channels_col_view, parent, false);
            return new ChannelViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindChannel((ChannelViewHolder) holder, position);
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            if (currentFixture == null) return 0;
            return currentFixture.getChannels().size();
        }

        public void bindChannel(ChannelViewHolder channelViewHolder, int index) {
            channelViewHolder.bind(index);
        }

        /**
         * Each row binds one DmxChannel to a 0–255 slider and forwards slider gestures to DMX
         * sends, locks and DASArea overrides.
         */
        class ChannelViewHolder extends RecyclerView.ViewHolder implements SliderListener {
            private TextView nameView;
            private TextView valueView;
            private DmxChannel channel;
            private DASSlider slider;

            public ChannelViewHolder(View itemView) {
                super(itemView);
                slider = itemView.findViewById(R.id.slider);
                slider.setMaxValue(255);
                slider.setMinValue(0);
                slider.setListener(this);

                nameView = itemView.findViewById(R.id.name);
                valueView = itemView.findViewById(R.id.value);
            }

            public void bind(int index) {

                // Ignores positions outside the current channel list, for example after the
                // fixture shrinks before a rebind. The holder then keeps its previous channel.
                if (index < 0 || index >= getItemCount()) return;


                channel = (DmxChannel) currentFixture.getChannels().get(index);

                nameView.setText(channel.getName());
                updateSliderState(channel, slider, valueView);
            }


            /**
             * Stores the slider value as an override under name_address_CHANNEL_channelAddress.
             * For example, "Spot" at address 9, channel address 3 and value 128 give
             * "Spot_9_CHANNEL_3" = "128". In group mode the same channel address is written for
             * every fixture in each group, including currentFixture, that has more channels than
             * this row's position.
             */
            @Override
            public void onViewStart (View view, int value, int x, int y) {
                // Gives touch handling back to the horizontal list, which onViewChanged takes away
                // while dragging.
                mRecyclerchannels.requestDisallowInterceptTouchEvent(false);
                if (showMode == ShowModeFixtureType.SHOW_MODE_FIXTURE) {
                    mDasArea.setChannelOverride(getFixtureName(currentFixture) + "_" + currentFixture.getAddress() + "_CHANNEL_" + channel.getAddress(), String.valueOf(value));

                    final DasAreaHolder holder = new DasAreaHolder(mDasArea);
                    EventBus.getDefault().post(holder);
                } else {
                    for (FixtureGroup group : (List<FixtureGroup>) currentFixture.getGroups()) {
                        for (Fixture fixture : (List<Fixture>) group.getFixtures()) {
                            if (getAdapterPosition() < fixture.getChannels().size()) {
                                mDasArea.setChannelOverride(getFixtureName(fixture) + "_" + fixture.getAddress() + "_CHANNEL_" + channel.getAddress(), String.valueOf(value));
                            }
                        }
                    }
                    final DasAreaHolder holder = new DasAreaHolder(mDasArea);
                    EventBus.getDefault().post(holder);
                }
            }

            @Override
            public void onViewChanged (View view, int value, int x, int y) {

                // Stops the horizontal list from taking the drag as a scroll. onViewStart gives
                // the touch back.
                mRecyclerchannels.requestDisallowInterceptTouchEvent(true);

                if (currentFixture == null) return;

                // Returns -1 while the holder has no adapter position, for example during a data
                // change. Nothing is sent then.
                int index = getAdapterPosition();
                if (index == -1) {
                    return;
                }

                // Keeps whatever lock the channel had. In group mode the same value then goes to
                // the channel at the same row index of every other group fixture that has enough
                // channels.
                sendFaderValue(channel, value);
                updateSliderState(channel, slider, valueView);

                if (showMode == ShowModeFixtureType.SHOW_MODE_FIXTURE) return;

                for (FixtureGroup group : (List<FixtureGroup>) currentFixture.getGroups()) {
                    for (Fixture fixture : (List<Fixture>) group.getFixtures()) {
                        if (currentFixture == fixture) continue;
                        if (index < fixture.getChannels().size()) {
                            sendFaderValue((DmxChannel) fixture.getChannels().get(index), value);
                        }
                    }
                }
            }

            @Override
            public void onViewEnd (View view, int value, int x, int y) {
                // the fader reports the start on each step with the value before that step: the override takes the final one
                onViewStart(view, value, x, y);
            }

            /**
             * A tap resets the fader: it unlocks the channel, sends its target, drops its override
             * and refreshes the fixtures list. In group mode it does the same for the same row
             * index in the other group fixtures, and those channels also receive this channel's
             * target.
             */
            @Override
            public void onSliderClicked (DASSlider slider) {

                if (currentFixture == null) return;

                int index = getAdapterPosition();
                if (index == -1) {
                    return;
                }

                // Reset lock
                channel.unlock();

                channel.setValueAndSend(channel.getTarget());
                updateSliderState(channel, slider, valueView);

                // Refresh FixturesFragment
                refreshFixturesFragment();

                // Remove DasArea override if necessary
                mDasArea.removeChannelOverride(getFixtureName(currentFixture) + "_" + currentFixture.getAddress() + "_CHANNEL_" + channel.getAddress());

                if (showMode == ShowModeFixtureType.SHOW_MODE_FIXTURE) {
                    final DasAreaHolder holder = new DasAreaHolder(mDasArea);
                    EventBus.getDefault().post(holder);
                    return;
                }

                for (FixtureGroup group : (List<FixtureGroup>) currentFixture.getGroups()) {
                    for (Fixture fixture : (List<Fixture>) group.getFixtures()) {
                        if (currentFixture == fixture) continue;
                        if (index < fixture.getChannels().size()) {
                            mDasArea.removeChannelOverride(getFixtureName(fixture) + "_" + fixture.getAddress() + "_CHANNEL_" + channel.getAddress());
                            ((DmxChannel) fixture.getChannels().get(index)).unlock();
                            ((DmxChannel) fixture.getChannels().get(index)).setValueAndSend(channel.getTarget());
                        }
                    }
                }

                final DasAreaHolder holder = new DasAreaHolder(mDasArea);
                EventBus.getDefault().post(holder);
            }

            /**
             * Only the change to RESET is handled here. It locks the channel and stores the slider
             * value as an override, and group mode repeats both on the other group fixtures that
             * have enough channels. Unlocking happens through onSliderClicked.
             */
            @Override
            public void onSliderTypeChanged (DASSlider slider, SliderType oldType, SliderType type) {

                if (currentFixture == null) return;

                if (type == SliderType.RESET) {

                    int index = getAdapterPosition();
                    if (index == -1) {
                        return;
                    }

                    channel.lock();
                    updateSliderState(channel, slider, valueView);

                    refreshFixturesFragment();

                    mDasArea.setChannelOverride(getFixtureName(currentFixture) + "_" + currentFixture.getAddress() + "_CHANNEL_" + channel.getAddress(), String.valueOf(slider.getValue()));

                    if (showMode == ShowModeFixtureType.SHOW_MODE_FIXTURE) {
                        final DasAreaHolder holder = new DasAreaHolder(mDasArea);
                        EventBus.getDefault().post(holder);
                        return;
                    }

                    for (FixtureGroup group : (List<FixtureGroup>) currentFixture.getGroups()) {
                        for (Fixture fixture : (List<Fixture>) group.getFixtures()) {
                            if (currentFixture == fixture) continue;
                            if (index < fixture.getChannels().size()) {
                                mDasArea.setChannelOverride(getFixtureName(fixture) + "_" + fixture.getAddress() + "_CHANNEL_" + channel.getAddress(), String.valueOf(slider.getValue()));
                                ((DmxChannel) fixture.getChannels().get(index)).lock();
                            }
                        }
                    }

                    final DasAreaHolder holder = new DasAreaHolder(mDasArea);
                    EventBus.getDefault().post(holder);
                }
            }
        }
    }

    /**
     * Copies the selection rectangle into the calibration limits, swapping a pair when its axis is
     * flipped. Tilt is inverted by subtracting from 65025, so rect top 1000 and bottom 20000
     * become limits top 64025 and bottom 45025. bindFixture undoes this conversion.
     */
    void updateRectFromGrid (PanTiltEffect panTiltEffect, PanTiltSelectionView selectionView) {
        if (selectionView.isLeftRightLimited()) {
            panTiltEffect.getState().getLimits().left = selectionView.getRect().right;
            panTiltEffect.getState().getLimits().right = selectionView.getRect().left;
        } else {
            panTiltEffect.getState().getLimits().left = selectionView.getRect().left;
            panTiltEffect.getState().getLimits().right = selectionView.getRect().right;
        }
        if (selectionView.isTopBottomLimited()) {
            panTiltEffect.getState().getLimits().top = 65025 - selectionView.getRect().bottom;
            panTiltEffect.getState().getLimits().bottom = 65025 - selectionView.getRect().top;
        } else {
            panTiltEffect.getState().getLimits().top = 65025 - selectionView.getRect().top;
            panTiltEffect.getState().getLimits().bottom = 65025 - selectionView.getRect().bottom;
        }
    }

    @Override
    public void onPointPressed (DASPanTiltGrid view, PanTiltPointView pointView) {
        if (listener != null) {
            listener.onPointPressed(view, pointView);
        }
    }

    /**
     * After forwarding the click, releases every pan/tilt channel from the shared manager so that
     * faders and frames can drive them again. It then drops the cache so the next use reloads it.
     */
    @Override
    public void onGridClicked (DASPanTiltGrid view) {
        if (listener != null) {
            listener.onGridClicked(view);
        }

        for (BaseController effectController : (ArrayList<BaseController>) getPanTiltChannels()) {
            setPanTiltLocked((PanTiltEffect) effectController, false);
        }
        panTiltChannels = null;

    }

    @Override
    public void onPointReleased (DASPanTiltGrid view, PanTiltPointView pointView) {
        if (listener != null) {
            listener.onPointReleased(view, pointView);
        }
    }

    /**
     * Returns one-based address strings of zero-based starts where selected fits without
     * overlapping other fixtures in the universe. Selected's own range counts as free, because
     * freeChannel resets to its address after it is passed. Only starts at or above 0 are added.
     * The fill to 512 at the end runs only for a non-null selected.
     */
    public  ArrayList buildAddressList (int universe, Fixture selected) {

        // Get a list of all Fixture Addresses...
        final ArrayList<Integer> addresses = new ArrayList<>();
        ArrayList<Fixture> fixtures = (ArrayList<Fixture>) Fixture.getFixturesByUniverse(universe);

        Fixture lastFx = null;
        int position = 0, maxChannels = 0, length = 0, freeChannel = 0;

        for (final Fixture fixture : fixtures) {
            // Keep in mind that address is zero based
            // We have to calculate the real free address depending on how many channels we have to keep free
            position = fixture.getAddress();
            length = fixture.getChannelCount() + position - 1;
            maxChannels = selected.getChannelCount() - 1;

            if (lastFx == selected) {
                freeChannel = lastFx.getAddress();
            }
            if (fixture == selected) {
                maxChannels = 0;
            }
            // Example: selected has 4 channels at address 0 and fixture B covers 10–15, in that
            // order. After selected, freeChannel becomes 0 again, so B adds 0–6. The end fill then
            // adds 16–508, which shows as "1"–"7" and "17"–"509".
            for (int i = freeChannel; i < position - maxChannels; i++) {
                if (i >= 0) {
                    addresses.add(i);
                }
            }
            freeChannel = length + 1;
            lastFx = fixture;
        }

        if (selected != null) {
            // Fill up the end
            maxChannels = selected.getChannelCount() - 1;
            if (lastFx == selected) {
                freeChannel = lastFx.getAddress();
            }
            for (int i = freeChannel; i < 512 - maxChannels; i++) {
                if (i >= 0) {
                    addresses.add(i);
                }
            }
        }
        // Sorting makes the list ascending whatever order the fixtures come in. Duplicates are
        // kept.
        Collections.sort(addresses);
        final ArrayList<String> textList = new ArrayList<>();
        for (Integer value : addresses) {
            // Converts to one-based text for display. onItemSelected subtracts 1 again.
            textList.add(String.valueOf(value + 1));
        }
        return textList;
    }

    /**
     * Finds the changed selection's index among the grid limitations, which bindFixture adds in
     * controller order. The controller at the same index gets the rectangle as its new limits, and
     * so do matching controllers of other group fixtures in group mode. An index of -1 skips the
     * limit updates, but the manager's pan/tilt channels are still driven to the selected anchor
     * point.
     */
    @Override
    public void onSelectionChanged (DASPanTiltGrid view, PanTiltSelectionView selectionView) {
        if (listener != null) {
            listener.onSelectionChanged(view, selectionView);
        }
        if (currentFixture == null) return;
        int controllerIndex = 0;
        ArrayList<PanTiltEffect> effectControllers = currentFixture.getControllers(ControllerType.CONTROLLER_PAN_TILT_CHANNELS);
        if (effectControllers.size() > 0 && selectionView != null) {
            final List mapSelections = view.getMapSelectedLimitation();
            controllerIndex = mapSelections.indexOf(selectionView);
            if (controllerIndex >= 0) {
                PanTiltEffect panTiltEffect = effectControllers.get(controllerIndex);
                updateRectFromGrid(panTiltEffect, selectionView);
            }
            if (showMode == ShowModeFixtureType.SHOW_MODE_FIXTURE_GROUP) {
                for (FixtureGroup group : (List<FixtureGroup>) currentFixture.getGroups()) {
                    for (Fixture fixture : (List<Fixture>) group.getFixtures()) {
                        if (currentFixture == fixture) continue;
                        if (effectControllers.size() > 0) {
                            ArrayList<PanTiltEffect> effects = fixture.getControllers(ControllerType.CONTROLLER_PAN_TILT_CHANNELS);
                            if (controllerIndex < 0 || controllerIndex >= effects.size()) continue;
                            PanTiltEffect panTiltEffect = effects.get(controllerIndex);
                            updateRectFromGrid(panTiltEffect, selectionView);
                        }
                    }
                }
            }

            // getPanTiltChannels is cached, so calling it on each pass reloads nothing. The cache
            // is not reset here.
            for (int i = 0; i < getPanTiltChannels().size(); i++) {
                updateAnchorOffset((PanTiltEffect) getPanTiltChannels().get(i), selectionView);
            }
        }
    }

    /**
     * Resets the pan/tilt cache and the header, then loads the fixture at index if it exists.
     * Group mode shows the name and the first group's fixture count (for example, "3 fixtures")
     * and hides the address block. Fixture mode fills the address, name, range and DIP switch.
     * Both modes then rebuild the rows, the grid limitations and the layout choice.
     */
    public void bindFixture (int index, ShowModeFixtureType showMode) {

        panTiltChannels = null;
        this.showMode = showMode;
        fixtureIndex = index;

        mFixtureIndex.setText("");
        mFixtureName.setText("");
        mEndAddress.setText("");
        mLibraryBrand.setText("");
        mLibraryName.setText("");
        mDipSwitch.setValue(0);

        ArrayList controllers;
        if (Fixture.getAllFixtures().size() > 0 && Fixture.getAllFixtures().size() > index && index >= 0) {
            currentFixture = (Fixture) Fixture.getAllFixtures().get(index);
            if (currentFixture != null) {
                lastStartAddress = currentFixture.getAddress();
            }

            if (showMode == ShowModeFixtureType.SHOW_MODE_FIXTURE_GROUP) {
                if (currentFixture.getGroups().size() > 0) {
                    setFixtureName(getFixtureName(currentFixture));
                }
                if (currentFixture.getGroups().size() > 0) {
                    FixtureGroup group = (FixtureGroup) currentFixture.getGroups().get(0);
                    mLibraryBrand.setText(String.format(Locale.getDefault(), "%d fixtures", group.getFixtures().size()));
                }
                mRelativeLayoutAddress.setVisibility(View.GONE);

                // Now we have to load dasArea overrides ..
                if (!mDasArea.getChannelsOverride().isEmpty()) {

                    final SortedMap<String, String> overrides = prefixOverrides(mDasArea.getChannelsOverride(), DJApplication.fixturePrefix + SymbolEscaper.INSTANCE.escape(getFixtureName(currentFixture).replace(" ", "_") + "_" + currentFixture.getAddress() + "_CHANNEL_"));
                    for (final String key : overrides.keySet()) {
                        if (key == null || key.isEmpty()) continue;
                        String algorithm = key.substring(key.lastIndexOf("_") + 1);
                        String value = (String) mDasArea.getChannelsOverride().get(key);
                        // Only the first group of the fixture receives the overrides
                        Iterator iterator = currentFixture.getGroups().iterator();
                        if (iterator.hasNext()) {
                            for (Fixture fixture : (List<Fixture>) ((FixtureGroup) iterator.next()).getFixtures()) {
                                String newKey = getFixtureName(fixture) + "_" + fixture.getAddress() + "_CHANNEL_" + algorithm;
                                mDasArea.setChannelOverride(newKey, value);
                            }
                        }
                    }
                }
            } else {
                textViewStartAddress.setText(String.valueOf(currentFixture.getAddress() + 1));
                mFixtureIndex.setText(String.format(Locale.getDefault(), "%d", index + 1));
                String fixtureName = "";
                // A model without a dot makes indexOf return -1, substring then throws, and the
                // catch shows the whole model.
                try {
                    if (currentFixture.getName().equals("")) {
                        fixtureName = currentFixture.getModel().substring(0, currentFixture.getModel().indexOf("."));
                    } else {
                        fixtureName = currentFixture.getName();
                    }
                } catch (Exception e) {
                    fixtureName = currentFixture.getModel();
                }
                setFixtureName(fixtureName);
                // For a zero-based address of 9 and 4 channels, this shows end "13", library "-
                // DMX 10-13" and DIP switch 10.
                mEndAddress.setText(String.format(Locale.getDefault(), "%d", currentFixture.getAddress() + currentFixture.getChannels().size()));
                mLibraryBrand.setText(String.format(Locale.getDefault(), "%s", currentFixture.getBrand() != null ? currentFixture.getBrand().trim() : ""));
                mLibraryName.setText(String.format(Locale.getDefault(), "- DMX %d-%d", currentFixture.getAddress() + 1, currentFixture.getAddress() + currentFixture.getChannels().size()));
                mDipSwitch.setValue(currentFixture.getAddress() + 1);
                mRelativeLayoutAddress.setVisibility(View.VISIBLE);
            }
            mRecyclerchannels.getAdapter().notifyDataSetChanged();
            controllers = currentFixture.getControllers(ControllerType.CONTROLLER_PAN_TILT_CHANNELS);
            // Rebuilds one grid limitation per pan/tilt controller.
            mPanTiltGrid.clearLimitations();
            for (BaseController effectController : (ArrayList<BaseController>) controllers) {
                PanTiltEffect panTiltEffect = (PanTiltEffect) effectController;
                final Calibration state = panTiltEffect.getState();

                // Turns the calibration limits back into grid space, reversing updateRectFromGrid.
                // Limits top 64025 and bottom 45025 give rect top 1000 and bottom 20000, and the
                // flip flags swap the pairs.
                RectF rect = new RectF((float) state.getLimits().left, 65025 - state.getLimits().top, (float) state.getLimits().right, 65025 - state.getLimits().bottom);
                if (state.isFlippedY()) {
                    rect.top = 65025 - state.getLimits().bottom;
                    rect.bottom = 65025 - state.getLimits().top;
                }
                if (state.isFlippedX()) {
                    rect.left = (float) state.getLimits().right;
                    rect.right = (float) state.getLimits().left;
                }
                // These grid ranges are set on every pass, so the last controller handled sets
                // them.
                mPanTiltGrid.setMinPan((int) rect.left);
                mPanTiltGrid.setMaxPan((int) rect.right);
                mPanTiltGrid.setMinTilt((int) (65025 - rect.bottom));
                mPanTiltGrid.setMaxTilt((int) (65025 - rect.top));
                PanTiltSelectionView view = mPanTiltGrid.addLimitation(rect);
                if (state.isFlippedY()) {
                    view.setTopBottomLimited(true);
                }
                if (state.isFlippedX()) {
                    view.setLeftRightLimited(true);
                }
                // In group mode only the first controller becomes a limitation, so
                // onSelectionChanged only sees index 0.
                if (this.showMode ==  ShowModeFixtureType.SHOW_MODE_FIXTURE_GROUP) {
                    break;
                }
            }

            // Pan/tilt stays only if it is selected and the fixture has both pan/tilt controllers
            // and pan/tilt controller types. Otherwise the faders are shown and controlMode is
            // reset.
            if (controlMode ==  ShowModeFaderPan.SHOW_MODE_PAN_TILT && controllers.size() > 0 && hasPanTiltChannels()) {
                showPanTiltLayout();

                mButtonMode.clearSelection();
                ((AutomoodSelection) mButtonMode.getItems().get(1)).setActive(true);
            } else {
                showFadersLayout();

                mButtonMode.clearSelection();
                ((AutomoodSelection) mButtonMode.getItems().get(0)).setActive(true);
                controlMode =  ShowModeFaderPan.SHOW_MODE_FADERS;
            }
            return;
        }
        // Out-of-range index: no fixture, an empty row list and the header left cleared.
        currentFixture = null;
        mRecyclerchannels.getAdapter().notifyDataSetChanged();
    }

    /**
     * Each move reloads the manager's pan/tilt channels and locks them, so onFrame skips them and
     * faders cannot fight the pad. It then sends the point of the selected anchor. A null
     * selection is forwarded but otherwise ignored.
     */
    @Override
    public void onSelectionMoved (DASPanTiltGrid view, PanTiltSelectionView selectionView) {
        if (listener != null) {
            listener.onSelectionMoved(view, selectionView);
        }

        if (selectionView == null) return;

        panTiltChannels = null;
        for (BaseController effectController : (ArrayList<BaseController>) getPanTiltChannels()) {
            PanTiltEffect panTiltEffect = (PanTiltEffect) effectController;
            setPanTiltLocked(panTiltEffect, true);
            updateAnchorOffset(panTiltEffect, selectionView);
        }
    }

    /**
     * Opens the same address list as tapping the start address, but through the child fragment
     * manager. The selection returns to onItemSelected. The event arrives only between onStart and
     * onStop.
     */
    @Subscribe
    public void onEvent (AddressDialogRequest addressDialogRequest) {
        addressDialog = DialogListFragment.newInstance(buildAddressList(0, currentFixture), false, false);
        addressDialog.setSelectionListener(ChannelsFragment.this);
        addressDialog.show(getChildFragmentManager(), "dialog_start_address");
    }

    /**
     * Phones get their own layout. ButterKnife binds the fields from whichever layout was
     * inflated.
     */
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view;
        if (DeviceCapabilities.instance.isPhone()) {
            view = inflater.inflate(R.layout.channels_fragment_mobile, container, false);
        } else {
            view = inflater.inflate(R.layout.channels_fragment, container, false);
        }

        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Delivered on registration in onStart even when it was posted earlier. Only the first
     * PrioritizedItem under the overrides key is used: its params restore the DASArea state and
     * are posted again as ChannelOverrides. The sticky event is removed in every case, so it is
     * handled once.
     */
    @Subscribe (sticky = true)
    public void onEvent (ChannelOverrideEvent channelOverrideEvent) {

        if (channelOverrideEvent.getRepresentations() != null && !channelOverrideEvent.getRepresentations().isEmpty()
                && channelOverrideEvent.getRepresentations().get(getString(R.string.uid_channel_overrides)) != null
                && !((ArrayList) channelOverrideEvent.getRepresentations().get(getString(R.string.uid_channel_overrides))).isEmpty()) {
            final PrioritizedItem representation = (PrioritizedItem) ((ArrayList) channelOverrideEvent.getRepresentations().get(getString(R.string.uid_channel_overrides))).get(0);
            mDasArea.applyViewState(representation.getParams());

            final ChannelOverrides channelOverrides = new ChannelOverrides(((PrioritizedItem) ((ArrayList) channelOverrideEvent.getRepresentations().get(getString(R.string.uid_channel_overrides))).get(0)).getParams());
            EventBus.getDefault().post(channelOverrides);
        }
        EventBus.getDefault().removeStickyEvent(channelOverrideEvent);
    }

    /**
     * Clears every DASArea override under the selected fixture's prefix, built from getName() as
     * it stands. Then it posts the updated DASArea. A null fixture changes nothing.
     */
    @Subscribe
    public void onEvent (FixtureSelected fixtureSelected) {

        final Fixture fixture = fixtureSelected.getFixture();
        if (fixture == null) return;

        final SortedMap<String, String> overrides = prefixOverrides(mDasArea.getChannelsOverride(), DJApplication.fixturePrefix + SymbolEscaper.INSTANCE.escape(fixture.getName().replace(" ", "_") + "_" + fixture.getAddress() + "_CHANNEL_"));
        for (final String key : overrides.keySet()) {
            mDasArea.getChannelsOverride().remove(key);
        }

        final DasAreaHolder holder = new DasAreaHolder(mDasArea);
        EventBus.getDefault().post(holder);
    }
}
