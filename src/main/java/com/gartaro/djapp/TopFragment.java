/*
 * Top control bar of the live screen: a power toggle for DMX output, tap tempo with a BPM readout
 * and tap LED, a microphone level meter, the automood selector and a tips toggle. Automood choices
 * set the BeatSyncer mode and, above zero, load a mood preset file; the choice survives view
 * recreation through automoodIndex and firstResume. While DMX is off, a Handler loop pulses the
 * power button red. The host must be a MainHost, reached through listener from onAttach to
 * onDetach, and EventBus events arrive only between onStart and onStop.
 */
package com.gartaro.djapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gartaro.djapp.design.components.DASButton;
import com.gartaro.djapp.design.components.DASLevel;
import com.gartaro.djapp.design.components.dasButtonGroup.DASButtonGroup;
import com.gartaro.mydmxgo.R;

import base.BaseFragment;
import app.device.MainHost;
import app.device2.SettingsManager;
import app.device3.DeviceCapabilities;
import app.device3.PreferencesHelper;
import app.core.BeatSyncer;
import app.core.BpmDetector;
import app.midi.MidiDeviceListener;
import app.calibration.DmxTimer;
import audio.pitch.AudioRecorder;
import audio.pitch.FrequencyRange;
import buttongroup.AutomoodGroupListener;
import buttongroup.AutomoodSelection;
import events.AutomoodResetEvent;
import events.PresetLoadedEvent;
import app.events.ChannelOverrideEvent;
import events.PresetResetEvent;
import events.TapEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TopFragment extends BaseFragment implements AutomoodGroupListener, BpmDetector.BpmListener, AudioRecorder.Listener, BeatSyncer.BeatListener {

    @BindView(R.id.automoods)
    DASButtonGroup mAutomood;

    @BindView(R.id.led_button_tap)
    DASButton mLedButtonTap;

    @BindView(R.id.button_power)
    DASButton mButtonPower;

    @BindView(R.id.icon_tap)
    ImageView mIconTap;

    @BindView(R.id.bpm_value)
    TextView mBpmValue;

    @BindView(R.id.button_menu)
    ImageView menuButton;

    @BindView(R.id.das_level_micro)
    DASLevel microphone;

    @BindView(R.id.button_tap)
    DASButton buttonTap;

    @BindView(R.id.top_fragment_tv_tips)
    TextView tvTips;

    private MainHost listener;
    private Context context;

    /**
     * Preset file per automood index, offset by one since index 0 means off: index 2 loads
     * medMoodPresets.xml.
     */
    private String moodPresetFiles[] = {"lowMoodPresets.xml", "medMoodPresets.xml", "hotMoodPresets.xml",};
    /**
     * Last chosen automood index, reapplied by restoreState when the view is rebuilt.
     */
    private Integer automoodIndex = 0;
    /**
     * True for a fresh instance and set again in onCreate; onViewCreated then selects index 0
     * instead of restoring, and clears it.
     */
    private boolean firstResume = true;
    private boolean tipsEnabled;


    /**
     * Created in onCreate and drives the red pulse; setPowerOn and setPowerOff check it for null,
     * so they may run before onCreate.
     */
    private Handler handler;

    /**
     * Injected by TopFragmentInjector; onBeat sends the tap LED notes through it.
     */
    MidiDeviceListener midiListener;

    public static TopFragment newInstance() {
        return new TopFragment();
    }

    public TopFragment() {
        // Required empty public constructor
        Log.d("DEBUG_DJ_APP", "Create TopFragment");
    }

    /**
     * Maps index 0 to 3 onto OFF, SLOW, MEDIUM and HOT; any other index leaves the mode unchanged.
     */
    private void applyAutomood(Integer position) {
        switch (position) {
            case 0:
                BeatSyncer.getInstance().setMode(BeatSyncer.SyncMode.OFF);
                break;
            case 1:
                BeatSyncer.getInstance().setMode(BeatSyncer.SyncMode.SLOW);
                break;
            case 2:
                BeatSyncer.getInstance().setMode(BeatSyncer.SyncMode.MEDIUM);
                break;
            case 3:
                BeatSyncer.getInstance().setMode(BeatSyncer.SyncMode.HOT);
                break;
        }
    }

    /**
     * Sets both the button group and BeatSyncer back to off.
     */
    private void resetAutomood() {
        mAutomood.clearSelection();
        mAutomood.selectItem(0);
        BeatSyncer.getInstance().setMode(BeatSyncer.SyncMode.OFF);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-read on each resume, defaulting to off, and pushed to the live fragment so both agree
        // on the stored setting.
        tipsEnabled = PreferencesHelper.instance.getDefaultPrefs(getContext()).getBoolean(DJApplication.showTipsKey, false);
        if (listener != null) {
            listener.getLiveFragment().setFragmentsEnabled(tipsEnabled);
        }
    }

    @Override
    protected void injectDependencies() {
        getComponent(getActivity()).inject(TopFragment.this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop so the fragment is registered once at a time; EventBus throws if the
        // same subscriber registers twice.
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

        // Get tips setting and display
        SharedPreferences prefs = PreferencesHelper.instance.getDefaultPrefs(getContext());
        tvTips.setVisibility(prefs.getBoolean(DJApplication.showTipsKey, false) ? View.VISIBLE : View.GONE);

        // Power state comes from DmxTimer itself, so a rebuilt view matches whether output is
        // running.
        if (DmxTimer.isRunning()) {
            setPowerOn();
        } else {
            setPowerOff();
        }

        microphone.setMinValue(0);
        microphone.setMaxValue(100);

        // getLiveFragment is called on listener unchecked, so this relies on onAttach having set
        // listener.
        BeatSyncer.getInstance().setListener(this);
        BeatSyncer.getInstance().setDetector(listener.getLiveFragment().getBpmDetector());

        mAutomood.setListener(this);
        // On a rebuilt view the saved automood is reselected and reapplied; on the first view the
        // group starts at index 0.
        if (!firstResume) {
            restoreState();
        } else {
            mAutomood.selectItem(0);
        }
        firstResume = false;

    }

    public void restoreState() {
        if (DmxTimer.isRunning()) {
            mButtonPower.setButtonClicked(true);
        } else {
            // Removing first keeps a single pulse chain; posting now starts the flash at once
            // instead of after setPowerOff's 2000 ms delay.
            handler.removeCallbacks(redPulse);
            handler.post(redPulse);
        }

        mAutomood.selectItem(automoodIndex);
        applyAutomood(automoodIndex);
    }

    public void setPowerOff() {
        if (mButtonPower != null) {
            mButtonPower.setButtonClicked(false);
        }
        if (handler != null) {
            handler.removeCallbacks(redPulse);
            // The red flash first appears 2000 ms after power off, then repeats through redPulse.
            handler.postDelayed(redPulse, 2000);
        }
    }

    /**
     * Each run shows the red off-colours, schedules greyReset 100 ms later and itself 2000 ms
     * later, so the button flashes red for 100 ms every 2 s until removed. Without a context it
     * skips the colours but keeps the loop going.
     */
    private Runnable redPulse = new Runnable() {
        @Override
        public void run() {
            if (getContext() != null) {
                mButtonPower.setTopColorOff(ContextCompat.getColor(getContext(), R.color.redTopGradient));
                mButtonPower.setBottomColorOff(ContextCompat.getColor(getContext(), R.color.redBottomGradient));
            }
            handler.postDelayed(greyReset, 100);
            handler.postDelayed(redPulse, 2000);
        }
    };

    private Runnable greyReset = new Runnable() {
        @Override
        public void run() {
            if (getContext() != null) {
                mButtonPower.setTopColorOff(ContextCompat.getColor(getContext(), R.color.greyTopGradient));
                mButtonPower.setBottomColorOff(ContextCompat.getColor(getContext(), R.color.greyBottomGradient));
            }
        }
    };

    public void setPowerOn() {
        if (mButtonPower != null) {
            mButtonPower.setButtonClicked(true);
        }
        // Removing both runnables ends the pulse loop.
        if (handler != null) {
            handler.removeCallbacks(redPulse);
            handler.removeCallbacks(greyReset);
        }
    }


    @Override
    public void onItemSelected(DASButtonGroup group, AutomoodSelection automoodSelection) {
        // Clearing first leaves only the chosen item active.
        group.clearSelection();
        automoodSelection.setActive(true);

        if (group.equals(mAutomood)) {
            automoodIndex = automoodSelection.getIndex();
            // An index above zero loads its preset in the background under the automood tag, e.g.
            // 3 loads hotMoodPresets.xml and then sets HOT; index 0 only sets OFF. The cast
            // requires MainActivity as host.
            if (automoodSelection.getIndex() > 0) {
                ((MainActivity) getActivity()).getDeviceStore().loadSettingsInBackground(moodPresetFiles[automoodSelection.getIndex() - 1], SettingsManager.PresetTag.AUTOMOOD_TAG, false);
            }
            applyAutomood(automoodSelection.getIndex());
        }
    }

    @Override
    public void onItemLongClick(DASButtonGroup group, AutomoodSelection automoodSelection) {

    }

    @Override
    public void onBeat() {
        // May run off the UI thread, so the refresh is posted there and every condition is checked
        // again, since listener or the previous preset can change before the post runs;
        // PresetLoadedEvent then tells other subscribers.
        if (listener != null && listener.getLiveFragment() != null) {
            if (BeatSyncer.getInstance().getPrevious() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (BeatSyncer.getInstance().getPrevious() != null && listener != null && listener.getLiveFragment() != null) {
                            BeatSyncer.getInstance().getPrevious().refresh(listener.getLiveFragment());
                            EventBus.getDefault().post(new PresetLoadedEvent());
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onBeat(BpmDetector detector, long beat) {
        if (mBpmValue != null && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mBpmValue.setText("" + detector.getBpm());
                }
            });
        }

        if(mLedButtonTap==null)
        {
            return;
        }
        // getHandler is null while the LED view is not attached to a window, and the timed
        // switch-off below needs it.
        if(mLedButtonTap.getHandler()==null)
        {
            return;
        }
        // Lights the tap LED and mirrors it over MIDI, then turns both off 100 ms later, giving
        // one short flash per beat; midiListener must be injected by now.
        mLedButtonTap.setButtonClicked(true);
        midiListener.sendNote("TapTempo On", -1);

        if (mLedButtonTap != null && mLedButtonTap.getHandler()!=null) {
            mLedButtonTap.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mLedButtonTap.setButtonClicked(false);
                    midiListener.sendNote("TapTempo Off", -1);
                }
            }, 100);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        try {
            // A host not implementing MainHost fails here with a new ClassCastException carrying
            // the host's description.
            listener = (MainHost) context;

        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        firstResume = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        // Phone and larger layouts must both hold every id that TopFragment_ViewBinding requires,
        // or binding throws.
        if(DeviceCapabilities.instance.isPhone()) {
            view = inflater.inflate(R.layout.top_fragment_mobile, container, false);
        }else{
            view = inflater.inflate(R.layout.top_fragment, container, false);
        }

        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onViewCreated schedules the pulse again when the view is recreated.
        if (handler != null) {
            handler.removeCallbacks(redPulse);
            handler.removeCallbacks(greyReset);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped when detached, not with the view: a view recreated from the back stack still
        // needs it in onViewCreated. onAttach sets listener again.
        listener = null;
        context = null;
    }

    @OnClick(R.id.button_menu)
    public void onButtonMenuClicked() {
        listener.getFragmentByTag("MENU_DIALOG_FRAGMENT");
    }

    @OnClick(R.id.button_power)
    public void onButtonPowerClicked() {
        // Toggles on DmxTimer's current state, with the live fragment doing the start or stop.
        if (!DmxTimer.isRunning()) {
            listener.getLiveFragment().setDmxRunning(true);
        } else {
            listener.getLiveFragment().setDmxRunning(false);
        }
    }

    @OnClick(R.id.button_tap)
    public void onButtonTapClicked() {
        // Also reached from TapEvent, which clicks buttonTap on the UI thread.
        listener.getLiveFragment().getBpmDetector().onTap();
    }

    @Override
    public void onBpmChanged(BpmDetector detector, int bpm, int periode) {
        if (mBpmValue != null) {
            mBpmValue.setText("" + bpm);
        }
    }

    /**
     * A channel override or a preset reset ends automood and returns the selector to off.
     */
    @Subscribe
    public void onEvent(ChannelOverrideEvent event) {
        resetAutomood();
    }

    @Subscribe
    public void onEvent(PresetResetEvent event) {
        resetAutomood();
    }

    /**
     * Resets BeatSyncer alone; the selected automood button stays as it is.
     */
    @Subscribe
    public void onEvent(AutomoodResetEvent event) {
        BeatSyncer.getInstance().reset();
    }

    @Subscribe
    public void onEvent(TapEvent event) {
        // Subscribers run on the posting thread, so the click is moved to the UI thread; a
        // detached fragment ignores the tap.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    buttonTap.callOnClick();
                }
            });
        }
    }

    @Override
    public void onBufferRead(AudioRecorder audioRecorder) {
        if (microphone != null && audioRecorder != null) {
            // The meter shows the first frequency range's ceiling truncated to int, so 42.9
            // becomes 42, on the 0 to 100 scale set in onViewCreated; the range list must not be
            // empty.
            microphone.setValue(((int) ((FrequencyRange) audioRecorder.getRanges().get(0)).getCeiling()));
        }
    }

    @Override
    public void onRangeDetected(AudioRecorder audioRecorder, FrequencyRange frequencyRange) {

    }

    @OnClick(R.id.tips)
    public void onImageViewLogoClicked() {
        // Flips tips, saves the choice with apply, which writes in the background, and updates
        // both this view and the live fragment so they match what onResume reads next.
        tipsEnabled = !tipsEnabled;

        PreferencesHelper.instance.getDefaultPrefs(getContext()).edit().putBoolean(DJApplication.showTipsKey, tipsEnabled).apply();
        tvTips.setVisibility(tipsEnabled ? View.VISIBLE : View.GONE);
        if (listener != null) {
            listener.getLiveFragment().setFragmentsEnabled(tipsEnabled);
        }
    }
}
