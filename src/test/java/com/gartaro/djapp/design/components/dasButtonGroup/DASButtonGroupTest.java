/*
 * Tests the button group through its listener, which the Calls class records as readable strings.
 * One test taps item 2 twice and holds item 6 past the long-press timeout, expecting a toggle on,
 * a toggle off and a long click. The other selects an item on one group, passes that group's view
 * state to a new group, and checks that the listener receives the new group's own item object,
 * unchecked.
 */
package com.gartaro.djapp.design.components.dasButtonGroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.gartaro.djapp.design.Screen;
import com.gartaro.mydmxgo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import buttongroup.AutomoodGroupListener;
import buttongroup.AutomoodSelection;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DASButtonGroupTest {

    /**
     * Records onItemSelected as "item <index> on" or "off" from the item's checked flag, and keeps
     * the last item so the test can check its identity.
     */
    static class Calls implements AutomoodGroupListener {
        final List<String> calls = new ArrayList<>();
        AutomoodSelection last;
        public void onItemSelected(DASButtonGroup group, AutomoodSelection item) {
            last = item;
            calls.add("item " + item.getIndex() + (item.isChecked() ? " on" : " off"));
        }
        public void onItemLongClick(DASButtonGroup group, AutomoodSelection item) { calls.add("long " + item.getIndex()); }
    }

    /**
     * Takes a point inside the item's touchRegion, so taps follow the laid-out item rather than
     * fixed coordinates.
     */
    private static Point centre(DASButtonGroup group, int item) {
        return Screen.inside(group.getItems().get(item).touchRegion);
    }

    @Test
    public void presetButtonsToggleOnTapAndReportALongPress() {
        Screen screen = new Screen(R.layout.view_pager_presets_item, 800, 200);
        DASButtonGroup group = screen.show(R.id.presets_das_button_group);
        Calls listener = new Calls();
        group.setListener(listener);
        Bitmap before = Screen.draw(group);
        assertFalse(Screen.blank(before));

        Point third = centre(group, 2);
        Screen.tap(group, third.x, third.y);
        assertFalse(before.sameAs(Screen.draw(group)));
        // A second tap on the same point toggles item 2 back off, giving "item 2 off".
        Screen.tap(group, third.x, third.y);

        Point seventh = centre(group, 6);
        Screen.touch(group, MotionEvent.ACTION_DOWN, seventh.x, seventh.y);
        // Advancing the clock 100 ms past the system long-press timeout between the down and the
        // up turns the press into a long click. As the expected list shows, the up then produces
        // no selection call.
        Screen.elapse(ViewConfiguration.getLongPressTimeout() + 100);
        Screen.touch(group, MotionEvent.ACTION_UP, seventh.x, seventh.y);
        assertEquals(List.of("item 2 on", "item 2 off", "long 6"), listener.calls);
    }

    @Test
    public void aSavedSelectionIsHandedBackToTheListener() {
        DASButtonGroup automoods = new Screen(R.layout.top_fragment, 800, 200).show(R.id.automoods);
        automoods.selectItem(2);

        DASButtonGroup fresh = new Screen(R.layout.top_fragment, 800, 200).show(R.id.automoods);
        Calls listener = new Calls();
        fresh.setListener(listener);
        // The listener is set before the state is applied, so the single selection call made by
        // the restore reaches it.
        fresh.applyViewState(automoods.getViewState());
        assertEquals(List.of("item 2 off"), listener.calls);  // the listener (TopFragment) selects it,
        assertSame(fresh.getItems().get(2), listener.last);     // on the group itself
    }
}
