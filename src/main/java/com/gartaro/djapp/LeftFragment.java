/*
 * Runs the left panel of a live lighting console: a wheel of pan/tilt move effects with a
 * speed-factor sub-wheel, a rotary slider for the chosen effect parameter, a strobe (shutter)
 * button and fader, and a pan/tilt grid. Pressing a move item replaces currentEffect with a new
 * one from EffectRegistry, while the parallel effects array keeps each move's last signal duration
 * so a move's speed survives being reselected. The sync button cycles speed, BPM and microphone
 * modes: BPM callbacks reseek the effect from the beat duration, and microphone callbacks restart
 * it and run a short ramp on a single-thread scheduler. A Handler and two Runnables hide the
 * texts, hand focus back to the move wheel and switch off the pan/tilt button after timeouts.
 * EventBus events, received only between onResume and onPause, feed in channel overrides, strobe
 * toggles, automood resets and move selections.
 */
package com.gartaro.djapp;

import base.BaseFragment;
import app.calibration.DmxChannel;
import app.calibration.Fixture;
import app.channels.BaseController;
import app.channels.DimmerController;
import app.channels.StrobeDimmer;
import app.core.BeatSyncer;
import app.core.BpmDetector;
import app.core.EffectRegistry;
import app.core.PrioritizedItem;
import app.design.wheel.WheelItem;
import app.design.wheel.WheelListener;
import app.device.LiveFragment;
import app.device.MainHost;
import app.device2.AppStorage;
import app.device2.StorageListener;
import app.device3.DeviceCapabilities;
import app.device3.PreferencesHelper;
import app.device3.SymbolEscaper;
import app.channel.ControllerTyped;
import events.AutomoodResetEvent;
import app.events.ChannelOverrideEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import events.SelectionEvent;
import events.ShutterEvent;
import rotary.RotaryButtonListener;
import managers.ChannelManager;
import managers.DimmerManager;
import managers.ManagerType;
import managers.ShutterManager;
import app.midi.MidiDeviceListener;
import app.pantilt.PanTiltGridListener;
import app.pantilt.PanTiltPointView;
import app.pantilt.PanTiltSelectionView;
import signal.Envelope;
import signal.RampController;
import signal.SignalListener;
import slider.SliderListener;
import slider.SliderType;
import audio.pitch.AudioRecorder;
import audio.pitch.FrequencyRange;
import effect.pantilt.Effect;
import effect.pantilt.SweepEffect;
import effect.pantilt.BounceEffect;
import effect.pantilt.RandomCircleEffect;
import effect.pantilt.RandomScatterEffect;
import effect.pantilt.SplitReverseEffect;
import effect.pantilt.SpreadEffect;
import effect.pantilt.SymmetricSpreadEffect;
import effect.pantilt.WaveEffect;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gartaro.djapp.design.components.DASCircleButton;
import com.gartaro.djapp.design.components.dasControlWheel.DASControlWheel;
import com.gartaro.djapp.design.components.dasPanTiltGrid.DASPanTiltGrid;
import com.gartaro.djapp.design.components.dasRotaryButton.DASRotaryButton;
import com.gartaro.djapp.design.components.dasRotarySlider.DASRotarySlider;
import com.gartaro.djapp.design.components.dasSlider.DASSlider;
import com.gartaro.djapp.design.other.DASControlWheelMove;
import com.gartaro.djapp.design.other.DASSyncButton;
import com.gartaro.djapp.design.other.DASSyncButton.SyncType;
import com.gartaro.mydmxgo.R;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Handles callbacks from the storage layer, both wheels, the pan/tilt grid, the sliders, the
 * strobe button, the BPM detector, the audio recorder and the ramp signal, all of which converge
 * on currentEffect and the shutter managers.
 */
public class LeftFragment extends BaseFragment implements StorageListener, WheelListener, PanTiltGridListener, SliderListener, RotaryButtonListener, BpmDetector.BpmListener, AudioRecorder.Listener, SignalListener {
    /**
     * Signal duration saved when a ramp starts; for effects other than sweep and spread, stopRamp
     * seeks back to it once the ramp ends.
     */
    private float rampBaseValue;
    /**
     * Host activity, cast in onAttach and cleared in onDetach; it gives access to the live
     * fragment, which supplies the BPM detector and the middle effect.
     */
    private MainHost liveListener;
    @BindView(R.id.circleButton_panTilt)
    DASCircleButton buttonPanTilt;
    /**
     * Receives named notes with an index on each move selection and each strobe toggle; the strobe
     * notes pass -1 as the index.
     */
    MidiDeviceListener midiListener;
    /**
     * Effect currently driving the fixtures; it is replaced on every move selection and is null
     * when the registry returns no effect.
     */
    public Effect currentEffect;
    /**
     * Whichever of the move wheel, speed-factor wheel, rotary slider or pan/tilt layout holds
     * focus; each swapFocus call passes it as the view that loses focus, and it is reassigned
     * afterwards.
     */
    private View activeView;
    /**
     * Pressed item of the move wheel; its index also selects the matching entry in effects.
     */
    private WheelItem selectedMoveItem;
    /**
     * Last released item of the move wheel; its index decides what the rotary slider edits: 0
     * speed, 1 fade-in, 2 signal progress, 3 fade-out.
     */
    private WheelItem selectedWheelItem;
    /**
     * Pressed item of the speed-factor wheel; setSyncType reads its index when switching to BPM
     * mode.
     */
    private WheelItem selectedSpeedItem;
    /**
     * Created in onCreate, before onViewCreated defines the runnables that are posted to it.
     */
    private Handler handler;
    /**
     * hideTextRunnable hides the texts and returns focus to the move wheel, and
     * hidePanTiltRunnable switches the pan/tilt button off; both are posted with timeouts and
     * cancelled whenever the user interacts again.
     */
    private Runnable hideTextRunnable, hidePanTiltRunnable;
    @BindView(R.id.controlWheel_left)
    DASControlWheelMove mControlWheel;
    @BindView(R.id.controlWheel_speedFactor_left)
    DASControlWheel mControlWheelSpeedFactor;
    @BindView(R.id.layout_panTilt)
    ViewGroup mLayoutPanTilt;
    @BindView(R.id.panTilt_grid)
    DASPanTiltGrid mPanTiltGrid;
    @BindView(R.id.rotarySlider_left)
    DASRotarySlider mRotarySlider;
    @BindView(R.id.rotaryButton_shutter)
    DASRotaryButton mShutterButton;
    @BindView(R.id.slider_shutter)
    DASSlider mShutterSlider;
    @BindView(R.id.left_subtext)
    TextView mSubText;
    @BindView(R.id.button_moves)
    DASSyncButton mSyncButton;
    @BindView(R.id.left_text)
    TextView mText;
    @BindView(R.id.circleButton_panTilt_center)
    DASCircleButton panTiltCenter;
    private long rampStartTime;
    /**
     * Strobe fader value and button state, saved in onPause and on every fader move, and put back
     * on the rebuilt views by restoreUi.
     */
    public int shutterValue;
    public boolean shutterOn;
    @BindView(R.id.left_fragment_tv_center_points_tips)
    TextView tvCenterPointsTips;
    @BindView(R.id.left_fragment_tv_menu_tips)
    TextView tvMenuTips;
    @BindView(R.id.left_fragment_tv_move_effects_tips)
    TextView tvMoveEffectsTips;
    @BindView(R.id.left_fragment_tv_strobe_tips)
    TextView tvStrobeEffectsTips;
    /**
     * Single-thread scheduler that calls stepRamp every 30 ms; stopRamp shuts it down, so each new
     * ramp gets a new executor.
     */
    private ScheduledExecutorService rampExecutor;
    /**
     * True until the first onViewCreated, which uses it to choose between resetUi and restoreUi.
     */
    private boolean firstShow = true;
    /**
     * Direction passed to startWithRepeat: 1 only for random scatter in microphone sync, and -1 in
     * every other case.
     */
    public int syncDirection = -1;
    /**
     * Set by startRamp and cleared by stopRamp, so a ramp that is already running is not started
     * twice.
     */
    private boolean rampRunning = false;
    /**
     * Computes the interpolated ramp values; it is built with this fragment as its SignalListener,
     * and onSignalUpdate ignores those updates.
     */
    private RampController rampController = new RampController(this);

    /**
     * Cancelled in onDestroy.
     */
    private Timer timer = new Timer();

    /**
     * Index sent with the "Unselected Move Effect" note; it is -1 before the first selection.
     */
    private int previousMoveIndex = -1;
    /**
     * Speed-factor index, starting at 7; the move wheel also stores it in each move item's
     * z-order, so each move keeps its own speed factor.
     */
    public int speedFactorIndex = 7;
    /**
     * Index of the selected move item; it forms the per-move key under which speed-factor labels
     * are saved.
     */
    private int moveIndex = 0;

    /**
     * Kept in the move wheel's order and indexed by selectedMoveItem.getIndex(). These instances
     * store each move's signal duration: slider speed changes and overrides are copied here, and
     * new effects from the registry seek to the stored value.
     */
    private Effect[] effects = new Effect[] {
            new SpreadEffect(),
            new SweepEffect(),
            new RandomScatterEffect(),
            new RandomCircleEffect(),
            new WaveEffect(),
            new SplitReverseEffect(),
            new SymmetricSpreadEffect(),
            new BounceEffect()
    };

    /**
     * Current sync mode; it survives view recreation, and restoreUi applies it again.
     */
    public SyncType syncType = SyncType.TYPE_SYNCHRO_SPEED;

    // Counter of ramp steps
    private int rampStep = 0;

    // Listener for button sync effect
    private View.OnClickListener syncClickListener = new View.OnClickListener() {
        // Each tap moves to the next mode, speed → BPM → microphone → speed; the equals check
        // ignores clicks that come from any other view.
        @Override public void onClick(View v) {
            if (v.equals(mSyncButton))
            {
                if (mSyncButton.getTypeSynchro() == SyncType.TYPE_SYNCHRO_SPEED)
                {
                    setSyncType(SyncType.TYPE_SYNCHRO_BPM);
                }
                else if (mSyncButton.getTypeSynchro() == SyncType.TYPE_SYNCHRO_BPM)
                {
                    setSyncType(SyncType.TYPE_SYNCHRO_MICRO);
                }
                else if (mSyncButton.getTypeSynchro() == SyncType.TYPE_SYNCHRO_MICRO)
                {
                    setSyncType(SyncType.TYPE_SYNCHRO_SPEED);
                }
            }
        }
    };

    /**
     * Only logs creation; newInstance calls it.
     */
    public LeftFragment() {
        Log.d("DEBUG_DJ_APP", "Create LeftFragment");
    }

    /**
     * Runs on the ramp executor every 30 ms. The first six ticks (0 to 150 ms) write the
     * controller's value, as the fade-out for sweep and spread and as a seek for every other
     * effect. The seventh tick, about 180 ms in, resets the counter and calls stopRamp, which
     * writes the final value.
     */
    private void stepRamp() {
        Long currentTime = System.currentTimeMillis();

        if (rampStep < 6) {
            // Value at this moment of the 150 ms ramp that startRamp configured.
            float currentValue = rampController.computeValue(currentTime, 1.2f);

            if ((currentEffect instanceof SweepEffect) || (currentEffect instanceof SpreadEffect)) {
                currentEffect.setFadeOutPercent(currentValue);
            } else {
                currentEffect.seekTo(currentValue);
            }

            rampStep++;
        } else {
            rampStep = 0;
            stopRamp();
        }
    }


    /**
     * Sets up a 150 ms ramp and starts ticking it, returning at once if a ramp is already running.
     * Sweep and spread ramp the fade-out in reverse from 100 back to the effect's current fade-out
     * percent; every other effect ramps its seek value from its max range to the mirrored position
     * p2.
     */
    private void startRamp() {
        if (rampRunning) return;

        rampRunning = true;

        // p turns the current duration into a slider position, and p2 mirrors it within min..max
        // exactly as onItemReleased does; for example, min 10, max 110 and p 40 give p2 80.
        double p = app.effect.Effect.Companion.interpolateLogInverse(currentEffect.getSignalDuration(), currentEffect.getMinPosition(), currentEffect.getMaxPosition());
        double p2 = currentEffect.getMaxPosition() - p + currentEffect.getMinPosition();
        // Saved so stopRamp can seek back to the duration the effect had before the ramp.
        rampBaseValue = ((float) currentEffect.getSignalDuration());
        long currentTime = System.currentTimeMillis();

        rampStartTime   = currentTime;
        rampController.setStartTime(currentTime);
        rampController.setDuration(150L);

        if ((currentEffect instanceof SweepEffect) || (currentEffect instanceof SpreadEffect)) {
            rampController.setStart(100);
            rampController.setEnd((float) currentEffect.getFadeOutPercentValue());
            rampController.setReverse(true);
        } else {
            rampController.setStart((float) currentEffect.getMaxRange());
            rampController.setEnd((float) p2);
            rampController.setReverse(false);
        }

        startRampScheduler();
    }


    public static LeftFragment newInstance() {
        return new LeftFragment();
    }

    /**
     * Marks the sync button as clicked, then seeks the current effect to the duration stored in
     * effects for the selected move and resets its signal. The restart is skipped while the live
     * fragment has a middle effect or the effect is paused, but syncDirection is still updated.
     */
    private void prepareSyncEffect(SyncType newSyncType)
    {
        mSyncButton.setButtonClicked(true);
        if (currentEffect != null)
        {
            currentEffect.seekTo(effects[selectedMoveItem.getIndex()].getSignalDuration());
            currentEffect.getSignal().reset();
            if (currentEffect instanceof RandomScatterEffect && newSyncType == SyncType.TYPE_SYNCHRO_MICRO)
            {
                syncDirection = 1;
            }
            else
            {
                syncDirection = -1;
            }
            if (liveListener.getLiveFragment().getMiddleEffect() == null &&
                    !currentEffect.isPaused())
            {
                currentEffect.startWithRepeat(syncDirection);
            }
        }
    }

    /**
     * Selects again the speed-factor item whose label was saved for this move under
     * "<uid>_<moveIndex>"; onItemPressed writes that key in BPM mode. When no label matches, it
     * falls back to the z-order of the move item at moveIndex, where the move's speed-factor index
     * is kept. The caller must set moveIndex first.
     */
    private void restoreSpeedFactor()
    {
        boolean selected = false;
        for (WheelItem item : mControlWheelSpeedFactor.getSectionItemsList())
        {
            if (item.getLabel().equals(mControlWheelSpeedFactor.getSelectedPreset().get
                    (getString(R.string.uid_effects_speed_factor_move)+ "_" + moveIndex)))
            {
                mControlWheelSpeedFactor.setSectionItemSelected(item.getIndex());
                selected = true;
                break;
            }
        }
        // No saved label matched, which is always the case after onProjectOpened clears the
        // presets.
        if (!selected)
        {
            mControlWheelSpeedFactor.setSectionItemSelected(mControlWheel.getSectionItemsList()
                    .get(moveIndex).getZOrder());
        }
    }

    /**
     * Applies the mode to the current effect, then records it in syncType and on the button. Speed
     * mode goes through prepareSyncEffect and clears the clicked look. BPM seeks to a quarter of
     * the beat duration for the selected speed item. Microphone mode prepares the effect and
     * starts a ramp. restoreUi calls this with the unchanged mode, so the mode is applied again.
     */
    private void setSyncType(SyncType newSyncType)
    {
        switch (newSyncType)
        {
            case TYPE_SYNCHRO_SPEED:
                prepareSyncEffect(newSyncType);

                // prepareSyncEffect set the clicked state; speed mode shows the button unclicked
                // again.
                mSyncButton.setButtonClicked(false);
                break;
            case TYPE_SYNCHRO_BPM:
                mSyncButton.setButtonClicked(true);
                if (currentEffect != null)
                {
                    float durationValue = liveListener.getLiveFragment().getBpmDetector().beatDuration(
                            currentEffect, selectedSpeedItem.getIndex(), mControlWheelSpeedFactor.getSectionItemsList().size());
                    // BPM mode seeks to a quarter of the beat duration and starts the signal at the
                    // last detected beat.
                    currentEffect.seekTo(durationValue / 4);
                    currentEffect.getSignal().setStartTime(liveListener.getLiveFragment().getBpmDetector().getLastBeat());
                    syncDirection = -1;
                    currentEffect.startWithRepeat(syncDirection);
                }
                break;
            case TYPE_SYNCHRO_MICRO:
                prepareSyncEffect(newSyncType);
                startRamp();
                break;
        }
        // Recorded after the switch runs, so restoreUi can later apply the same mode again.
        syncType = newSyncType;
        mSyncButton.setTypeSynchro(syncType);
    }

    /**
     * Creates an executor only when there is none or the last one was shut down; the first tick
     * runs at once (delay 0) and then every 30 ms.
     */
    private void startRampScheduler() {
        if (rampExecutor == null || rampExecutor.isShutdown()) {
            rampExecutor = Executors.newScheduledThreadPool(1);
            rampExecutor.scheduleAtFixedRate(() -> stepRamp(), 0, 30, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Shuts the executor down so no further ticks start, then writes the final value. Sweep and
     * spread keep the controller's last value as their fade-out, and other effects seek back to
     * rampBaseValue. Clearing rampRunning lets the next startRamp go ahead.
     */
    private void stopRamp() {
        if (rampExecutor != null) {
            rampExecutor.shutdown();
        }

        if ((currentEffect instanceof SweepEffect) || (currentEffect instanceof SpreadEffect)) {
            currentEffect.setFadeOutPercent(rampController.getCurrentValue());
        } else {
            currentEffect.seekTo(rampBaseValue);
        }
        rampRunning = false;
    }

    @Override
    public void onDlmLoaded(AppStorage storage, File dlmFile) {
    }
    @Override
    public void onProjectCreated(AppStorage storage, File projectFolder) {
        // Resets only while the fragment is visible; onProjectOpened resets unconditionally.
        if (isVisible())
            resetUi();

    }
    @Override
    public void onProjectDeleted(AppStorage storage, File projectFolder, Boolean isDeleted) {
    }
    @Override
    public void onProjectOpened(AppStorage storage, File projectFolder) {
        resetUi();
        // Also drops the saved per-move speed labels, so restoreSpeedFactor falls back to the
        // z-orders for the new project.
        mControlWheelSpeedFactor.getSelectedPreset().clear();
    }
    @Override
    public void onRootFolderReady(AppStorage storage, File projectFolder) {
    }
    @Override
    public void onProjectRenamed(AppStorage storage, File oldProjectFolder, File newProjectFolder) {
    }
    @Override
    public void onProjectsListed(AppStorage storage, String[] projectNames) {
    }
    @Override
    public void onError(AppStorage storage, File projectFolder, Exception e) {
    }

    @Override
    protected void injectDependencies() {
        getComponent(getContext()).inject(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the @Subscribe handlers only fire while the
        // fragment is resumed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Read from the views before they can be torn down, so restoreUi can restore the strobe
        // state later.
        shutterValue = mShutterSlider.getValue();
        shutterOn = mShutterButton.isActive();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Toggles the strobe. It flips the button, sends the matching note, updates the shutter and
     * dimmer managers, then writes to the secondary store, for each shutter channel, the fader
     * value when on and 0 when off. ShutterEvent calls this too.
     */
    @Override
    public void onRotaryButtonClicked(DASRotaryButton button) {
        if (button == mShutterButton)
        {
            ShutterManager shutterChannelsManager = (ShutterManager) ChannelManager.getManager(ManagerType.MANAGER_SHUTTER_CHANNELS);

            if (button.isActive()) {
                button.setActive(false);
                midiListener.sendNote("Strobe Off", -1);
            } else {
                button.setActive(true);
                midiListener.sendNote("Strobe On", -1);
            }
            updateShutterChannels(true);
            for (final BaseController channel : shutterChannelsManager.getChannels()) {
                int new_val = 0;
                if (button.isActive()) {
                    new_val = mShutterSlider.getValue();
                }
                // For example, with the fader at 40000 and the strobe on, every shutter channel
                // gets 40000; with the strobe off, each gets 0.
                DJApplication.secondaryStore.setControllerLevel(channel, new_val);
            }
            shutterOn = button.isActive();
            // The clicked state is stored as the string "true" or "false".
            mShutterButton.addExtraState("BUTTON_CLICKED", String.valueOf(button.isActive()));
        }
    }

    /**
     * Wires the listeners, then hides the texts, rotary slider, speed wheel and pan/tilt layout so
     * only the move wheel shows. It defines the timeout runnables and finishes with resetUi on the
     * first view or restoreUi on later ones.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPanTiltGrid.setListener(this);

        // Sync Handling
        mSyncButton.setOnClickListener(syncClickListener);

        // Strobe slider handling
        mShutterSlider.setMinValue(0);
        // Fader range 0..65025 (255 * 255); resetUi starts the fader at the top of this range.
        mShutterSlider.setMaxValue(255 * 255);
        mShutterSlider.setListener(this);
        mShutterButton.setRotaryButtonListener(this);

        // Hide Text TextViews
        mText.setVisibility(View.INVISIBLE);
        mSubText.setVisibility(View.INVISIBLE);

        mRotarySlider.setVisibility(View.GONE);

        // Slider Listener
        mRotarySlider.setListener(this);

        // Move effects wheel
        mControlWheel.setListener(this);

        // Speed factor wheel
        mControlWheelSpeedFactor.setVisibility(View.GONE);
        mControlWheelSpeedFactor.setListener(this);

        // Hide pan/tilt layout
        mLayoutPanTilt.setVisibility(View.GONE);

        // Set active view to move wheel
        activeView = mControlWheel;

        // Define text timeout
        hideTextRunnable = new Runnable() {
            // swapFocus receives the previous focus holder, so activeView is updated only after
            // the call.
            @Override
            public void run() {
                // Set active view to move wheel
                LiveFragment.swapFocus(mControlWheel, activeView);

                DJApplication.hide(mText);
                DJApplication.hide(mSubText);

                activeView = mControlWheel;
            }
        };

        // Define pan/tilt timeout
        hidePanTiltRunnable = new Runnable() {
            @Override
            public void run() {
                // Turn pan/tilt button off
                buttonPanTilt.setOn(false);
            }
        };


        // Apply speed factor to every move item
        for (WheelItem item : mControlWheel.getSectionItemsList())
        {
            // Seeds each move item's z-order with the current speed factor; the speed wheel later
            // overwrites the z-order of the selected item only.
            item.setZOrder(speedFactorIndex);
        }

        // The fragment instance outlives its view: its first view gets defaults, and later views
        // get the saved state.
        if (firstShow)
        {
            resetUi();
        }
        else
        {
            restoreUi();
        }
        firstShow = false;
    }

    /**
     * Keeps one pressed item per wheel. A move press stops any ramp, builds the new effect with
     * the inherited speed, stops the old effect, sends notes, starts the new effect and enables
     * the parameter buttons. A speed press stores the factor for the move and, in BPM mode,
     * reseeks and shows the label.
     */
    @Override
    public void onItemPressed(DASControlWheel wheel, WheelItem item) {
        if (wheel.equals(mControlWheel)) {
            // Pressing the selected item again returns early, so the effect is not restarted;
            // resetUi clears selectedMoveItem first to avoid this.
            if (selectedMoveItem == item) {
                return;
            }
            if (selectedMoveItem != null) {
                selectedMoveItem.setPressed(false);
            }
            selectedMoveItem = item;
            item.setPressed(true);
        } else if (wheel.equals(mControlWheelSpeedFactor)) {
            if (selectedSpeedItem == item) {
                return;
            }
            if (selectedSpeedItem != null) {
                selectedSpeedItem.setPressed(false);
            }
            selectedSpeedItem = item;
            item.setPressed(true);
        }

        // Change effect
        if (wheel.equals(mControlWheel)) {
            // A running ramp is stopped first, so its final write lands on the outgoing effect
            // before currentEffect is replaced.
            if (rampRunning) {
                stopRamp();
            }
            rampStep = 0;
            // Set before restoreSpeedFactor, which builds its key from moveIndex.
            moveIndex = item.getIndex();
            restoreSpeedFactor();
            Effect newEffect = null;
            if (selectedMoveItem != null) {
                newEffect = EffectRegistry.getFilter(selectedMoveItem.getIndex());
            }
            else
            {
                newEffect = EffectRegistry.getFilter(-1);
            }
            if (newEffect != null) {
                // The new effect inherits a speed only when the previous effect had one (duration
                // not -1). In BPM mode it uses the beat duration at speedFactorIndex; otherwise it
                // uses this move's stored duration from effects.
                if ((currentEffect != null) && (currentEffect.getSignalDuration() != -1))
                {
                    if (mSyncButton.getTypeSynchro() == SyncType.TYPE_SYNCHRO_BPM)
                    {
                        float durationValue = liveListener.getLiveFragment().getBpmDetector().beatDuration(
                                newEffect, speedFactorIndex, mControlWheelSpeedFactor.getSectionItemsList().size());
                        newEffect.seekTo(durationValue);
                    }
                    else
                    {
                        newEffect.seekTo(effects[selectedMoveItem.getIndex()].getSignalDuration());
                    }
                }
                // The new effect drives every known fixture.
                newEffect.setItems(Fixture.getAllFixtures());
            }
            // The outgoing effect is stopped only if it is running.
            if (currentEffect != null && !currentEffect.isPaused()) {
                currentEffect.stop();
            }
            currentEffect = newEffect;

            // The unselect note for the previous index goes first; on the very first selection
            // that index is -1.
            midiListener.sendNote("Unselected Move Effect", previousMoveIndex);
            midiListener.sendNote("Selected Move Effect", moveIndex);
            previousMoveIndex = moveIndex;

            if (currentEffect != null)
            {
                // Same direction rule as prepareSyncEffect.
                if (currentEffect instanceof RandomScatterEffect && mSyncButton.getTypeSynchro() == SyncType.TYPE_SYNCHRO_MICRO)
                {
                    syncDirection = 1;
                }
                else
                {
                    syncDirection = -1;
                }
                if (liveListener.getLiveFragment().getMiddleEffect() == null &&
                        !currentEffect.isPaused())
                {
                    currentEffect.startWithRepeat(syncDirection);
                }
                // The live fragment listens to whichever effect is current.
                currentEffect.setListener(liveListener.getLiveFragment());
            }

            // Buttons 0 to 3 open speed, fade-in, signal progress and fade-out; each is enabled
            // only when the matching getter does not return -1, and a null effect disables all
            // four.
            if (currentEffect != null && currentEffect.getSignalDuration() != -1) {
                wheel.getButtonItemsList().get(0).setEnabled(true);
            } else {
                wheel.getButtonItemsList().get(0).setEnabled(false);
            }

            if (currentEffect != null && currentEffect.getFadeInPercentValue() != -1) {
                wheel.getButtonItemsList().get(1).setEnabled(true);
            } else {
                wheel.getButtonItemsList().get(1).setEnabled(false);
            }

            if (currentEffect != null && currentEffect.getSignalProgressPercent() != -1) {
                wheel.getButtonItemsList().get(2).setEnabled(true);
            } else {
                wheel.getButtonItemsList().get(2).setEnabled(false);
            }

            if (currentEffect != null && currentEffect.getFadeOutPercentValue() != -1) {
                wheel.getButtonItemsList().get(3).setEnabled(true);
            } else {
                wheel.getButtonItemsList().get(3).setEnabled(false);
            }
        } else if (wheel.equals(mControlWheelSpeedFactor))
        {
            // Stored in the z-order of the selected move item so restoreSpeedFactor can fall back
            // to it for this move.
            speedFactorIndex = item.getIndex();
            mControlWheel.getSectionItemsSelected().get(0).setZOrder(speedFactorIndex);
            if (currentEffect != null)
            {
                // Outside BPM mode, a speed-factor press only records the index.
                if (mSyncButton.getTypeSynchro() == SyncType.TYPE_SYNCHRO_BPM)
                {
                    float durationValue = liveListener.getLiveFragment().getBpmDetector().beatDuration(
                            currentEffect, item.getIndex(), mControlWheelSpeedFactor.getSectionItemsList().size());
                    // The label is saved under the per-move key that restoreSpeedFactor looks up.
                    mControlWheelSpeedFactor.putViewState(getString(R.string.uid_effects_speed_factor_move)
                            + "_" + moveIndex, item.getLabel());
                    currentEffect.seekTo(durationValue / 4);
                    mText.setText(item.getLabel());
                    // Removing before posting leaves a single pending hide, so the label stays up
                    // for the full long timeout.
                    handler.removeCallbacks(hideTextRunnable);
                    handler.postDelayed(hideTextRunnable, LiveFragment.longTimeoutMs);
                }
            }
        }
    }

    /**
     * Opens the editor for the released move-wheel button: it sets focus, shows the texts with a
     * hide timeout, and loads the rotary slider with the range and value of the chosen parameter.
     */
    @Override
    public void onItemReleased(DASControlWheel wheel, WheelItem item) {
        if (wheel.equals(mControlWheel)) {
            selectedWheelItem = item;
            mSubText.setText(item.getLabel());

            // Cancels any pending hide before one of the branches below posts a new one.
            handler.removeCallbacks(hideTextRunnable);
            // Set focus to sub items
            if (mSyncButton.getTypeSynchro() == SyncType.TYPE_SYNCHRO_BPM && item.getIndex() == 0) {
                // In BPM mode the speed button leads to the speed-factor wheel with the long
                // timeout; every other button leads to the rotary slider with the short one.
                LiveFragment.swapFocus(mControlWheelSpeedFactor, activeView);
                activeView = mControlWheelSpeedFactor;

                // Schedule text clear
                handler.postDelayed(hideTextRunnable, LiveFragment.longTimeoutMs);
            } else {
                LiveFragment.swapFocus(mRotarySlider, activeView);
                activeView = mRotarySlider;

                // Schedule text clear
                handler.postDelayed(hideTextRunnable, LiveFragment.shortTimeoutMs);
            }
            // Set text
                DJApplication.show(mText);
                DJApplication.show(mSubText);
            // Speed: BPM mode only shows the speed label and beat text, because onViewChanged
            // refuses speed changes in that mode.
            if (item.getIndex() == 0) {
                if (currentEffect != null) {
                    if (mSyncButton.getTypeSynchro() == SyncType.TYPE_SYNCHRO_BPM)
                    {
                        mText.setText(selectedSpeedItem.getLabel());
                        mSubText.setText(R.string.beat_text);
                    }
                    else
                    {
                        mRotarySlider.setMinValue(currentEffect.getMinPosition());
                        mRotarySlider.setMaxValue(currentEffect.getMaxPosition());
                        // Slider position from the duration: inverse log, clamped to min..max,
                        // then mirrored as max - p + min, which onViewChanged undoes. For example,
                        // min 0, max 100 and p 130 clamp to 100 and show 0.
                        double p = app.effect.Effect.Companion.interpolateLogInverse(currentEffect.getSignalDuration(), currentEffect.getMinPosition(), currentEffect.getMaxPosition());
                        if (p > currentEffect.getMaxPosition())
                        {
                            p = currentEffect.getMaxPosition();
                        }
                        if (p < currentEffect.getMinPosition())
                        {
                            p = currentEffect.getMinPosition();
                        }
                        p = currentEffect.getMaxPosition() - p + currentEffect.getMinPosition();
                        mRotarySlider.setValue((int) (Math.round(p)));
                        mText.setText(mRotarySlider.getPercentValue() + "%");
                    }
                }
            } else if (item.getIndex() == 1) {
                if (currentEffect != null) {
                    mRotarySlider.setMinValue(currentEffect.getMinFadeIn());
                    mRotarySlider.setMaxValue(currentEffect.getMaxFadeIn());
                    // The fade-in value is truncated to int for the slider.
                    mRotarySlider.setValue((int) currentEffect.getFadeInPercentValue());
                    mText.setText(mRotarySlider.getPercentValue() + "%");
                }
            } else if (item.getIndex() == 2) {
                if (currentEffect != null) {
                    mRotarySlider.setMinValue(currentEffect.getMinSignalProgress());
                    mRotarySlider.setMaxValue(currentEffect.getMaxSignalProgress());
                    mRotarySlider.setValue((int) currentEffect.getSignalProgressPercent());
                    mText.setText(mRotarySlider.getPercentValue() + "%");
                }
            } else if (item.getIndex() == 3) {
                if (currentEffect != null) {
                    mRotarySlider.setMinValue(currentEffect.getMinFadeOut());
                    mRotarySlider.setMaxValue(currentEffect.getMaxFadeOut());
                    mRotarySlider.setValue((int) currentEffect.getFadeOutPercentValue());
                    mText.setText(mRotarySlider.getPercentValue() + "%");
                }
            } else {
                // Any other button resets the slider to 0..100 at 0.
                mRotarySlider.setMinValue(0);
                mRotarySlider.setMaxValue(100);
                mRotarySlider.setValue(0);
            }
        }
    }

    /**
     * Restores defaults: strobe off with the fader at 65025, current effect stopped, and the
     * second move item pressed afresh through onItemPressed, which builds and starts its effect.
     * The speed wheel then shows speedFactorIndex. It runs on the first view, on project opening,
     * and on project creation while visible.
     */
    public void resetUi() {
        if (mShutterButton != null) {
            mShutterButton.setActive(false);
        }
        if (mShutterSlider != null) {
            mShutterSlider.setValue(255 * 255);
        }
        if (currentEffect != null) {
            currentEffect.stopEffect(false);
        }

        // Select the second move effect
        if (selectedMoveItem != null) {
            selectedMoveItem.setPressed(false);
            // Clearing the selection keeps onItemPressed from returning early when item 1 was
            // already pressed.
            selectedMoveItem = null;
        }
        onItemPressed(mControlWheel, mControlWheel.getSectionItemsList().get(1));

        // Restore speed factor selection
        mControlWheelSpeedFactor.setSectionItemSelected(speedFactorIndex);
    }

    /**
     * Puts saved state back on rebuilt views: the move wheel selection from the registry index of
     * currentEffect, the strobe values saved in onPause, and the speed factor. setSyncType then
     * applies the mode again, which may restart the effect or start a ramp.
     */
    public void restoreUi() {
        Effect effect = currentEffect;
        if (effect != null)
        {
            int cur_effect = EffectRegistry.indexOfEffect(effect);
            mControlWheel.setSectionItemSelected(cur_effect);
        }

        mShutterSlider.setValue(shutterValue);
        mShutterButton.setActive(shutterOn);

        // Restore speed factor selection
        mControlWheelSpeedFactor.setSectionItemSelected(speedFactorIndex);

        setSyncType(syncType);
    }

    /**
     * Replaces the grid's points with one point taken from the effect's screen size; it returns
     * without change for a null effect or an effect with no fixtures.
     */
    public void showPanTiltPoint(Effect effect) {
        if (effect == null)
        {
            return;
        }
        List<Fixture> effectFixtures = effect.getItems();
        if (effectFixtures.size() <= 0)
        {
            return;
        }
        // Clear all previous points
        mPanTiltGrid.clearPoints();

        // Add new default points
        mPanTiltGrid.addPoint(new Point(effect.getScreenSize().x, 65025 - effect.getScreenSize().y));

        // The y added above is flipped as 65025 - y, and onPointPressed flips it back; for
        // example, effect y 50025 shows at grid y 15000 and returns as 50025.
        for (PanTiltPointView point : mPanTiltGrid.getMapSelectedPoint()) {
            point.setVisibility(View.VISIBLE);
        }
    }

    /**
     * All four tip labels show or hide together.
     */
    public void setTipsVisible(boolean show)
    {
        tvMenuTips.setVisibility(show ? View.VISIBLE : View.GONE);
        tvCenterPointsTips.setVisibility(show ? View.VISIBLE : View.GONE);
        tvStrobeEffectsTips.setVisibility(show ? View.VISIBLE : View.GONE);
        tvMoveEffectsTips.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Pushes the strobe state to the managers; the null check covers calls made before the views
     * are bound. When active, shutters and dimmers follow the fader. When inactive, shutters are
     * released and strobe dimmers stop, while plain dimmers are left unchanged.
     */
    public void updateShutterChannels(boolean restartStrobeChannels) {
        if (mShutterButton == null || mShutterSlider == null) {
            return;
        }
        ShutterManager shutterChannelsManager = (ShutterManager) ChannelManager.getManager(ManagerType.MANAGER_SHUTTER_CHANNELS);
        // Locks the list that getChannels returns, so any other code locking the same list waits
        // for this update.
        synchronized (shutterChannelsManager.getChannels()) {
            if (mShutterButton.isActive()) {
                shutterChannelsManager.setLevel(mShutterSlider.getValue());
            } else {
                shutterChannelsManager.release();
            }
        }
        DimmerManager channelsManager = (DimmerManager) ChannelManager.getManager(ManagerType.MANAGER_DIMMER_CHANNELS);
        synchronized (channelsManager.getChannels()) {
            if (mShutterButton.isActive()) {
                channelsManager.setLevel(mShutterSlider.getValue(), true);
            } else {
                for (DimmerController channel : channelsManager.getChannels()) {
                    if (channel instanceof StrobeDimmer) {
                        StrobeDimmer dimmerController = (StrobeDimmer) channel;
                        dimmerController.stopStrobe(true);
                    }
                }
            }
        }
    }

    /**
     * Copies a pressed point of this grid into the effect's screen size, flipping y;
     * onPanTiltCenterClicked also calls it for each centred point.
     */
    @Override
    public void onPointPressed(DASPanTiltGrid grid, PanTiltPointView point) {
        if (mPanTiltGrid.equals(grid)) {
            if (point != null) {
                currentEffect.getScreenSize().x = point.getPoint().x;
                currentEffect.getScreenSize().y = 65025 - point.getPoint().y;
            }
        }
    }

    /**
     * Touching a point cancels both timeouts so neither the texts nor the pan/tilt button close
     * mid-drag; onGridClicked schedules them again.
     */
    @Override
    public void onPointReleased(DASPanTiltGrid grid, PanTiltPointView point) {
        handler.removeCallbacks(hideTextRunnable);
        buttonPanTilt.removeCallbacks(hidePanTiltRunnable);
    }

    /**
     * A click on this grid restarts both timeouts; a click on any other grid restarts the current
     * effect in syncDirection.
     */
    @Override
    public void onGridClicked(DASPanTiltGrid grid) {
        if (mPanTiltGrid.equals(grid))
        {
            handler.postDelayed(hideTextRunnable, LiveFragment.longTimeoutMs);
            buttonPanTilt.postDelayed(hidePanTiltRunnable, LiveFragment.longTimeoutMs);
        } else
        {
            if (currentEffect != null)
            {
                currentEffect.startWithRepeat(syncDirection);
            }
        }
    }

    /**
     * Movement on this grid is ignored. Movement on another grid stops this panel's effect and the
     * live fragment's middle effect, with null checks that tolerate a detached host.
     */
    @Override
    public void onSelectionMoved(DASPanTiltGrid grid, PanTiltSelectionView selectionView) {
        if (mPanTiltGrid != null && grid != null && mPanTiltGrid.equals(grid))
        {
            return;
        }
        if (currentEffect != null)
        {
            currentEffect.stop();
        }
        if (liveListener != null &&
            liveListener.getLiveFragment() != null &&
            liveListener.getLiveFragment().getMiddleEffect() != null)
        {
            liveListener.getLiveFragment().getMiddleEffect().stop();
        }
    }

    @Override
    public void onSelectionChanged(DASPanTiltGrid grid, PanTiltSelectionView selectionView) {
    }

    @Override
    public void onSliderClicked(DASSlider slider) {
    }

    @Override
    public void onSliderTypeChanged(DASSlider slider, SliderType oldSliderType, SliderType newSliderType) {
    }

    /**
     * Schedules the hide at the poll interval when a drag on the rotary slider begins; onViewEnd
     * cancels it.
     */
    @Override
    public void onViewStart(View slider, int progress, int min, int max) {
        if (slider.equals(mRotarySlider)) {
            // Schedule text clear
            handler.postDelayed(hideTextRunnable, LiveFragment.pollIntervalMs);
        }
    }

    @Override
    public void onViewChanged(View slider, int progress, int min, int max) {
        if (slider.equals(mShutterSlider)) {
            // Saved for restoreUi.
            shutterValue = progress;
            // the fader calls this before it stores progress; the shutters below read it from the fader
            mShutterSlider.setValue(progress);
            updateShutterChannels(true);

            // As in onRotaryButtonClicked: each shutter channel gets the fader value in the
            // secondary store while the strobe is on, and 0 otherwise.
            final ShutterManager shutterChannelsManager = (ShutterManager) ChannelManager.getManager(ManagerType.MANAGER_SHUTTER_CHANNELS);
            // Actually apply value for strobe button
            for (final BaseController channel : shutterChannelsManager.getChannels()) {
                int new_val = 0;
                if (mShutterButton.isActive()) {
                    new_val = mShutterSlider.getValue();
                }
                DJApplication.secondaryStore.setControllerLevel(channel, new_val);
            }
        } else if (slider.equals(mRotarySlider)) {
            if (currentEffect == null)
            {
                return;
            }
            // Dispatches on the parameter chosen by the last released move-wheel button.
            if (selectedWheelItem.getIndex() == 0) {
                // Speed factor isn't changeable in BPM sync
                if (mSyncButton.getTypeSynchro() != SyncType.TYPE_SYNCHRO_BPM)
                {
                    // Undoes the mirroring in onItemReleased: with min 0, max 100 and progress 80,
                    // interpolateLog gets 20. The duration also goes into this move's effects
                    // entry, so reselecting the move keeps the speed.
                    double value = app.effect.Effect.Companion.interpolateLog((max - progress + min), min, max);
                    currentEffect.seekTo((int) value);
                    effects[selectedMoveItem.getIndex()].seekTo((int) value);
                    mText.setText(mRotarySlider.getPercentValue() + "%");
                }
            } else if (selectedWheelItem.getIndex() == 1) {
                // Raw progress, within the fade-in range set on release, is passed straight to the
                // effect.
                currentEffect.setFadeInPercent(progress);
                mText.setText(mRotarySlider.getPercentValue() + "%");
            } else if (selectedWheelItem.getIndex() == 2) {
                currentEffect.setSignalPercentMax(progress);
                mText.setText(mRotarySlider.getPercentValue() + "%");
            } else if (selectedWheelItem.getIndex() == 3) {
                currentEffect.setFadeOutPercent(progress);
                mText.setText(mRotarySlider.getPercentValue() + "%");
            }
        }
    }

    @Override
    public void onViewEnd(View slider, int progress, int min, int max) {
        if (slider.equals(mRotarySlider)) {
            // Cancel text clear
            handler.removeCallbacks(hideTextRunnable);
        }
    }

    /**
     * In BPM mode each beat reseeks the effect to a quarter of the beat duration, scaled by its
     * speed; for example, beat 500 and speed 2 give 250. The null check covers beats that arrive
     * before the view is bound.
     */
    @Override
    public void onBeat(BpmDetector detector, long beatTCr) {
        if (mSyncButton != null && mSyncButton.getTypeSynchro() == SyncType.TYPE_SYNCHRO_BPM) {
            if (currentEffect != null)
            {
                float durationValue = detector.beatDuration(
                        currentEffect,
                        speedFactorIndex,
                        mControlWheelSpeedFactor.getSectionItemsList().size());
                currentEffect.seekTo(durationValue * currentEffect.getSpeed() / 4);
            }
        }
    }

    /**
     * Same reseek as onBeat, triggered when the detected tempo changes.
     */
    @Override
    public void onBpmChanged(BpmDetector detector, int bpm, int sync) {
        if (mSyncButton.getTypeSynchro() == SyncType.TYPE_SYNCHRO_BPM) {
            if (currentEffect != null)
            {
                float durationValue = detector.beatDuration(
                        currentEffect,
                        speedFactorIndex,
                        mControlWheelSpeedFactor.getSectionItemsList().size());
                currentEffect.seekTo(durationValue * currentEffect.getSpeed() / 4);
            }
        }
    }

    /**
     * In microphone mode each detected frequency range retriggers the effect: random scatter
     * restarts forward with no ramp, and other effects restart reversed with a ramp, which
     * startRamp ignores while one is already running.
     */
    @Override
    public void onRangeDetected(AudioRecorder recorder, FrequencyRange range) {
        if (mSyncButton != null && mSyncButton.getTypeSynchro() == SyncType.TYPE_SYNCHRO_MICRO) {
            if (currentEffect != null)
            {
                if (currentEffect instanceof RandomScatterEffect)
                {
                    currentEffect.startWithRepeat(1);
                }
                else
                {
                    currentEffect.startWithRepeat(-1);
                    startRamp();
                }
            }
        }
    }

    @Override
    public void onBufferRead(AudioRecorder recorder) {
        // We don't do anything here
    }

    @Override
    public void onSignalUpdate(Envelope oldValue, long value) {
        // We don't need the value
    }

    /**
     * The host must implement MainHost; a failed cast is rethrown with the context in its message.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            liveListener = (MainHost) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnLiveChangeListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared here; onSelectionMoved checks for null before using it.
        liveListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onViewCreated posts any runnable.
        handler = new Handler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling also ends the timer's background thread.
        timer.cancel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View v;
        if (DeviceCapabilities.instance.isPhone())
        {
            v = inflater.inflate(R.layout.left_fragment_mobile, container, false);
        }
        else
        {
            v = inflater.inflate(R.layout.left_fragment, container, false);
        }
        ButterKnife.bind(this, v);
        return v;
    }

    /**
     * Tapping the text shortens its remaining display time to the poll interval.
     */
    @OnClick(R.id.left_text)
    public void onLeftTextClicked() {
        // Clear previous callback
        handler.removeCallbacks(hideTextRunnable);

        // Schedule text clear
        handler.postDelayed(hideTextRunnable, LiveFragment.pollIntervalMs);

    }

    /**
     * Toggles pan/tilt mode. Turning it on cancels the pending timeouts, moves focus to the
     * pan/tilt layout, hides the texts, shows the effect's point and schedules both long timeouts.
     * Turning it off cancels the timeouts and returns focus to the move wheel.
     */
    @OnClick(R.id.circleButton_panTilt)
    public void onPanTiltClicked() {
        if (!buttonPanTilt.isOn()) {
            buttonPanTilt.setOn(true);

            // Clear previous callback
            handler.removeCallbacks(hideTextRunnable);
            buttonPanTilt.removeCallbacks(hidePanTiltRunnable);

            // Set focus to pan/tilt layout
            LiveFragment.swapFocus(mLayoutPanTilt, activeView);

            // Hide previous text
            DJApplication.hide(mText);
            DJApplication.hide(mSubText);

            activeView = mLayoutPanTilt;

            if (currentEffect != null) showPanTiltPoint(currentEffect);

            // Schedule text clear
            handler.postDelayed(hideTextRunnable, LiveFragment.longTimeoutMs);
            buttonPanTilt.postDelayed(hidePanTiltRunnable, LiveFragment.longTimeoutMs);
        } else {
            buttonPanTilt.setOn(false);

            // Clear previous callback
            handler.removeCallbacks(hideTextRunnable);
            buttonPanTilt.removeCallbacks(hidePanTiltRunnable);

            // Set focus to move wheel
            LiveFragment.swapFocus(mControlWheel, activeView);
            activeView = mControlWheel;
        }
    }

    /**
     * 32512 is half of 65025 rounded down, so each selected point moves to the grid's middle;
     * onPointPressed then sets the effect's y to 65025 - 32512 = 32513.
     */
    @OnClick(R.id.circleButton_panTilt_center)
    public void onPanTiltCenterClicked() {
        for (PanTiltPointView point : mPanTiltGrid.getMapSelectedPoint()) {
            point.setPointXY(32512, 32512);
            point.requestLayout();
            onPointPressed(mPanTiltGrid, point);
        }
    }

    /**
     * For each fixture, releases the channels that earlier overrides locked, then writes and locks
     * the overrides whose keys name that fixture's address. After the loop it mirrors the current
     * duration into effects, refreshes the strobe, and takes the pan/tilt point from the event.
     */
    @Subscribe
    public void onEvent(ChannelOverrideEvent event) {
        // Reset modified only channels
        for (Fixture item : Fixture.getAllFixtures()) {
            // Every channel an earlier override holds (locked) is unlocked and returned to its
            // target before the new overrides are applied. The others keep what the other panels
            // restored (this handler runs last: it registers on resume). Smoke channels are
            // unlocked but not rewritten.
            for (DmxChannel channel : item.getChannels()) {
                if (!channel.isLocked()) continue;
                channel.unlock();

                if (!(channel.getMode() == ControllerTyped.ChannelType.SSL_CH_SMOKE)) {
                    channel.updateValue(channel.getTarget(), true, true);
                }
            }

            // Apply overrides
            if (event.getRepresentations().containsKey(getString(R.string.uid_channel_overrides))) {
                // Overrides come from the params of the first item in that representation's list.
                Set<Map.Entry<String, String>> entryset = event.getRepresentations().get(getString(R.string.uid_channel_overrides)).get(0).getParams().entrySet();
                for (Map.Entry<String, String> entry : entryset) {
                    String channelName = SymbolEscaper.INSTANCE.unescape(entry.getKey(), false);
                    // Name length to strip: the fixture name, or, when the name is empty, the
                    // model up to its first '.'; for example, model "abc.def" gives 3.
                    int fixtureNameLength = item.getName().equals("") ? item.getModel().substring(0, item.getModel().indexOf(".")).length() : item.getName().length();
                    // Any parse or index failure inside this block skips only the current entry.
                    try {
                        // After the prefix, the fixture name and the escaper match are removed,
                        // the text up to the first '_' must be the fixture's address. The channel
                        // index comes from the raw key after its last '_'. For example, remainder
                        // "12_..." with a key ending "_3" writes the value to channel 3 of the
                        // fixture at address 12.
                        channelName = channelName.substring(DJApplication.fixturePrefix.length() + fixtureNameLength + SymbolEscaper.INSTANCE.getMatchLength());
                        String welleToString = channelName.substring(0, channelName.indexOf("_"));
                        String channelIndexString = entry.getKey().substring(entry.getKey().lastIndexOf("_") + 1);

                        if (welleToString.matches("\\d+(?:\\.\\d+)?")
                                && item.getAddress() == Integer.parseInt(welleToString)) {
                            item.getChannels().get(Integer.parseInt(channelIndexString)).updateValue(Integer.parseInt(entry.getValue()), true, true);
                            // Locked so the reset loop above releases this channel when the next
                            // override event arrives.
                            item.getChannels().get(Integer.parseInt(channelIndexString)).lock();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }

        // Copies the current duration into the selected move's entry, so the stored speed matches
        // the running effect.
        effects[selectedMoveItem.getIndex()].seekTo(currentEffect.getSignalDuration());

        updateShutterChannels(true);
        // Get updated pan tilt position
        if (event.getRepresentations().containsKey(getString(R.string.uid_pantilt_grid))) {
            PrioritizedItem priorityItem = event.getRepresentations().get(getString(R.string.uid_pantilt_grid)).get(0);
            // Needs at least two params; POINT_X_0 and POINT_Y_0 set the effect's point, with y
            // flipped as in onPointPressed.
            if (priorityItem.getParams().size() >= 2) {
                currentEffect.getScreenSize().x = Integer.parseInt((String) priorityItem.getParams().get("POINT_X_0"));
                currentEffect.getScreenSize().y = 65025 - Integer.parseInt((String) priorityItem.getParams().get("POINT_Y_0"));
            }
        }
    }

    /**
     * With the beat syncer off, this falls back to speed mode. Otherwise it switches to microphone
     * mode only when the block-pulse preference is set and the sync mode is not SLOW; in all other
     * cases the mode is unchanged.
     */
    @Subscribe
    public void onEvent(AutomoodResetEvent event) {
        if (BeatSyncer.getInstance().getMode() == BeatSyncer.SyncMode.OFF)
        {
            setSyncType(SyncType.TYPE_SYNCHRO_SPEED);
        }
        else if (PreferencesHelper.instance.getDefaultPrefs(requireContext()).getBoolean(requireContext().getString(R.string.block_pulse_automood_prefs), false) &&
                BeatSyncer.getInstance().getMode() != BeatSyncer.SyncMode.SLOW)
        {
            setSyncType(SyncType.TYPE_SYNCHRO_MICRO);
        }
    }

    @Subscribe
    public void onEvent(ShutterEvent event) {
        // Toggles the strobe exactly as a tap on the button would.
        onRotaryButtonClicked(mShutterButton);
    }

    @Subscribe
    public void onEvent(SelectionEvent event) {
        // Presses the move item at the event's index; deselection events are ignored.
        if (event.isSelected())
        {
            onItemPressed(mControlWheel, mControlWheel.getSectionItemsList().get(event.getIndex()));
        }
    }
}
