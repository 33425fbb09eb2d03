/*
 * Builds a ProjectManager with a listener that turns each storage callback into a short event
 * string, then checks those events and the files in the projects folder. setUp expects ready
 * callbacks for Projects and then Settings. The first test creates, opens and lists Project 1 on a
 * first start and waits on EventBus until ten presets exist. The second creates, renames and
 * deletes projects while keeping names unique. The third saves a patch of fixtures, groups and a
 * preset, switches projects and reopens, where everything returns and the previous save is kept as
 * a .bak file.
 */
package app.device2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testing.Jobs.idle;

import android.view.View;

import app.calibration.Fixture;
import app.calibration.FixtureGroup;
import app.channel.SslLibrary;
import app.core.ControlGroup;
import app.core.PrioritizedItem;
import app.preset.PresetsChangedEvent;

import com.gartaro.djapp.DJApplication;
import com.gartaro.djapp.design.components.dasSlider.DASSlider;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.Jobs;

/** Projects (.dlm under Projects/) through ProjectManager, as MainActivity creates and drives it. */
@RunWith(RobolectricTestRunner.class)
public class ProjectManagerTest {

    /**
     * Event strings in callback order; cleared after setUp so each test sees only its own.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Written by the EventBus subscriber and read by the waiting test thread, hence synchronized.
     */
    private final List<Integer> presetsSeen = Collections.synchronizedList(new ArrayList<>());
    private ProjectManager manager;

    @Before
    public void setUp() {
        Jobs.runTasksInline();
        // Fixtures are held in static state; clearing them keeps earlier tests' fixtures out of
        // the patch.
        Fixture.removeAll();
        manager = new ProjectManager(RuntimeEnvironment.getApplication(), new StorageListener() {
            @Override
            public void onRootFolderReady(AppStorage storage, File file) {
                // Only the file's name is recorded, for example "ready Projects".
                events.add("ready " + file.getName());
            }

            @Override
            public void onProjectCreated(AppStorage storage, File file) {
                events.add("created " + file.getName());
            }

            @Override
            public void onProjectOpened(AppStorage storage, File file) {
                events.add("opened " + file.getName());
            }

            @Override
            public void onProjectsListed(AppStorage storage, String[] files) {
                events.add("listed " + Arrays.toString(files));
            }

            @Override
            public void onProjectRenamed(AppStorage storage, File from, File to) {
                events.add("renamed " + from.getName() + " " + to.getName());
            }

            @Override
            public void onProjectDeleted(AppStorage storage, File file, Boolean ok) {
                events.add("deleted " + file.getName() + " " + ok);
            }

            @Override
            public void onDlmLoaded(AppStorage storage, File file) {
                // onDlmLoaded is recorded under the word "saved".
                events.add("saved " + file.getName());
            }

            @Override
            public void onError(AppStorage storage, File file, Exception e) {
                events.add("error " + file.getName());
            }
        });
        // Running pending work delivers the ready callbacks started by the constructor.
        idle();
        assertEquals(Arrays.asList("ready Projects", "ready Settings"), events);
        events.clear();
    }

    private File project(String name) {
        // Plain concatenation, so getProjectsPath must end with a separator; project("") gives the
        // projects folder itself.
        return new File(DJApplication.instance.getProjectsPath() + name);
    }

    @Subscribe
    public void onEvent(PresetsChangedEvent event) {
        // Records the preset count at each change event, so the test can wait for the count it
        // expects.
        presetsSeen.add(manager.getSettingManager().getPresets().size());
    }

    /** MainActivity.onRootFolderReady on a first start: "Project 1" is created (an empty file), opened and listed;
     * the preset buttons hear of the change once its default presets exist. */
    @Test
    public void firstStartCreatesOpensAndListsProject1() {
        // Starts with no presets, as on a first start.
        manager.getSettingManager().getPresets().clear();
        // Registered before the project is opened so that the change event is not missed;
        // unregistered at the end.
        EventBus.getDefault().register(this);
        manager.createProject("Project 1.dlm", true);
        manager.openProject("Project 1.dlm", true);
        manager.listProjects();
        idle();

        // Creating the project writes an empty file, and opening does not write into it.
        assertEquals(0, project("Project 1.dlm").length());
        // No created event appears for Project 1, which was created with true. Show in the next
        // test, created with false, does report one. The listed names drop the .dlm extension.
        assertEquals(Arrays.asList("opened Project 1.dlm", "listed [Project 1]"), events);
        // Waits for the preset count to reach 10, the number the new project's defaults bring.
        Jobs.until(() -> presetsSeen.contains(10));
        EventBus.getDefault().unregister(this);
    }

    /** CreateProjectDialog's create, then the drawer's rename and delete; the list follows. */
    @Test
    public void createRenameDeleteKeepNamesUnique() {
        // The .dlm extension is added when the name lacks it.
        assertEquals("Show.dlm", manager.createProject("Show", false).getName());
        // A clashing name gets _1 before the extension.
        assertEquals("Show_1.dlm", manager.createProject("Show.dlm", false).getName());
        manager.renameProject("Show_1.dlm", "Live");
        // Live back to Show clashes with Show.dlm, so the file becomes Show_1.dlm again and is
        // then deleted.
        manager.renameProject("Live.dlm", "Show");
        manager.deleteProject("Show_1.dlm");
        // Renaming a file that does not exist reports an error event rather than throwing.
        manager.renameProject("Gone.dlm", "Other");
        manager.listProjects();
        idle();

        // The delete's event comes after the error from the rename called later.
        assertEquals(Arrays.asList("created Show.dlm", "created Show_1.dlm", "renamed Show_1.dlm Live.dlm",
                "renamed Live.dlm Show_1.dlm", "error Gone.dlm", "deleted Show_1.dlm true", "listed [Show]"), events);
        // Only Show.dlm is left on disk.
        assertArrayEquals(new String[]{"Show.dlm"}, project("").list());
    }

    /** Patch, presets, save; open another project; reopen: all comes back, and the previous save is kept as .dlm.bak. */
    @Test
    public void savedProjectReopensWithFixturesGroupsAndPresets() throws Exception {
        // Two generic fixture definitions are copied and loaded for the patch.
        SslLibrary rgb = (SslLibrary) Jobs.load(Jobs.copyGeneric("RGB", "_Generic"));
        SslLibrary head = (SslLibrary) Jobs.load(Jobs.copyGeneric("MOVING HEAD", "_Generic"));
        File show = manager.createProject("Show", false);
        manager.copyPresets(show.getName(), false);
        FixtureGroup rgbGroup = new FixtureGroup("RGB");
        rgbGroup.addFixture(Fixture.createWithMode("RGB", rgb, 0, 0, 0));
        // The expected patch string shows the order of the trailing arguments: mode 0, universe 0,
        // address 3.
        rgbGroup.addFixture(Fixture.createWithMode("Wash", rgb, 0, 0, 3));
        // The Head group is never kept in a variable, yet it is saved: two groups come back.
        new FixtureGroup("Head").addFixture(Fixture.createWithMode("Head", head, 1, 0, 10));
        DASSlider dimmer = new DASSlider(RuntimeEnvironment.getApplication(), null);
        dimmer.setUid("uid_master_dimmer");
        // The slider holds 255 * 255 = 65025, while the saved preset's VALUE reads 255, as checked
        // at the end.
        dimmer.setValue(255 * 255);
        ControlGroup intro = new ControlGroup();
        intro.setTitle("12");
        intro.setSubtitle("Intro");
        // The provider gives the preset the dimmer slider to capture, and findView returns null,
        // so nothing is found by id.
        manager.getSettingManager().storePreset(12, intro, new ViewProvider() {
            @Override
            public ArrayList getItems() {
                return new ArrayList<>(Arrays.asList(dimmer));
            }

            @Override
            public View findView(String id) {
                return null;
            }
        });
        manager.saveProject(show.getName(), true);
        byte[] firstSave = Files.readAllBytes(show.toPath());
        // The second save keeps the first save's bytes in Show.dlm.bak.
        manager.saveProject(show.getName(), true);
        assertArrayEquals(firstSave, Files.readAllBytes(project("Show.dlm.bak").toPath()));

        manager.createProject("Other", false);
        manager.openProject("Other.dlm", false);
        // Opening another project leaves no fixtures.
        assertTrue(Fixture.getAllFixtures().isEmpty());
        // Changed in memory only, so reopening Show must restore Intro from the file.
        manager.getSettingManager().getPresets().get(12).setSubtitle("changed");
        manager.openProject("Show.dlm", false);
        idle();

        StringBuilder patch = new StringBuilder();
        for (Fixture fixture : Fixture.getAllFixtures()) {
            patch.append(fixture.getName()).append('@').append(fixture.getUniverse()).append('.').append(fixture.getAddress())
                    .append(" mode ").append(fixture.getMode()).append(" ").append(fixture.getChannelCount())
                    .append(" in ").append(fixture.getGroups().get(0).getName()).append("; ");
        }
        // RGB's mode 0 has 3 channels, so Wash at address 3 directly follows RGB at address 0.
        assertEquals("RGB@0.0 mode 0 3 in RGB; Wash@0.3 mode 0 3 in RGB; Head@0.10 mode 1 "
                + head.getModeSize(1) + " in Head; ", patch.toString());
        assertEquals(2, FixtureGroup.getAll().size());
        ControlGroup preset = manager.getSettingManager().getPresets().get(12);
        assertEquals("Intro", preset.getSubtitle());
        // The preset maps the slider's uid to a list whose first item holds the stored state.
        PrioritizedItem state = (PrioritizedItem) ((List) preset.getListeners().get("uid_master_dimmer")).get(0);
        assertEquals("255", state.getParams().get("VALUE"));
        // No error callback occurred during the whole save, switch and reopen sequence.
        assertFalse(events.toString().contains("error"));
    }
}
