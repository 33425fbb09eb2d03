/*
 * Saves and restores the per-section settings of a control wheel whose sections map, by index, to
 * the primary effects in EffectRegistry. getViewState walks every section item and writes five
 * string values for each section that has an effect. It also records the index of the pressed
 * item. applyViewState reads the same keys back and pushes the values into the effects. The two
 * methods work as a pair: the key names, the string encoding and the factor of four on the
 * duration must stay in step for a saved state to load back.
 */
package com.gartaro.djapp.design.other;

import android.content.Context;
import android.util.AttributeSet;

import app.core.EffectRegistry;
import app.design.wheel.WheelItem;
import app.effect.Effect;
import app.effects.BaseEffect;

import com.gartaro.djapp.design.components.dasControlWheel.DASControlWheel;

import java.util.HashMap;

public class DASControlWheelColor extends DASControlWheel{

    public DASControlWheelColor(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(attrs, 0);
    }

    @Override
    public void applyViewState (HashMap viewState){

        // IS_CLICKED holds a section index, or -1 when getViewState found no pressed item, and is
        // passed to setSectionItemSelected unchanged.
        if(viewState.containsKey("IS_CLICKED")){

            setSectionItemSelected(Integer.valueOf((String) viewState.get("IS_CLICKED")));
        }

        // The loop bound is the number of entries in the map, and each index i is probed for all
        // five keys, with missing keys skipped; a map with 11 entries is probed for indices 0 to
        // 10.
        for(int i = 0; i < viewState.size(); i++){

            if (viewState.containsKey ("FADE_" + i)) {
                // Values arrive as strings, so a value that is not a number makes Float.valueOf
                // throw NumberFormatException, which nothing here catches.
                float percent = Float.valueOf ((String) viewState.get ("FADE_" + i));

                Effect effect = EffectRegistry.getPrimaryEffect(i);
                // A value of -1 or lower is ignored, as is an index for which the registry returns
                // no primary effect.
                if (effect != null && percent > -1) {
                    effect.setSignalPercent (percent);
                }
            }
            if (viewState.containsKey ("SIZE_" + i)) {
                float percent = Float.valueOf ((String) viewState.get ("SIZE_" + i));

                Effect effect = EffectRegistry.getPrimaryEffect(i);
                if (effect != null && percent > -1) {
                    effect.setSignalPercentMax (percent);
                }
            }
            if (viewState.containsKey ("PHASE_" + i)) {
                float percent = Float.valueOf ((String) viewState.get ("PHASE_" + i));

                Effect effect = EffectRegistry.getPrimaryEffect(i);
                if (effect != null && percent > -1) {
                    effect.setFadeInPercent (percent);
                }
            }
            if (viewState.containsKey ("FAN_" + i)) {
                float percent = Float.valueOf ((String) viewState.get ("FAN_" + i));

                Effect effect = EffectRegistry.getPrimaryEffect(i);
                if (effect != null && percent > -1) {
                    effect.setFadeOutPercent (percent);
                }
            }
            if (viewState.containsKey ("DURATION_" + i)) {
                float duration = Float.valueOf ((String) viewState.get ("DURATION_" + i));

                BaseEffect effect = EffectRegistry.getPrimaryEffect(i);
                if (effect != null && duration > -1) {
                    // DURATION is stored as four times the signal duration, so it is divided by
                    // four before seeking: a stored "8.0" seeks to 2.0.
                    effect.seekTo (duration / 4);
                }
            }
        }
    }

    @Override
    public HashMap<String, String> getViewState(){

        HashMap<String, String> viewState = new HashMap<>();

        // Stays -1 unless an item reports pressed; if several are pressed, the highest index wins
        // because later matches overwrite earlier ones.
        int isClicked = -1;
        for(int i = 0; i < sectionItems.size(); i++){

            BaseEffect effect = EffectRegistry.getPrimaryEffect(i);
            // A section without a primary effect adds nothing but its share of the IS_CLICKED
            // check, so applyViewState finds no keys for it.
            if(effect != null)  {
                viewState.put("FADE_"+ i, String.valueOf(effect.getSignalPercent()));
                viewState.put ("SIZE_" + i, String.valueOf(effect.getSignalProgressPercent()));
                viewState.put ("PHASE_" + i, String.valueOf(effect.getFadeInPercentValue()));
                viewState.put ("FAN_" + i, String.valueOf(effect.getFadeOutPercentValue()));
                // Multiplied by four here and divided by four in applyViewState; a duration of 2.0
                // is saved as "8.0".
                viewState.put("DURATION_"+ i, String.valueOf(effect.getSignalDuration() * 4));
            }

            if(((WheelItem) sectionItems.get(i)).isPressed()){
                isClicked = i;
            }
        }
        viewState.put ("IS_CLICKED", String.valueOf(isClicked));
        return  viewState;
    }
}
