/*
 * Shows the preset pages in a pager and keeps the pager and the MIDI output in step with preset
 * selection. onCreateView inflates the phone or tablet layout, and onViewCreated wires only the
 * matching pager and indicator to a PresetsPagerAdapter built from the host activity, which
 * onAttach requires to be a MainHost. While started, the fragment receives PresetIndexEvent,
 * scrolls to the page holding that index, sends the unselect and select notes, and records the
 * index in the default preferences. Selecting a page asks that page's PresetsFragment to restore
 * its highlighted buttons.
 */
package com.gartaro.djapp.presets;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gartaro.djapp.DJApplication;
import com.gartaro.djapp.utils.VerticalPagerIndicator;
import com.gartaro.mydmxgo.R;

import app.device.MainHost;

import base.BaseFragment;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import events.PresetIndexEvent;

import me.relex.circleindicator.CircleIndicator;

import app.presets.sliders.PresetsPagerAdapter;

import app.midi.MidiDeviceListener;

import app.device3.DeviceCapabilities;
import app.device3.PreferencesHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BottomFragment extends BaseFragment {

  @BindView(R.id.preset_vp_bottom_fragment)
    ViewPager vpPresets;

    @BindView(R.id.preset_vp_vertical_bottom_fragment)
  VerticalViewPager vpVerticalPresets;

    @BindView(R.id.circle_indicator_preset_bottom_fragment)
    CircleIndicator ciPresets;

  @BindView( R.id.circle_indicator_vertical_preset_bottom_fragment)
  VerticalPagerIndicator ciPresetsVertical;

    @BindView(R.id.bottom_fragment_tv_presets_tips)
    TextView tvPresetsTips;

    /**
     * Set through BottomFragmentSetters; onEvent calls it without a null check, so it must be set
     * before the fragment is started.
     */
    MidiDeviceListener midiListener;

    private PresetsPagerAdapter pagerAdapter;

    /**
     * The host activity, cast in onAttach and cleared in onDetach; onViewCreated, which runs
     * between the two, hands it to the adapter.
     */
    private MainHost presetProvider;



  public BottomFragment(
  ) {
    Log.d("DEBUG_DJ_APP", "Create BottomFragment");
  }

  public static BottomFragment newInstance() {
    return new BottomFragment();
  }

  @Override
    protected void inject() {
        getUiInjector(getActivity()).injectBottom(BottomFragment.this);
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
        pagerAdapter = new PresetsPagerAdapter(getChildFragmentManager(), presetProvider);
        // The other pager and indicator pair stays null after binding, so this branch must match
        // the layout chosen in onCreateView.
        if (DeviceCapabilities.instance.isPhone()) {
            vpVerticalPresets.setAdapter(pagerAdapter);
            // Keeps one page on each side of the current one alive.
            vpVerticalPresets.setOffscreenPageLimit(1);
            ciPresetsVertical.setVerticalViewPager(vpVerticalPresets);
            vpVerticalPresets.setOnPageChangeListener(pageChangeListener);
            vpVerticalPresets.setCurrentItem(0);
        } else {
            vpPresets.setAdapter(pagerAdapter);
            vpPresets.setOffscreenPageLimit(1);
            ciPresets.setViewPager(vpPresets);
            // Lets the circle indicator redraw its dots when the adapter's page count changes.
            pagerAdapter.registerDataSetObserver(ciPresets.getDataSetObserver());
            vpPresets.addOnPageChangeListener(pageChangeListener);
            vpPresets.setCurrentItem(0);
        }
    }

    public void setTipsVisible(boolean isVisible) {
        tvPresetsTips.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that is not a MainHost fails attachment with a ClassCastException that names
            // the context.
            presetProvider = (MainHost) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Delivered on the posting thread, hence the hop to the UI thread before touching the pagers;
     * nothing happens once the fragment has no activity.
     */
    @Subscribe
    public void onEvent(PresetIndexEvent event) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // each page holds ten presets
                    if (DeviceCapabilities.instance.isPhone())
                        vpVerticalPresets.setCurrentItem(event.getIndex() / 10);
                    else
                        vpPresets.setCurrentItem(event.getIndex() / 10);
                    // Reads the previous index before it is overwritten below, so the unselect
                    // note carries the old preset, or -1 when none was stored.
                    if (getContext() != null) {
                      midiListener.sendNote("Unselected Preset", PreferencesHelper.instance.getDefaultPrefs(getContext()).getInt(DJApplication.LAST_PRESET_INDEX_KEY, -1));
                    }
                    midiListener.sendNote("Selected Preset", event.getIndex());
                    if (getContext() != null) {
                      PreferencesHelper
                              .instance
                              .getDefaultPrefs(getContext())
                              .edit()
                              .putInt(DJApplication.LAST_PRESET_INDEX_KEY, event.getIndex())
                              .apply();
                    }
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;

        // The phone branch in onViewCreated uses the vertical pager, so the phone layout must hold
        // it and the tablet layout the horizontal one.
        if(DeviceCapabilities.instance.isPhone()) {
            rootView = inflater.inflate(R.layout.bottom_fragment_mobile, container, false);
        } else {
            rootView = inflater.inflate(R.layout.bottom_fragment, container, false);
        }
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Dropped so the fragment keeps no activity reference after detaching.
        presetProvider = null;
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // no implementation
        }

        @Override
        public void onPageSelected(int position) {
            // The adapter may have no fragment for the position yet, so null is skipped; a
            // non-null one must be a PresetsFragment or the cast throws.
            PresetsFragment fragment = (PresetsFragment) pagerAdapter.getFragment(position);

            if (fragment != null) {
                fragment.restoreButtonStates();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // no implementation
        }
    };
}
