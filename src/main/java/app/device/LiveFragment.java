package app.device;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import base.BaseFragment;
import app.channels.DimmerController;
import app.channels.ShutterEffect;
import app.core.BpmDetector;
import app.core.PrioritizedItem;
import app.core.ViewStateHolder;
import app.device2.AppStorage;
import app.device2.StorageListener;
import app.device2.ViewProvider;
import app.device3.DeviceCapabilities;
import app.device3.PreferencesHelper;
import app.calibration.DmxTimer;
import app.effect.Effect;
import app.effect.EffectListener;
import app.effects.BaseEffect;
import app.events.ChannelOverrideEvent;
import app.layout.DasAreaHolder;
import app.livecontrol.ColorEffect;
import managers.ChannelManager;
import managers.DimmerManager;
import managers.ManagerType;
import managers.ShutterManager;
import app.midi.MidiDeviceListener;

import audio.pitch.AudioRecorder;
import audio.pitch.FrequencyRange;

import com.google.gson.Gson;
import com.gartaro.djapp.DJApplication;
import com.gartaro.djapp.LeftFragment;
import com.gartaro.djapp.MiddleFragment;
import com.gartaro.djapp.RightFragment;
import com.gartaro.djapp.TopFragment;
import com.gartaro.djapp.design.components.DASArea;
import com.gartaro.djapp.presets.BottomFragment;
import com.gartaro.mydmxgo.R;


import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.TreeMap;

import project.gartaro.dassdk.core.DMXTimerException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Hosts the top, left, middle, right and bottom child fragments and forwards storage, beat, BPM
 * and audio callbacks to whichever of them exist. It also starts and stops DMX output together
 * with effects and audio analysis.
 */
public class LiveFragment extends BaseFragment
        implements
        ViewProvider,
        StorageListener,
        BpmDetector.BpmListener,
        AudioRecorder.Listener,
        EffectListener {

    /**
     * Milliseconds: 10 * 1000 = 10000, i.e. 10 s.
     */
    public static int longTimeoutMs = 10 * 1000;
    /**
     * Milliseconds: 3 * 1000 = 3000, i.e. 3 s.
     */
    public static int shortTimeoutMs = 3 * 1000;
    /**
     * Milliseconds between polls.
     */
    public static int pollIntervalMs = 100;

    private AudioRecorder audioAnalyzer;

    /**
     * Package-private so FragmentBinder can set it. It must be set before onResume and onDestroy,
     * both of which dereference it.
     */
    BpmDetector bpmDetector;

    private TopFragment topFragment;
    private LeftFragment leftFragment;
    private MiddleFragment middleFragment;
    private RightFragment rightFragment;
    private BottomFragment bottomFragment;

    private SharedPreferences preferences;

    /**
     * True for a fresh instance, so the first onViewCreated restores channel states. It is cleared
     * afterwards, so a later view recreation does not restore them again.
     */
    private boolean needsReload = true;

    /**
     * Package-private so FragmentBinder can set it. It must be set before onCreate whenever the
     * device has MIDI and runs API 23+, because onCreate calls into it.
     */
    MidiDeviceListener midiHandler;

    private MidiManager registeredMidiManager;
    private MidiManager.DeviceCallback midiCallback;

    /**
     * Null while no channel-override area is known. When set, getItems appends it after the views
     * found in the layout.
     */
    private DASArea overrideArea = null;

    public LiveFragment() {
        Log.d("DEBUG_DJ_APP", "Create LiveFragment");

    }

    /**
     * Depth-first, pre-order walk. A ViewStateHolder with a non-empty uid is added before its own
     * children are visited. Groups are searched even when they are holders themselves.
     */
    private void collectUidViews(ViewGroup root, ArrayList<View> targets, int depth) {
        for (int i = 0; i < root.getChildCount(); ++i) {
            View v = root.getChildAt(i);
            if ((v instanceof ViewStateHolder)
                    && !((ViewStateHolder) v).getUid().equals("")) {
                targets.add(v);
            }
            if (v instanceof ViewGroup) {
                collectUidViews((ViewGroup) v, targets, depth + 2);
            }
        }
    }

    /**
     * Returns the first holder with a matching uid in pre-order, or null. A null root also yields
     * null, as when getView() is called before the view exists or after it is destroyed.
     */
    private View findViewByUid(String uid, ViewGroup root) {
        if (root != null) {
            for (int i = 0; i < root.getChildCount(); ++i) {
                View v = root.getChildAt(i);
                if ((v instanceof ViewStateHolder)) {
                    if (((ViewStateHolder) v).getUid().equals(uid)) {
                        return v;
                    }
                }
                if (v instanceof ViewGroup) {
                    View found = findViewByUid(uid, (ViewGroup) v);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    public static LiveFragment newInstance() {
        LiveFragment fragment = new LiveFragment();
        return fragment;
    }

    /**
     * Shows shown and hides hidden. When both are the same view nothing changes, so the view is not
     * hidden and shown again. A null argument skips only its own half.
     */
    public static void swapFocus(View shown, View hidden) {
        if (shown == hidden) {
            return;
        }
        if (hidden != null) {
            DJApplication.hide(hidden);
        }
        if (shown != null) {
            DJApplication.show(shown);
        }
    }

    @Override
    public void onError(AppStorage handler, File projectDirectory, Exception e) {
        if (leftFragment != null) {
            leftFragment.onError(handler, projectDirectory, e);
        }
        if (rightFragment != null) {
            rightFragment.onError(handler, projectDirectory, e);
        }
    }

    @Override
    public void onProjectsListed(AppStorage handler, String[] list) {
        if (leftFragment != null) {
            leftFragment.onProjectsListed(handler, list);
        }

        if (rightFragment != null) {
            rightFragment.onProjectsListed(handler, list);
        }
    }

    @Override
    public void onPause(Effect effect) {
    }

    @Override
    protected void injectDependencies() {
        getComponent(getActivity()).inject(this);
    }

    @Override
    public void onStart(Effect effect) {
    }

    @Override
    public void onResume() {
        super.onResume();

        // Starts the detector only when it is stopped, so repeated resumes never start it twice.
        // The listener is attached before start so the first callbacks reach this fragment.
        if (getBpmDetector().isStopped()) {
            bpmDetector.setListener(this);
            bpmDetector.start();
        }
    }

    /**
     * Pushes the dimmer and shutter channel values to their stores and starts DMX.
     */
    public void restoreChannelStates() {
        // Dimmer channels are reset and pushed to the primary store, shutter channels to the
        // secondary store. DMX is started only after both stores hold the reset values.
        DimmerManager cm = (DimmerManager) ChannelManager.getManager(ManagerType.MANAGER_DIMMER_CHANNELS);
        cm.reset(65025);
        for (DimmerController channel : (Collection<DimmerController>) cm.getChannels()) {
            DJApplication.primaryStore.setControllerLevel(channel, channel.getLevel());
        }
        ShutterManager sm = (ShutterManager) ChannelManager.getManager(ManagerType.MANAGER_SHUTTER_CHANNELS);
        sm.reset();
        for (ShutterEffect channel : (Collection<ShutterEffect>) sm.getChannels()) {
            DJApplication.secondaryStore.setControllerLevel(channel, channel.getLevel());
        }
        setDmxRunning(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentManager childManager = getChildFragmentManager();

        FragmentTransaction ft;
        // With no center_container in the inflated layout, no child fragment is attached and all
        // five references stay null. Every forwarder below null-checks them.
        if (view.findViewById(R.id.center_container) != null) {
            ft = childManager.beginTransaction();

            // After recreation the child manager already holds a fragment under this tag. Reusing
            // it keeps a second copy from being added to the container.
            topFragment = (TopFragment) childManager.findFragmentByTag("TOP_FRAGMENT");
            if (topFragment == null) {
                topFragment = TopFragment.newInstance();
                if (!topFragment.isAdded()) {
                    ft.replace(R.id.top_container, topFragment, "TOP_FRAGMENT");
                }
            }

            leftFragment = (LeftFragment) childManager.findFragmentByTag("LEFT_FRAGMENT");
            if (leftFragment == null) {
                leftFragment = LeftFragment.newInstance();
                if (!leftFragment.isAdded()) {
                    ft.replace(R.id.left_container, leftFragment, "LEFT_FRAGMENT");
                }
            }

            middleFragment = (MiddleFragment) childManager.findFragmentByTag("MIDDLE_FRAGMENT");
            if (middleFragment == null) {
                middleFragment = MiddleFragment.newInstance();
                if (!middleFragment.isAdded()) {
                    ft.replace(R.id.middle_container, middleFragment, "MIDDLE_FRAGMENT");
                }
            }

            rightFragment = (RightFragment) childManager.findFragmentByTag("RIGHT_FRAGMENT");
            if (rightFragment == null) {
                rightFragment = RightFragment.newInstance();
                if (!rightFragment.isAdded()) {
                    ft.replace(R.id.right_container, rightFragment, "RIGHT_FRAGMENT");
                }
            }

            bottomFragment = (BottomFragment) childManager.findFragmentByTag("BOTTOM_FRAGMENT");
            if (bottomFragment == null) {
                bottomFragment = BottomFragment.newInstance();
                if (!bottomFragment.isAdded()) {
                    ft.replace(R.id.preset_container, bottomFragment, "BOTTOM_FRAGMENT");
                }
            }
            ft.commit();
        }
        // Channel states are restored only on the first view creation after onCreate.
        if (needsReload) {
            restoreChannelStates();
        }
        needsReload = false;
    }

    public BpmDetector getBpmDetector() {
        return this.bpmDetector;
    }

    /**
     * Marks the patch as changed, so the channel states are restored on the next view creation.
     */
    public void setFixturesChanged(boolean changed) {
        needsReload = changed;
    }

    /**
     * The colour panel (right fragment), or null while it is missing.
     */
    public RightFragment getColorPanel() {
        return rightFragment;
    }

    /**
     * The control panel (middle fragment), or null while it is missing.
     */
    public MiddleFragment getControlPanel() {
        return middleFragment;
    }

    public void onFixtureSelected(AppStorage handler, File projectDirectory) {
        // Neither child takes this event (RightFragment's onFixtureSelected is the colour
        // previews' String/int one), so there is nothing to forward.
    }


    /**
     * Get the current effect of the right fragment
     *
     * @return the current effect, or null when the right fragment is missing
     */
    public BaseEffect getColorEffect() {
        if (rightFragment == null) return null;
        return rightFragment.currentEffect;
    }

    /**
     * Get the current effect of the left fragment
     *
     * @return the current effect, or null when the left fragment is missing
     */
    public effect.pantilt.Effect getMoveEffect() {
        if (leftFragment == null) return null;
        return leftFragment.currentEffect;
    }

    /**
     * Get the current effect of the middle fragment
     *
     * @return the current effect, or null when the middle fragment is missing
     */
    public ColorEffect getMiddleEffect() {
        if (middleFragment == null) return null;
        return middleFragment.currentEffect;
    }

    @Override
    public void onProjectCreated(AppStorage handler, File fileToCreate) {
        if (leftFragment != null) {
            leftFragment.onProjectCreated(handler, fileToCreate);
        }
        if (rightFragment != null) {
            rightFragment.onProjectCreated(handler, fileToCreate);
        }
        // This also starts DMX, since restoreChannelStates ends with setDmxRunning(true).
        restoreChannelStates();
    }

    /**
     * Get the pattern effect of the right fragment
     *
     * @return the pattern effect, or null when the right fragment is missing
     */
    public BaseEffect getPatternEffect() {
        if (rightFragment == null) return null;
        return rightFragment.patternEffect;
    }

    /**
     * Get the sync mode of the right fragment
     *
     * @return the sync mode, or -1 when the right fragment is missing
     */
    public int getColorSyncMode() {
        if (rightFragment == null) return -1;
        return rightFragment.syncMode;
    }

    public void onProjectSaved(AppStorage handler, File projectDir) {
        // Neither child takes a save event, so there is nothing to forward.
    }

    /**
     * Get the sync direction of the left fragment
     *
     * @return the sync direction, or -1 when the left fragment is missing
     */
    public int getMoveSyncDirection() {
        if (leftFragment == null) return -1;
        return leftFragment.syncDirection;
    }

    @Override
    public View findView(String uid) {
        // Searches only this fragment's own view tree and returns null while that view does not
        // exist.
        return findViewByUid(uid, (ViewGroup) this.getView());
    }

    /**
     * Show or hide the tips of all child fragments; does nothing until all of them exist
     *
     * @param enabled true to show the tips
     */
    public void setFragmentsEnabled(boolean enabled) {
        if (leftFragment == null || rightFragment == null ||
                middleFragment == null || bottomFragment == null)
            return;
        leftFragment.setTipsVisible(enabled);
        middleFragment.setTipsVisible(enabled);
        rightFragment.setTipsVisible(enabled);
        bottomFragment.setTipsVisible(enabled);
    }

    /**
     * Update all channels of the right fragment
     *
     * @param flag The flag to pass on
     */
    public void setUpdatesEnabled(boolean flag) {
        if (rightFragment != null)
            rightFragment.updateAllChannels(flag);
    }


    /**
     * Update the shutter channels of the left fragment
     *
     * @param flag The flag to pass on
     */
    public void setLeftFragmentFlag(boolean flag) {
        if (leftFragment != null)
            leftFragment.updateShutterChannels(flag);
    }

    @Override
    public void onProjectRenamed(AppStorage handler, File oldProject, File newProject) {
        if (leftFragment != null) {
            leftFragment.onProjectRenamed(handler, oldProject, newProject);
        }
        if (rightFragment != null) {
            rightFragment.onProjectRenamed(handler, oldProject, newProject);
        }
    }

    /**
     * Release the current effect of the middle fragment and clear it
     */
    public void clearMiddleFragment() {
        if (middleFragment != null) {
            // The effect is released before the reference is dropped.
            middleFragment.currentEffect.stopEffect(true);
            middleFragment.currentEffect = null;
        }
    }

    /**
     * Push the static color of the right fragment to the channels
     */
    public void refreshViews() {
        if (rightFragment != null) {
            rightFragment.applyFirstColorToChannels();
        }
    }

    /**
     * Start or stop DMX output and audio analysis
     *
     * @param flag Turn dmx on or off
     */
    public void setDmxRunning(boolean flag) {
        // Start order: effects, audio, DMX timer, power indicator. An audio failure is caught on
        // its own so DMX still starts. The indicator turns on only when the timer started without
        // a DMXTimerException.
        if (flag) {
            Log.d("DEBUG_DJ_APP", "Start DMX");
            Effect.companion.startThread();
            try {
                if (audioAnalyzer != null) {
                    audioAnalyzer.start();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                DmxTimer.start();
                if (topFragment != null) {
                    topFragment.setPowerOn();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Stop order mirrors start. The indicator turns off only when the timer stopped
            // without a DMXTimerException.
            Effect.companion.reportThreadError();
            if (audioAnalyzer != null) {
                audioAnalyzer.stop();
            }
            try {
                Log.d("DEBUG_DJ_APP", "Stop DMX");
                DmxTimer.stop();
                if (topFragment != null) {
                    topFragment.setPowerOff();
                }
            } catch (DMXTimerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public ArrayList getItems() {
        ArrayList targets = new ArrayList();
        // Holders from the layout come first in pre-order, then the override area last when one
        // exists.
        collectUidViews((ViewGroup) this.getView(), targets, 2);
        if (overrideArea != null) {
            targets.add(overrideArea);
        }
        return targets;
    }

    /**
     * Forward a beat of the detector to the child fragments
     *
     * @param controller The detector causing the beat
     * @param level      The value reported with the beat
     */
    @Override
    public void onBeat(BpmDetector controller, long level) {
        if (topFragment != null) {
            topFragment.onBeat(controller, level);
        }
        if (leftFragment != null) {
            leftFragment.onBeat(controller, level);
        }
        if (rightFragment != null) {
            rightFragment.onBeat(controller, level);
        }
    }

    @Override
    public void onResume(Effect effect) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = getContext();
        // Without the RECORD_AUDIO permission no recorder is created. audioAnalyzer stays null and
        // setDmxRunning skips audio.
        if (context != null && ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            audioAnalyzer = new AudioRecorder(context, this);
        }

        // Set again here so every new instance restores channel states once its view is created.
        needsReload = true;

        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);

        // Needed by onEvent(DasAreaHolder), which persists the override area into these
        // preferences.
        preferences = PreferencesHelper.instance.getDefaultPrefs(context);

        // MidiManager exists only from API 23 (M), and the service is queried only when the device
        // reports the MIDI feature.
        if (getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_MIDI) &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final MidiManager midiManager = (MidiManager) getContext().getSystemService(Context.MIDI_SERVICE);
            midiHandler.setMidiManager(midiManager);
            registeredMidiManager = midiManager;
            midiManager.registerDeviceCallback(midiCallback = new MidiManager.DeviceCallback() {
                @Override
                public void onDeviceAdded(MidiDeviceInfo info) {
                    super.onDeviceAdded(info);

                    midiHandler.onDeviceAdded(info);
                }

                @Override
                public void onDeviceRemoved(MidiDeviceInfo info) {
                    super.onDeviceRemoved(info);

                    midiHandler.onDeviceRemoved(info);
                }
            }, null);
        }
    }

    @Override
    public void onStop(Effect effect) {
        // Whenever an effect stops, the left fragment's shutter channels are updated with true.
        setLeftFragmentFlag(true);
    }

    @Subscribe
    public void onEvent(DasAreaHolder event) {
        // Replaces any previous override area.
        this.overrideArea = event.getArea();
        // An area without overrides gets an empty uid. Otherwise it gets the channel-overrides
        // uid, the same key onEvent(ChannelOverrideEvent) reads states from.
        if (overrideArea.getChannelsOverride().isEmpty()) {
            this.overrideArea.setUid("");
        } else {
            this.overrideArea.setUid(getString(R.string.uid_channel_overrides));
        }
        // The area's view state is saved as JSON on every event, including when it holds no
        // overrides.
        preferences.edit().putString(DJApplication.channelsOverrideKey, new Gson().toJson(overrideArea.getViewState())).apply();
    }

    /**
     * Forward a buffer read from the microphone to the child fragments
     *
     * @param audioRecorder The recorder that read the buffer
     */
    @Override
    public void onBufferRead(AudioRecorder audioRecorder) {
        if (topFragment != null) {
            topFragment.onBufferRead(audioRecorder);
        }
        if (leftFragment != null) {
            leftFragment.onBufferRead(audioRecorder);
        }
        if (rightFragment != null) {
            rightFragment.onBufferRead(audioRecorder);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Phones get the mobile layout, and every other device gets the standard one.
        return DeviceCapabilities.instance.isPhone() ?
                inflater.inflate(R.layout.live_fragment_mobile, container, false) :
                inflater.inflate(R.layout.live_fragment, container, false);
    }

    @Override
    public void onProjectDeleted(AppStorage handler, File oldProject, Boolean newProject) {

        if (leftFragment != null) {
            leftFragment.onProjectDeleted(handler, oldProject, newProject);
        }

        if (rightFragment != null) {
            rightFragment.onProjectDeleted(handler, oldProject, newProject);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering first keeps bus events from arriving during teardown. DMX is stopped
        // before the detector.
        EventBus.getDefault().unregister(this);
        if (registeredMidiManager != null && midiCallback != null) {
            registeredMidiManager.unregisterDeviceCallback(midiCallback);
            midiCallback = null;
        }
        setDmxRunning(false);
        bpmDetector.stop();
        super.onDestroy();
    }

    /**
     * Forward a range detected from the microphone to the child fragments;
     * ranges with a ceiling below 60 are ignored
     *
     * @param audioRecorder The recorder that detected the range
     * @param range         The detected range
     */
    @Override
    public void onRangeDetected(AudioRecorder audioRecorder, FrequencyRange range) {
        if (range.getCeiling() < 60.0) {
            return;
        }
        if (topFragment != null) {
            topFragment.onRangeDetected(audioRecorder, range);
        }
        if (leftFragment != null) {
            leftFragment.onRangeDetected(audioRecorder, range);
        }
        if (rightFragment != null) {
            rightFragment.onRangeDetected(audioRecorder, range);
        }
    }

    @Override
    public void onEffectFrame(Effect controller, long time) {

    }

    @Override
    public void onProjectOpened(AppStorage handler, File projectName) {
        if (leftFragment != null) {
            leftFragment.onProjectOpened(handler, projectName);
        }
        if (rightFragment != null) {
            rightFragment.onProjectOpened(handler, projectName);
        }
        if (middleFragment != null) {
            middleFragment.onProjectOpened(handler, projectName);
        }
        // Runs after the children have handled the opened project, so the stores receive the
        // channel values as they stand at that point.
        restoreChannelStates();
    }

    @Override
    public void onBpmChanged(BpmDetector controller, int oldBpm, int newBpm) {
        if (topFragment != null) {
            topFragment.onBpmChanged(controller, oldBpm, newBpm);
        }
        if (leftFragment != null) {
            leftFragment.onBpmChanged(controller, oldBpm, newBpm);
        }
        if (rightFragment != null) {
            rightFragment.onBpmChanged(controller, oldBpm, newBpm);
        }
    }

    /**
     * Rebuild the channel overrides area from the event's states,
     * or drop it when the event carries none
     *
     * @param channelOverrideEvent The event from the bus
     */
    @Subscribe
    public void onEvent(ChannelOverrideEvent channelOverrideEvent) {
        if (channelOverrideEvent != null) {
            TreeMap settings = channelOverrideEvent.getRepresentations();
            if (settings != null) {
                ArrayList states = (ArrayList) settings.get(getString(R.string.uid_channel_overrides));
                if (states != null) {
                    // An existing area is reused, so new states are applied on top of it. Items
                    // are applied in list order, and items with null params are skipped.
                    if (overrideArea == null) {
                        overrideArea = new DASArea(getContext());
                    }
                    for (PrioritizedItem state : (ArrayList<PrioritizedItem>) states) {
                        HashMap params = state.getParams();
                        if (params != null) {
                            overrideArea.applyViewState(params);
                        }
                    }
                    return;
                }
            }
        }
        // Reached whenever the event, its states or the overrides entry is missing. getItems then
        // no longer includes an override area.
        overrideArea = null;
    }

}
