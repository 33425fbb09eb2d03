/*
 * Checks that the sync button draws its sync type, and that a saved view state restores the type
 * and the clicked flag. With the beat syncer in slow mode, the restored button is not clicked.
 */
package com.gartaro.djapp.design.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.gartaro.djapp.design.Screen;
import com.gartaro.mydmxgo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.core.BeatSyncer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DASSyncButtonTest {

    private static DASSyncButton button() {
        return new Screen(R.layout.right_fragment, 400, 800).show(R.id.button_colors);
    }

    /**
     * The beat syncer is one shared instance, so resetting its mode keeps the slow mode set here
     * out of other tests.
     */
    @After
    public void tearDown() {
        BeatSyncer.getInstance().setMode(BeatSyncer.SyncMode.OFF);
    }

    @Test
    public void theSyncTypeShowsAndRoundTripsClickedUnlessTheSlowAutomoodRuns() {
        DASSyncButton bpm = button();
        Bitmap speed = Screen.draw(bpm);                         // the default type
        bpm.setTypeSynchro(DASSyncButton.SyncType.TYPE_SYNCHRO_BPM);
        assertFalse(speed.sameAs(Screen.draw(bpm)));

        DASSyncButton fresh = button();
        fresh.applyViewState(bpm.getViewState());
        assertEquals(DASSyncButton.SyncType.TYPE_SYNCHRO_BPM, fresh.getTypeSynchro());
        assertTrue(fresh.isButtonClicked());
        // From here on the mode stays slow, so the undefined-type check below also runs with slow
        // mode set.
        BeatSyncer.getInstance().setMode(BeatSyncer.SyncMode.SLOW);
        fresh.applyViewState(bpm.getViewState());
        assertFalse(fresh.isButtonClicked());

        bpm.setTypeSynchro(DASSyncButton.SyncType.TYPE_SYNCHRO_UNDEFINED);  // no icon
        fresh.applyViewState(bpm.getViewState());
        assertFalse(Screen.blank(Screen.draw(fresh)));
        assertFalse(fresh.isButtonClicked());
    }
}
