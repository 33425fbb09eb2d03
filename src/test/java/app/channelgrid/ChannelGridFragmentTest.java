/*
 * Opens the channel grid dialog from the live screen's rotary buttons in a real MainActivity, then
 * checks its columns and what a fader or a cell does. patch loads each library asset once into the
 * static libraries map and puts fixtures of one model in one group, which the grid shows as one
 * column. Both tests rely on that grouping: two pars share the dimmer column and two heads share
 * the gobo column. tearDown clears the fixtures, the groups, the stored levels, the library cache
 * and the XHL instance, because all of them are static and would otherwise leak between tests.
 */
package app.channelgrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartaro.djapp.DJApplication;
import com.gartaro.djapp.MainActivity;
import com.gartaro.djapp.design.Screen;
import com.gartaro.djapp.design.components.dasRotaryButton.DASRotaryButton;
import com.gartaro.djapp.design.components.dasSlider.DASSlider;
import com.gartaro.mydmxgo.R;
import com.gartaro.xhl.XHL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.calibration.DmxChannel;
import app.calibration.Fixture;
import app.calibration.FixtureGroup;
import app.channel.SslLibrary;
import app.channels.BaseController;
import app.channels.ControllerType;
import project.gartaro.dassdk.resources.exceptions.SdkException;

/**
 * Native graphics mode makes Robolectric run real Canvas drawing instead of no-op shadows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChannelGridFragmentTest {

    /**
     * Keyed by asset name. Once a name has an entry, patch skips copying and loading that library.
     */
    private static final Map<String, SslLibrary> libraries = new HashMap<>();

    /** Patches one fixture of a generic library as the fixtures screen does: one loaded library per
     *  model, and a model's fixtures share a group. */
    static Fixture patch(MainActivity main, String name, int address) throws Exception {
        if (!libraries.containsKey(name)) {
            // The asset is copied to a real file in the cache dir because loadLibrary takes a
            // File.
            File file = new File(main.getCacheDir(), name + ".ssl2");
            try (InputStream in = main.getAssets().open(name + ".ssl2")) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            SslLibrary.loadLibrary(file, new SslLibrary.LoadListener() {
                public void onLoaded(SslLibrary l, int id) { libraries.put(name, l); }
                // A failed load fails the test at once.
                public void onLoadError(SdkException e, int id) { throw new AssertionError(e); }
            }, 1);
        }
        // This get needs the load listener to have stored the library by the time loadLibrary
        // returns. If it has not, library is null and the next line throws.
        SslLibrary library = libraries.get(name);
        Fixture fixture = Fixture.createWithMode(library.getFixtureName(), library, 0, 0, address);
        // The first other fixture of the same model decides the group, and the new fixture joins
        // that fixture's first group. A fixture gets a group of its own, named after itself, only
        // when there is no such fixture.
        for (Object other : Fixture.getAllFixtures()) {
            Fixture f = (Fixture) other;
            if (f != fixture && f.getModel().equals(fixture.getModel())) {
                f.getGroups().get(0).addFixture(fixture);
                return fixture;
            }
        }
        new FixtureGroup(fixture.getName()).addFixture(fixture);
        return fixture;
    }

    @After
    public void tearDown() {
        Fixture.removeAll();
        FixtureGroup.clearAll();
        DJApplication.primaryStore.clear();
        libraries.clear();
        XHL.destroyInstance();
    }

    @Test
    public void theDimmerGridShowsAColumnPerGroupAndItsFaderSetsTheLevel() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work the activity posted to the main looper during setup, before anything is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        Fixture par1 = patch(main, "single channel", 1);
        Fixture par2 = patch(main, "single channel", 2);
        // The two single-channel pars share a group, and RGBD starts a second one.
        patch(main, "RGBD", 3);

        DASRotaryButton dimmer = main.findViewById(R.id.rotaryButton_dimmer);   // the live screen's master dimmer
        Screen.tap(dimmer, dimmer.getWidth() / 2f, dimmer.getHeight() / 2f);

        ChannelGridFragment grid = (ChannelGridFragment) main.getSupportFragmentManager().findFragmentByTag("GRID_DIALOG_FRAGMENT");
        RecyclerView columns = grid.getView().findViewById(R.id.my_recycler_view);
        assertEquals(2, columns.getAdapter().getItemCount());           // the dimmers of a group share a column
        assertEquals("single channel", header(columns, 0));
        assertEquals("RGBD", header(columns, 1));

        DASSlider fader = columns.getChildAt(0).findViewById(R.id.slider);
        // 65025 is 255 times 255, the full level.
        assertEquals(65025, fader.getValue());                          // nothing stored yet: full
        Screen.draw(fader);
        Point thumb = Screen.inside(fader.dragRegion);
        // The thumb is dragged from a point inside dragRegion to half the fader's height, so the
        // level should land near 32512, which is half of 65025.
        Screen.drag(fader, thumb.x, thumb.y, thumb.x, fader.getHeight() / 2f);
        int level = fader.getValue();
        assertTrue(level > 20000 && level < 45000);                     // about half way down
        // Both pars are in the one group, so the single fader sets the dimmer controller of each.
        for (Fixture par : List.of(par1, par2)) {
            BaseController controller = (BaseController) par.getControllers(ControllerType.CONTROLLER_DIMMER_CHANNELS).get(0);
            assertEquals(Integer.valueOf(level), DJApplication.primaryStore.getControllerLevel(controller));
        }
        assertEquals(Integer.valueOf(level), DJApplication.primaryStore.getChannelLevel((DmxChannel) grid.getItems().get(0)));
        // The second column, RGBD, was never touched, so its channel has no stored level.
        assertNull(DJApplication.primaryStore.getChannelLevel((DmxChannel) grid.getItems().get(1)));
    }

    @Test
    public void theGoboGridListsAGroupsGoboPresetsAndACellSetsThemOnItsFixtures() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fixture head1 = patch(main, "MOVING HEAD", 1);
        Fixture head2 = patch(main, "MOVING HEAD", 20);
        // The two heads share one group, and the scanner is a model of its own.
        Fixture scanner = patch(main, "SCANNER", 40);

        DASRotaryButton gobo = main.findViewById(R.id.rotaryButton_gobo);
        Screen.tap(gobo, gobo.getWidth() / 2f, gobo.getHeight() / 2f);

        ChannelGridFragment grid = (ChannelGridFragment) main.getSupportFragmentManager().findFragmentByTag("GRID_DIALOG_FRAGMENT");
        RecyclerView columns = grid.getView().findViewById(R.id.my_recycler_view);
        assertEquals(2, columns.getAdapter().getItemCount());          // a gobo column per group
        assertEquals("MOVING HEAD", header(columns, 0));
        assertEquals("SCANNER", header(columns, 1));

        // Child 3 of the first column's channel list is the gobo preset cell labelled Gobo 3.
        TextView gobo3 = (TextView) ((ViewGroup) columns.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.channelList)).getChildAt(3);
        assertEquals("Gobo 3", gobo3.getText().toString());
        Screen.tap(gobo3, gobo3.getWidth() / 2f, gobo3.getHeight() / 2f);
        for (Fixture head : List.of(head1, head2)) {
            // One tap gives every head in the group the same value.
            assertEquals(96, goboOf(head).getCurrent());                 // the preset's DMX default
        }
        // The scanner's group is not the tapped column, so its gobo stays at 0.
        assertEquals(0, goboOf(scanner).getCurrent());
    }

    /**
     * Finds a fixture's channel by name. A fixture with no Gobo channel fails the test.
     */
    private static DmxChannel goboOf(Fixture fixture) {
        for (DmxChannel channel : fixture.getChannels()) if (channel.getName().equals("Gobo")) return channel;
        throw new AssertionError("no gobo");
    }

    /**
     * findViewHolderForAdapterPosition gives null for a column that is not laid out, so this works
     * only for columns on screen.
     */
    private static String header(RecyclerView columns, int i) {
        return ((TextView) columns.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.textHeader)).getText().toString();
    }
}
