/*
 * Runs a live-control panel: a color wheel with dynamic and static color slots, an effect wheel
 * with a speed-factor sub-wheel, a parameter slider, a pattern button, a master dimmer fader and a
 * sync-mode button. Touch callbacks and EventBus events pick the current effect from
 * EffectRegistry and give it the wheel's colors, all fixtures and a speed. They also scale the
 * dimmer and LED shutter levels kept in DJApplication.primaryStore by the fader. Views are bound
 * in onCreateView and wired in onViewCreated. Events arrive between onStart and onStop, and onStop
 * snapshots the colors that restoreSavedColors reapplies. A shared handler delays
 * showControlsTask, which gives focus back to the effect wheel.
 */
package com.gartaro.djapp;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import app.calibration.DmxChannel;
import app.calibration.Fixture;
import app.calibration.FixtureGroup;
import app.calibration.ChannelBinding;
import app.channelgrid.ChannelGridFragment;
import app.channel.Preset;
import app.channels.BaseController;
import app.channels.ControllerType;
import app.channels.DimmerController;
import app.channels.HsvController;
import app.channels.LedShutterEffect;
import app.channels.ShutterEffect;
import app.channels.StrobeDimmer;
import app.colorwheel.ColorSelectorView;
import app.colorwheel.ColorWheelListener;
import app.core.BeatSyncer;
import app.core.BpmDetector;
import app.core.ColorPreset;
import app.core.EffectRegistry;
import app.design.wheel.WheelItem;
import app.design.wheel.WheelListener;
import app.device.LiveFragment;
import app.device.MainHost;
import app.device2.AppStorage;
import app.device2.StorageListener;
import app.device3.DeviceCapabilities;
import app.device3.PreferencesHelper;
import app.device3.SymbolEscaper;
import app.effect.Effect;
import app.effects.BaseEffect;
import app.effects.BlendEffect;
import app.effects.ChaseEffect;
import app.effects.CycleEffect;
import app.effects.FadeEffect;
import app.effects.PulseChaseEffect;
import app.effects.ReversedSymmetricEffect;
import app.effects.ShuffleEffect;
import app.effects.SlideEffect;
import app.effects.SymmetricEffect;
import app.midi.MidiDeviceListener;
import app.show.FixtureChangeListener;
import events.ColorEvent;
import events.SelectionEvent;
import events.StickyEvent;
import events.PresetLoadedEvent;
import app.events.ChannelOverrideEvent;
import audio.pitch.AudioRecorder;
import audio.pitch.FrequencyRange;

import com.gartaro.djapp.design.components.DASCircleButton;
import com.gartaro.djapp.design.components.dasColorWheel.DASColorWheel;
import com.gartaro.djapp.design.components.dasControlWheel.DASControlWheel;
import com.gartaro.djapp.design.components.dasRotaryButton.DASRotaryButton;
import com.gartaro.djapp.design.components.dasRotarySlider.DASRotarySlider;
import com.gartaro.djapp.design.components.dasSlider.DASSlider;
import com.gartaro.djapp.design.other.DASControlWheelColor;
import com.gartaro.djapp.design.other.DASPreviewColor;
import com.gartaro.djapp.design.other.DASSyncButton;

import managers.ChannelManager;
import managers.ColorManager;
import managers.DimmerManager;
import managers.ManagerType;
import managers.ShutterManager;

import rotary.RotaryButtonListener;

import slider.SliderListener;
import slider.SliderType;

import base.BaseFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * Implements the listener interfaces so the wheels, slider, storage, audio and beat callbacks all
 * arrive here and share the fields below; callbacks that need no action are left empty.
 */
public class RightFragment extends BaseFragment implements StorageListener, ColorWheelListener, RotaryButtonListener, SliderListener, WheelListener, BpmDetector.BpmListener, AudioRecorder.Listener, FixtureChangeListener {

    /**
     * Passed to currentEffect.trigger: applySyncType sets -1 for the speed and BPM modes and 1 for
     * the microphone mode.
     */
    public int syncMode = -1;

    /**
     * Position among EffectRegistry's secondary effects; every path that advances or reads it
     * falls back to 0 when getSecondaryEffect returns null for it.
     */
    private int patternNumber = 0;
    /**
     * Slot positions reported through onFixtureSelected and onFixtureChanged. refreshColorPreviews
     * compares each slot position with the list's size, not its contents, blacks out the slots at
     * or past it, then empties the list.
     */
    private List<Integer> staticColorIndices = new ArrayList<>();
    private List<Integer> dynamicColorIndices = new ArrayList<>();

    public static RightFragment newInstance() {
        return new RightFragment();
    }

    @BindView(com.gartaro.mydmxgo.R.id.rotarySlider_right) DASRotarySlider mRotarySlider;
    @BindView(com.gartaro.mydmxgo.R.id.right_text) TextView mText;
    @BindView(com.gartaro.mydmxgo.R.id.right_subtext) TextView mSubText;
    @BindView(com.gartaro.mydmxgo.R.id.colorWheel) DASColorWheel mColorWheel;
    @BindView(com.gartaro.mydmxgo.R.id.circleButton_color) DASCircleButton buttonColorWheel;
    @BindView(com.gartaro.mydmxgo.R.id.controlWheel_right) DASControlWheelColor mControlWheel;
    @BindView(com.gartaro.mydmxgo.R.id.controlWheel_speedFactor_right) DASControlWheel mControlWheelSpeedFactor;
    @BindView(com.gartaro.mydmxgo.R.id.rotaryButton_dimmer) DASRotaryButton mDimmerButton;
    /**
     * onViewCreated sets this fader's range to 0..65025, which is 255 × 255, the scale every
     * dimmer level below uses.
     */
    @BindView(com.gartaro.mydmxgo.R.id.slider_dimmer) DASSlider mMasterDimmer;
    @BindView(com.gartaro.mydmxgo.R.id.circleButton_static_pattern) DASCircleButton mButtonStaticPattern;
    @BindView(com.gartaro.mydmxgo.R.id.button_colors) DASSyncButton mSyncButton;

    /**
     * Filled by initColorPreviews, one preview per slot the wheel allows; a preview whose color is
     * black counts as an empty slot everywhere in this class.
     */
    private DASPreviewColor[] dynamicColorPreviews;
    private DASPreviewColor[] staticColorPreviews;

    private MainHost liveChangeListener;
    /**
     * Copies taken in onStop and put back by restoreSavedColors; empty until the first stop.
     */
    public int[] selectedRgbColors = new int[]{};
    public int[] selectedStaticColors = new int[]{};
    /**
     * -1 means never set; showDefaultColors then moves the fader to its full 65025.
     */
    public int masterDimmerValue = -1;
    /**
     * Mirrors the dimmer button's active state so restoreSavedColors can reapply it.
     */
    public boolean dimmerActive = false;
    /**
     * Pressed effect-wheel section item; its index selects the speed slot in effectsByIndex, so
     * code reading that array needs it set.
     */
    private WheelItem selectedColorItem;
    /**
     * Index of the chosen speed-factor item, 5 until one is picked. onViewCreated also writes it
     * into each effect item's z-order, which restoreSpeedFactorSelection falls back on.
     */
    public int speedFactor = 5;
    /**
     * Last released effect-wheel button; its index tells onViewChanged which effect parameter the
     * slider edits.
     */
    private WheelItem selectedSubItem;
    /**
     * Effect chosen on the effect wheel; color, speed and sync changes all go to it. While it is
     * null the color selectors stay disabled.
     */
    public BaseEffect currentEffect;
    /**
     * Secondary effect chosen with the pattern button; applyEffectState stops it and restarts it
     * with the wheel's colors.
     */
    public BaseEffect patternEffect;
    /**
     * Effect-wheel position last pressed; used in the MIDI notes and in the key under which a
     * speed-factor label is saved per effect.
     */
    private int selectedEffectIndex = 0;
    /** Set once channel overrides were applied; keeps the sticky fixture event from rebuilding the color wheel. */
    private boolean colorEffectsReloading = false;
    /**
     * True until the first syncColorWheelWithChannels that gets past its activity check, which
     * shows the default colors.
     */
    private boolean firstLaunch = true;
    /**
     * -1 until an effect is chosen; sent as the "Unselected" MIDI note for the previous choice.
     */
    private int previousEffectIndex = -1;

    /**
     * Created in onCreate, before onViewCreated posts anything on it.
     */
    private Handler handler;
    /**
     * Shared by every timeout: callers remove it before posting, so at most one return to the
     * effect wheel is pending.
     */
    private Runnable showControlsTask;

    /**
     * Turns the color-wheel button off; posted on that button with the same timeout as
     * showControlsTask.
     */
    private Runnable colorResetTask;
    private WheelItem selectedSpeedItem;
    /**
     * The control now shown in the shared slot; swapFocus replaces it, and it goes back to the
     * effect wheel whenever focus returns.
     */
    private View currentSliderView;

    /**
     * Last sync mode applied; restoreSavedColors reapplies it.
     */
    public DASSyncButton.SyncType syncType = DASSyncButton.SyncType.TYPE_SYNCHRO_SPEED;

    @BindView(com.gartaro.mydmxgo.R.id.right_fragment_tv_toggle_tips) TextView tvToggleTips;
    @BindView(com.gartaro.mydmxgo.R.id.right_fragment_tv_color_effects_tips) TextView tvColorEffectsTips;
    @BindView(com.gartaro.mydmxgo.R.id.right_fragment_tv_colors_tips) TextView tvColorTips;
    @BindView(com.gartaro.mydmxgo.R.id.right_fragment_tv_pattern_tips) TextView tvPatternTips;
    @BindView(com.gartaro.mydmxgo.R.id.right_fragment_tv_dimmer_tips) TextView tvDimmerTips;

    /**
     * Channels in the order mapChannelsToFixtures registers them; a ColorEvent's index picks from
     * this list. The map's keys are these channels and its values the controllers driven with
     * them.
     */
    private ArrayList channelList = new ArrayList();
    private HashMap channelFixturesMap = new HashMap();
    /**
     * Receives the notes sent when the effect selection changes.
     */
    MidiDeviceListener midiListener;
    /**
     * Indexed by effect-wheel position, these instances keep the speed last set for each position
     * so switching back restores it. Position 3, the one restoreSavedColors selects for pattern
     * effects, is null, so no speed is stored or restored there.
     */
    private BaseEffect[] effectsByIndex = {
            new ChaseEffect(),
            new FadeEffect(),
            new ShuffleEffect(),
            null,
            SymmetricEffect.HOLDER.getInstance(),
            new ReversedSymmetricEffect(),
            new PulseChaseEffect(),
            new SlideEffect(),
    };

    /**
     * Only logs; state is set up in onCreate, onCreateView and onViewCreated.
     */
    public RightFragment() {
        Log.d("DEBUG_DJ_APP", "Create RightFragment");
    }

    /**
     * With no current channel, registers channel as a new key whose controller list starts with
     * controller, appends it to list and returns it. Otherwise it adds controller to the current
     * channel's list if absent and returns that channel. The caller feeds the result back in, so
     * only the first channel it sees becomes a key: for a controller with channels c1 and c2, the
     * first call registers c1 and the second folds c2 into c1.
     */
    private DmxChannel addChannelFixture(DmxChannel channel, BaseController controller, ArrayList list, DmxChannel currentChannel) {
        if (currentChannel == null) {
            channelList.add(channel);
            ArrayList arrayList = new ArrayList();
            arrayList.add(controller);
            channelFixturesMap.put(channel, arrayList);
            list.add(channel);
        } else {
            if (!((ArrayList) channelFixturesMap.get(currentChannel)).contains(controller)) {
                ((ArrayList) channelFixturesMap.get(currentChannel)).add(controller);
            }
            channel = currentChannel;
        }
        return channel;
    }

    /**
     * Takes the controller's stored level, or the fader maximum when none is stored, times the
     * fader's fraction of its maximum, truncated to int. With nothing stored and the fader at
     * 65025 the result is 65025; with the fader at 0 it is 0.
     */
    private int scaledDimmerValue(BaseController currentController) {
        int newVal = 0;
        int combined = mMasterDimmer.getMaxValue();
        int channelStep;
        if (DJApplication.primaryStore.getControllerLevel(currentController) != null) {
            channelStep = DJApplication.primaryStore.getControllerLevel(currentController);
        } else {
            channelStep = combined;
        }
        int oldVal = channelStep;
        newVal = (int) (oldVal * ((float) mMasterDimmer.getValue() / mMasterDimmer.getMaxValue()));
        return newVal;
    }

    /**
     * Clears every preset's selected flag and writes the list back through setPresets, so the
     * nearest-color matching starts with nothing selected.
     */
    private void deselectAllColorPresets() {
        List list = new ArrayList();
        for (ColorPreset preset : (List<ColorPreset>) ColorPreset.companion.getPresets()) {
            preset.setSelected(false);
            list.add(preset);
        }
        ColorPreset.companion.setPresets(list);
    }

    /**
     * Finds previews by resource name, color_preview_1 up to the wheel's dynamic maximum and
     * static_color_preview_1 up to its static maximum, so the layout must define every such id.
     * onViewCreated runs this before syncColorWheelWithChannels sets the dynamic maximum to 6, so
     * the array sizes follow the wheel's setting at this point.
     */
    private void initColorPreviews(View view) {
        int i;
        dynamicColorPreviews = new DASPreviewColor[mColorWheel.getMaxDynamicColor()];
        for (i = 0; i < dynamicColorPreviews.length; i++) {
            dynamicColorPreviews[i] = ((DASPreviewColor) view.findViewById(getResources().getIdentifier("color_preview_" + (i + 1), "id", getContext().getPackageName()))).setColorType(DASPreviewColor.ColorType.COLOR_TYPE_DYNAMIC);
            dynamicColorPreviews[i].setListener(this);
        }
        staticColorPreviews = new DASPreviewColor[mColorWheel.getMaxStaticColor()];
        for (i = 0; i < staticColorPreviews.length; i++) {
            staticColorPreviews[i] = ((DASPreviewColor) view.findViewById(getResources().getIdentifier("static_color_preview_" + (i + 1), "id", getContext().getPackageName()))).setColorType(DASPreviewColor.ColorType.COLOR_TYPE_STATIC);
            staticColorPreviews[i].setListener(this);
        }
    }

    /**
     * Rebuilds the wheel from the previews after a preset load. Slots at or past the count of
     * reported indices are blacked out, the wheel's selections are cleared, each non-black preview
     * is added back and the change is then announced once. With six dynamic slots and two reported
     * indices, positions 2 to 5 turn black and positions 0 and 1 go back into the wheel.
     */
    private void refreshColorPreviews() {
        int i;
        for (i = 0; i < dynamicColorPreviews.length; i++) {
            if (i >= dynamicColorIndices.size()) {
                dynamicColorPreviews[i].setColor(Color.BLACK);
            }
        }
        dynamicColorIndices.clear();
        setColorWheelFlag(false);
        for (DASPreviewColor dasPreviewColor : dynamicColorPreviews) {
            if (dasPreviewColor.getColor() != Color.BLACK) {
                mColorWheel.addRgbColor(dasPreviewColor.getColor());
            }
        }
        // Pushes the rebuilt colors to the previews and effects. onStaticColorsChanged does the same
        // for the static colors below.
        onDynamicColorsChanged(mColorWheel);
        // Static colors go through the same steps, re-added with toggleStaticColor.
        for (i = 0; i < staticColorPreviews.length; i++) {
            if (i >= staticColorIndices.size()) {
                staticColorPreviews[i].setColor(Color.BLACK);
            }
        }
        staticColorIndices.clear();
        setStaticColorWheelFlag(false);
        for (DASPreviewColor dasPreviewColor2 : staticColorPreviews) {
            if (dasPreviewColor2.getColor() != Color.BLACK) {
                mColorWheel.toggleStaticColor(dasPreviewColor2.getColor(), false);
            }
        }
        onStaticColorsChanged(mColorWheel);
    }

    /**
     * Rebuilds the color wheel from the color channels. boolArr[0] becomes true when any HSV
     * controller has RGB channels, and boolArr[1] when any has not. For each preset of a
     * controller of the latter kind, the nearest ColorPreset is marked selected. restoreColors
     * gets both flags and the selected presets, then defaults or saved colors are applied on the
     * UI thread.
     */
    private void syncColorWheelWithChannels(boolean showDefaults) {
        Boolean[] boolArr = new Boolean[]{Boolean.FALSE, Boolean.FALSE};
        patternEffect = EffectRegistry.getSecondaryEffect(patternNumber);
        deselectAllColorPresets();
        ColorManager colorManager = (ColorManager) ChannelManager.getManager(ManagerType.MANAGER_COLOR_CHANNELS);
        ColorPreset colorPreset;
        if (colorManager != null) {
            for (HsvController hsvController : (ArrayList<HsvController>) colorManager.getChannels()) {
                if (hsvController != null) {
                    if (hsvController.hasRgbChannels()) {
                        boolArr[0] = Boolean.TRUE;
                    } else {
                        boolArr[1] = Boolean.TRUE;
                        for (Preset preset : (ArrayList<Preset>) hsvController.collectChannels()) {
                            float[] fArr = new float[3];
                            float[] hsv = preset.getHsv();
                            colorPreset = null;
                            // Start value larger than any distance the weights below can give (at
                            // most 2 + 0.4 + 36), so with any presets present one is always
                            // chosen.
                            float f2 = 99999.0f;
                            for (ColorPreset colorPreset2 : (List<ColorPreset>) ColorPreset.companion.getPresets()) {
                                Color.colorToHSV(colorPreset2.getColor(), fArr);
                                // Weighted distance in HSV: value difference ×2, saturation
                                // difference ×0.4, hue difference ×0.1. Color.colorToHSV gives hue
                                // in degrees and the other two from 0 to 1. Two hues 60 apart with
                                // equal saturation and value score 6. The hue difference is not
                                // wrapped, so 350 and 10 score 34.
                                float abs = (float) ((float) (Math.abs(fArr[2] - hsv[2]) * 2.0f + 0.0f + Math.abs(fArr[1] - hsv[1]) * 0.4) + Math.abs(fArr[0] - hsv[0]) * 0.1);
                                if (abs < f2) {
                                    colorPreset = colorPreset2;
                                    f2 = abs;
                                }
                            }
                            // Null only when there are no color presets; several channel presets
                            // may select the same color preset.
                            if (colorPreset != null) {
                                colorPreset.setSelected(true);
                            }
                        }
                    }
                }
            }
            // These limits are set only when a color manager exists.
            mColorWheel.setMinDynamicColor(1);
            mColorWheel.setMaxDynamicColor(6);
        }
        // Returning here leaves firstLaunch true, so the next call that gets through still shows
        // the defaults.
        if (getActivity() == null) {
            return;
        }
        mColorWheel.restoreColors(boolArr[0], boolArr[1], ColorPreset.companion.getSelectedPresets());
        // Activity.runOnUiThread runs the task at once when already on the UI thread, so there it
        // reads firstLaunch before the assignment below clears it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (RightFragment.this.firstLaunch || showDefaults) {
                    RightFragment.this.showDefaultColors();
                } else {
                    RightFragment.this.restoreSavedColors();
                }
            }
        });
        firstLaunch = false;
    }

    /**
     * Builds channelList and channelFixturesMap for one controller type, group by group. The first
     * fixture of a group supplies the keys through addChannelFixture, which folds all its channels
     * into the first one, so each group yields at most one key. Each later fixture's controllers
     * are attached at position 0, so a group of three fixtures gives one channel whose list holds
     * the controllers of all three. Entries are appended to whatever the collections hold; the
     * ChannelOverrideEvent handler clears them first.
     */
    private void mapChannelsToFixtures(ControllerType controllerType) {
        int i;
        for (FixtureGroup fixtureGroup : (ArrayList<FixtureGroup>) FixtureGroup.getAll()) {
            List<Fixture> fixtures = fixtureGroup.getFixtures();
            i = 0;
            ArrayList firstFixtureChannels = null;
            while (i < fixtures.size()) {
                // Controllers of the requested type on this fixture.
                ArrayList controllers = fixtures.get(i).getControllers(controllerType);
                // Only the first fixture of each group creates entries. i starts at 0, so
                // firstFixtureChannels is always set before the else branch reads it.
                if (i == 0) {
                    firstFixtureChannels = new ArrayList();
                    DmxChannel lastCompatibleChannel = null;
                    Iterator it = controllers.iterator();
                    while (it.hasNext()) {
                        BaseController controller = (BaseController) it.next();
                        for (DmxChannel currentChannel : (ArrayList<DmxChannel>) controller.getAllChannels()) {
                            // Channels and effect bindings feed the same chain, so a controller
                            // with only effect bindings can still create the group's key.
                            lastCompatibleChannel = addChannelFixture(currentChannel, controller, firstFixtureChannels, lastCompatibleChannel);
                        }
                        for (ChannelBinding channelBinding : (ArrayList<ChannelBinding>) controller.getEffects()) {
                            lastCompatibleChannel = addChannelFixture(channelBinding.getChannel(), controller, firstFixtureChannels, lastCompatibleChannel);
                        }
                    }
                } else {
                    // Later fixtures in the group attach their controllers to the channels found
                    // on fixture 0, matched by position. If fixture 0 had no controllers,
                    // firstFixtureChannels is empty and nothing is attached.
                    DmxChannel matchedChannel = null;
                    Iterator it = controllers.iterator();
                    while (it.hasNext()) {
                        BaseController controller = (BaseController) it.next();
                        for (int i2 = 0; i2 < controller.getAllChannels().size(); i2++) {
                            // Once matchedChannel is set, every further channel and effect binding
                            // of this fixture adds its controller to that same key, skipping
                            // controllers already listed.
                            if (matchedChannel == null) {
                                if (i2 < firstFixtureChannels.size()) {
                                    matchedChannel = (DmxChannel) firstFixtureChannels.get(i2);
                                    ((ArrayList) channelFixturesMap.get(matchedChannel)).add(controller);
                                }
                            } else if (!((ArrayList) channelFixturesMap.get(matchedChannel)).contains(controller)) {
                                ((ArrayList) channelFixturesMap.get(matchedChannel)).add(controller);
                            }
                        }
                        for (int i2 = 0; i2 < controller.getEffects().size(); i2++) {
                            if (matchedChannel == null) {
                                if (i2 < firstFixtureChannels.size()) {
                                    matchedChannel = (DmxChannel) firstFixtureChannels.get(i2);
                                    ((ArrayList) channelFixturesMap.get(matchedChannel)).add(controller);
                                }
                            } else if (!((ArrayList) channelFixturesMap.get(matchedChannel)).contains(controller)) {
                                ((ArrayList) channelFixturesMap.get(matchedChannel)).add(controller);
                            }
                        }
                    }
                }
                i++;
            }
        }
    }

    /**
     * Reselects the speed-factor item saved for the current effect position by matching the label
     * stored in the speed wheel's preset under the uid string plus "_" plus selectedEffectIndex
     * against each item's label. With no saved label, or no match, it falls back to the z-order of
     * the effect-wheel item at selectedEffectIndex. isAdded guards getString, which needs the
     * fragment attached.
     */
    private void restoreSpeedFactorSelection() {
        if (isAdded()) {
            for (WheelItem wheelItem : mControlWheelSpeedFactor.getSectionItemsList()) {
                if (wheelItem.getLabel().equals(mControlWheelSpeedFactor.getSelectedPreset().get(getString(com.gartaro.mydmxgo.R.string.uid_effects_speed_factor_color) + "_" + selectedEffectIndex))) {
                    mControlWheelSpeedFactor.setSectionItemSelected(wheelItem.getIndex());
                    return;
                }
            }
            mControlWheelSpeedFactor.setSectionItemSelected(((WheelItem) mControlWheel.getSectionItemsList().get(selectedEffectIndex)).getZOrder());
        }
    }

    /**
     * Restarts the pattern effect against the current state. The effect is stopped and given
     * dynamic colors only when the current effect is a CycleEffect or BlendEffect. It receives the
     * wheel's static colors and all fixtures, and starts again only if static colors exist or the
     * current effect is one of those two kinds. With no static color and a ChaseEffect current,
     * the pattern stays stopped.
     */
    private void applyEffectState() {
        BaseEffect effect = this.patternEffect;
        if (effect != null) {
            effect.stop();
            BaseEffect baseEffect = this.patternEffect;
            boolean dynamicColors = true;
            if (!((this.currentEffect instanceof CycleEffect) || (this.currentEffect instanceof BlendEffect))) {
                dynamicColors = false;
            }
            baseEffect.setDynamicColorsEnabled(dynamicColors);
            // Dynamic colors stay empty unless the running check below fills them from the wheel.
            this.patternEffect.setDynamicColors(new int[0]);
            if (this.patternEffect.isRunning()) {
                this.patternEffect.setDynamicColorsEnabled(true);
                this.patternEffect.setDynamicColors(mColorWheel.getSelectedRGBColor());
            }
            this.patternEffect.setStaticColors(mColorWheel.getSelectedStaticColor());
            this.patternEffect.setFixtures(Fixture.getAllFixtures());
            if (mColorWheel.getSelectedStaticColor().length > 0 || (this.currentEffect instanceof CycleEffect) || (this.currentEffect instanceof BlendEffect)) {
                this.patternEffect.start();
            }
        }
    }

    /**
     * Reads PATTERN_NUMBER, stored as a decimal string by the pattern button, from that button's
     * preset. A missing key keeps the current number, a number the registry does not know falls
     * back to 0, and Integer.parseInt throws on a non-numeric value. The old pattern effect is
     * stopped but the new one is not started here; both event handlers call applyEffectState next.
     */
    private void updatePatternFromPreset() {
        Iterator it = this.mButtonStaticPattern.getSelectedPreset().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            if (((String) entry.getKey()).equals("PATTERN_NUMBER")) {
                this.patternNumber = Integer.parseInt((String) entry.getValue());
            }
        }
        Effect effect = this.patternEffect;
        if (effect != null) {
            effect.stop();
        }
        BaseEffect secondaryEffect = EffectRegistry.getSecondaryEffect(this.patternNumber);
        if (secondaryEffect == null) {
            this.patternNumber = 0;
            secondaryEffect = EffectRegistry.getSecondaryEffect(0);
        }
        this.patternEffect = secondaryEffect;
    }

    /**
     * Switches among three sync modes and stores the choice. Speed mode restores the position's
     * remembered speed and detaches the beat clock. BPM mode derives the speed from the beat
     * detector and attaches the clock. Microphone mode restores the speed, detaches the clock and
     * sets syncMode to 1; onRangeDetected then triggers the effect. An effect that is not stopped
     * is re-triggered unless the live fragment has a middle effect. With an effect present,
     * selectedColorItem must be set, and in BPM mode selectedSpeedItem too.
     */
    private void applySyncType(DASSyncButton.SyncType syncType) {
        switch (syncType) {
            case TYPE_SYNCHRO_SPEED:
                mSyncButton.setButtonClicked(false);
                if (currentEffect != null) {
                    if (effectsByIndex[selectedColorItem.getIndex()] != null) {
                        currentEffect.setSpeed(effectsByIndex[selectedColorItem.getIndex()].getSpeed());
                    }
                    currentEffect.getBeatClock().detach();
                    syncMode = -1;
                    if (liveChangeListener.getLiveFragment().getMiddleEffect() == null && !currentEffect.isStopped()) {
                        currentEffect.trigger(syncMode);
                    }
                }
                break;
            case TYPE_SYNCHRO_BPM:
                mSyncButton.setButtonClicked(true);
                if (currentEffect != null) {
                    float num = liveChangeListener.getLiveFragment().getBpmDetector().beatDuration(currentEffect, selectedSpeedItem.getIndex(), mControlWheelSpeedFactor.getSectionItemsList().size());
                    // The beat duration is divided by 4 to form the speed; a duration of 500 gives
                    // 125.
                    currentEffect.setSpeed(num / 4.0f);
                    syncMode = -1;
                    if (liveChangeListener.getLiveFragment().getMiddleEffect() == null && !currentEffect.isStopped()) {
                        currentEffect.trigger(syncMode);
                    }
                    currentEffect.getBeatClock().attach(liveChangeListener.getLiveFragment().getBpmDetector());
                }
                break;
            case TYPE_SYNCHRO_MICRO:
                mSyncButton.setButtonClicked(true);
                if (currentEffect != null) {
                    if (effectsByIndex[selectedColorItem.getIndex()] != null) {
                        currentEffect.setSpeed(effectsByIndex[selectedColorItem.getIndex()].getSpeed());
                    }
                    currentEffect.getBeatClock().detach();
                    syncMode = 1;
                    if (liveChangeListener.getLiveFragment().getMiddleEffect() == null && !currentEffect.isStopped()) {
                        currentEffect.trigger(syncMode);
                    }
                }
                break;
            default:
                break;
        }
        this.syncType = syncType;
        mSyncButton.setTypeSynchro(syncType);
    }

    /**
     * The storage callbacks other than project creation and opening need no action here.
     */
    @Override
    public void onRootFolderReady(AppStorage appStorage, File file) {
    }

    @Override
    public void onDlmLoaded(AppStorage appStorage, File file) {
    }

    @Override
    public void onError(AppStorage appStorage, File file, Exception exc) {
    }

    @Override
    public void onProjectsListed(AppStorage appStorage, String[] strArr) {
    }

    /**
     * A new project gets the default colors.
     */
    @Override
    public void onProjectCreated(AppStorage appStorage, File file) {
        syncColorWheelWithChannels(true);
    }

    /**
     * Clearing the flag lets the next StickyEvent rebuild the wheel. Clearing the speed wheel's
     * preset drops the per-effect speed labels, so restoreSpeedFactorSelection falls back to the
     * effect items' z-order.
     */
    @Override
    public void onProjectOpened(AppStorage appStorage, File file) {
        colorEffectsReloading = false;
        syncColorWheelWithChannels(true);
        mControlWheelSpeedFactor.getSelectedPreset().clear();
    }

    @Override
    public void onProjectRenamed(AppStorage appStorage, File file, File file2) {
    }

    @Override
    public void onProjectDeleted(AppStorage appStorage, File file, Boolean success) {
    }

    /**
     * Restarts both timeouts and shows each selected dynamic color in its preview. Each preview
     * gets the uid "DYNAMIC_COLOR_n", counted from 1, which onFixtureSelected parses back; the
     * remaining previews are blacked out. The colors then go to the current effect, all dimmer
     * channels are rescaled and the pattern effect is restarted.
     */
    @Override
    public void onDynamicColorsChanged(DASColorWheel dASColorWheel) {
        onSelectorReleased();
        int[] selectedRGBColor = dASColorWheel.getSelectedRGBColor();
        for (int i = 0; i < dynamicColorPreviews.length; i++) {
            if (i < selectedRGBColor.length) {
                dynamicColorPreviews[i].setUid("DYNAMIC_COLOR_" + (i + 1));
                dynamicColorPreviews[i].setColor(selectedRGBColor[i]);
            } else {
                dynamicColorPreviews[i].setColor(Color.BLACK);
            }
        }
        if (currentEffect != null) {
            currentEffect.setDynamicColors(selectedRGBColor);
        }
        updateAllChannels(true);
        applyEffectState();
    }

    /**
     * Works like the dynamic case for static colors, without rescaling the dimmers; the current
     * effect is also refreshed so it shows the new static colors.
     */
    @Override
    public void onStaticColorsChanged(DASColorWheel dASColorWheel) {
        handler.removeCallbacks(showControlsTask);
        handler.postDelayed(showControlsTask, LiveFragment.longTimeoutMs);
        buttonColorWheel.removeCallbacks(colorResetTask);
        buttonColorWheel.postDelayed(colorResetTask, LiveFragment.longTimeoutMs);
        int[] selectedStaticColor = dASColorWheel.getSelectedStaticColor();
        for (int i = 0; i < staticColorPreviews.length; i++) {
            if (i < selectedStaticColor.length) {
                staticColorPreviews[i].setUid("STATIC_COLOR_" + (i + 1));
                staticColorPreviews[i].setColor(selectedStaticColor[i]);
            } else {
                staticColorPreviews[i].setColor(Color.BLACK);
            }
        }
        if (currentEffect != null) {
            currentEffect.setStaticColors(mColorWheel.getSelectedStaticColor());
            currentEffect.refresh();
        }
        applyEffectState();
    }

    /**
     * A selector added while no effect is chosen is disabled and dimmed to 30% alpha, as
     * onItemPressed does when the effect is null.
     */
    @Override
    public void onSelectorAdded(DASColorWheel dASColorWheel, ColorSelectorView colorSelectorView) {
        onSelectorReleased();
        if (currentEffect == null) {
            colorSelectorView.setEnabled(false);
            colorSelectorView.setAlpha(0.3f);
        }
    }

    /**
     * Restarts both timeouts; removing each task before posting keeps one pending return to the
     * effect wheel and one pending button reset.
     */
    @Override
    public void onSelectorReleased() {
        handler.removeCallbacks(showControlsTask);
        handler.postDelayed(showControlsTask, LiveFragment.longTimeoutMs);
        buttonColorWheel.removeCallbacks(colorResetTask);
        buttonColorWheel.postDelayed(colorResetTask, LiveFragment.longTimeoutMs);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate;
        if (DeviceCapabilities.instance.isPhone()) {
            inflate = layoutInflater.inflate(com.gartaro.mydmxgo.R.layout.right_fragment_mobile, viewGroup, false);
        } else {
            inflate = layoutInflater.inflate(com.gartaro.mydmxgo.R.layout.right_fragment, viewGroup, false);
        }
        ButterKnife.bind(this, inflate);
        return inflate;
    }

    /**
     * Only the dimmer button maps to a controller type; the channel grid opens only when it has
     * items and the fragment has an activity.
     */
    @Override
    public void onRotaryButtonClicked(DASRotaryButton dASRotaryButton) {
        ControllerType controllerType = null;
        if (dASRotaryButton == mDimmerButton) {
            controllerType = ControllerType.CONTROLLER_DIMMER_CHANNELS;
        }
        if (controllerType != null) {
            ChannelGridFragment create = ChannelGridFragment.create(controllerType, null, null);
            if (create.getItems().size() > 0 && getActivity() != null) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(com.gartaro.mydmxgo.R.anim.in_animation, com.gartaro.mydmxgo.R.anim.out_animation, com.gartaro.mydmxgo.R.anim.in_animation, com.gartaro.mydmxgo.R.anim.out_animation);
                create.show(transaction, "GRID_DIALOG_FRAGMENT");
            }
        }
    }

    /**
     * Wires every control and ends by syncing the wheel with the channels. Other controls start
     * hidden, and the effect wheel is the initially focused control.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        mColorWheel.setVisibility(View.GONE);
        mColorWheel.setListener(this);
        mSyncButton.setOnClickListener(syncClickListener);
        mDimmerButton.setRotaryButtonListener(this);
        mMasterDimmer.setMinValue(0);
        // Preset values elsewhere run 0..255 and are multiplied by 255 to fit this range.
        mMasterDimmer.setMaxValue(65025);
        mMasterDimmer.setListener(this);
        initColorPreviews(view);
        // Advances to the next pattern, wrapping to 0 when the registry returns null, restarts it
        // through applyEffectState and saves the number in the button's preset for
        // updatePatternFromPreset.
        mButtonStaticPattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (patternEffect != null) {
                    patternEffect.stop();
                }

                patternNumber++;

                BaseEffect effect = EffectRegistry.getSecondaryEffect(patternNumber);

                if (effect == null) {
                    // wrap around
                    patternNumber = 0;
                    effect = EffectRegistry.getSecondaryEffect(patternNumber);
                }

                patternEffect = effect;

                applyEffectState();
                mButtonStaticPattern.putPresetValue("PATTERN_NUMBER", String.valueOf(patternNumber));
            }
        });
        mText.setVisibility(View.INVISIBLE);
        mSubText.setVisibility(View.INVISIBLE);
        // Seeds each effect item's z-order with the starting speed factor, which
        // restoreSpeedFactorSelection reads back.
        for (WheelItem wheelItem : mControlWheel.getSectionItemsList()) {
            wheelItem.setZOrder(speedFactor);
        }
        mRotarySlider.setVisibility(View.GONE);
        mRotarySlider.setListener(this);
        mControlWheel.setListener(this);
        mControlWheelSpeedFactor.setVisibility(View.GONE);
        mControlWheelSpeedFactor.setListener(this);
        currentSliderView = mControlWheel;
        // One task for the fragment's life: a new view's removeCallbacks still finds one posted before it.
        if (showControlsTask == null) showControlsTask = new Runnable() {
            @Override
            public void run() {
                // Hands the slot back to the effect wheel and hides the value texts.
                LiveFragment.swapFocus(mControlWheel, currentSliderView);
                DJApplication.hide(mText);
                DJApplication.hide(mSubText);
                currentSliderView = mControlWheel;
            }
        };
        // Tapping the value text shortens the wait before the effect wheel returns to
        // pollIntervalMs.
        mText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.removeCallbacks(showControlsTask);
                handler.postDelayed(showControlsTask, LiveFragment.pollIntervalMs);
            }
        });
        // Posted on the color button itself, so it is cancelled with
        // buttonColorWheel.removeCallbacks rather than through the handler.
        colorResetTask = new Runnable() {
            @Override
            public void run() {
                buttonColorWheel.setOn(false);
            }
        };
        // Toggles the color wheel into the slot. Turning it off cancels both timeouts and returns
        // focus at once. Turning it on hides the texts and schedules both, so the wheel leaves and
        // the button resets after longTimeoutMs.
        buttonColorWheel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DASCircleButton dASCircleButton = (DASCircleButton) view;
                if (dASCircleButton.isOn()) {
                    dASCircleButton.setOn(false);
                    handler.removeCallbacks(showControlsTask);
                    buttonColorWheel.removeCallbacks(colorResetTask);
                    LiveFragment.swapFocus(mControlWheel, currentSliderView);
                    currentSliderView = mControlWheel;
                    return;
                }
                dASCircleButton.setOn(true);
                handler.removeCallbacks(showControlsTask);
                buttonColorWheel.removeCallbacks(colorResetTask);
                LiveFragment.swapFocus(mColorWheel, currentSliderView);
                DJApplication.hide(mText);
                DJApplication.hide(mSubText);
                currentSliderView = mColorWheel;
                handler.postDelayed(showControlsTask, LiveFragment.longTimeoutMs);
                buttonColorWheel.postDelayed(colorResetTask, LiveFragment.longTimeoutMs);
            }
        });
        // On the fragment's first call firstLaunch is still true, so the defaults are shown; later
        // calls restore the saved colors.
        syncColorWheelWithChannels(false);
    }

    /**
     * Handles presses on both wheels; pressing the item already selected on that wheel does
     * nothing.
     */
    @Override
    public void onItemPressed(DASControlWheel dASControlWheel, WheelItem wheelItem) {
        if (dASControlWheel.equals(mControlWheel)) {
            if (selectedColorItem == wheelItem) {
                return;
            }
            if (selectedColorItem != null) {
                selectedColorItem.setPressed(false);
            }
            selectedColorItem = wheelItem;
            wheelItem.setPressed(true);
        } else if (dASControlWheel.equals(mControlWheelSpeedFactor)) {
            if (selectedSpeedItem == wheelItem) {
                return;
            }
            if (selectedSpeedItem != null) {
                selectedSpeedItem.setPressed(false);
            }
            selectedSpeedItem = wheelItem;
            wheelItem.setPressed(true);
        }
        // On the effect wheel, the effect at the pressed position comes from EffectRegistry's
        // primary effects, or the secondary effect at patternNumber when that is null. If the old
        // effect has a speed, the new one inherits one before replacing it: from the beat detector
        // in BPM mode, otherwise the speed remembered for this position.
        BaseEffect effect;
        if (dASControlWheel.equals(mControlWheel)) {
            selectedEffectIndex = wheelItem.getIndex();
            restoreSpeedFactorSelection();
            if (selectedColorItem != null) {
                effect = EffectRegistry.getPrimaryEffect(selectedColorItem.getIndex());
            } else {
                effect = EffectRegistry.getPrimaryEffect(-1);
            }

            if (effect == null) {
                effect = EffectRegistry.getSecondaryEffect(patternNumber);
            }

            if (effect != null) {
                // -1 marks a parameter an effect does not have, here the old effect's speed.
                if (currentEffect != null && currentEffect.getSpeed() != -1.0f) {
                    if (mSyncButton.getTypeSynchro() == DASSyncButton.SyncType.TYPE_SYNCHRO_BPM) {
                        effect.setSpeed(liveChangeListener.getLiveFragment().getBpmDetector().beatDuration(effect, speedFactor, mControlWheelSpeedFactor.getSectionItemsList().size()));
                    } else {
                        if (effectsByIndex[selectedColorItem.getIndex()] != null) {
                            effect.setSpeed(effectsByIndex[selectedColorItem.getIndex()].getSpeed());
                        }
                    }
                }
                effect.setFixtures(Fixture.getAllFixtures());
                effect.setDynamicColors(mColorWheel.getSelectedRGBColor());
                effect.setStaticColors(mColorWheel.getSelectedStaticColor());
            }
            if (currentEffect != null && !currentEffect.isStopped()) {
                currentEffect.stop();
            }
            currentEffect = effect;
            // The previous position is announced as unselected before the new one, -1 on the first
            // press.
            midiListener.sendNote("Unselected Color Effect", previousEffectIndex);
            midiListener.sendNote("Selected Color Effect", selectedEffectIndex);
            previousEffectIndex = selectedEffectIndex;
            // These two effect kinds feed the pattern effect its dynamic colors, so the pattern is
            // restarted with them.
            if ((currentEffect instanceof BlendEffect) || (currentEffect instanceof CycleEffect)) {
                applyEffectState();
            }
            if (currentEffect != null) {
                // The new effect is triggered with the current sync mode unless the live fragment
                // runs a middle effect or the effect is paused.
                if (liveChangeListener.getLiveFragment().getMiddleEffect() == null && !currentEffect.isPaused()) {
                    currentEffect.trigger(syncMode);
                }
                if (!(liveChangeListener == null || liveChangeListener.getLiveFragment() == null)) {
                    currentEffect.setLiveFragment(liveChangeListener.getLiveFragment());
                }
            }
            // Effect-wheel buttons 0 to 3 match the speed, size, fade and phase checks; each is
            // enabled only when the effect has that parameter, that is when it is not -1.
            if (currentEffect == null || currentEffect.getSpeed() == -1.0f) {
                ((WheelItem) dASControlWheel.getButtonItemsList().get(0)).setEnabled(false);
            } else {
                ((WheelItem) dASControlWheel.getButtonItemsList().get(0)).setEnabled(true);
            }
            if (currentEffect == null || currentEffect.getSize() == -1.0f) {
                ((WheelItem) dASControlWheel.getButtonItemsList().get(1)).setEnabled(false);
            } else {
                ((WheelItem) dASControlWheel.getButtonItemsList().get(1)).setEnabled(true);
            }
            if (currentEffect == null || currentEffect.getFade() == -1.0f) {
                ((WheelItem) dASControlWheel.getButtonItemsList().get(2)).setEnabled(false);
            } else {
                ((WheelItem) dASControlWheel.getButtonItemsList().get(2)).setEnabled(true);
            }
            if (currentEffect == null || currentEffect.getPhase() == -1.0f) {
                ((WheelItem) dASControlWheel.getButtonItemsList().get(3)).setEnabled(false);
            } else {
                ((WheelItem) dASControlWheel.getButtonItemsList().get(3)).setEnabled(true);
            }
            // Color selectors are usable only while an effect is chosen.
            Iterator it = mColorWheel.getMapSelectedRGBColor().iterator();
            while (it.hasNext()) {
                ColorSelectorView colorSelectorView = (ColorSelectorView) it.next();
                colorSelectorView.setEnabled(true);
                colorSelectorView.setAlpha(1.0f);
                if (currentEffect == null) {
                    colorSelectorView.setEnabled(false);
                    colorSelectorView.setAlpha(0.3f);
                }
            }
        } else if (dASControlWheel.equals(mControlWheelSpeedFactor)) {
            // On the speed-factor wheel, the index becomes the speed factor and is saved on the
            // selected effect item. In BPM mode the speed is recomputed at once, the label is
            // shown and stored per effect position, and the timeout restarts; outside BPM mode
            // only the factor changes.
            speedFactor = wheelItem.getIndex();
            ((WheelItem) mControlWheel.getSectionItemsSelected().get(0)).setZOrder(speedFactor);
            if (currentEffect != null && mSyncButton.getTypeSynchro() == DASSyncButton.SyncType.TYPE_SYNCHRO_BPM) {
                float num = liveChangeListener.getLiveFragment().getBpmDetector().beatDuration(currentEffect, wheelItem.getIndex(), mControlWheelSpeedFactor.getSectionItemsList().size());
                currentEffect.setSpeed(num / 4.0f);
                mText.setText(wheelItem.getLabel());
                mControlWheelSpeedFactor.putViewState(getString(com.gartaro.mydmxgo.R.string.uid_effects_speed_factor_color) + "_" + selectedEffectIndex, wheelItem.getLabel());
                handler.removeCallbacks(showControlsTask);
                handler.postDelayed(showControlsTask, LiveFragment.longTimeoutMs);
            }
        }
    }

    /**
     * Releasing an effect-wheel button opens the control for that parameter. Speed in BPM mode
     * opens the speed-factor wheel with the long timeout; every other case loads the rotary slider
     * with the effect's range and value, with the short timeout.
     */
    @Override
    public void onItemReleased(DASControlWheel dASControlWheel, WheelItem wheelItem) {
        if (dASControlWheel.equals(mControlWheel)) {
            selectedSubItem = wheelItem;
            mSubText.setText(wheelItem.getLabel());
            handler.removeCallbacks(showControlsTask);
            if (mSyncButton.getTypeSynchro() == DASSyncButton.SyncType.TYPE_SYNCHRO_BPM && wheelItem.getIndex() == 0) {
                LiveFragment.swapFocus(mControlWheelSpeedFactor, currentSliderView);
                currentSliderView = mControlWheelSpeedFactor;
                handler.postDelayed(showControlsTask, LiveFragment.longTimeoutMs);
            } else {
                LiveFragment.swapFocus(mRotarySlider, currentSliderView);
                currentSliderView = mRotarySlider;
                handler.postDelayed(showControlsTask, LiveFragment.shortTimeoutMs);
            }
            DJApplication.show(mText);
            DJApplication.show(mSubText);
            if (wheelItem.getIndex() == 0) {
                if (currentEffect != null) {
                    if (mSyncButton.getTypeSynchro() == DASSyncButton.SyncType.TYPE_SYNCHRO_BPM) {
                        mText.setText(selectedSpeedItem.getLabel());
                        mSubText.setText(com.gartaro.mydmxgo.R.string.beat_text);
                    } else {
                        mRotarySlider.setMinValue(currentEffect.getMinSpeed());
                        mRotarySlider.setMaxValue(currentEffect.getMaxSpeed());
                        // The slider runs backwards for speed: the log-inverse of the speed is
                        // clamped to the effect's range and then mirrored. With range 10..1000 and
                        // a mapped value of 900 the slider shows 1000 - 900 + 10 = 110;
                        // onViewChanged mirrors back before applying interpolateLog.
                        double clamped = Effect.Companion.interpolateLogInverse(currentEffect.getSpeed(), currentEffect.getMinSpeed(), currentEffect.getMaxSpeed());
                        if (clamped > currentEffect.getMaxSpeed()) {
                            clamped = currentEffect.getMaxSpeed();
                        }
                        if (clamped < currentEffect.getMinSpeed()) {
                            clamped = (double) currentEffect.getMinSpeed();
                        }
                        mRotarySlider.setValue((int) Math.round((currentEffect.getMaxSpeed() - clamped) + currentEffect.getMinSpeed()));
                        mText.setText(mRotarySlider.getPercentValue() + "%");
                    }
                }
            } else if (wheelItem.getIndex() == 1) {
                if (currentEffect != null) {
                    mRotarySlider.setMinValue(currentEffect.getMinSize());
                    mRotarySlider.setMaxValue(currentEffect.getMaxSize());
                    mRotarySlider.setValue((int) currentEffect.getSize());
                    mText.setText(mRotarySlider.getPercentValue() + "%");
                }
            } else if (wheelItem.getIndex() == 2) {
                if (currentEffect != null) {
                    mRotarySlider.setMinValue(currentEffect.getMinFade());
                    mRotarySlider.setMaxValue(currentEffect.getMaxFade());
                    mRotarySlider.setValue((int) currentEffect.getFade());
                    mText.setText(mRotarySlider.getPercentValue() + "%");
                }
            } else if (wheelItem.getIndex() == 3) {
                if (currentEffect != null) {
                    mRotarySlider.setMinValue(currentEffect.getMinPhase());
                    mRotarySlider.setMaxValue(currentEffect.getMaxPhase());
                    mRotarySlider.setValue((int) currentEffect.getPhase());
                    mText.setText(mRotarySlider.getPercentValue() + "%");
                }
            } else {
                mRotarySlider.setMinValue(0);
                mRotarySlider.setMaxValue(100);
                mRotarySlider.setValue(0);
            }
        }
    }

    /**
     * After a slider drag ends, the effect wheel comes back after pollIntervalMs.
     */
    @Override
    public void onViewEnd(View view, int i, int i2, int i3) {
        if (view.equals(mRotarySlider)) {
            handler.postDelayed(showControlsTask, LiveFragment.pollIntervalMs);
        }
    }

    /**
     * A fader move is stored, written to the fader and applied to every channel; a slider move
     * edits the effect parameter chosen by the last released button.
     */
    @Override
    public void onViewChanged(View view, int i, int i2, int i3) {
        if (view.equals(mMasterDimmer)) {
            masterDimmerValue = i;
            // the fader calls this before it stores i; the levels below read it from the fader
            mMasterDimmer.setValue(i);
            updateAllChannels(true);
        } else if (view.equals(mRotarySlider)) {
            if (currentEffect == null) {
                return;
            }
            if (selectedSubItem.getIndex() == 0) {
                if (mSyncButton.getTypeSynchro() != DASSyncButton.SyncType.TYPE_SYNCHRO_BPM) {
                    // (i3 - i) + i2 mirrors i within [i2, i3], the same mirror onItemReleased
                    // applies. The result is also stored for this wheel position. In BPM mode the
                    // slider leaves the speed alone.
                    double b = Effect.Companion.interpolateLog((i3 - i) + i2, i2, i3);
                    int result = (int) b;
                    currentEffect.setSpeed(result);
                    if (effectsByIndex[selectedColorItem.getIndex()] != null) effectsByIndex[selectedColorItem.getIndex()].setSpeed(result);
                    mText.setText(mRotarySlider.getPercentValue() + "%");
                }
            } else if (selectedSubItem.getIndex() == 1) {
                currentEffect.setSize(i);
                mText.setText(mRotarySlider.getPercentValue() + "%");
            } else if (selectedSubItem.getIndex() == 2) {
                currentEffect.setFade(i);
                mText.setText(mRotarySlider.getPercentValue() + "%");
            } else if (selectedSubItem.getIndex() == 3) {
                currentEffect.setPhase(i);
                mText.setText(mRotarySlider.getPercentValue() + "%");
            }
        }
    }

    /**
     * Cancels the pending return so the slider stays while it is dragged.
     */
    @Override
    public void onViewStart(View view, int i, int i2, int i3) {
        if (view.equals(mRotarySlider)) {
            handler.removeCallbacks(showControlsTask);
        }
    }

    @Override
    public void onSliderClicked(DASSlider dASSlider) {
    }

    @Override
    public void onSliderTypeChanged(DASSlider dASSlider, SliderType sliderType, SliderType sliderType2) {
    }

    @Override
    public void onBufferRead(AudioRecorder audioRecorder) {
    }

    /**
     * In microphone mode each detected range triggers the effect once with mode 1.
     */
    @Override
    public void onRangeDetected(AudioRecorder audioRecorder, FrequencyRange frequencyRange) {
        if (mSyncButton != null && mSyncButton.getTypeSynchro() == DASSyncButton.SyncType.TYPE_SYNCHRO_MICRO && currentEffect != null) {
            currentEffect.trigger(1);
        }
    }

    /**
     * In BPM mode each beat recomputes the speed from the current speed factor; if the host, live
     * fragment or detector is missing, the speed is set to 0.
     */
    @Override
    public void onBeat(BpmDetector bpmDetector, long j) {
        if (mSyncButton != null && mSyncButton.getTypeSynchro() == DASSyncButton.SyncType.TYPE_SYNCHRO_BPM && currentEffect != null) {
            float num = 0.0f;
            if (!(liveChangeListener == null || liveChangeListener.getLiveFragment() == null || liveChangeListener.getLiveFragment().getBpmDetector() == null)) {
                num = liveChangeListener.getLiveFragment().getBpmDetector().beatDuration(currentEffect, speedFactor, mControlWheelSpeedFactor.getSectionItemsList().size());
            }
            currentEffect.setSpeed(num / 4.0f);
        }
    }

    /**
     * Same recomputation on a tempo change, without the null checks of onBeat.
     */
    @Override
    public void onBpmChanged(BpmDetector bpmDetector, int i, int i2) {
        if (mSyncButton.getTypeSynchro() == DASSyncButton.SyncType.TYPE_SYNCHRO_BPM && currentEffect != null) {
            float num = liveChangeListener.getLiveFragment().getBpmDetector().beatDuration(currentEffect, speedFactor, mControlWheelSpeedFactor.getSectionItemsList().size());
            currentEffect.setSpeed(num / 4.0f);
        }
    }

    /**
     * Lights the dimmer button when any channel level divided by 255 is below 255, that is below
     * the full 65025: 65024 gives 254 and counts. Channels at full turn it off until a lower one
     * is found, and an empty channel list leaves it unchanged.
     */
    public void refreshDimmerButton() {
        Iterator it = DJApplication.primaryStore.getChannels().iterator();
        while (it.hasNext()) {
            if (DJApplication.primaryStore.getChannelLevel((DmxChannel) it.next()).intValue() / 255 < 255) {
                mDimmerButton.setActive(true);
                dimmerActive = true;
                break;
            }
            mDimmerButton.setActive(false);
            dimmerActive = false;
        }
    }

    /**
     * Shows or hides all five tip labels together.
     */
    public void setTipsVisible(boolean visible) {
        tvColorEffectsTips.setVisibility(visible ? View.VISIBLE : View.GONE);
        tvColorTips.setVisibility(visible ? View.VISIBLE : View.GONE);
        tvDimmerTips.setVisibility(visible ? View.VISIBLE : View.GONE);
        tvPatternTips.setVisibility(visible ? View.VISIBLE : View.GONE);
        tvToggleTips.setVisibility(!visible ? View.GONE : View.VISIBLE);
    }

    public void setStaticColorWheelFlag(boolean notify) {
        mColorWheel.clearStaticSelections(notify);
    }

    public void setColorWheelFlag(boolean notify) {
        mColorWheel.clearRgbSelections(notify);
    }

    /**
     * Parses the slot from the uid's last character, so the slot number must be one digit:
     * "DYNAMIC_COLOR_3" gives slot index 2. That slot gets the color and the index is recorded for
     * refreshColorPreviews.
     */
    @Override
    public void onFixtureSelected(String str, int i) {
        if (str != null) {
            Integer valueOf = Integer.parseInt(str.substring(str.length() - 1));
            dynamicColorPreviews[valueOf - 1].setColor(i);
            dynamicColorIndices.add(valueOf - 1);
        }
    }

    @Override
    public void onFixtureChanged(String str, int i) {
        if (str != null) {
            // Same parsing as onFixtureSelected, applied to the "STATIC_COLOR_n" uids set in
            // onStaticColorsChanged.
            Integer valueOf = Integer.parseInt(str.substring(str.length() - 1));
            staticColorPreviews[valueOf - 1].setColor(i);
            staticColorIndices.add(valueOf - 1);
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        // Snapshots the wheel colors as copies for restoreSavedColors. The EventBus unregistration
        // pairs with the registration in onStart.
        selectedRgbColors = mColorWheel.getSelectedRGBColor().clone();
        selectedStaticColors = mColorWheel.getSelectedStaticColor().clone();
        super.onStop();
    }

    /**
     * Each click advances the mode: speed, then BPM, then microphone, then speed again.
     */
    private View.OnClickListener syncClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.equals(mSyncButton)) {
                if (mSyncButton.getTypeSynchro() == DASSyncButton.SyncType.TYPE_SYNCHRO_SPEED) {
                    applySyncType(DASSyncButton.SyncType.TYPE_SYNCHRO_BPM);
                } else if (mSyncButton.getTypeSynchro() == DASSyncButton.SyncType.TYPE_SYNCHRO_BPM) {
                    applySyncType(DASSyncButton.SyncType.TYPE_SYNCHRO_MICRO);
                } else if (mSyncButton.getTypeSynchro() == DASSyncButton.SyncType.TYPE_SYNCHRO_MICRO) {
                    applySyncType(DASSyncButton.SyncType.TYPE_SYNCHRO_SPEED);
                }
            }
        }
    };

    @Override
    protected void injectDependencies() {
        getAppComponent(getActivity()).inject(this);
    }

    /**
     * Locks the dimmer manager's channel list while iterating, as updateAllChannels does, and sets
     * each StrobeDimmer to its fader-scaled level.
     */
    public void updateDimmerChannels(int i) {
        BaseController controller;
        DimmerManager dimmerManager = (DimmerManager) ChannelManager.getManager(ManagerType.MANAGER_DIMMER_CHANNELS);
        synchronized (dimmerManager.getChannels()) {
            Iterator it = dimmerManager.getChannels().iterator();
            while (it.hasNext()) {
                controller = (BaseController) it.next();
                if ((controller instanceof StrobeDimmer)) {
                    ((StrobeDimmer) controller).setLevel(scaledDimmerValue(controller), true);
                }
            }
        }
    }

    /**
     * Under the shutter list's lock, sets every LED shutter's maximum and level to i.
     */
    public void updateShutterChannels(int i) {
        ShutterEffect shutterEffect;
        ShutterManager shutterManager = (ShutterManager) ChannelManager.getManager(ManagerType.MANAGER_SHUTTER_CHANNELS);
        synchronized (shutterManager.getChannels()) {
            Iterator it = shutterManager.getChannels().iterator();
            while (it.hasNext()) {
                shutterEffect = (ShutterEffect) it.next();
                if ((shutterEffect instanceof LedShutterEffect)) {
                    ((LedShutterEffect) shutterEffect).setMaxLevel(i);
                    ((LedShutterEffect) shutterEffect).setLevel(true, i);
                }
            }
        }
    }

    /**
     * Scales the stored level by the fader as scaledDimmerValue does. The result divided by 255 is
     * saved in the dimmer button's extra state under fixturePrefix plus the escaped project name,
     * then applied to a DimmerController. A stored 65025 with the fader full saves "255", which
     * maps back to 65025 when multiplied by 255, as the ChannelOverrideEvent handler does with
     * dimmer preset values.
     */
    public void updateFixtureDimmer(BaseController curController) {
        int combined = mMasterDimmer.getMaxValue();
        int channelStep;
        if (DJApplication.primaryStore.getControllerLevel(curController) != null) {
            channelStep = DJApplication.primaryStore.getControllerLevel(curController);
        } else {
            channelStep = combined;
        }
        int oldVal = channelStep;
        int newVal = (int) (oldVal * ((float) mMasterDimmer.getValue() / mMasterDimmer.getMaxValue()));
        mDimmerButton.addExtraState(DJApplication.fixturePrefix + SymbolEscaper.INSTANCE.escape(curController.getProject().getName()), Integer.toString(newVal / 255));
        if (curController instanceof DimmerController) {
            ((DimmerController) curController).setDimmerLevel(newVal, true);
        }
    }

    /**
     * Uses the same scaling and is skipped when the fader view is not bound. A stored 40000 gives
     * 40000 with the fader full and 0 with it at 0.
     */
    public void updateChannelDimmer(BaseController baseController, boolean updateUi) {
        if (this.mMasterDimmer != null) {
            int maxValue = this.mMasterDimmer.getMaxValue();
            float value = ((float) this.mMasterDimmer.getValue()) / ((float) this.mMasterDimmer.getMaxValue());
            if (DJApplication.primaryStore.getControllerLevel(baseController) != null) {
                maxValue = DJApplication.primaryStore.getControllerLevel(baseController).intValue();
            }
            maxValue = (int) (((float) maxValue) * value);
            if (baseController instanceof DimmerController) {
                ((DimmerController) baseController).setDimmerLevel(maxValue, updateUi);
            }
        }
    }

    /**
     * Reapplies the fader to every LED shutter and every dimmer, each list under its own lock.
     * StrobeDimmers get their scaled level directly; other dimmers go through updateChannelDimmer
     * with updateUi. Every dimmer-manager entry must be a DimmerController, as the cast requires.
     */
    public void updateAllChannels(boolean updateUi) {
        BaseController controller;
        ShutterManager shutterManager = (ShutterManager) ChannelManager.getManager(ManagerType.MANAGER_SHUTTER_CHANNELS);
        synchronized (shutterManager.getChannels()) {
            Iterator it = shutterManager.getChannels().iterator();
            while (it.hasNext()) {
                controller = (ShutterEffect) it.next();
                if ((controller instanceof LedShutterEffect)) {
                    ((LedShutterEffect) controller).setLevel(true, scaledDimmerValue(controller));
                }
            }
        }
        DimmerManager dimmerManager = (DimmerManager) ChannelManager.getManager(ManagerType.MANAGER_DIMMER_CHANNELS);
        synchronized (dimmerManager.getChannels()) {
            Iterator it2 = dimmerManager.getChannels().iterator();
            while (it2.hasNext()) {
                controller = (DimmerController) it2.next();
                if ((controller instanceof StrobeDimmer)) {
                    ((StrobeDimmer) controller).setLevel(scaledDimmerValue(controller), true);
                } else {
                    updateChannelDimmer(controller, updateUi);
                }
            }
        }
    }

    /**
     * Sends the first static color, or the first dynamic one when there are no static colors, to
     * every color controller; with neither it does nothing. Each 0..255 component is multiplied by
     * 255, so 0xFFFF0000 goes out as 65025, 0, 0.
     */
    public void applyFirstColorToChannels() {
        DASColorWheel mColorWheel = this.mColorWheel;
        if (mColorWheel == null) {
            return;
        }
        int[] selectedStaticColor = mColorWheel.getSelectedStaticColor();
        if (selectedStaticColor.length == 0) {
            selectedStaticColor = this.mColorWheel.getSelectedRGBColor();
            if (selectedStaticColor.length <= 0) {
                return;
            }
        }
        ChannelManager colorManager = (ColorManager) ChannelManager.getManager(ManagerType.MANAGER_COLOR_CHANNELS);
        synchronized (colorManager.getChannels()) {
            for (HsvController hsvController : (ArrayList<HsvController>) colorManager.getChannels()) {
                hsvController.setRgb(Color.red(selectedStaticColor[0]) * 255, Color.green(selectedStaticColor[0]) * 255, Color.blue(selectedStaticColor[0]) * 255);
            }
        }
    }

    /**
     * Registering delivers the last StickyEvent at once.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    // EventBus
    @Subscribe
    public void onEvent(final PresetLoadedEvent event) {
        refreshColorPreviews();
        updatePatternFromPreset();
        applyEffectState();
        BeatSyncer.Companion beatSyncer = BeatSyncer.companion;
        if (beatSyncer.getInstance().getMode() == BeatSyncer.SyncMode.OFF) {
            applySyncType(DASSyncButton.SyncType.TYPE_SYNCHRO_SPEED);
        } else if (getContext() != null && PreferencesHelper.instance.getDefaultPrefs(getContext()).getBoolean(getContext().getString(com.gartaro.mydmxgo.R.string.block_pulse_automood_prefs), false) && beatSyncer.getInstance().getMode() != BeatSyncer.SyncMode.SLOW) {
            applySyncType(DASSyncButton.SyncType.TYPE_SYNCHRO_MICRO);
        }
    }

    @Subscribe
    public void onEvent(final ChannelOverrideEvent event) {
        colorEffectsReloading = true;
        channelFixturesMap.clear();
        channelList.clear();
        refreshColorPreviews();
        updatePatternFromPreset();
        applyEffectState();
        mapChannelsToFixtures(ControllerType.CONTROLLER_DIMMER_CHANNELS);
        mDimmerButton.setActive(false);
        dimmerActive = false;
        if (mDimmerButton.getSelectedPreset().entrySet().size() != 0) {
            Iterator it = mDimmerButton.getSelectedPreset().entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                if (Integer.parseInt((String) entry.getValue()) < 255) {
                    mDimmerButton.setActive(true);
                    dimmerActive = true;
                }
                Iterator iterator = channelList.iterator();
                while (iterator.hasNext()) {
                    DmxChannel dmxChannel = (DmxChannel) iterator.next();
                    String fixtureName = SymbolEscaper.INSTANCE.unescape((String) entry.getKey(), false).substring(DJApplication.fixturePrefix.length());
                    if (dmxChannel.getSink().getName().equals(fixtureName.replace("_", " "))) {
                        DJApplication.primaryStore.setChannelLevel(dmxChannel, Integer.parseInt((String) entry.getValue()) * 255);
                        Iterator it2 = ((ArrayList) channelFixturesMap.get(dmxChannel)).iterator();
                        while (it2.hasNext()) {
                            BaseController firstData = (BaseController) it2.next();
                            ((DimmerController) firstData).setDimmerLevel(Integer.parseInt((String) entry.getValue()) * 255, true);
                            DJApplication.primaryStore.setControllerLevel(firstData, firstData.getLevel());
                        }
                    }
                }
            }
        }
        // Stores the current speed for the selected position so switching effects later restores
        // it.
        if (currentEffect != null && effectsByIndex[selectedColorItem.getIndex()] != null) effectsByIndex[selectedColorItem.getIndex()].setSpeed(currentEffect.getSpeed());
        updateAllChannels(true);
    }

    /**
     * Sticky, so EventBus delivers the last posted event again on every registration in onStart.
     */
    @Subscribe(sticky = true)
    public void onEvent(final StickyEvent event) {
        if (!colorEffectsReloading) {
            mColorWheel.clearSelections();
            syncColorWheelWithChannels(false);
        }
        // The mapping runs even when the wheel is kept, so ColorEvent indices have channels to
        // resolve.
        mapChannelsToFixtures(ControllerType.CONTROLLER_DIMMER_CHANNELS);
    }

    @Subscribe
    public void onEvent(final ColorEvent event) {
        if (event.isMaster()) {
            mMasterDimmer.setValue(event.getValue());
            masterDimmerValue = event.getValue();
            updateAllChannels(true);
        } else {
            ArrayList<BaseController> listOfControllers = (ArrayList<BaseController>) channelFixturesMap.get(channelList.get(event.getIndex()));
            for (BaseController ctrl : listOfControllers) {
                ((DimmerController) ctrl).setDimmerLevel(event.getValue(), true);
                DJApplication.primaryStore.setControllerLevel(ctrl, ctrl.getLevel());
                updateFixtureDimmer(ctrl);
            }
        }
    }

    /**
     * Presses the effect-wheel item at the event's index unless the event is marked consumed.
     */
    @Subscribe
    public void onEvent(final SelectionEvent event) {
        if (!event.isConsumed()) {
            onItemPressed(mControlWheel, (WheelItem) mControlWheel.getSectionItemsList().get(event.getIndex()));
        }
    }

    /**
     * The host activity must implement MainHost; a failed cast is rethrown with a message naming
     * the context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            liveChangeListener = (MainHost) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnLiveChangeListener");
        }
    }

    /**
     * Cleared on detach; callbacks that dereference it need the fragment attached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        liveChangeListener = null;
    }

    /**
     * Handler() binds to the looper of the thread running onCreate, the main thread for fragments,
     * so the timeouts run on the UI thread.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        handler = new Handler();
    }

    /**
     * Resets to the defaults: the fader goes to full the first time, then six fixed dynamic colors
     * and one static color are applied as packed ARGB ints. Previews and effects update through
     * the change callbacks. The old effect is deactivated and its wheel item released, so pressing
     * section item 7 is not ignored as a repeat.
     */
    public void showDefaultColors() {
        if (masterDimmerValue == -1) {
            mMasterDimmer.setValue(65025);
            masterDimmerValue = 65025;
        }
        mColorWheel.clearSelections();
        mColorWheel.addRgbColor(-16776961);
        mColorWheel.addRgbColor(-65281);
        mColorWheel.addRgbColor(-65536);
        mColorWheel.addRgbColor(-256);
        mColorWheel.addRgbColor(-16711936);
        mColorWheel.addRgbColor(-16711681);
        mColorWheel.toggleStaticColor(-1, true);
        onDynamicColorsChanged(mColorWheel);
        onStaticColorsChanged(mColorWheel);
        if (currentEffect != null) {
            currentEffect.setActive(false);
            currentEffect.refresh();
        }
        if (selectedColorItem != null) {
            selectedColorItem.setPressed(false);
            selectedColorItem = null;
        }
        onItemPressed(mControlWheel, (WheelItem) mControlWheel.getSectionItemsList().get(7));
        mControlWheelSpeedFactor.setSectionItemSelected(speedFactor);
        mDimmerButton.setActive(false);
        mapChannelsToFixtures(ControllerType.CONTROLLER_DIMMER_CHANNELS);
    }

    /**
     * Reapplies the onStop snapshot: fader, colors, effect-wheel item, speed factor, dimmer button
     * state and sync mode. A current effect found among the secondary effects selects section item
     * 3 and sets patternNumber from its registry index; any other effect selects the item at its
     * own registry index.
     */
    public void restoreSavedColors() {
        mMasterDimmer.setValue(masterDimmerValue);
        mColorWheel.clearSelections();
        int i;
        if (selectedRgbColors != null) {
            for (i = 0; i < selectedRgbColors.length; i++) {
                mColorWheel.addRgbColor(selectedRgbColors[i]);
            }
        }
        if (selectedStaticColors != null) {
            for (i = 0; i < selectedStaticColors.length; i++) {
                mColorWheel.toggleStaticColor(selectedStaticColors[i], true);
            }
        }
        onDynamicColorsChanged(mColorWheel);
        onStaticColorsChanged(mColorWheel);
        if (currentEffect != null) {
            boolean isPatternEffect = false;
            for (BaseEffect effect : EffectRegistry.secondaryEffects) {
                if (effect.equals(currentEffect)) {
                    isPatternEffect = true;
                }
            }

            if (isPatternEffect) {
                mControlWheel.setSectionItemSelected(3);
                patternNumber = EffectRegistry.indexOfEffect(currentEffect);
            } else {
                mControlWheel.setSectionItemSelected(EffectRegistry.indexOfEffect(currentEffect));
            }
        }
        mDimmerButton.setActive(dimmerActive);
        mControlWheelSpeedFactor.setSectionItemSelected(speedFactor);
        applySyncType(syncType);
    }
}
