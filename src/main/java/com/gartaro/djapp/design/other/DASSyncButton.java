/*
 * Button that shows the icon of one synchronisation type and lights up according to the BeatSyncer
 * mode. The type is saved as its integer value under TYPE_SYNCHRO. On restore, that integer is
 * used as an index into SyncType.values(). applyViewState then marks the button clicked only for
 * the BPM and microphone types while the syncer is not in SLOW mode. setTypeSynchro changes the
 * type and both icons together.
 */
package com.gartaro.djapp.design.other;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import app.core.BeatSyncer;

import com.gartaro.djapp.design.components.DASButton;
import com.gartaro.mydmxgo.R;

import java.util.HashMap;

public class DASSyncButton extends DASButton{


    /**
     * Each constant's value equals its position, and applyViewState relies on this when it indexes
     * values() with a stored value; reordering the constants or changing their values would
     * restore the wrong type.
     */
    public enum SyncType {

        TYPE_SYNCHRO_UNDEFINED ( 0, 0),

        TYPE_SYNCHRO_BPM (1, R.drawable.icon_sync_tap),

        TYPE_SYNCHRO_MICRO (2, R.drawable.icon_sync_mic),

        TYPE_SYNCHRO_SPEED (3, R.drawable.icon_sync_speed);

        int iconResId;
        int value;

        SyncType (int value, int iconResId){
            this.value = value;
            this.iconResId = iconResId;
        }

        public int getIconResId(){
            return iconResId;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * SPEED is the default, and initSynchro applies it in the constructor so the icons are set
     * from the start.
     */
    private SyncType typeSynchro = SyncType.TYPE_SYNCHRO_SPEED;

    public DASSyncButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSynchro();
    }

    private void initSynchro (){

        setTypeSynchro(typeSynchro);

        this.iconPadding = 0;
        // Converts iconPadding from dp to pixels for the current display; with 0 the result is 0.
        this.iconPadding = (int) TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_DIP,
                iconPadding, getResources ().getDisplayMetrics ());
    }

    @Override
    public void applyViewState(HashMap viewState){

        if(viewState.containsKey("TYPE_SYNCHRO")){
            // A stored "2" selects values()[2], TYPE_SYNCHRO_MICRO; a number outside 0 to 3 throws
            // ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException.
            setTypeSynchro(SyncType.values()[Integer.valueOf((String) viewState.get("TYPE_SYNCHRO"))]);
        }

        // The clicked look follows the syncer only for BPM and microphone; SPEED and UNDEFINED are
        // always shown unclicked.
        if (typeSynchro == SyncType.TYPE_SYNCHRO_BPM || typeSynchro == SyncType.TYPE_SYNCHRO_MICRO){

            if(BeatSyncer.getInstance().getMode() != BeatSyncer.SyncMode.SLOW)
                setButtonClicked(true);
            else
                setButtonClicked(false);
        }
        else {
            setButtonClicked(false);
        }
    }

    public SyncType getTypeSynchro() {
        return typeSynchro;
    }

    @Override
    public HashMap<String, String> getViewState(){

        HashMap<String, String> state = new HashMap<>();
        state.put("TYPE_SYNCHRO", String.valueOf(this.typeSynchro.getValue()));
        return state;
    }

    /**
     * The same drawable is used for both states, so the icon does not change when the button is
     * pressed. UNDEFINED has no icon.
     */
    public void setTypeSynchro(SyncType type){
        this.typeSynchro = type;

        // getDrawable is called only for a non-zero id, and the same drawable instance is passed
        // to both setters.
        Drawable drawable = typeSynchro.getIconResId() != 0 ? ContextCompat.getDrawable(getContext(), typeSynchro.getIconResId()) : null;
        setIconOff(drawable);
        setIconOn(drawable);
    }
}
