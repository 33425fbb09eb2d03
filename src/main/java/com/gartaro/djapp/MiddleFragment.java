/*
 * Drives the lighting controls of one panel: five momentary effect buttons (blackout, blinder,
 * wow, freeze, smoke) and four rotary knobs (zoom, iris, gobo, prism) that read from and write to
 * the shared channel managers. After the view is inflated and bound, onViewCreated sets the knob
 * ranges and refreshControls reads the current DMX channel values back into the knobs. Knob turns
 * go through onViewChanged to the managers, and effect presses start or pause effects on the live
 * fragment reached through the host activity. EventBus events, received only between onStart and
 * onStop, replay presses, select buttons or re-apply the gobo and prism presets. The saved* fields
 * carry knob state from onStop to the next onViewCreated.
 */
package com.gartaro.djapp;

import rotary.RotaryButtonListener;
import rotarybutton.RotaryButtonType;
import managers.ChannelManager;
import managers.ManagerType;
import managers.PrismManager;
import managers.RangeChannelManager;
import managers.SmokeManager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import app.channel.ControllerTyped;
import app.channel.Preset;
import app.channel.PrismType;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTouch;

import com.gartaro.djapp.design.components.DASCircleButton;
import com.gartaro.djapp.design.components.dasRotaryButton.DASRotaryButton;
import com.gartaro.mydmxgo.R;

import app.device.MainHost;
import event.ButtonClickEvent;
import base.BaseFragment;
import events.CircleButtonTouchEvent;
import app.effect.Effect;
import app.effects.BaseEffect;
import app.livecontrol.ChannelEffect;
import app.livecontrol.ColorEffect;
import app.channelgrid.ChannelGridFragment;
import app.transition.EffectTransition;
import app.transition.EffectTransitionListener;
import app.events.ChannelOverrideEvent;
import app.device2.AppStorage;
import app.device2.StorageListener;
import app.midi.MidiDeviceListener;
import app.device3.DeviceCapabilities;
import app.device3.SymbolEscaper;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.calibration.ChannelBinding;
import app.calibration.DmxChannel;
import app.calibration.Fixture;
import app.calibration.FixtureGroup;
import app.channels.BaseController;
import app.channels.ControllerType;
import app.channels.GoboRotController;
import app.channels.PrismEffect;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

// Fragment with the special effect buttons and the zoom, iris, gobo and prism controls
public class MiddleFragment extends BaseFragment implements RotaryButtonListener, ChannelGridFragment.SelectionListener, StorageListener  {
	/**
	 * Created in onCreate and used by wow and blinder to chain back to the live colour, pattern
	 * and move effects on release; wow, blinder and freeze finish any running transition when
	 * pressed.
	 */
	private EffectTransition effectController;

	/**
	 * Host activity, cast in onAttach and cleared in onDetach; the effect handlers and the
	 * transition listener reach the live fragment through it.
	 */
	private MainHost liveChangeListener;

	/**
	 * The three tip labels are always shown or hidden together by setTipsVisible.
	 */
	@BindView(R.id.middle_fragment_tv_automood_tips)
	TextView tvAutomoodTips;

	@BindView(R.id.middle_fragment_tv_gobo_prism_tips)
	TextView tvGoboPrismTips;

	@BindView(R.id.middle_fragment_tv_special_effects_tips)
	TextView tvSpecialEffectsTips;

	// special effect buttons
	@BindView(R.id.circleButton_blackout)
	DASCircleButton buttonBlackout;
	@BindView(R.id.circleButton_blinder)
	DASCircleButton buttonBlinder;
	@BindView(R.id.circleButton_wow)
	DASCircleButton buttonWow;
	@BindView(R.id.circleButton_freeze)
	DASCircleButton buttonFreeze;
	@BindView(R.id.circleButton_smoke)
	DASCircleButton buttonSmoke;

	/**
	 * All four knobs start with a 0..255 range in setupRotaryButtons; updateIrisValue can replace
	 * the iris range with a preset's DMX range.
	 */
	@BindView(R.id.rotaryButton_zoom)
	DASRotaryButton mZoomButton;

	@BindView(R.id.rotaryButton_gobo)
	DASRotaryButton mGoboButton;

	@BindView(R.id.rotaryButton_prism)
	DASRotaryButton mPrismButton;

	@BindView(R.id.rotaryButton_iris)
	DASRotaryButton mIrisButton;

    // local reference for button selection of special effects button. used for when user exits and return to the fragment
	private DASCircleButton selectedButton;
	/**
	 * Gets a note on every press and release of an effect button; the second argument is the
	 * effect index (0 smoke, 1 blackout, 2 wow, 3 blinder, 4 freeze).
	 */
	MidiDeviceListener midiListener;

	/**
	 * Scratch list holding the controllers of whichever manager was queried last; each refresh
	 * method overwrites it, so its contents only matter within one loop.
	 */
	private ArrayList channelList = new ArrayList();
	/**
	 * Distinct preset channels in the order registerPreset found them; restorePresetSelections
	 * flattens their listeners to turn saved indices back into bindings.
	 */
	private ArrayList presetList = new ArrayList();
	/**
	 * Maps each preset channel to the controllers that use it, across all fixtures of a group;
	 * buildPresetMap fills it and its callers clear it first.
	 */
	private HashMap presetChannelMap = new HashMap();
	/**
	 * Flattened listener bindings of presetList; a saved preset index points into this list.
	 */
	private ArrayList presetItems = new ArrayList();

    // these are used for the blinder effect
	private Handler handler = new Handler();
	/**
	 * Delayed chain back to the move effect posted on blinder release; a new blinder press removes
	 * it so it cannot fire mid-blinder.
	 */
	private Runnable pendingRunnable;
	/**
	 * The colour effect started by wow or blinder. Any effect press stops it, and a release chains
	 * back to the live effects only if this field still holds the released effect.
	 */
	public ColorEffect currentEffect;

	// flags to indicate if a particular button has set its value
	private boolean goboSet = false;
	/**
	 * Once true, applyPrismRotation also reports success for non-default, non-rotation presets,
	 * which stops updatePrismChannels early.
	 */
	private boolean prismSet = false;

    // these are used to remember the values when the view is recreated
	private boolean firstLaunch = true;
	private int savedGoboValue = 0;
	/**
	 * Written by setGoboIcon only when a matching icon resource is found, so a failed lookup keeps
	 * the last good name.
	 */
	private String savedGoboName = null;
	private int savedPrismValue = 0;
	private boolean savedPrismLocked = false;

	public MiddleFragment() {
		Log.d("DEBUG_DJ_APP", "Create MiddleFragment");
	}

	public static MiddleFragment newInstance() {
		return new MiddleFragment();
	}

    // check if this preset has already been registered in a map
	private DmxChannel registerPreset(DmxChannel channel, BaseController controller, ArrayList list, DmxChannel prev)
	{
		// Called once per channel, in order, by buildPresetMap with prev set to the previous
		// return value. A channel starts a new preset when there is no prev or its info object
		// differs by reference from prev's; otherwise its controller joins prev's list and prev is
		// returned. Example: channels A(info X), B(info X), C(info Y) give presets A and C, with
		// B's controller added to A's list.
		DmxChannel retVal = channel;
		if(prev == null)
		{
			presetList.add(channel);
			ArrayList list1 = new ArrayList();
			list1.add(controller);
			presetChannelMap.put(channel, list1);

			list.add(channel);
			if(controller.getType() != ControllerType.CONTROLLER_NO_TYPE) {
			}
		}
		else if(prev.getInfo() != channel.getInfo())
		{
			ArrayList list1 = new ArrayList();
			list1.add(controller);
			presetList.add(channel);
			presetChannelMap.put(channel, list1);

			list.add(channel);
		}
		else
		{
			// The contains check keeps a controller from being listed twice when several of its
			// channels share one preset.
			if(!((ArrayList)presetChannelMap.get(prev)).contains(controller))
				((ArrayList)presetChannelMap.get(prev)).add(controller);

			retVal = prev;
		}

		return retVal;
	}

    // enabling or disabling buttons
	private void setButtonsEnabled(DASCircleButton [] list, boolean enable)
	{
		// Disabled buttons are also drawn at half opacity so the locked-out state is visible.
		for(DASCircleButton button : list)
		{
			button.setEnabled(enable);
			button.setAlpha(enable ? 1.0f : 0.5f);
		}
	}

	// Goes through all gobo channels to show a gobo as button selection
	private void applyGoboPreset(DmxChannel lastChannel)
	{
		// Cleared first so a rotation shown on an earlier call cannot make updateGoboRotation skip
		// this refresh.
		goboSet = false;
		// Once lastChannel is set, from the caller or from the first controller that has channels,
		// the same channel is checked for every later controller; the loop stops at the first call
		// that returns true.
		channelList = ChannelManager.getManager(ManagerType.MANAGER_GOBO_CHANNELS).getControllers();
		for (BaseController controller : (ArrayList<BaseController>)channelList) {
			if (controller == null) continue;

            // display and states of the gobo button as there are two sorts of gobo preset: gobo preset with a rotation and one without
			ArrayList allChannels = controller.getAllChannels();
			if (allChannels.size() > 0) {
				if (lastChannel == null)
					lastChannel = (DmxChannel) allChannels.get(0);
				if (applyGoboRotation(lastChannel)) break;
			}

            // continue to check listening or root channels of gobo channels
			ArrayList effects = controller.getEffects();
			if (effects.size() > 0)
			{
				if (lastChannel == null)
					lastChannel = ((ChannelBinding) effects.get(0)).getChannel();
				if (applyGoboRotation(lastChannel)) break;
			}
		}
	}

    // set the different states for the gobo (image) button when a gobo preset is selected (applied)
	private boolean applyGoboRotation(DmxChannel channel)
	{
		// Looks up the preset that contains the channel's current DMX value. A default preset or
		// no preset leaves the knob untouched and returns false.
		boolean success = false;
		if (channel != null)
		{
			Preset preset = channel.getInfo().getPreset(channel.getCurrent());
			if (preset != null) {
				if (preset.getPresetType() == ControllerTyped.PropertyType.SSL_PR_GOBO_ROT)
				{
					// Maps the current value from the preset's DMX span onto the knob span with
					// integer math. Example: knob 0..255, preset 128..255, current 191 gives
					// 255*63/127 = 126; a reversed parameter range mirrors it to 255-126+0 = 129.
					int val = (mGoboButton.getMaxValue() - mGoboButton.getMinValue()) * (channel.getCurrent() - preset.getDmxStart()) / (preset.getDmxEnd() - preset.getDmxStart()) + mGoboButton.getMinValue();
					if (preset.getParamMax() < preset.getParamMin())
						val = mGoboButton.getMaxValue() - val + mGoboButton.getMinValue();

					mGoboButton.setValue(val);
					goboSet = true;
					success = true;
				}
				else if (!preset.isDefaultPreset()) {
					// Any other non-default preset activates the knob and shows its icon, but
					// returns goboSet so the caller keeps looking for a rotation value unless one
					// was already shown.
					setRotaryActive(mGoboButton);
					updateGoboIcon(preset);
					success = goboSet;
				}
			}
		}
		return success;
	}

    // update the iris display from the current channel values
	private void updateIrisChannels()
	{
		// Each non-null controller activates the knob and sets its value from its first channel
		// and then from its first effect binding, so the last source read wins.
		channelList = ChannelManager.getManager(ManagerType.MANAGER_IRIS_CHANNELS).getControllers();
		for (BaseController controller : (ArrayList<BaseController>)channelList) {
			if (controller == null) continue;
			setRotaryActive(mIrisButton);

			ArrayList allChannels = controller.getAllChannels();
			if (allChannels.size() > 0)
				updateIrisValue((DmxChannel)allChannels.get(0));

			ArrayList effects = controller.getEffects();
			if (effects.size() > 0)
				updateIrisValue(((ChannelBinding) effects.get(0)).getChannel());
		}
	}

	private void updateIrisValue(DmxChannel channel)
	{
		if (channel != null)
		{
			// With a preset, the knob range becomes the preset's DMX range and a reversed
			// parameter range mirrors the value. Example: range 0..100, current 30 shows 100-30+0
			// = 70. Without a preset the range from before is kept.
			int currentValue = channel.getCurrent();
			Preset preset = channel.getInfo().getPreset(currentValue);
			if (preset != null) {
				mIrisButton.setMinValue(preset.getDmxStart());
				mIrisButton.setMaxValue(preset.getDmxEnd());
				if (preset.getParamMax() < preset.getParamMin())
					currentValue = (mIrisButton.getMaxValue() - (currentValue)) + mIrisButton.getMinValue();
			}
			mIrisButton.setValue(currentValue);
			mIrisButton.setTitle(mIrisButton.getPercentValue() + "%");
		}
	}

    // update the prism display when the fragment is opened again
	private void updatePrismChannels()
	{
		// Same search as applyGoboPreset, except that each source's own channel is checked; it
		// stops at the first call that returns true.
		channelList = ChannelManager.getManager(ManagerType.MANAGER_PRISM_CHANNELS).getControllers();
		for (BaseController controller : (ArrayList<BaseController>)channelList) {
			if (controller == null) continue;

			ArrayList allChannels = controller.getAllChannels();
			if (allChannels.size() > 0)
			{
				if (applyPrismRotation((DmxChannel)allChannels.get(0)))
					break;
			}

			ArrayList effects = controller.getEffects();
			if (effects.size() > 0)
			{
				if (applyPrismRotation(((ChannelBinding) effects.get(0)).getChannel()))
					break;
			}
		}
	}

	private boolean applyPrismRotation(DmxChannel channel)
	{
		boolean success = false;
		if (channel != null)
		{
			// Same span mapping as applyGoboRotation, applied to the prism rotation preset type;
			// non-default presets only activate the knob and show no icon.
			Preset preset = channel.getInfo().getPreset(channel.getCurrent());
			if (preset != null) {
				if (preset.getPresetType() == ControllerTyped.PropertyType.SSL_PR_PRISM_ROT)
				{
					int val = (mPrismButton.getMaxValue() - mPrismButton.getMinValue()) * (channel.getCurrent() - preset.getDmxStart()) / (preset.getDmxEnd() - preset.getDmxStart()) + mPrismButton.getMinValue();
					if (preset.getParamMax() < preset.getParamMin())
						val = mPrismButton.getMaxValue() - val + mPrismButton.getMinValue();

					mPrismButton.setValue(val);
					prismSet = true;
					success = true;
				}
				else if (!preset.isDefaultPreset()) {
					setRotaryActive(mPrismButton);
					success = prismSet;
				}
			}
		}
		return success;
	}

    // setting up room zoom, iris, gobo and prism rotary buttons
	private void setupRotaryButtons() {
		// All four knobs report turns and clicks to this fragment. Zoom and iris start at full
		// value with a 100% title, prism starts inactive, and gobo keeps whatever value it had.
		mZoomButton.setRotaryButtonListener(this);
		mZoomButton.setMinValue(0);
		mZoomButton.setMaxValue(255);
		mZoomButton.setValue(255);
		mZoomButton.setTitle("100%");

		mGoboButton.setRotaryButtonListener(this);
		mGoboButton.setMinValue(0);
		mGoboButton.setMaxValue(255);

		mPrismButton.setRotaryButtonListener(this);
		mPrismButton.setMinValue(0);
		mPrismButton.setMaxValue(255);
		mPrismButton.setActive(false);

		mIrisButton.setRotaryButtonListener(this);
		mIrisButton.setMinValue(0);
		mIrisButton.setMaxValue(255);
		mIrisButton.setValue(255);
		mIrisButton.setTitle("100%");
	}

    // only for gobos
	private void restorePresetSelections(HashMap<String, String> presets, ControllerType type)
	{
		// Rebuilds the preset map for the type, then resolves each saved value as an index into
		// the flattened listener list; a negative value means nothing is selected. A value that is
		// not an integer throws NumberFormatException, and an index past the list end throws
		// IndexOutOfBoundsException.
		presetChannelMap.clear();
		presetList.clear();
		buildPresetMap(type);

		for(Map.Entry<String, String> entry : presets.entrySet())
		{
			presetItems.clear();
			// get the absolute presets
			for(DmxChannel channel : (ArrayList<DmxChannel>)presetList)
				presetItems.addAll(channel.getListeners());

			if(Integer.parseInt(entry.getValue()) >= 0) {
				ChannelBinding binding = (ChannelBinding) presetItems.get(Integer.parseInt(entry.getValue()));
				// rotVal -1 keeps applyChannelValues from writing rotation extra state while a
				// selection is being restored.
				onChannelSelected((ArrayList<BaseController>) presetChannelMap.get(binding.getChannel()), binding, Integer.parseInt(entry.getValue()), -1);
			}
		}
	}

	private ChannelBinding findPrismChannel(ArrayList items)
	{
		// Returns the first binding of prism type PRISM_3F at once. A NO_PRISM binding whose
		// preset type is not SSL_PR_PRISM is skipped, and every other binding overwrites the
		// result, so without a 3F binding the last non-skipped one wins. Example: [skipped, P, Q]
		// returns Q; an empty or all-skipped list returns null.
		ChannelBinding binding = null;

		for(ChannelBinding b : (ArrayList<ChannelBinding>)items)
		{
			if(b.getDefinition().getPrismType() == PrismType.PRISM_3F) {
				binding = b;
				break;
			}
			else if(b.getDefinition().getPrismType() == PrismType.NO_PRISM && b.getDefinition().getPresetType() != ControllerTyped.PropertyType.SSL_PR_PRISM){
				continue;
			}

			binding = b;
		}

		return binding;
	}

	// Special Effect: Blackout / Wow / Blinder / Freeze / Smoke
	// update in case of switching panels
	private void selectSpecialEffect(int buttonID)
	{
		DASCircleButton buttonSelected;
		// Only changes the buttons: the chosen one is shown on and locked, and the other three
		// non-smoke buttons are disabled; smoke disables none. No effect is started here, and an
		// unknown id changes nothing.
		switch(buttonID) {
			case R.id.circleButton_blackout:
				buttonSelected = buttonBlackout;
				selectedButton = buttonSelected;
				selectedButton.setOn(true);
				buttonSelected.setLocked(true);
				setButtonsEnabled(new DASCircleButton[]{buttonWow, buttonBlinder, buttonFreeze}, false);
				break;
			case R.id.circleButton_blinder:
				buttonSelected = buttonBlinder;
				selectedButton = buttonSelected;
				selectedButton.setOn(true);
				buttonSelected.setLocked(true);
				setButtonsEnabled(new DASCircleButton[]{buttonWow, buttonFreeze, buttonBlackout}, false);
				break;
			case R.id.circleButton_wow:
				buttonSelected = buttonWow;
				selectedButton = buttonSelected;
				selectedButton.setOn(true);
				buttonSelected.setLocked(true);
				setButtonsEnabled(new DASCircleButton[]{buttonBlinder, buttonFreeze, buttonBlackout}, false);
				break;
			case R.id.circleButton_freeze:
				buttonSelected = buttonFreeze;
				selectedButton = buttonSelected;
				selectedButton.setOn(true);
				buttonSelected.setLocked(true);
				setButtonsEnabled(new DASCircleButton[]{buttonBlinder, buttonWow, buttonBlackout}, false);
				break;
			case R.id.circleButton_smoke:
				buttonSelected = buttonSmoke;
				selectedButton = buttonSelected;
				selectedButton.setOn(true);
				buttonSelected.setLocked(true);
				break;
			default:
				break;
		}
	}

	// Function when the user select one of the channel from the popup of gobo
	@Override
	public void onChannelSelected(ArrayList controller, ChannelBinding binding, int idx, int rotVal) {
		// Called by the gobo grid; setPrism is always true here, so the gobo display is read back
		// from the selected channel.
		applyChannelValues(controller, binding, idx, rotVal, true);
	}

	// Update the current display values of preset (gobo) or effects to the next value or state
	private void applyChannelValues(ArrayList<BaseController> controller,
									ChannelBinding binding, int idx, int rotVal, boolean setPrism)
	{
		// Applies the binding's preset to every given controller; a null binding does nothing at
		// all.
		if (binding != null)
		for (BaseController c : controller)
		{
			if (c instanceof GoboRotController)
			{
				// A non-negative rotation is stored twice on the gobo knob, under keys built from
				// the application's fixture prefix, the escaped fixture name, the fixture mode and
				// a 0 or 1 suffix.
				if (rotVal >= 0)
				{
					Fixture fixture = binding.getChannel().getSink();
					String escapedFixtureName = SymbolEscaper.INSTANCE.escape(fixture.getName());
					String prefix = DJApplication.fixturePrefix + escapedFixtureName + '_' + fixture.getMode() + '_';
					mGoboButton.addExtraState(prefix + "0", Integer.toString(rotVal));
					mGoboButton.addExtraState(prefix + "1", Integer.toString(rotVal));

				}
			}
			c.applyEffectValue(binding.getDefinition());
		}

		if(binding != null)
		{
			Preset definition = binding.getDefinition();
			// Choosing a prism preset greys the prism knob and then reads the prism channels
			// again, which can activate it again for a non-default preset.
			if (definition.getPresetType() == ControllerTyped.PropertyType.SSL_PR_PRISM)
			{
				setRotaryInactive(mPrismButton);
				updatePrismChannels();
			}

			if (setPrism)
				applyGoboPreset(binding.getChannel());

			// The icon lookup below needs getContext() to be non-null.
			if (getContext() != null && definition.getPresetType() != ControllerTyped.PropertyType.SSL_PR_PRISM)
			{
				// presets other than "open" also get the rotation slider
				if (!binding.getDefinition().getPresetName().toLowerCase().equals("open")) {
					// Every preset whose name is not "open" (compared in lower case) gets the
					// slider; "open" gets a plain button.
					mGoboButton.setType(RotaryButtonType.buttonAndSlider);
				}
				else
					mGoboButton.setType(RotaryButtonType.button);

				updateGoboIcon(definition);
			}
		}
	}

	// build the preset map for the given controller type
	private void buildPresetMap(ControllerType type) {
		// Per group, the first fixture's controllers define the preset list through
		// registerPreset, and prev starts at null for each group. Later fixtures are matched by
		// position: the i-th channel or effect of a later controller joins the controller list of
		// the i-th preset, and positions past the end of the list are skipped. Example: presets
		// [P0, P1] and a later controller with three channels add it to P0 and P1 only.
		for (FixtureGroup group : (ArrayList<FixtureGroup>) FixtureGroup.getAll()) {
			ArrayList listOfPresets = null;
			for (int j = 0; j < group.getFixtures().size(); j++) {
				Fixture fixture = (Fixture) group.getFixtures().get(j);
				ArrayList controllers = fixture.getControllers(type);
				if (j == 0) {
					// build a map and preset list
					// compare with other fixture presets
					DmxChannel prev = null;
					listOfPresets = new ArrayList();
					for (BaseController controller : (ArrayList<BaseController>) controllers) {
						ArrayList allChannels = controller.getAllChannels();
						for (DmxChannel channel : (ArrayList<DmxChannel>) allChannels) {
							prev = registerPreset(channel, controller, listOfPresets, prev);
						}

						// parse all listening presets
						ArrayList effects = controller.getEffects();
						for (ChannelBinding binding : (ArrayList<ChannelBinding>) effects) {
							prev = registerPreset(binding.getChannel(), controller, listOfPresets, prev);
						}
					}
				}
				else {
					for (BaseController controller : (ArrayList<BaseController>) controllers) {
						for(int i = 0; i < controller.getAllChannels().size(); i++)
						{
							if(i < listOfPresets.size()) {
								DmxChannel channel = (DmxChannel)listOfPresets.get(i);
								if (!((ArrayList)presetChannelMap.get(channel)).contains(controller))
									((ArrayList)presetChannelMap.get(channel)).add(controller);
							}
						}
						for(int i = 0; i < controller.getEffects().size(); i++)
						{
							if(i < listOfPresets.size()) {
								DmxChannel channel = (DmxChannel)listOfPresets.get(i);
								if (!((ArrayList)presetChannelMap.get(channel)).contains(controller))
									((ArrayList)presetChannelMap.get(channel)).add(controller);
							}
						}
					}
				}
			}
		}
	}

	// reset the prism channels
	private void resetPrism() {
		// Every non-null controller in the prism manager is cast to PrismEffect, so any other type
		// throws ClassCastException. Each is set to NO_PRISM and reset, and the knob is greyed.
		channelList = ChannelManager.getManager(ManagerType.MANAGER_PRISM_CHANNELS).getControllers();
		for (BaseController controller : (ArrayList<BaseController>)channelList) {
			if (controller == null) continue;
			PrismEffect pz = (PrismEffect)controller;
			pz.setPrismPosition(PrismType.NO_PRISM);
			pz.resetPrism();
		}
		setRotaryInactive(mPrismButton);
	}

	private void unlockButton(DASCircleButton button)
	{
		// Shows the button off and unlocked; the enabled state is left as it is.
		button.setLocked(false);
		button.setOn(false);
	}

    private void updateGoboIcon(Preset definition) {
        // The icon comes from the preset's icon name, not from its preset name.
        String goboName = definition.getIconName();
        setGoboIcon(goboName);
    }

	private void setGoboIcon(String goboName) {
	    // The name is lowercased and a null name is treated as empty. getContext() is
	    // dereferenced, so this must only run while the fragment is attached.
	    if (goboName == null)
	        goboName = "";
        else
            goboName = goboName.toLowerCase();
        Context c = getContext();
		String packageName = c.getPackageName();
		Resources resources = getResources();
		// First tries a raw resource named "g" plus the name, then the bare name; getIdentifier
		// returns 0 when nothing matches.
		int resourceID = resources.getIdentifier("g" + goboName, "raw", packageName);
		if (resourceID == 0) {
			// retry without the "g" prefix
			resourceID = resources.getIdentifier(goboName, "raw", packageName);
		}
		Drawable icon;
		float factor;
		if (resourceID != 0) {
			icon = ContextCompat.getDrawable(c, resourceID);
			savedGoboName = goboName;
			// Found icons are drawn at half scale and their name is kept for the restore in
			// onViewCreated; the fallback grey icon is drawn at full scale.
			factor = 0.5f;
		}
		else {
			// fall back to the default gobo icon
			icon = ContextCompat.getDrawable(c, R.drawable.icon_grey_gobo);
			factor = 1.0f;
		}
		mGoboButton.setIconScaleFactor(factor);
		mGoboButton.setIconOn(icon);
		mGoboButton.setIconOff(icon);
	}

	private void setGoboValue(int val) {
		// Both the gobo and gobo rotation managers get the same level: a positive value is
		// multiplied by 255 (128 gives 32640), and zero or less clears them.
		RangeChannelManager goboManager = (RangeChannelManager)ChannelManager.getManager(ManagerType.MANAGER_GOBO_CHANNELS);
		if (val > 0) {
			goboManager.setLevel(val * 255);
		}
		else
			goboManager.clearLevel();

		RangeChannelManager chmgr = (RangeChannelManager)ChannelManager.getManager(ManagerType.MANAGER_GOBO_ROT_CHANNELS);
		if (val > 0) {
			chmgr.setLevel(val * 255);
		}
		else
			chmgr.clearLevel();
	}

	private void setPrismValue(int val, boolean setPrism) {
		// For each non-null controller the binding is searched in the listeners of its first
		// channel and then of its first effect's channel, so the last controller that has either
		// source decides the binding.
		ArrayList listOfPrismChannels = ChannelManager.getManager(ManagerType.MANAGER_PRISM_CHANNELS).getControllers();
        ChannelBinding binding = null;

		for (BaseController controller : (ArrayList<BaseController>)listOfPrismChannels) {
			if (controller == null) continue;
			ArrayList allChannels = controller.getAllChannels();

            if(allChannels.size() > 0) {
            	DmxChannel channel = ((DmxChannel)allChannels.get(0));
                binding = findPrismChannel(channel.getListeners());
            }

			ArrayList effects = controller.getEffects();
			if (effects.size() > 0 ) {
				DmxChannel channel = ((ChannelBinding) effects.get(0)).getChannel();
                binding = findPrismChannel(channel.getListeners());
            }
		}

		// idx and rotVal -1 apply the preset without gobo rotation state; setPrism is passed
		// through to decide whether the gobo display is read again.
		applyChannelValues(listOfPrismChannels, binding, -1, -1, setPrism);

        // With no binding the managers get nothing and the knob stays as it was.
        if(binding != null) {
            mPrismButton.setActive(true);

            PrismManager prismManager = (PrismManager)ChannelManager.getManager(ManagerType.MANAGER_PRISM_CHANNELS);
    		PrismManager prismRotManager = (PrismManager)ChannelManager.getManager(ManagerType.MANAGER_PRISM_ROT_CHANNELS);

    		// Zero clears both prism managers unless the binding is NO_PRISM; otherwise both get
    		// value*255, so zero with a NO_PRISM binding sends level 0.
    		if(val == 0 && binding.getDefinition().getPrismType() != PrismType.NO_PRISM) {
    			prismManager.clearPrismLevel();
    			prismRotManager.clearPrismLevel();
			}
    		else {
				val *= 255;
				prismManager.setPrismLevel(val);
				prismRotManager.setPrismLevel(val);
    		}
        }
	}

	private void updateGoboRotation()
	{
		// Does nothing once applyGoboPreset has shown a rotation; otherwise the first source whose
		// preset is an effect type sets the knob.
		channelList = ChannelManager.getManager(ManagerType.MANAGER_GOBO_ROT_CHANNELS).getControllers();
		for (BaseController controller : (ArrayList<BaseController>)channelList) {
			if (controller == null) continue;

			if (goboSet) break;

			ArrayList allChannels = controller.getAllChannels();
			if (allChannels.size() > 0) {
				if (applyGoboRotationValue((DmxChannel)allChannels.get(0)))
					break;
			}

			ArrayList effects = controller.getEffects();
			if (effects.size() > 0) {
				if (applyGoboRotationValue(((ChannelBinding) effects.get(0)).getChannel()))
					break;
			}
		}
	}

	private boolean applyGoboRotationValue(DmxChannel channel)
	{
		boolean success = false;
		if (channel != null)
		{
			int currentValue = channel.getCurrent();
			Preset preset = channel.getInfo().getPreset(channel.getCurrent());
			if (preset != null && preset.isEffectType()) {
				// Same span mapping as applyGoboRotation, used for any effect-type preset.
				int val = (mGoboButton.getMaxValue() - mGoboButton.getMinValue()) * (channel.getCurrent() - preset.getDmxStart()) / (preset.getDmxEnd() - preset.getDmxStart()) + mGoboButton.getMinValue();
				if (preset.getParamMax() < preset.getParamMin())
					val = mGoboButton.getMaxValue() - val + mGoboButton.getMinValue();

				mGoboButton.setValue(val);
				success = true;
			}
		}
		return success;
	}

	private void restoreEffectButtons() {
		// A remembered selection is locked on again. With none, all five buttons are unlocked and
		// turned off and the four exclusive ones are enabled again.
		if (selectedButton != null)
			selectSpecialEffect(selectedButton.getId());
		else {
			unlockButton(buttonSmoke);
			unlockButton(buttonBlackout);
			unlockButton(buttonWow);
			unlockButton(buttonBlinder);
			unlockButton(buttonFreeze);
			setButtonsEnabled(new DASCircleButton[]{buttonBlackout, buttonWow, buttonBlinder, buttonFreeze}, true);
		}
	}


	// UI overrides
	@Override
	protected void injectDependencies()
	{
		// Dependencies come from the component of the host activity.
		getComponent(getActivity()).inject(this);
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Subscribed only while started, so events posted while the fragment is stopped do not
		// reach it.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();

		EventBus.getDefault().unregister(this);
		// These values are captured here so that onViewCreated can put them back when the view is created
		// again.
		savedGoboValue = mGoboButton.getValue();
		// savedGoboName is not captured here; setGoboIcon keeps it up to date.
		savedPrismValue = mPrismButton.getValue();
		savedPrismLocked = mPrismButton.isActive();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// Ranges must be set before refreshControls because its span mapping reads the knob min
		// and max; the saved values below are applied afterwards so they replace the live
		// readings.
		setupRotaryButtons();
		refreshControls();

		// restore the saved states when the view is recreated
		if (!firstLaunch) {
			mGoboButton.setValue(savedGoboValue);
			setGoboIcon(savedGoboName);
			mPrismButton.setValue(savedPrismValue);
			mPrismButton.setActive(savedPrismLocked);
			if (savedPrismLocked)
				setRotaryActive(mPrismButton);
			else
				setRotaryInactive(mPrismButton);
			restoreEffectButtons();
		}
		firstLaunch = false;
	}

    @Override
    public void onViewStart(View view, int value, int x, int y) {
    }

	// forward rotary value changes to the matching channel managers
	@Override
	public void onViewChanged(View view, int value, int x, int y) {
		// Iris sends (value + 0.5) * 255, cut to an int: 100 sends 25627 and 0 sends 127, so iris
		// is never cleared to zero.
		if (view.equals(mIrisButton)) {
			ChannelManager cmgr = ChannelManager.getManager(ManagerType.MANAGER_IRIS_CHANNELS);

			double scaled = value;
			cmgr.setValue((int) ((scaled + 0.5) * 255.0));
			mIrisButton.setTitle(mIrisButton.getPercentValue() + "%");
		}
		else if (view.equals(mZoomButton)) {
			ChannelManager cmgr = ChannelManager.getManager(ManagerType.MANAGER_ZOOM_CHANNELS);
			// Zoom sends value * 255 without clearing, so 255 sends 65025 and 0 sends 0.
			value *= 255;
			cmgr.setValue(value);
			mZoomButton.setTitle(mZoomButton.getPercentValue() + "%");
		}
		else if (view.equals(mGoboButton)) {
			setGoboValue(value);
		}
		else if (view.equals(mPrismButton)) {
			// Both prism managers get value * 255 for a positive value and are cleared at zero,
			// matching setPrismValue except for the NO_PRISM case.
			PrismManager prismRotManager = (PrismManager)ChannelManager.getManager(ManagerType.MANAGER_PRISM_ROT_CHANNELS);
			if (value > 0) {
				prismRotManager.setPrismLevel(value * 255);
			}
			else
				prismRotManager.clearPrismLevel();
            PrismManager prismManager = (PrismManager)ChannelManager.getManager(ManagerType.MANAGER_PRISM_CHANNELS);
            if (value > 0) {
                prismManager.setPrismLevel(value * 255);
            }
            else
                prismManager.clearPrismLevel();
		}
	}

	@Override
	public void onViewEnd(View view, int value, int x, int y) {
	}

    // show or hide the tip labels
	public void setTipsVisible(boolean visible)
	{
		// GONE also removes the labels from layout, so the panel reflows when the tips are hidden.
		tvAutomoodTips.setVisibility(visible ? View.VISIBLE : View.GONE);
		tvGoboPrismTips.setVisibility(visible ? View.VISIBLE : View.GONE);
		tvSpecialEffectsTips.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

    // set the color to white
	public void setRotaryActive(DASRotaryButton button) {
		int colorId;
		// Before API 23 the color is read without a theme; later versions pass a null theme.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			colorId = getResources().getColor(R.color.colorWhiteText);
		} else {
			colorId = getResources().getColor(R.color.colorWhiteText, null);
		}

		if (button.getIconOff() != null) {
			// mutate() gives this drawable its own state, so the tint does not spread to other
			// drawables loaded from the same resource.
			button.getIconOff().mutate().setColorFilter(colorId, PorterDuff.Mode.SRC_IN);
		}
		// Active knobs show the slider; setRotaryInactive grey-tints the icon and reverts the knob
		// to a plain button.
		button.setType(RotaryButtonType.buttonAndSlider);
	}

    // set to gray to indicate it's not selected
	public void setRotaryInactive(DASRotaryButton button) {
		int colorId;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			colorId = getResources().getColor(R.color.colorGreyText);
		} else {
			colorId = getResources().getColor(R.color.colorGreyText, null);
		}

		if (button.getIconOff() != null) {
			button.getIconOff().mutate().setColorFilter(colorId, PorterDuff.Mode.SRC_IN);
		}
		button.setType(RotaryButtonType.button);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		try {
			// The host must implement MainHost; any other context fails at attach with a
			// ClassCastException carrying a message.
			liveChangeListener = (MainHost) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement OnLiveChangeListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		effectController = new EffectTransition();
		// The 1000 ms duration matches the delay used before chaining the move
		// effect after the blinder.
		effectController.setDuration(1000);
		effectController.setListener(new EffectTransitionListener() {

			@Override
			public void onTransitionStarted(EffectTransition runner, Effect from, Effect into) {
				// A transition from the blinder effect (factory index 0) into a BaseEffect also
				// drives the dimmer and shutter controllers; a transition into a pan/tilt effect
				// drops all controllers.
				if (runner == effectController && from == ColorEffect.factory.getEffect(0) && into instanceof BaseEffect) {
					effectController.addControllers(ChannelManager.getManager(ManagerType.MANAGER_DIMMER_CHANNELS).getControllers());
					effectController.addControllers(ChannelManager.getManager(ManagerType.MANAGER_SHUTTER_CHANNELS).getControllers());
				}
				else if (into instanceof effect.pantilt.Effect) {
					effectController.clearControllers();
				}
			}

			@Override
			public void onTransitionStopped(EffectTransition runner, Effect from,
						  Effect to) {
				if (runner == effectController) {
					// The controllers added at start are removed again when that same blinder
					// transition stops.
					if (from == ColorEffect.factory.getEffect(0) && to instanceof BaseEffect)
					{
						effectController.clearControllers();
					}
				}
			}

			@Override
			public void onTransitionFinished(EffectTransition runner, Effect from, Effect to) {
				// When a transition finishes, the live fragment redraws and updates again; during
				// progress its updates are paused so it does not fight the transition.
				if (liveChangeListener != null)
				{
					if (liveChangeListener.getLiveFragment() != null) {
						liveChangeListener.getLiveFragment().refreshViews();
						liveChangeListener.getLiveFragment().setUpdatesEnabled(true);
					}
				}
			}

			@Override
			public void onTransitionProgress(EffectTransition runner, Effect from, Effect to, float factor) {
				if (liveChangeListener != null)
				{
					if (liveChangeListener.getLiveFragment() != null)
						liveChangeListener.getLiveFragment().setUpdatesEnabled(false);
				}
			}
		});

		savedGoboValue = 0;
		savedGoboName = null;
		savedPrismValue = 0;
		// Each new creation starts without saved values, so the first onViewCreated after it never restores
		// stale state.
		savedPrismLocked = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Cleared so transition callbacks arriving after detach skip the live fragment.
		liveChangeListener = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = null;
		// Phones get a separate layout. Binding right after inflating makes the views usable
		// before onViewCreated runs.
		if (DeviceCapabilities.instance.isPhone())
			view = inflater.inflate(R.layout.middle_fragment_mobile, container, false);
		else
			view = inflater.inflate(R.layout.middle_fragment, container, false);

		ButterKnife.bind(this, view);

		return view;
	}

	// refresh the rotary buttons from the current channel values
	public void refreshControls()
	{
		// All knobs are greyed first; each updater activates its knob again only if its manager
		// has a non-null controller.
		for (DASRotaryButton button : new DASRotaryButton[]{mIrisButton, mPrismButton, mGoboButton, mZoomButton}) {
			setRotaryInactive(button);
		}

		updateIrisChannels();
		channelList = ChannelManager.getManager(ManagerType.MANAGER_ZOOM_CHANNELS).getControllers();
		for (BaseController controller : (ArrayList<BaseController>)channelList) {
			if (controller == null) continue;

			// Zoom shows the raw channel value with no preset mapping; a first effect binding
			// overrides the first channel.
			setRotaryActive(mZoomButton);

			ArrayList allChannels = controller.getAllChannels();
			if (allChannels.size() > 0) {
				DmxChannel channel = (DmxChannel) allChannels.get(0);
				if (channel != null) {
					int currentValue = channel.getCurrent();

					mZoomButton.setValue(currentValue);
					mZoomButton.setTitle(mZoomButton.getPercentValue() + "%");
				}
			}

			ArrayList effects = controller.getEffects();
			if (effects.size() > 0)
			{
				DmxChannel channel = ((ChannelBinding) effects.get(0)).getChannel();
				if (channel != null) {
					int currentValue = channel.getCurrent();
					mZoomButton.setValue(currentValue);
					mZoomButton.setTitle(mZoomButton.getPercentValue() + "%");
				}
			}
		}

		// update gobo
		applyGoboPreset(null);
		updateGoboRotation();

		// update prism
		updatePrismChannels();
	}

	@Override
	public void onProjectOpened(AppStorage storage, File data) {
		// Clearing the selection makes restoreEffectButtons unlock and enable every effect button
		// for the new project.
		selectedButton = null;

		refreshControls();
		restoreEffectButtons();
	}

	/**
	 * The other storage notifications need no change on this panel.
	 */
	@Override
	public void onDlmLoaded(AppStorage storage, File data) {

	}

	@Override
	public void onProjectRenamed(AppStorage storage, File data, File newData) {

	}

	@Override
	public void onRootFolderReady(AppStorage storage, File data) {

	}

	@Override
	public void onProjectDeleted(AppStorage storage, File data, Boolean onExit) {

	}

	@Override
	public void onProjectCreated(AppStorage storage, File data) {

	}

	@Override
	public void onProjectsListed(AppStorage storage, String[] files) {

	}

	@Override
	public void onError(AppStorage storage, File data, Exception error) {

	}

	@OnTouch(R.id.circleButton_smoke)
	public boolean onCircleButtonSmokeTouched(View v, MotionEvent event)
	{
		// Pressing starts smoke and shows the button on; the handler returns true so later events
		// of the gesture keep arriving here.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// send the smoke note
			midiListener.sendNote("Selected Special Effect", 0);
			DASCircleButton circleButton = (DASCircleButton) v;

			circleButton.setOn(true);

			// get smoke controllers and channels
			SmokeManager smokeManager = (SmokeManager)ChannelManager.getManager(ManagerType.MANAGER_SMOKE_CHANNELS);
            smokeManager.startSmoke();
		}
		else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			DASCircleButton circleButton = (DASCircleButton) v;

			// A locked button ignores the release. Lifting the finger outside the view locks the
			// button, leaving smoke running; any other release, or a cancel, stops smoke and
			// clears the selection.
			if (!circleButton.isLocked()) {
				float x = event.getX();
				float y = event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP && (x < 0 || x > v.getWidth() || y < 0 || y > v.getHeight())) {
					circleButton.lockAndNotify(true, true);
				}
				else {
					midiListener.sendNote("Unselected Special Effect", 0);
					circleButton.setOn(false);
					selectedButton = null;

					SmokeManager smokeManager = (SmokeManager)ChannelManager.getManager(ManagerType.MANAGER_SMOKE_CHANNELS);
                    smokeManager.stopSmoke();
				}
			}
		}

		return true;
	}

	@OnTouch(R.id.circleButton_blackout)
	public boolean onCircleButtonBlackoutTouched(View v, MotionEvent event)
	{
		// Factory index 2 is the blackout effect.
		final ColorEffect blackoutEffect = ColorEffect.factory.getEffect(2);

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			DASCircleButton circleButton = (DASCircleButton) v;

			circleButton.setOn(true);
			midiListener.sendNote("Selected Special Effect", 1);

			// Blackout excludes blinder, wow and freeze until release; smoke stays available.
			setButtonsEnabled(new DASCircleButton[] {  buttonBlinder, buttonWow, buttonFreeze }, false);

			blackoutEffect.setListener(liveChangeListener.getLiveFragment());
			// The colour and move effects are only paused during blackout and resumed on release with their
			// saved state.
			if (liveChangeListener.getLiveFragment().getColorEffect() != null)
				liveChangeListener.getLiveFragment().getColorEffect().pause();
			if (liveChangeListener.getLiveFragment().getMoveEffect() != null)
				liveChangeListener.getLiveFragment().getMoveEffect().pause();
			// The current wow or blinder effect is stopped but stays in currentEffect.
			if (currentEffect != null)
				currentEffect.stop();

			blackoutEffect.setItems(Fixture.getAllFixtures());
			blackoutEffect.setX(true);
			ChannelEffect cfx = (ChannelEffect) blackoutEffect;
			// The frame is restarted and one frame is rendered at once with the current time, so
			// the fixtures go dark before start() schedules further frames.
			cfx.restartFrame();
			cfx.onFrame(SystemClock.elapsedRealtime(), true);
			blackoutEffect.start();
		}
		else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			DASCircleButton circleButton = (DASCircleButton) v;

			if (!circleButton.isLocked()) {
				float x = event.getX();
				float y = event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP && (x < 0 || x > v.getWidth() || y < 0 || y > v.getHeight())) {
					circleButton.lockAndNotify(true, true);
				}
				else {
					midiListener.sendNote("Unselected Special Effect", 1);
					circleButton.setOn(false);
					selectedButton = null;

					// Releasing stops blackout, re-enables the live fragment's updates and views,
					// and restarts the paused colour and move effects with their sync settings.
					blackoutEffect.stop();

					setButtonsEnabled(new DASCircleButton[] {  buttonBlinder, buttonWow, buttonFreeze }, true);
					liveChangeListener.getLiveFragment().setUpdatesEnabled(true);
					liveChangeListener.getLiveFragment().refreshViews();
					if (liveChangeListener.getLiveFragment().getColorEffect() != null)
						liveChangeListener.getLiveFragment().getColorEffect().startWithRepeat(liveChangeListener.getLiveFragment().getColorSyncMode());
					if (liveChangeListener.getLiveFragment().getMoveEffect() != null)
						liveChangeListener.getLiveFragment().getMoveEffect().startWithRepeat(liveChangeListener.getLiveFragment().getMoveSyncDirection());
				}
			}
		}

		return true;
	}

	@OnTouch(R.id.circleButton_wow)
	public boolean onCircleButtonWowTouched(View v, MotionEvent event)
	{
		Effect colorEffect = liveChangeListener.getLiveFragment().getColorEffect();
		Effect moveEffect = liveChangeListener.getLiveFragment().getMoveEffect();
		// Factory index 1 is the wow effect; its listener is set on every event, not only on
		// press.
		final ColorEffect wowEffect = ColorEffect.factory.getEffect(1);
		wowEffect.setListener(liveChangeListener.getLiveFragment());

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			DASCircleButton circleButton = (DASCircleButton) v;

			// send the note and set value
			circleButton.setOn(true);
			midiListener.sendNote("Selected Special Effect", 2);

			setButtonsEnabled(new DASCircleButton[] {  buttonBlinder, buttonBlackout, buttonFreeze }, false);

			if (!effectController.isFinished())
				effectController.finish();

			// Unlike blackout and freeze, wow stops the live colour and move effects instead of
			// pausing them; release brings them back through chained transitions.
			if (colorEffect != null)
				colorEffect.stop();
			if (moveEffect != null)
				moveEffect.stop();

			if (currentEffect != null)
				currentEffect.stop();
			currentEffect = wowEffect;

			wowEffect.setItems(Fixture.getAllFixtures());
			wowEffect.setColors(new int[]{ContextCompat.getColor(getContext(), R.color.blinderMaxColor)});
			wowEffect.setX(true);
			// The seek target is 720000 divided by the detected bpm, so 120 bpm gives 6000.
			wowEffect.seekTo(720000 / liveChangeListener.getLiveFragment().getBpmDetector().getBpm());
			wowEffect.start();
		}
		else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			DASCircleButton circleButton = (DASCircleButton) v;
			if (!circleButton.isLocked()) {
				float x = event.getX();
				float y = event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP && (x < 0 || x > v.getWidth() || y < 0 || y > v.getHeight())) {
					circleButton.lockAndNotify(true, true);
				}
				else {
					midiListener.sendNote("Unselected Special Effect", 2);
					circleButton.setOn(false);
					selectedButton = null;

					setButtonsEnabled(new DASCircleButton[] {  buttonBlinder, buttonBlackout, buttonFreeze }, true);

					// If another effect replaced wow while it was held, nothing is chained back.
					if (wowEffect == currentEffect) {
						if (colorEffect != null && !colorEffect.isPaused())
							wowEffect.chainTransition(colorEffect, effectController);

						if (moveEffect != null && !moveEffect.isPaused())
							wowEffect.chainTransition(moveEffect, effectController);
					}

					currentEffect = null;
				}
			}
		}

		return true;
	}

	@OnTouch(R.id.circleButton_blinder)
	public boolean onCircleButtonBlinderTouched(View v, MotionEvent event)
	{
		Effect colorEffect = liveChangeListener.getLiveFragment().getColorEffect();
		effect.pantilt.Effect moveEffect = liveChangeListener.getLiveFragment().getMoveEffect();
		Effect patternEffect = liveChangeListener.getLiveFragment().getPatternEffect();

		// Factory index 0 is the blinder effect, the same one the transition listener checks as
		// the from effect.
		final ColorEffect blinderEffect = ColorEffect.factory.getEffect(0);
		blinderEffect.setListener(liveChangeListener.getLiveFragment());

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			midiListener.sendNote("Selected Special Effect", 3);
			DASCircleButton circleButton = (DASCircleButton) v;

			circleButton.setOn(true);
			setButtonsEnabled(new DASCircleButton[] { buttonWow, buttonBlackout, buttonFreeze }, false);

			// Drops a move-effect chain still waiting from an earlier blinder release.
			if (pendingRunnable != null)
				handler.removeCallbacks(pendingRunnable);
			if (colorEffect != null)
				colorEffect.stop();
			if (moveEffect != null)
				moveEffect.stop();
			if (patternEffect != null)
				patternEffect.stop();

			if (!effectController.isFinished())
				effectController.finish();

			if (currentEffect != null)
				currentEffect.stop();
			currentEffect = blinderEffect;

			blinderEffect.setItems(Fixture.getAllFixtures());
			// Two colors, the max and min blinder colors, are given; wow uses only the max color.
			blinderEffect.setColors(new int[] { ContextCompat.getColor(getContext(), R.color.blinderMaxColor), ContextCompat.getColor(getContext(), R.color.blinderMinColor) });
			blinderEffect.setX(true);
			blinderEffect.start();
		}
		else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			DASCircleButton circleButton = (DASCircleButton) v;
			if (!circleButton.isLocked()) {
				float x = event.getX();
				float y = event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP && (x < 0 || x > v.getWidth() || y < 0 || y > v.getHeight())) {
					circleButton.lockAndNotify(true, true);
				}
				else {
					midiListener.sendNote("Unselected Special Effect", 3);
					circleButton.setOn(false);
					selectedButton = null;

					blinderEffect.stop();

					setButtonsEnabled(new DASCircleButton[] { buttonWow, buttonBlackout, buttonFreeze }, true);
					liveChangeListener.getLiveFragment().setUpdatesEnabled(true);
					liveChangeListener.getLiveFragment().refreshViews();

					// reinstate the colour, pattern and move effects
					if (blinderEffect == currentEffect) {
						// Colour and pattern chain back at once; move is chained 1000 ms later on
						// the main handler, matching the transition duration set in onCreate.
						if (colorEffect != null && !colorEffect.isPaused())
							blinderEffect.chainTransition(colorEffect, effectController);
						if (patternEffect != null && !patternEffect.isPaused())
							blinderEffect.chainTransition(patternEffect, effectController);
						if (moveEffect != null && !moveEffect.isPaused()) {
							pendingRunnable = new Runnable() {
								@Override
								public void run() {
									blinderEffect.chainTransition(moveEffect, effectController);
								}
							};
							handler.postDelayed(pendingRunnable, 1000);
						}
					}
					currentEffect = null;
				}
			}
		}

		return true;
	}

	@OnTouch(R.id.circleButton_freeze)
	public boolean onCircleButtonFreezeTouched(View v, MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			DASCircleButton circleButton = (DASCircleButton) v;

			// send the note and set value
			midiListener.sendNote("Selected Special Effect", 4);
			circleButton.setOn(true);

			setButtonsEnabled(new DASCircleButton[] {  buttonBlinder, buttonWow, buttonBlackout }, false);

			if (!effectController.isFinished())
				effectController.finish();

			// Freeze starts no effect of its own. It stops the current one and pauses the colour and
			// move effects until release.
			if (currentEffect != null) {
				currentEffect.stop();
			}

			// Colour and move are paused rather than stopped, so release resumes them with their
			// sync settings.
			if (liveChangeListener.getLiveFragment().getColorEffect() != null)
				liveChangeListener.getLiveFragment().getColorEffect().pause();
			if (liveChangeListener.getLiveFragment().getMoveEffect() != null)
				liveChangeListener.getLiveFragment().getMoveEffect().pause();
		}
		else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			DASCircleButton circleButton = (DASCircleButton) v;
			if (!circleButton.isLocked()) {
				float x = event.getX();
				float y = event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP && (x < 0 || x > v.getWidth() || y < 0 || y > v.getHeight())) {
					circleButton.lockAndNotify(true, true);
				}
				else {
					midiListener.sendNote("Unselected Special Effect", 4);
					circleButton.setOn(false);
					selectedButton = null;

					setButtonsEnabled(new DASCircleButton[] {  buttonBlinder, buttonWow, buttonBlackout }, true);

					if (liveChangeListener.getLiveFragment().getColorEffect() != null)
						liveChangeListener.getLiveFragment().getColorEffect().startWithRepeat(liveChangeListener.getLiveFragment().getColorSyncMode());
					if (liveChangeListener.getLiveFragment().getMoveEffect() != null)
						liveChangeListener.getLiveFragment().getMoveEffect().startWithRepeat(liveChangeListener.getLiveFragment().getMoveSyncDirection());
				}
			}
		}

		return true;
	}

    // replay a touch on one of the special effect buttons from an event
	@Subscribe
	public void onEvent(final CircleButtonTouchEvent eventObj) {
		// Builds a synthetic event with action 1 (ACTION_UP) for a release and 0 (ACTION_DOWN)
		// otherwise, at coordinates 0,0 with an event time 100 ms after the down time. Since 0,0
		// lies inside the view bounds, a replayed release never locks the button; it always
		// unselects it, unless the button is already locked.
		final MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100, eventObj.isReleased() ? 1 : 0, 0, 0, 0);
		if(getActivity() != null) {
			// Touch handlers change views, so the replay runs on the UI thread. It is skipped when
			// getActivity() is null.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Indices follow the note numbers sent in the handlers: 0 smoke, 1
					// blackout, 2 wow, 3 blinder, 4 freeze.
					switch(eventObj.getEffectIndex()) {
						case 0:
							onCircleButtonSmokeTouched(buttonSmoke, event);
							break;
						case 1:
							onCircleButtonBlackoutTouched(buttonBlackout, event);
							break;
						case 2:
							onCircleButtonWowTouched(buttonWow, event);
							break;
						case 3:
							onCircleButtonBlinderTouched(buttonBlinder, event);
							break;
						case 4:
							onCircleButtonFreezeTouched(buttonFreeze, event);
							break;
						default:
							break;
					}
				}
			});
		}
	}

    // tapping an active rotary button turns it off; otherwise the gobo button opens the preset grid
    // and the prism button applies the prism
	@Override
	public void onRotaryButtonClicked(DASRotaryButton button) {
		ControllerType channelType = null;
		if (button == mIrisButton) {
			// Clicking an active iris or gobo knob only deactivates it; an inactive iris knob has
			// no further action here.
			if (button.isActive()) {
				button.setActive(false);
				return;
			}
			channelType = ControllerType.CONTROLLER_IRIS_CHANNELS;
		}
		else if (button == mGoboButton) {
			if (button.isActive()) {
				button.setActive(false);
				return;
			}
			channelType = ControllerType.CONTROLLER_GOBO;
		}
		else if (button == mPrismButton) {
			// Turning the prism off records the click state "false" and resets every prism channel
			// to NO_PRISM.
			if (button.isActive()) {
				button.setActive(false);
				mPrismButton.addExtraState("BUTTON_CLICKED", "false");
				resetPrism();
				return;
			}
			channelType = ControllerType.CONTROLLER_PRISM;
			mPrismButton.addExtraState("BUTTON_CLICKED", "true");
		}

		if (channelType != null) {
			if (channelType == ControllerType.CONTROLLER_GOBO) {
				// The grid reports its choice back to onChannelSelected and is given the gobo
				// knob's current selection.
				ChannelGridFragment channelGrid = ChannelGridFragment.create(channelType, this, button.getSelectedPreset());
				// The grid opens only when it has items and getActivity() is non-null.
				if (channelGrid.getItems().size() > 0 && getActivity() != null) {
					FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
					fragmentTransaction.setCustomAnimations(R.anim.in_animation, R.anim.out_animation, R.anim.in_animation, R.anim.out_animation);
					channelGrid.show(fragmentTransaction, "GRID_DIALOG_FRAGMENT");
				}
			}
			else {
				if (channelType == ControllerType.CONTROLLER_PRISM) {
					if (!button.isActive()) {
						// setPrismValue is called with setPrism false, so the gobo display is not
						// re-read; it activates the knob only when a prism binding is found.
						setPrismValue(button.getValue(), false);
					}
				}
			}
		}
	}

	// select the special effect button given by the event
	@Subscribe
	public void onEvent(ButtonClickEvent event) {
		// Only updates the buttons; no effect starts or stops.
		selectSpecialEffect(event.getButtonId());
	}

    // re-apply the gobo and prism selections
	@Subscribe
	public void onEvent(ChannelOverrideEvent event) {
		// Rebuilds the gobo preset map and re-applies the saved gobo selections, then sends the
		// gobo level again. An active prism is re-applied with setPrism true, which also re-reads
		// the gobo display; an inactive prism is reset.
		restorePresetSelections(mGoboButton.getSelectedPreset(), ControllerType.CONTROLLER_GOBO);
		setGoboValue(mGoboButton.getValue());
		if (mPrismButton.isActive())
			setPrismValue(mPrismButton.getValue(), true);
		else
			resetPrism();
	}
}
