/*
 * Saves and restores the per-section settings of a control wheel whose sections map, by index, to
 * the filters that EffectRegistry.getFilter returns, typed as effect.pantilt.Effect. getViewState
 * writes FADE, SIZE, PHASE, FAN and DURATION strings for each section that has a filter, plus the
 * index of the pressed section item under IS_CLICKED. applyViewState reads those keys back and
 * applies them to the filter at the same index. Keys, string encoding and the factor of four on
 * the duration are shared by both methods and must change together.
 */
package com.gartaro.djapp.design.other;

import android.content.Context;
import android.util.AttributeSet;

import app.core.EffectRegistry;
import app.design.wheel.WheelItem;
import app.effect.Effect;

import com.gartaro.djapp.design.components.dasControlWheel.DASControlWheel;

import java.util.HashMap;

public class DASControlWheelMove extends DASControlWheel{

    public DASControlWheelMove(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(attrs, 0);
    }

    @Override
    public void applyViewState(HashMap viewState){

        // The stored index, or -1 when nothing was pressed, goes straight to
        // setSectionItemSelected.
        if (viewState.containsKey ("IS_CLICKED")) {
            setSectionItemSelected (Integer.valueOf ((String) viewState.get ("IS_CLICKED")));
        }

        // Indices are bounded by the map's entry count rather than the section count; an index
        // with none of the keys does nothing.
        for (int i = 0; i < viewState.size (); i++) {

            if (viewState.containsKey ("FADE_" + i)) {
                // A non-numeric string throws NumberFormatException from Float.valueOf and stops
                // the rest of the restore.
                float percent = Float.valueOf ((String) viewState.get ("FADE_" + i));

                Effect effect = EffectRegistry.getFilter(i);
                // An index with no filter, or a value of -1 or below, leaves that filter
                // untouched.
                if (effect != null && percent > -1) {
                    effect.setSignalPercent (percent);
                }
            }
            if (viewState.containsKey ("SIZE_" + i)) {
                float percent = Float.valueOf ((String) viewState.get ("SIZE_" + i));

                Effect effect = EffectRegistry.getFilter(i);
                if (effect != null && percent > -1) {
                    effect.setSignalPercentMax (percent);
                }
            }
            if (viewState.containsKey ("PHASE_" + i)) {
                float percent = Float.valueOf ((String) viewState.get ("PHASE_" + i));

                Effect effect = EffectRegistry.getFilter(i);
                if (effect != null && percent > -1) {
                    effect.setFadeInPercent (percent);
                }
            }
            if (viewState.containsKey ("FAN_" + i)) {
                float percent = Float.valueOf ((String) viewState.get ("FAN_" + i));

                Effect effect = EffectRegistry.getFilter(i);
                if (effect != null && percent > -1) {
                    effect.setFadeOutPercent (percent);
                }
            }
            if (viewState.containsKey ("DURATION_" + i)) {
                float duration = Float.valueOf ((String) viewState.get ("DURATION_" + i));

                effect.pantilt.Effect effect = EffectRegistry.getFilter(i);
                if (effect != null && duration > -1) {
                    // The saved value is four times the signal duration, so a stored "12.0" seeks
                    // the filter to 3.0.
                    effect.seekTo (duration / 4);
                }
            }
        }
    }

    @Override
    public HashMap<String, String> getViewState(){

        HashMap<String, String> viewState = new HashMap<>();

        int isClicked = -1;
        // Every section item is visited, and each one is checked for both a filter and a pressed
        // state.
        for(int i = 0; i < sectionItems.size(); i++){

            effect.pantilt.Effect effect = EffectRegistry.getFilter(i);
            // Sections without a filter write no keys, so applyViewState skips them on restore.
            if(effect != null) {

                viewState.put("FADE_"+ i, String.valueOf(effect.getSignalPercent()));
                viewState.put ("SIZE_" + i, String.valueOf(effect.getSignalProgressPercent()));
                viewState.put ("PHASE_" + i, String.valueOf(effect.getFadeInPercentValue()));
                viewState.put ("FAN_" + i, String.valueOf(effect.getFadeOutPercentValue()));
                // Scaled by four to match the division in applyViewState; a duration of 0.5 is
                // saved as "2.0".
                viewState.put("DURATION_"+ i, String.valueOf (effect.getSignalDuration() * 4));
            }

            // A later pressed item replaces an earlier one, so only the highest pressed index is
            // saved.
            if(((WheelItem) sectionItems.get(i)).isPressed()){
                isClicked = i;
            }
        }
        viewState.put ("IS_CLICKED", String.valueOf(isClicked));
        return  viewState;
    }
}
