/*
 * Drives the main activity's navigation drawer to test the project list. Projects are shown under
 * the projects submenu, with the checked one being the open project. They are created and renamed
 * through the create-project dialog, deleted after a confirmation, and the last one opened is
 * reopened on the next start. The helpers open the drawer from the menu button and let the app
 * settle after each step, so each assertion sees the drawer, dialog and files after the app has
 * acted.
 */
package com.gartaro.djapp.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.AppLauncher.await;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.gartaro.djapp.DJApplication;
import com.gartaro.djapp.MainActivity;
import com.gartaro.mydmxgo.R;
import com.gartaro.xhl.XHL;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.calibration.Fixture;
import testutil.AppLauncher;

/** The drawer's projects: listed, created and renamed through this dialog, deleted, and the last one reopened. */
@RunWith(RobolectricTestRunner.class)
public class CreateProjectDialogTest {

    /**
     * Fixtures and the XHL instance live in static state; clearing both keeps one test's state
     * from reaching the next.
     */
    @After
    public void tearDown() {
        Fixture.removeAll();
        XHL.destroyInstance();
    }

    private static Menu projects(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.menu_item_projects).getSubMenu();
    }

    /** The listed project names; the checked one is marked with "*". */
    private static List<String> listed(MainActivity main) {
        // Only items of the projects group count, so other entries of the submenu are left out; a
        // result such as [Project 1*] means one project, checked.
        List<String> names = new ArrayList<>();
        Menu menu = projects(main);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getGroupId() == R.id.menu_group_projects) names.add(item.getTitle() + (item.isChecked() ? "*" : ""));
        }
        return names;
    }

    private static MenuItem item(MainActivity main, String title) {
        Menu menu = projects(main);
        for (int i = 0; i < menu.size(); i++) {
            // Matches any item of the submenu by its title and fails the test if none has it.
            if (title.contentEquals(menu.getItem(i).getTitle())) return menu.getItem(i);
        }
        throw new AssertionError(title + " not listed");
    }

    private static File project(String name) {
        // A project is a file named after it with a .dlm extension in the application's projects
        // folder, so "Show" maps to Show.dlm.
        return new File(DJApplication.instance.getProjectsPath(), name + ".dlm");
    }

    /** Opens the drawer from the screen's menu button and chooses an entry; the drawer closes and acts. */
    private static void choose(MainActivity main, int id) {
        main.findViewById(R.id.button_menu).performClick();
        AppLauncher.settle(main);
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(id, 0);
        AppLauncher.settle(main);
    }

    private static CreateProjectDialog dialog(MainActivity main) {
        // Pending fragment transactions run first, so a dialog shown or dismissed just before is
        // seen; the result is null when no dialog with that tag is attached.
        main.getFragmentManager().executePendingTransactions();
        return (CreateProjectDialog) main.getFragmentManager().findFragmentByTag(CreateProjectDialog.className);
    }

    /** Types a name into the shown dialog and presses its positive button if it is enabled; returns whether it was. */
    private static boolean enter(MainActivity main, String name) throws Exception {
        View view = dialog(main).getView();
        ((EditText) view.findViewById(R.id.create_project_dialog_et_project_name)).setText(name);
        Button ok = view.findViewById(R.id.create_project_dialog_et_btn_positive);
        // A disabled button means the dialog refused the name; nothing is clicked and the dialog
        // stays open.
        if (!ok.isEnabled()) return false;
        ok.performClick();
        AppLauncher.settle(main);
        return true;
    }

    /** Taps a project's action view and chooses an entry of its popup (Modify / Delete). */
    private static void popup(MainActivity main, String project, String action) {
        main.findViewById(R.id.button_menu).performClick();
        AppLauncher.settle(main);
        item(main, project).getActionView().performClick();
        AppLauncher.settle(main);
        // The popup is the latest one Robolectric recorded for the application; its ListView is
        // searched for because it may sit inside the content view.
        PopupWindow window = shadowOf(AppLauncher.app()).getLatestPopupWindow();
        ListView list = find(window.getContentView(), ListView.class);
        for (int i = 0; i < list.getCount(); i++) {
            if (action.equals(String.valueOf(((MenuItem) list.getItemAtPosition(i)).getTitle()))) {
                // The position also serves as the item id passed with the click.
                list.performItemClick(list, i, i);
                AppLauncher.settle(main);
                return;
            }
        }
        throw new AssertionError(action + " not offered");
    }

    private static <T> T find(View view, Class<T> type) {
        // Searches depth-first in child order, checking the view itself first, and returns null
        // when nothing in the tree has the type.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theDrawerListsProject1CreatesRenamesAndDeletesProjects() throws Exception {
        MainActivity main = AppLauncher.startMain().get();
        await(() -> listed(main).contains("Project 1*"));
        assertEquals("[Project 1*]", listed(main).toString());

        choose(main, R.id.menu_item_add_project);
        // An empty name keeps the positive button disabled, so enter returns false without
        // clicking.
        assertFalse(enter(main, ""));
        assertTrue(enter(main, "Show"));
        assertNull(dialog(main));
        assertTrue(project("Show").isFile());
        assertEquals(project("Show"), main.getProjectFile());

        choose(main, R.id.menu_item_add_project);
        // The same name again is not refused. The new project becomes Show_1 beside the existing
        // Show, giving three entries with Show_1 checked.
        assertTrue(enter(main, "Show"));
        assertTrue(await(() -> project("Show_1").isFile()));
        assertTrue(project("Show").isFile());
        assertTrue(listed(main).contains("Show_1*"));
        assertEquals(3, listed(main).size());

        popup(main, "Show_1", main.getString(R.string.menu_action_modify));
        // Modify opens the same dialog, prefilled with the project's current name.
        assertEquals("Show_1", ((EditText) dialog(main).getView().findViewById(R.id.create_project_dialog_et_project_name)).getText().toString());
        assertTrue(enter(main, "Gig"));
        assertTrue(await(() -> project("Gig").isFile()));
        assertFalse(project("Show_1").exists());
        assertTrue(listed(main).contains("Gig*"));
        assertEquals(project("Gig"), main.getProjectFile());
        // The open project is remembered in the default preferences by file name alone, here
        // Gig.dlm.
        assertEquals("Gig.dlm", PreferenceManager.getDefaultSharedPreferences(main).getString("PREFS_PROJECT_FILE", null));

        popup(main, "Show", main.getString(R.string.menu_action_delete));
        // Delete asks first; answering positive removes both the entry and its file, leaving
        // Project 1 and Gig.
        assertTrue(AppLauncher.answerDialog(DialogInterface.BUTTON_POSITIVE));
        assertTrue(await(() -> !listed(main).contains("Show")));
        assertFalse(project("Show").exists());
        assertEquals(2, listed(main).size());
    }

    /**
     * Opens Show and then Project 1 again, destroys the activity and starts a new one, which must
     * open Project 1, the last one chosen, while Show stays listed.
     */
    @Test
    public void theLastProjectOpenedFromTheDrawerReopensAtTheNextStart() throws Exception {
        ActivityController<MainActivity> first = AppLauncher.startMain();
        MainActivity main = first.get();
        assertTrue(await(() -> listed(main).contains("Project 1*")));
        choose(main, R.id.menu_item_add_project);
        assertTrue(enter(main, "Show"));
        assertTrue(await(() -> listed(main).contains("Show*")));
        choose(main, item(main, "Project 1").getItemId());
        assertTrue(await(() -> listed(main).contains("Project 1*")));
        first.pause().stop().destroy();

        MainActivity again = AppLauncher.startMain().get();
        assertTrue(await(() -> again.getProjectFile() != null && listed(again).contains("Project 1*")));
        assertEquals(project("Project 1"), again.getProjectFile());
        assertNotNull(item(again, "Show"));
    }
}
