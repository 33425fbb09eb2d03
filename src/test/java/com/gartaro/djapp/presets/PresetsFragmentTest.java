/*
 * Tests the live screen's presets panel, a pager of pages of ten preset buttons in the bottom
 * panel. A long press opens a naming dialog that stores the current live controls into that preset
 * and saves the project. A tap or a MIDI note recalls the preset, checks its button and records
 * its index in the preferences. The tests open a live stage through LiveStage, change controls by
 * simulated touches on drawn views, advance time with run, and read the DMX frame through the
 * channel, dmx and motion helpers.
 */
package com.gartaro.djapp.presets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testing.LiveStage.BLUE;
import static testing.LiveStage.DIMMER;
import static testing.LiveStage.GOBO;
import static testing.LiveStage.GREEN;
import static testing.LiveStage.RED;
import static testing.LiveStage.ZOOM;
import static testing.LiveStage.centre;
import static testing.LiveStage.channel;
import static testing.LiveStage.dmx;
import static testing.LiveStage.motion;
import static testing.LiveStage.run;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.gartaro.djapp.DJApplication;
import com.gartaro.djapp.MainActivity;
import com.gartaro.djapp.design.Screen;
import com.gartaro.djapp.design.components.dasButtonGroup.DASButtonGroup;
import com.gartaro.djapp.design.components.dasColorWheel.DASColorWheel;
import com.gartaro.djapp.design.components.dasControlWheel.DASControlWheel;
import com.gartaro.djapp.design.components.dasSlider.DASSlider;
import com.gartaro.djapp.dialogs.BaseDialogFragment;
import com.gartaro.djapp.dialogs.CreateProjectDialog;
import com.gartaro.mydmxgo.R;
import com.google.android.material.navigation.NavigationView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.colorwheel.ColorSelectorView;
import app.core.ControlGroup;
import slider.SliderType;
import app.device3.PreferencesHelper;
import testing.LiveStage;
import testutil.AppLauncher;
import testutil.MidiService;

/** The presets panel of the live screen: pages of ten presets, stored by a long press and recalled by a tap. */
@RunWith(RobolectricTestRunner.class)
public class PresetsFragmentTest {

    @After
    public void tearDown() {
        LiveStage.close();
    }

    private static PresetsFragment page(MainActivity main, int position) {
        // Pager pages are child fragments of the bottom panel, told apart by their KEY_POSITION
        // argument; a page whose fragment is not attached cannot be found and fails the test.
        for (androidx.fragment.app.Fragment f : LiveStage.panel(main, "BOTTOM_FRAGMENT").getChildFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("KEY_POSITION") == position) return (PresetsFragment) f;
        }
        throw new AssertionError("no page " + position);
    }

    private static DASButtonGroup buttons(MainActivity main, int position) {
        return page(main, position).getView().findViewById(R.id.presets_das_button_group);
    }

    private static void tap(DASButtonGroup group, int item) {
        // Touches land on the centre of the item's bounds inside the button group.
        RectF b = group.getItems().get(item).bounds;
        Screen.tap(group, b.centerX(), b.centerY());
    }

    private static void longPress(DASButtonGroup group, int item) {
        RectF b = group.getItems().get(item).bounds;
        Screen.touch(group, MotionEvent.ACTION_DOWN, b.centerX(), b.centerY());
        // The finger stays down for 800 ms of the screen clock, which the first test shows is long
        // enough to open the naming dialog rather than count as a tap.
        Screen.elapse(800);
        Screen.touch(group, MotionEvent.ACTION_UP, b.centerX(), b.centerY());
    }

    /** Long-presses a preset button of page 0 and names it in the dialog. */
    private static void store(MainActivity main, int item, String name) {
        longPress(buttons(main, 0), item);
        // The naming dialog is a child of page 0's fragment, not of the activity, so it is looked
        // up there.
        BaseDialogFragment dialog = (BaseDialogFragment) page(main, 0).getChildFragmentManager().findFragmentByTag(BaseDialogFragment.className);
        dialog.getEditText().setText(name);
        // Tapping at 5,5 lands inside the positive button; settling lets the preset be stored and
        // the project saved before the caller goes on.
        Screen.tap(dialog.getView().findViewById(R.id.base_dialog_fragment_btn_positive), 5, 5);
        AppLauncher.settle(main);
    }

    private static int selected(DASControlWheel wheel) {
        return wheel.getSectionItemsSelected().get(0).getIndex();
    }

    private static void slide(DASSlider fader, float y) {
        // The fader is drawn before its drag region is read. The thumb is then dragged straight up
        // or down from a point in that region to y.
        Screen.draw(fader);
        Point thumb = Screen.inside(fader.dragRegion);
        Screen.drag(fader, thumb.x, thumb.y, thumb.x, y);
    }

    /** Sets a DMX value on the fixtures screen's fader of a channel of the last patched fixture (a channel override). */
    private static void override(MainActivity main, int channel, float faderY) {
        // The override is made on the fixtures screen, and live is chosen again at the end, so
        // callers continue on the live screen.
        LiveStage.choose(main, R.id.menu_item_fixture);
        RecyclerView faders = main.findViewById(R.id.recycler_channels);
        // The channel number is the adapter position; scrolling and settling bind its column so
        // that its view holder exists.
        faders.scrollToPosition(channel);
        AppLauncher.settle(main);
        View column = faders.findViewHolderForAdapterPosition(channel).itemView;
        DASSlider fader = column.findViewById(R.id.slider);
        Screen.draw(fader);
        if (fader.getType() == SliderType.FIXED) {
            Screen.tap(fader, fader.getWidth() / 2f, fader.getHeight() / 2f);       // a tap takes the channel over
            // The fader is drawn again after the takeover tap, so the drag region read next comes
            // from its new state.
            Screen.draw(fader);
        }
        Point thumb = Screen.inside(fader.dragRegion);
        Screen.drag(fader, thumb.x, thumb.y, thumb.x, faderY);
        LiveStage.choose(main, R.id.menu_item_live);
    }

    /**
     * Long-presses button 2, whose dialog starts from the button's name. It refuses an empty name
     * and leaves the preset as it was. With a real name it stores the preset, relabels and checks
     * the button, keys a listener by each of the sixteen live control uids, and writes the project
     * file.
     */
    @Test
    public void aLongPressNamesAPresetThatStoresEveryLiveControlAndSavesTheProject() throws Exception {
        MainActivity main = LiveStage.open("Stage", "Stage");
        DASButtonGroup page0 = buttons(main, 0);
        longPress(page0, 2);
        BaseDialogFragment dialog = (BaseDialogFragment) page(main, 0).getChildFragmentManager().findFragmentByTag(BaseDialogFragment.className);
        EditText name = dialog.getEditText();
        assertEquals("Shuffle", name.getText().toString());        // the button's name to start from
        View ok = dialog.getView().findViewById(R.id.base_dialog_fragment_btn_positive);
        name.setText("");
        Screen.tap(ok, 5, 5);                                       // refused: no name
        assertTrue(dialog.isAdded());
        assertEquals("Shuffle", main.getDeviceStore().getPresets().get(2).getSubtitle());
        name.setText("Show look");
        Screen.tap(ok, 5, 5);
        AppLauncher.settle(main);
        assertFalse(dialog.isAdded());

        ControlGroup stored = main.getDeviceStore().getPresets().get(2);
        assertEquals("Show look", stored.getSubtitle());
        assertEquals("Show look", page0.getItems().get(2).getLabel());
        assertTrue(page0.getItems().get(2).isChecked());
        for (int uid : new int[] {R.string.uid_effects_color, R.string.uid_effects_move, R.string.uid_effects_speed_factor_color,
                R.string.uid_effects_speed_factor_move, R.string.uid_master_dimmer, R.string.uid_dimmer_button,
                R.string.uid_pantilt_grid, R.string.uid_pattern, R.string.uid_strobe_button, R.string.uid_strobe_slider,
                R.string.uid_sync_color, R.string.uid_sync_move, R.string.uid_gobo, R.string.uid_prism, R.string.uid_iris,
                R.string.uid_zoom}) {
            // Each uid string from the resources must be a key of the stored preset's listener
            // map; the message names the missing uid.
            assertTrue(main.getString(uid), stored.getListeners().containsKey(main.getString(uid)));
        }
        String project = new String(Files.readAllBytes(main.getProjectFile().toPath()), StandardCharsets.UTF_8);
        assertTrue(project.contains("Show look"));
        assertTrue(project.contains(main.getString(R.string.uid_effects_move)));
    }

    /**
     * Sets one look and stores it, then sets another look with the same controls and taps the
     * preset. The effect wheels, the dimmer and gobo channels and, within 3, the zoom channel come
     * back, and index 2 is remembered.
     */
    @Test
    public void tappingAStoredPresetBringsBackItsControlsDmxAndOverridesAndIsRemembered() throws Exception {
        MainActivity main = LiveStage.open("Stage", "Stage");
        override(main, GOBO, 500);                                    // on the fixtures screen, back to live
        LiveStage.play(main, "Fade", "Wave");
        DASSlider master = main.findViewById(R.id.slider_dimmer);
        slide(master, master.getHeight() / 2f);
        // The zoom rotary is dragged upward from y 70 to 10; the second look drags it back down.
        Screen.drag(main.findViewById(R.id.rotaryButton_zoom), 40, 70, 40, 10);
        run(200);
        // The channel values are captured after 200 ms of running, so the recalled look can be
        // compared with them.
        int[] dimmers = channel(DIMMER), zooms = channel(ZOOM), gobos = channel(GOBO);
        store(main, 2, "Show look");

        override(main, GOBO, 200);                                    // other values
        LiveStage.play(main, "Chase", "Bounce");
        master = main.findViewById(R.id.slider_dimmer);
        slide(master, 0);
        Screen.drag(main.findViewById(R.id.rotaryButton_zoom), 40, 10, 40, 70);
        run(200);
        DASButtonGroup page0 = buttons(main, 0);
        tap(page0, 2);
        run(300);
        DASControlWheel colours = main.findViewById(R.id.controlWheel_right);
        DASControlWheel moves = main.findViewById(R.id.controlWheel_left);
        assertEquals(1, selected(colours));                         // Fade
        assertEquals(4, selected(moves));                           // Wave
        assertArrayEquals(dimmers, channel(DIMMER));
        assertEquals(zooms[0], channel(ZOOM)[0], 3);                // the rotary keeps whole percents
        assertArrayEquals(gobos, channel(GOBO));
        assertTrue(page0.getItems().get(2).isChecked());
        // The default -1 would show that no preset index was saved.
        assertEquals(2, PreferencesHelper.instance.getDefaultPrefs(main).getInt(DJApplication.LAST_PRESET_INDEX_KEY, -1));
    }

    /**
     * Swipes the pager both ways and checks its dot indicator. It then moves two pages away and
     * plays the MIDI note of preset 3, which brings the pager back to page 0, checks button 2 and
     * records index 2.
     */
    @Test
    public void pagesSwipeWithTheirIndicatorAndAMidiPresetJumpsToItsPage() throws Exception {
        MidiService midi = MidiService.install();
        MainActivity main = LiveStage.open("Stage");
        assertTrue(AppLauncher.await(midi::opened));
        ViewPager pager = main.findViewById(R.id.preset_vp_bottom_fragment);
        ViewGroup indicator = main.findViewById(R.id.circle_indicator_preset_bottom_fragment);
        // A drag from 90% to 10% of the width swipes to the next page; the reverse drag goes back.
        Screen.drag(pager, pager.getWidth() * 0.9f, 20, pager.getWidth() * 0.1f, 20);
        AppLauncher.settle(main);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(10, indicator.getChildCount());                // a dot per page, the current one lit
        assertEquals(1f, indicator.getChildAt(1).getAlpha(), 0.01f);
        assertEquals(0.5f, indicator.getChildAt(0).getAlpha(), 0.01f);
        Screen.drag(pager, pager.getWidth() * 0.1f, 20, pager.getWidth() * 0.9f, 20);
        AppLauncher.settle(main);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(1f, indicator.getChildAt(0).getAlpha(), 0.01f);
        assertEquals(0.5f, indicator.getChildAt(1).getAlpha(), 0.01f);

        for (int page = 1; page <= 2; page++) {                    // two pages away: page 0's fragment is gone
            Screen.drag(pager, pager.getWidth() * 0.9f, 20, pager.getWidth() * 0.1f, 20);
            AppLauncher.settle(main);
        }
        assertEquals(2, pager.getCurrentItem());
        // 0x90 is the MIDI note-on status byte for the first channel, sent here with velocity 127.
        midi.play(0x90, 54, 127);                                   // the note of preset 3 (index 2)
        assertTrue(AppLauncher.await(() -> pager.getCurrentItem() == 0));
        AppLauncher.settle(main);
        // Page 0's buttons are read only after the pager has returned and settled, so its fragment
        // is attached again.
        assertTrue(buttons(main, 0).getItems().get(2).isChecked());
        assertEquals(2, PreferencesHelper.instance.getDefaultPrefs(main).getInt(DJApplication.LAST_PRESET_INDEX_KEY, -1));
    }

    /** The six colour previews under the colour wheel button. */
    private static int[] previews(MainActivity main) {
        int[] colours = new int[6];
        for (int i = 0; i < 6; i++) {
            colours[i] = LiveStage.preview(main, "color_preview_" + (i + 1)).getColor();
        }
        return colours;
    }

    /** Red, green and blue of both fixtures in the DMX frame. */
    private static int[] rgb() {
        return new int[] {dmx(0, RED), dmx(0, GREEN), dmx(0, BLUE), dmx(1, RED), dmx(1, GREEN), dmx(1, BLUE)};
    }

    /**
     * Places two wheel colours on the spots where red and green sat and stores them as Mine. It
     * then taps the Fade and Full white defaults and Mine again, checking the previews and both
     * fixtures' DMX output each time.
     */
    @Test
    public void theDefaultPresetsAndAStoredPresetBringTheirColoursBack() throws Exception {
        MainActivity main = LiveStage.open("Stage", "Stage");
        main.findViewById(R.id.circleButton_color).performClick();   // two colours of my own: where red and green sit
        AppLauncher.settle(main);
        DASColorWheel wheel = main.findViewById(R.id.colorWheel);
        float[][] spots = new float[2][];
        for (ColorSelectorView selector : wheel.getMapSelectedRGBColor()) {
            // The red and green selectors' positions are recorded before any selector is moved.
            if (selector.getColor() == Color.RED) spots[0] = centre(selector);
            if (selector.getColor() == Color.GREEN) spots[1] = centre(selector);
        }
        LiveStage.keepOnWheel(wheel, 2);                               // all but two dragged off the wheel
        for (int i = 0; i < 2; i++) {
            // The first two remaining selectors are dragged onto the red and green spots, in that
            // order.
            float[] at = centre(wheel.getMapSelectedRGBColor().get(i));
            Screen.drag(wheel, at[0], at[1], spots[i][0], spots[i][1]);
        }
        int[] mine = previews(main);
        // The first colour is mostly red and the second mostly green, with little blue in either.
        assertTrue(Color.red(mine[0]) > 200 && Color.green(mine[1]) > 200 && Color.blue(mine[0]) + Color.blue(mine[1]) < 60);
        store(main, 2, "Mine");
        String project = new String(Files.readAllBytes(main.getProjectFile().toPath()), StandardCharsets.UTF_8);
        // The project holds the second colour as "#" plus its lowercase unpadded hex from
        // Integer.toHexString, in quotes.
        assertTrue(project.contains("\"#" + Integer.toHexString(mine[1]) + "\""));

        DASButtonGroup page0 = buttons(main, 0);
        tap(page0, 1);                                              // Fade: blue and cyan
        run(300);
        assertArrayEquals(new int[] {Color.BLUE, Color.CYAN, Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK}, previews(main));
        // For two seconds, in 200 ms steps, both fixtures hold red 0 and blue 255, while motion
        // shows fixture 0's green changing.
        for (int i = 0; i < 10; i++) {
            run(200);
            assertArrayEquals(new int[] {0, 255, 0, 255}, new int[] {dmx(0, RED), dmx(0, BLUE), dmx(1, RED), dmx(1, BLUE)});
        }
        assertTrue(motion(0, GREEN, 1000) > 0);
        tap(page0, 7);                                              // Full white
        run(300);
        assertArrayEquals(new int[] {Color.WHITE, Color.WHITE, Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK}, previews(main));
        for (int i = 0; i < 10; i++) {
            run(200);
            assertArrayEquals(new int[] {255, 255, 255, 255, 255, 255}, rgb());
        }

        tap(page0, 2);                                              // mine again
        run(300);
        assertArrayEquals(new int[] {mine[0], mine[1], Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK}, previews(main));
        for (int i = 0; i < 10; i++) {
            run(200);
            // Blue never exceeds the larger blue of the two stored colours, while red on fixture 0
            // and green on fixture 1 keep moving.
            assertTrue(Math.max(dmx(0, BLUE), dmx(1, BLUE)) <= Math.max(Color.blue(mine[0]), Color.blue(mine[1])));
        }
        assertTrue(motion(0, RED, 1000) > 0 && motion(1, GREEN, 1000) > 0);
    }

    private static MenuItem project(MainActivity main, String title) {
        // Finds a drawer project entry by title anywhere in the projects submenu, failing the test
        // if none matches.
        Menu projects = ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.menu_item_projects).getSubMenu();
        for (int i = 0; i < projects.size(); i++) {
            if (title.contentEquals(projects.getItem(i).getTitle())) return projects.getItem(i);
        }
        throw new AssertionError(title + " not listed");
    }

    /**
     * Stores a preset in the first project, then creates Gig, which shows the ten default labels
     * again. Reopening Project 1 from the drawer brings its own stored preset back.
     */
    @Test
    public void aNewProjectStartsWithTheDefaultPresetsAndAReopenedProjectBringsItsOwnBack() throws Exception {
        MainActivity main = LiveStage.open("Stage");
        String[] defaults = {"Chase", "Fade", "Shuffle", "Symmetric", "Reversed", "Pulse", "Slide", "Full white", "Blend", "Strobe"};
        for (int i = 0; i < defaults.length; i++) {
            assertEquals(defaults[i], buttons(main, 0).getItems().get(i).getLabel());
        }
        store(main, 2, "Show look");

        LiveStage.choose(main, R.id.menu_item_add_project);              // a new project: the defaults again
        main.getFragmentManager().executePendingTransactions();
        View dialog = main.getFragmentManager().findFragmentByTag(CreateProjectDialog.className).getView();
        ((EditText) dialog.findViewById(R.id.create_project_dialog_et_project_name)).setText("Gig");
        dialog.findViewById(R.id.create_project_dialog_et_btn_positive).performClick();
        assertTrue(AppLauncher.await(() -> main.getProjectFile() != null && main.getProjectFile().getName().equals("Gig.dlm")));
        // Waits for button 2 to show Shuffle again, the default label that Show look replaced.
        assertTrue(AppLauncher.await(() -> "Shuffle".equals(buttons(main, 0).getItems().get(2).getLabel())));
        assertEquals(10, main.getDeviceStore().getPresets().size());

        LiveStage.choose(main, project(main, "Project 1").getItemId());   // reopened: its own preset is back
        assertTrue(AppLauncher.await(() -> main.getProjectFile().getName().equals("Project 1.dlm")));
        assertTrue(AppLauncher.await(() -> "Show look".equals(buttons(main, 0).getItems().get(2).getLabel())));
        assertEquals("Show look", main.getDeviceStore().getPresets().get(2).getSubtitle());
    }
}
