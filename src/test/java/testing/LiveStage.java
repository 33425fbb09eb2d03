package testing;

import android.graphics.Point;
import android.util.SparseArray;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;

import com.gartaro.djapp.DJApplication;
import com.gartaro.djapp.MainActivity;
import com.gartaro.djapp.design.Screen;
import com.gartaro.djapp.design.components.dasColorWheel.DASColorWheel;
import com.gartaro.djapp.design.components.dasControlWheel.DASControlWheel;
import com.gartaro.djapp.design.components.dasRotarySlider.DASRotarySlider;
import com.gartaro.djapp.design.other.DASPreviewColor;
import com.gartaro.djapp.fixtures.FixturesFragment;
import com.gartaro.mydmxgo.R;
import com.gartaro.xhl.XHL;
import com.google.android.material.navigation.NavigationView;

import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.calibration.Fixture;
import app.calibration.FixtureGroup;
import app.channel.SslLibrary;
import app.colorwheel.ColorSelectorView;
import app.design.wheel.WheelItem;
import app.device.LiveFragment;
import app.device2.SettingsManager;
import testutil.AppLauncher;
import testutil.NewProcess;

/**
 * The live screen as a user plays it: the app started from the launcher, fixtures of the test library
 * testing/Stage.ssl2 (one channel per live control) patched on the fixtures screen, back on the live screen with the
 * effect loop stepped by the clock; touches on the controls where the user puts a finger.
 */
public final class LiveStage {
    /** Stage.ssl2's channels, by offset from the fixture's address. */
    public static final int PAN = 0, TILT = 1, DIMMER = 2, SHUTTER = 3, RED = 4, GREEN = 5, BLUE = 6, GOBO = 7,
            PRISM = 8, ZOOM = 9, IRIS = 10, SMOKE = 11;

    private LiveStage() {
    }

    /**
     * Starts the app, patches fixtures with the fixtures screen's add button (each name: "Stage" or a generic library;
     * fixtures of one library share a group), shows the live screen with the effect loop stepped by the clock.
     */
    public static MainActivity open(String... libraries) throws Exception {
        EffectRig.quiet();
        NewProcess.start();
        // as in a new process: no presets or mood presets in memory (the settings manager keeps them static)
        ((SparseArray<?>) ReflectionHelpers.getStaticField(SettingsManager.class, "presets")).clear();
        SettingsManager.Companion.getMoodPresets().clear();
        MainActivity main = AppLauncher.startMain().get();
        choose(main, R.id.menu_item_fixture);
        FixturesFragment fixtures = (FixturesFragment) screen(main);
        Map<String, SslLibrary> loaded = new HashMap<>();
        for (String name : libraries) {
            if (!loaded.containsKey(name)) {
                loaded.put(name, name.equals("Stage") ? EffectRig.testLibrary(name) : EffectRig.library(name));
            }
            fixtures.addFixture(loaded.get(name));
        }
        choose(main, R.id.menu_item_live);
        EffectRig.startLoop();
        run(200);
        return main;
    }

    /** Ends a test: the effect loop stopped, the patch and the levels of the static stores emptied. */
    public static void close() {
        EffectRig.stopLoop();
        Fixture.removeAll();
        FixtureGroup.clearAll();
        DJApplication.primaryStore.clear();
        DJApplication.secondaryStore.clear();
        XHL.destroyInstance();
    }

    /** Opens the drawer with the menu button and picks the item. */
    public static void choose(MainActivity main, int item) {
        main.findViewById(R.id.button_menu).performClick();
        AppLauncher.settle(main);
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        AppLauncher.settle(main);
    }

    public static Fragment screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    public static LiveFragment live(MainActivity main) {
        return (LiveFragment) screen(main);
    }

    /** A panel of the live screen by its tag (TOP_FRAGMENT, LEFT_FRAGMENT ...). */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T panel(MainActivity main, String tag) {
        return (T) live(main).getChildFragmentManager().findFragmentByTag(tag);
    }

    public static Fixture fixture(int index) {
        return (Fixture) Fixture.getAllFixtures().get(index);
    }

    /** The DMX value of the fixture's channel in the buffer the DMX clock sends. */
    public static int dmx(int fixture, int channel) {
        return EffectRig.dmx(fixture(fixture), channel);
    }

    /** Lets the effects run for ms (the loop steps with the clock). */
    public static void run(long ms) {
        EffectRig.run(ms);
    }

    /** A colour preview under the colour wheel button, by its id's name (color_preview_1 ...). */
    public static DASPreviewColor preview(MainActivity main, String name) {
        return main.findViewById(main.getResources().getIdentifier(name, "id", main.getPackageName()));
    }

    /** Where a finger takes a selector of the colour wheel: its centre, as x, y. */
    public static float[] centre(ColorSelectorView selector) {
        return new float[] {selector.getX() + selector.getWidth() / 2f, selector.getY() + selector.getHeight() / 2f};
    }

    /** Drags the colour wheel's last selectors off it, to the nearer side, until count are left. */
    public static void keepOnWheel(DASColorWheel wheel, int count) {
        while (wheel.getMapSelectedRGBColor().size() > count) {
            float[] at = centre(wheel.getMapSelectedRGBColor().get(wheel.getMapSelectedRGBColor().size() - 1));
            Screen.drag(wheel, at[0], at[1], at[0] < wheel.getWidth() / 2f ? at[0] - 400 : at[0] + 400, at[1]);
        }
    }

    /** Picks a colour effect on the right wheel and a move on the left wheel, and lets them run. */
    public static void play(MainActivity main, String colourEffect, String move) {
        DASControlWheel colours = main.findViewById(R.id.controlWheel_right);
        DASControlWheel moves = main.findViewById(R.id.controlWheel_left);
        press(colours, section(colours, colourEffect));
        press(moves, section(moves, move));
        run(400);
    }

    /** The values of one channel of every patched fixture. */
    public static int[] channel(int channel) {
        int[] values = new int[Fixture.getAllFixtures().size()];
        for (int f = 0; f < values.length; f++) {
            values[f] = dmx(f, channel);
        }
        return values;
    }

    /**
     * Turns a rotary slider to a fraction of its range: the finger goes down on the lit track at the current value
     * and follows the ring (its sweep starts 30 degrees clockwise from the bottom and spans 300 degrees).
     */
    public static void turn(DASRotarySlider slider, float fraction) {
        Screen.draw(slider);
        float w = slider.getWidth(), r = w * 0.36f;
        double from = 30 + 300.0 * (slider.getValue() - slider.getMinValue()) / (slider.getMaxValue() - slider.getMinValue());
        double to = 30 + 300.0 * fraction;
        from = Math.max(31, from - 2);
        Screen.touch(slider, MotionEvent.ACTION_DOWN, ringX(w, r, from), ringY(w, r, from));
        double step = to > from ? 2 : -2;
        for (double a = from + step; step > 0 ? a < to : a > to; a += step) {
            Screen.touch(slider, MotionEvent.ACTION_MOVE, ringX(w, r, a), ringY(w, r, a));
        }
        Screen.touch(slider, MotionEvent.ACTION_MOVE, ringX(w, r, to), ringY(w, r, to));
        Screen.touch(slider, MotionEvent.ACTION_UP, ringX(w, r, to), ringY(w, r, to));
    }

    private static float ringX(float w, float r, double degrees) {
        return (float) (w / 2 - r * Math.sin(Math.toRadians(degrees)));
    }

    private static float ringY(float w, float r, double degrees) {
        return (float) (w / 2 + r * Math.cos(Math.toRadians(degrees)));
    }

    /** How much a channel of a fixture moves in ms (the sum of its steps, frame by frame). */
    public static int motion(int fixture, int channel, long ms) {
        int sum = 0, last = dmx(fixture, channel);
        for (long t = 0; t < ms; t += 40) {
            EffectRig.frame(40);
            int now = dmx(fixture, channel);
            sum += Math.abs(now - last);
            last = now;
        }
        return sum;
    }

    /** Presses a section or button of a wheel where it is drawn. */
    public static void press(DASControlWheel wheel, WheelItem item) {
        Point p = Screen.inside(item.clipRegion);
        Screen.tap(wheel, p.x, p.y);
    }

    public static WheelItem section(DASControlWheel wheel, String label) {
        return find(wheel.getSectionItemsList(), label);
    }

    public static WheelItem button(DASControlWheel wheel, String label) {
        return find(wheel.getButtonItemsList(), label);
    }

    private static WheelItem find(List<WheelItem> items, String label) {
        for (WheelItem item : items) {
            if (label.equals(item.getLabel())) return item;
        }
        throw new AssertionError(label + " is not on the wheel");
    }
}
