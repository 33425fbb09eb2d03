/*
 * Button that keeps a color and a static or dynamic type as view state, and reports the color to a
 * FixtureChangeListener when a state is applied. applyViewState parses COLOR and COLOR_TYPE, then
 * calls onFixtureSelected for the dynamic type or onFixtureChanged for the static type, passing
 * the button's uid. getViewState writes topColorOff as a hex string together with the type's text.
 * A listener must be set through setListener before applyViewState for anything to be reported.
 */
package com.gartaro.djapp.design.other;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;

import app.show.FixtureChangeListener;

import com.gartaro.djapp.design.components.DASButton;

import java.util.HashMap;

public class DASPreviewColor extends DASButton{

    /**
     * The text each constant returns from toString is what goes into the view state, and
     * applyViewState matches it ignoring case.
     */
    public enum ColorType{
        COLOR_TYPE_STATIC ("STATIC"),
        COLOR_TYPE_DYNAMIC ("DYNAMIC");

        private String value;

        ColorType (String value){
            this.value = value;
        }


        @Override
        public String toString() {
            return value;
        }
    }


    private ColorType colorType = ColorType.COLOR_TYPE_DYNAMIC;

    public static boolean dynamicColorsOn;
    public static boolean staticColorsOn;

    public DASPreviewColor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private FixtureChangeListener listener;

    @Override
    public void applyViewState(HashMap viewState){

        try {

            // Black also means "no color": when COLOR is absent or parses to black, no listener
            // call is made.
            int color = Color.BLACK;
            if(viewState.containsKey("COLOR")){
                color = Color.parseColor((String) viewState.get("COLOR"));
            }
            if(viewState.containsKey("COLOR_TYPE")){

                // A COLOR_TYPE text that matches no constant leaves the current type unchanged.
                for(ColorType colorType  : ColorType.values()){
                    if(colorType.toString().equalsIgnoreCase((String) viewState.get("COLOR_TYPE"))){

                        setColorType(colorType);
                        break;
                    }
                }
            }

            if(color == Color.BLACK || listener == null) return;

            if(getColorType() == ColorType.COLOR_TYPE_DYNAMIC){

                listener.onFixtureSelected (getUid(), color);
            }
            else if (getColorType () == ColorType.COLOR_TYPE_STATIC) {

                listener.onFixtureChanged (getUid(), color);
            }
        }
        catch (Exception e){
            // A color string that Color.parseColor rejects lands here before COLOR_TYPE is read,
            // so the type stays as it was, the message is logged and the listener is not called.
            Log.e("DEBUG_DJ_APP", "" + e.getMessage());
        }
    }

    /**
     * Returns this so that calls can be chained.
     */
    public DASPreviewColor setColorType(ColorType colorType) {

        this.colorType = colorType;
        return this;
    }

    public ColorType getColorType() {
        return colorType;
    }

    public FixtureChangeListener getListener () {
        return listener;
    }

    @Override
    public HashMap<String, String> getViewState(){

        HashMap<String, String> state = new HashMap<>();
        // Integer.toHexString writes the ARGB int, so opaque red becomes "#ffff0000", a form
        // Color.parseColor reads back.
        state.put("COLOR", "#"+Integer.toHexString(topColorOff));
        state.put("COLOR_TYPE", colorType.toString());
        return state;
    }

    public void setListener (FixtureChangeListener listener) {
        this.listener = listener;
    }
}
