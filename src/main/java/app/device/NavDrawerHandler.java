/*
 * Puts the app's connected interfaces and saved projects into the side navigation drawer and turns
 * the user's choices there into device and project actions. Menu selections, library enumeration
 * and hot-plug callbacks, DeviceManager events and storage events all arrive at this one handler,
 * which edits two submenus: interfaces and projects. The shared map deviceUids links each
 * interface menu item to a device UID, and every later lookup goes through that map. Devices are
 * opened and closed by DeviceStateTask, and the result comes back through onDeviceStateChange.
 * Drawer actions that must wait are saved in pendingAction and run once the drawer has finished
 * closing. The popup flow stores its target in selectedItem during onClick, and onMenuItemClick
 * reads it afterwards.
 */
package app.device;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.gartaro.djapp.core.models.User;
import com.gartaro.djapp.dialogs.CreateProjectDialog;
import com.gartaro.djapp.dialogs.CreateVirtualArtNetDeviceDialog;
import com.gartaro.djapp.login.LoginWebView;
import com.gartaro.mydmxgo.R;
import com.gartaro.xhl.CallBackEnumerate;
import com.gartaro.xhl.CallBackHotPlug;
import com.gartaro.xhl.DeviceStateChangeListener;
import com.gartaro.xhl.GfsSoftware;
import com.gartaro.xhl.XHL;
import com.gartaro.xhl.XHL_ArtNetInterface;
import com.gartaro.xhl.XHL_Bus;
import com.gartaro.xhl.XHL_Device;
import com.gartaro.xhl.XHL_DmxUniverse;
import com.gartaro.xhl.XHL_Interface;

import app.core.ArtNetDevice;
import app.core.DeviceManager;
import app.device2.AppStorage;
import app.device2.ProjectManager;
import app.device2.StorageListener;
import app.device3.DeviceNames;
import app.device3.ErrorMessages;
import app.device3.FirmwareUpdateDialog;
import app.effect.Effect;
import app.calibration.DmxChannel;
import app.calibration.Fixture;
import app.channels.BaseController;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class NavDrawerHandler implements
                              NavigationView.OnNavigationItemSelectedListener,
                              View.OnClickListener,
                              CallBackEnumerate,
                              CallBackHotPlug,
                              PopupMenu.OnMenuItemClickListener,
                              StorageListener,
                              CreateVirtualArtNetDeviceDialog.VirtualDeviceListener,
                              DeviceManager.DeviceListener,
                              DeviceStateChangeListener
{


    /**
     * Fallback ID source for generateViewId on API levels below 17. Values are handed out from 1
     * and go back to 1 after 0x00FFFFFF.
     */
    private static final AtomicInteger viewIdCounter = new AtomicInteger(1);

    /**
     * The hosting activity, seen as MainHost. It is used to switch screens, to get and set the
     * current device, and to reach the settings store and the live fragment.
     */
    private MainHost callbacks;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private Activity activity;
    /**
     * Raw map from an interface MenuItem to the UID string of its device. refreshInterfaces and
     * onDeviceArrival fill it, and a refresh clears it. Items are matched to devices by
     * String.equals on this value.
     */
    private HashMap deviceUids;
    /**
     * The device most recently queued for opening by toggleDevice. It is set as soon as the open
     * task is queued, not when the open succeeds, and toggling a device closed sets it to null.
     */
    private XHL_Device openDevice;
    private CreateVirtualArtNetDeviceDialog artNetDialog;
    private Handler handler;
    /**
     * Work that must wait until the drawer has closed; onDrawerClosed posts it. A newer selection
     * overwrites an action that has not yet been posted.
     */
    private Runnable pendingAction;
    /**
     * Indeterminate dialog shown while a project opens or is deleted. onProjectsListed,
     * onProjectOpened, onProjectDeleted and onError dismiss it.
     */
    private ProgressDialog progressDialog;
    /**
     * The target of the action popup. onClick sets it to an XHL_Device or to a project file name
     * that includes the extension, and onMenuItemClick acts on it according to its runtime type.
     */
    Object selectedItem;

    public DrawerLayout getDrawerLayout()
    {
        return drawerLayout;
    }
    public NavigationView getNavigationView()
    {
        return navigationView;
    }

    /**
     * The activity must implement MainHost, and its layout must contain drawer_layout,
     * navigation_view and static_navigation_view. The drawer starts locked closed and only
     * onUserChanged unlocks it.
     */
    public NavDrawerHandler(Activity a, User currentUser)
    {
        try
        {
            callbacks = (MainHost) a;
        }
        catch (ClassCastException e)
        {
            // A failed cast is thrown again with the activity's toString in the message, so the
            // error names the host that did not implement the interface.
            throw new ClassCastException(a.toString() + " must implement OnFragmentInteractionListener");
        }

        activity = a;
        // new Handler() binds to the Looper of the thread running the constructor, so
        // pendingAction is posted to that thread.
        handler = new Handler();

        deviceUids = new HashMap();

        drawerLayout = activity.findViewById(R.id.drawer_layout);
        // While locked closed the drawer cannot be opened by swiping, only from code.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener()
        {
            @Override
            public void onDrawerSlide(View view, float v)
            {
            }

            @Override
            public void onDrawerStateChanged(int i)
            {

            }

            @Override
            public void onDrawerOpened(View view)
            {
            }

            @Override
            public void onDrawerClosed(View view)
            {
                // Locks the drawer again after every close, because onUserChanged unlocks it to
                // open it.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

                if (pendingAction != null)
                {
                    // Posting instead of running inline lets the close callback return first. The
                    // field is cleared so each deferred action runs only once.
                    handler.post(pendingAction);
                    pendingAction = null;
                }
            }
        });

        navigationView = activity.findViewById(R.id.navigation_view);
        setupNavigation(activity, navigationView);
        navigationView.setNavigationItemSelectedListener(this);

        NavigationView staticNavigation = activity.findViewById(R.id.static_navigation_view);
        // The static navigation view shares this listener, so its items go through the same switch
        // in onNavigationItemSelected.
        staticNavigation.setNavigationItemSelectedListener(this);

        // The user passed to the constructor decides the first header state; null shows the login
        // button.
        updateUserHeader(currentUser);
    }

    /**
     * Quietly does nothing when the navigation view, its menu or the item with this id is missing.
     */
    private void setMenuItemChecked(int id, boolean checked)
    {
        NavigationView nav = getNavigationView();
        if (nav == null) return;
        final Menu navMenu = nav.getMenu();
        if (navMenu == null) return;
        final MenuItem it = navMenu.findItem(id);
        if (it == null) return;

        it.setChecked(checked);
    }

    private void setupNavigation(Activity a, NavigationView navView)
    {
    }

    /**
     * Returns false for every item, so NavigationView does not mark the item itself; every branch
     * sets check marks by hand. Screen changes are deferred through pendingAction, except the
     * settings screen, which is selected at once.
     */
    @Override
    public boolean onNavigationItemSelected(final MenuItem menuItem)
    {
        switch (menuItem.getItemId())
        {
            case R.id.menu_item_settings:
                callbacks.selectScreen("DISPLAY_SETTINGS_FRAGMENT");
                drawerLayout.closeDrawers();

                break;
            case R.id.menu_item_live:
                // Live and fixture are exclusive choices, so the other one is unchecked before
                // this one is checked.
                setMenuItemChecked(R.id.menu_item_fixture, false);
                menuItem.setChecked(true);
                pendingAction = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        callbacks.selectScreen("DISPLAY_LIVE_FRAGMENT");
                    }
                };
                drawerLayout.closeDrawers();
                break;

            case R.id.menu_item_fixture:
                setMenuItemChecked(R.id.menu_item_live, false);
                menuItem.setChecked(true);
                pendingAction = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        callbacks.selectScreen("DISPLAY_FIXTURES_FRAGMENT");
                    }
                };

                drawerLayout.closeDrawers();
                break;

            case R.id.menu_item_refresh:
                // A tap during an enumeration that is already running does nothing. Otherwise the
                // map is cleared, a new async enumeration starts, and OnEndEnumerate later
                // rebuilds the list through refreshInterfaces.
                if (!XHL.libXHW().enumerateAsyncIsRunning())
                {
                    deviceUids.clear();
                    XHL.libXHW().enumerateAsync();

                    Menu menu = navigationView.getMenu().findItem(R.id.menu_item_interfaces).getSubMenu();

                    // The spinner stays on the refresh item until refreshInterfaces sets its
                    // action view back to null.
                    menuItem.setActionView(new ProgressBar(activity, null, android.R.attr.progressBarStyleSmall));

                    // Removes every device item and keeps only refresh and add_virtual. After a
                    // removal the next item moves down to index i, so i-- makes the loop look at
                    // that index again. Example: with [refresh, A, B, add], A is removed at i=1, B
                    // moves to 1, and i-- then i++ checks index 1 again.
                    for (int i = 0; i < menu.size(); i++)
                    {
                        MenuItem item = menu.getItem(i);
                        if (item.getItemId() != R.id.menu_item_refresh && item.getItemId() != R.id.menu_item_add_virtual)
                        {
                            menu.removeItem(item.getItemId());
                            i--;
                        }
                    }
                }

                break;

            case R.id.menu_item_add_project:
                pendingAction = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showCreateProjectDialog(null);
                    }
                };
                drawerLayout.closeDrawers();
                break;

            case R.id.menu_item_add_virtual:
                // Opens the virtual ArtNet dialog at once, with the drawer still open.
                showArtNetDeviceDialog(null, false);
                break;

            default:
                // An interface item shows a spinner, and the library's device list is searched for
                // the device whose UID matches the item's stored UID. That device is then toggled
                // open or closed.
                if (menuItem.getGroupId() == R.id.menu_group_interfaces)
                {
                    menuItem.setActionView(new ProgressBar(activity, null, android.R.attr.progressBarStyleSmall));

                    for (int i = 0; i < XHL.libXHW().getDeviceCount(); i++)
                    {
                        XHL_Device device = XHL.libXHW().getDevice(i);
                        if (device != null)
                        {
                            if (device.getUID() != null)
                            {
                                if (device.getUID().equals(deviceUids.get(menuItem)))
                                {
                                    toggleDevice(device, menuItem);
                                }
                            }
                        }
                    }
                }
                else if (menuItem.getGroupId() == R.id.menu_group_projects)
                {
                    // A project item opens its project only after the drawer has closed.
                    pendingAction = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The final true makes the progress dialog indeterminate.
                            // onProjectOpened or onError dismisses it.
                            progressDialog = ProgressDialog.show(activity,
                                    activity.getString(R.string.progress_projects_group_title),
                                    activity.getString(R.string.progress_projects_group_message),
                                    true);

                            // Joining the menu title and the extension rebuilds the file name that
                            // openProject is given.
                            String projectName = menuItem.getTitle() + ProjectManager.companion.getDlmExtension();
                            // The channels are collected before Fixture.removeAll so that they can
                            // still be set to zero after the fixtures are gone.
                            ArrayList<DmxChannel> allChannels = new ArrayList<>();

                            for (Fixture fixture : Fixture.getAllFixtures())
                            {
                                allChannels.addAll(fixture.getChannels());
                            }

                            Fixture.removeAll();

                            // Stopping both effects and sending zeros while holding Effect.lock
                            // keeps these steps apart from any other code that synchronises on the
                            // same lock.
                            synchronized (Effect.lock)
                            {
                                if (callbacks.getLiveFragment().getColorEffect() != null)
                                {
                                    callbacks.getLiveFragment().getColorEffect().stop();
                                }

                                if (callbacks.getLiveFragment().getMoveEffect() != null)
                                {
                                    callbacks.getLiveFragment().getMoveEffect().stop();
                                }

                                for (DmxChannel channel : allChannels)
                                {
                                    // Every channel of the old fixtures is set to 0 and sent
                                    // before the new project loads.
                                    channel.setValueAndSend(0);
                                }
                            }

                            if (callbacks.getLiveFragment().getMiddleEffect() != null)
                            {
                                callbacks.getLiveFragment().clearMiddleFragment();
                            }

                            // The project is opened from the settings store by its file name; the
                            // false argument is passed through unchanged.
                            callbacks.getSettingsStore().openProject(projectName, false);
                        }
                    };
                    drawerLayout.closeDrawers();
                }
        }

        return false;
    }

    /**
     * Shows a dialog that has only a dismiss button. daysLeft is filled into the message as a
     * decimal string.
     */
    private void showLicenseExpiryAlert(long daysLeft)
    {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(activity);


        builder.setTitle(activity.getResources().getString(R.string.alert_day_left_license_title))
                .setMessage(activity.getResources().getString(R.string.alert_day_left_license_messsage, Long.toString(daysLeft)))
                .setNegativeButton(activity.getResources().getString(R.string.alert_error_download_text_negative_button), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }
    /**
     * Called with null from the add-project item and with an existing project file from the
     * popup's modify action.
     */
    private void showCreateProjectDialog(File file)
    {
        CreateProjectDialog projectDialog = CreateProjectDialog.newInstance(file);
        projectDialog.setController(callbacks);
        projectDialog.show(activity.getFragmentManager(), CreateProjectDialog.className);
    }
    /**
     * Called with (null, false) to create a device and with (existing device, true) to modify one.
     * The dialog's listener is this handler, so its callbacks come back here.
     */
    private void showArtNetDeviceDialog(ArtNetDevice artNetDevice, boolean isModification)
    {
        artNetDialog = CreateVirtualArtNetDeviceDialog.newInstance(artNetDevice, isModification);
        artNetDialog.setListener(this);
        artNetDialog.show(activity.getFragmentManager(), CreateVirtualArtNetDeviceDialog.dialogClassName);
    }
    /**
     * Resets the device's menu action view first, which removes the spinner from the selection. A
     * firmware-too-old code closes the device and starts a firmware update check; every other code
     * gets an alert whose text comes from ErrorMessages.
     */
    private void showDeviceErrorDialog(XHL_Device device, XHL.XHL_ErrorCode code)
    {
        updateDeviceActionViews(device);

        if (code == XHL.XHL_ErrorCode.XHL_Error_XHL_FirmwareTooOld)
        {
            device.close();

            FirmwareUpdateDialog.INSTANCE.checkFirmwareUpdate(activity, "com.gartaro.mydmxgo");
        }
        else
        {
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(activity);


            builder.setTitle(activity.getResources().getString(R.string.alert_download_error_title))
                    .setMessage(ErrorMessages.Companion.getOrCreate(activity).messageFor(code))
                    .setNegativeButton(activity.getResources().getString(R.string.alert_error_download_text_negative_button), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }
    /**
     * For each interface item mapped to this device's UID, a virtual ArtNet item gets the popup
     * action view wired to onClick, and any other item loses its action view. Items with no UID in
     * the map are left unchanged.
     */
    private void updateDeviceActionViews(XHL_Device device)
    {
        Menu menu = navigationView.getMenu().findItem(R.id.menu_item_interfaces).getSubMenu();
        for (int i = 0; i < menu.size(); i++)
        {
            MenuItem item = menu.getItem(i);
            if (deviceUids != null)
            {
                if (deviceUids.get(item) != null)
                {
                    if (device.getUID() != null)
                    {
                        if (device.getUID().equals(deviceUids.get(item)))
                        {
                            if (device.getInterface_VirtualArtNet() != null)
                            {
                                item.setActionView(R.layout.menu_action_view);
                                item.getActionView().setOnClickListener(this);
                                item.getActionView().setDrawingCacheEnabled(true);
                            }
                            else
                            {
                                item.setActionView(null);
                            }

                        }
                    }
                }
            }
        }

    }

    /**
     * The state-change handlers clear every interface action view. This puts the popup view back
     * on each virtual ArtNet device's item.
     */
    private void restoreVirtualArtNetActionViews()
    {
        for (int j = 0; j < XHL.libXHW().getDeviceCount(); j++)
        {
            XHL_Device d = XHL.libXHW().getDevice(j);
            if (d != null && d.getInterface_VirtualArtNet() != null)
            {
                updateDeviceActionViews(d);
            }
        }
    }

    /**
     * Fills header 0 of the navigation view. A null user shows the login button, and any other
     * user shows their email instead.
     */
    private void updateUserHeader(User currentUser)
    {
        View navView = navigationView.getHeaderView(0);
        final ProgressBar progressBar = navView.findViewById(R.id.menu_header_pb_login);
        final Button loginButton = navView.findViewById(R.id.menu_header_btn_login);
        TextView emailView = navView.findViewById(R.id.menu_header_tv_user_email);

        if (currentUser == null)
        {
            emailView.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);

            loginButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (activity != null)
                    {
                        // onClick already runs on the UI thread, so this swap to the spinner
                        // happens at once, before the worker thread starts.
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                progressBar.setVisibility(View.VISIBLE);
                                loginButton.setVisibility(View.GONE);
                            }
                        });

                        // The login page opens only when enumerateAsyncWaitFor() returns true.
                        // The wait runs off the UI thread, and the button comes back either way.
                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                final boolean ready = XHL.libXHW().enumerateAsyncWaitFor();
                                activity.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        progressBar.setVisibility(View.GONE);
                                        loginButton.setVisibility(View.VISIBLE);

                                        if (ready)
                                        {
                                            activity.startActivity(LoginWebView.Companion.createIntent(activity));
                                            drawerLayout.closeDrawers();
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                }
            });
        }
        else
        {
            // With a user set, the login button is hidden and no click listener is attached.
            loginButton.setVisibility(View.GONE);
            emailView.setVisibility(View.VISIBLE);
            emailView.setText(currentUser.getEmail());
        }
    }

    /**
     * Bus errors during enumeration are only logged; the menu is left unchanged.
     */
    @Override
    public void OnBusError (XHL_Bus.BusType bt, XHL.XHL_ErrorCode ec)
    {
        Log.w("== XHL ==", "Error to enumerate device on bus type : " + bt.name());
    }

    /**
     * Found devices are not added here; the interface list is built later by refreshInterfaces or
     * onDeviceArrival.
     */
    @Override
    public void OnDeviceFound(XHL_Bus.SupportState ss, String dongleKey, String dongleType)
    {
    }

    /**
     * When enumeration ends, DeviceManager is started with this handler as its listener, and the
     * menu rebuild is posted to the UI thread because it changes views.
     */
    @Override
    public void OnEndEnumerate(XHL.XHL_ErrorCode xce)
    {
        DeviceManager.Companion.getInstance().start(activity, this);
        activity.runOnUiThread(new Runnable() { public void run() { refreshInterfaces(); } });
    }

    /**
     * Removes the refresh spinner and adds one checkable item for each non-null device in the
     * library's list. For a dongle, the name is its product name, or the device name if that is
     * empty. If the URL-encoded name, with "%00" removed and lowercased, equals "no name" or
     * "default", the UID is used instead. Example: "Default" followed by two NULs encodes to
     * "Default%00%00", which becomes "default", so the UID is shown.
     */
    private void refreshInterfaces()
    {
        Menu menu = navigationView.getMenu().findItem(R.id.menu_item_interfaces).getSubMenu();
        navigationView.getMenu().findItem(R.id.menu_item_refresh).setActionView(null);
        for (int i = 0; i < XHL.libXHW().getDeviceCount(); i++)
        {
            XHL_Device device = XHL.libXHW().getDevice(i);

            if (device != null)
            {
                String interfaceName = "";
                try
                {
                    if (device.getInterface_Dongle() != null)
                    {
                        interfaceName = device.getInterface_Dongle().getProductName();

                        if (interfaceName.equals(""))
                        {
                            interfaceName = device.getDeviceName();
                        }

                        if (URLEncoder.encode(interfaceName, "UTF-8").replace("%00","").toLowerCase().equals("no name") || URLEncoder.encode(interfaceName, "UTF-8").replace("%00","").toLowerCase().equals("default"))
                        {
                            interfaceName = device.getUID();
                        }
                    }
                    else
                    {
                        interfaceName = device.getDeviceName();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }


                // A virtual ArtNet device takes its name from its ArtNetDevice. If fromDevice
                // returns null, that device gets no menu item at all.
                if (device.getInterface_VirtualArtNet() != null)
                {
                    ArtNetDevice artNetDevice = ArtNetDevice.fromDevice(device);
                    if (artNetDevice == null) continue;
                    interfaceName = artNetDevice.getName();
                }


                // The icon set here is replaced just below by the USB check; the item's id comes
                // from generateViewId.
                MenuItem interfaceItem = menu.add(R.id.menu_group_interfaces, generateViewId(), 0, interfaceName).setIcon(R.drawable.icon_artnet).setCheckable(true);

                if (device.getInterface_Usb() != null)
                {
                    interfaceItem.setIcon(R.drawable.icon_menu_interface);
                }
                else
                {
                    interfaceItem.setIcon(R.drawable.icon_artnet);
                }

                if (device.getInterface_VirtualArtNet() != null)
                {
                    interfaceItem.setActionView(R.layout.menu_action_view);
                    interfaceItem.getActionView().setOnClickListener(this);
                    interfaceItem.getActionView().setDrawingCacheEnabled(true);
                }

                deviceUids.put(interfaceItem, device.getUID());

                // If the host already has a device, the item whose UID matches it is checked; this
                // comparison ignores case, while the other UID comparisons in this class do not.
                // With no host device, only the device at index 0 is opened automatically, with a
                // spinner shown.
                if (callbacks.getDevice() != null)
                {
                    if (device.getUID().equalsIgnoreCase(callbacks.getDevice().getUID()))
                    {
                        interfaceItem.setChecked(true);
                    }
                }
                else
                {
                    if (i == 0)
                    {
                        interfaceItem.setActionView(new ProgressBar(activity, null, android.R.attr.progressBarStyleSmall));
                        toggleDevice(device, interfaceItem);
                    }
                }
            }
        }
    }

    /**
     * On API 17 and above this defers to View.generateViewId. Below that, it takes values from
     * viewIdCounter in the range 1 to 0x00FFFFFF.
     */
    public static int generateViewId()
    {
        if (Build.VERSION.SDK_INT < 17)
        {
            while (true)
            {
                int result = viewIdCounter.get();
                int newValue = result + 1;

                if (newValue > 0x00FFFFFF) newValue = 1;
                // The compare-and-set retry loop stops two threads from getting the same value.
                // The value before the increment is returned, so the first call returns 1.
                if (viewIdCounter.compareAndSet(result, newValue))
                {
                    return result;
                }
            }
        }
        else
        {
            return View.generateViewId();
        }
    }

    /**
     * An open device is closed; a closed device is opened only if the authorisation check passes.
     * menuItem may be null, as it is when onReady calls this.
     */
    private void toggleDevice(XHL_Device device, MenuItem menuItem)
    {
        if (device.isOpen())
        {
            // The uncheck is posted to the UI thread so that callers on other threads can use this
            // method.
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (menuItem != null)
                    {
                        menuItem.setChecked(false);
                    }
                }
            });

            // The close runs in the background, so openDevice is cleared and the preference
            // changed before the device is actually closed.
            new DeviceStateTask().execute(device, XHL_Device.DeviceState.DSClosed);
            openDevice = null;

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
            // Writing the empty string under PREF_DEVICE_UID makes the app forget the remembered
            // device.
            sharedPreferencesEditor.putString("PREF_DEVICE_UID", "");
            sharedPreferencesEditor.apply();
        }
        else
        {
            XHL_Bus.BusType bt = device.getBusType();

            // Because && binds tighter than ||, the condition reads as: ArtNet authorised, or the
            // Sushi interface is supported, or (bt is not null and is BT_DasNet or BT_DasUsb). A
            // null bus type can therefore still pass through either of the first two tests.
            if (DeviceManager.Companion.getInstance().isArtNetAuthorized()
                    || device.isSuportedInterface(XHL_Interface.InterfaceType.XHL_IT_Sushi)
                    || bt != null
                    && (bt.equals(XHL_Bus.BusType.BT_DasNet)
                    || bt.equals(XHL_Bus.BusType.BT_DasUsb)))
            {
                // This handler is registered before the open is queued, so the DSOpen state change
                // reaches onDeviceStateChange.
                device.addDeviceStateChangeListener(this);

                // The previous device's close is queued ahead of the new open. Tasks run one at a
                // time in order, so a pending open finishes before that close runs, and two
                // devices are never left open through this path.
                if (openDevice != null)
                {
                    new DeviceStateTask().execute(openDevice, XHL_Device.DeviceState.DSClosed);
                }

                //opens device
                new DeviceStateTask().execute(device, XHL_Device.DeviceState.DSOpen);
                openDevice = device;

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
                SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
                // The UID of the device just queued for opening is saved under PREF_DEVICE_UID.
                sharedPreferencesEditor.putString("PREF_DEVICE_UID", device.getUID());
                sharedPreferencesEditor.apply();
            }
            else
            {
                // A refused device gets its action view reset, which removes the spinner. The
                // purchase toast appears only when DeviceManager reports an ArtNet device;
                // otherwise nothing is shown.
                final boolean mustBuyArtNet = DeviceManager.Companion.getInstance().hasArtNetDevice();
                updateDeviceActionViews(device);
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (mustBuyArtNet)
                        {
                            Toast.makeText(activity, R.string.art_net_purchase_mandatory, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Handles only the host's settings store. It adds a checked item that has the popup action
     * view, then calls onProjectOpened so that the other items are unchecked and the progress
     * dialog is dismissed.
     */
    @Override
    public void onProjectCreated(AppStorage appStorage, File projectFile)
    {
        if (appStorage.equals(callbacks.getSettingsStore()))
        {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run() {
                    Menu projectsMenu = navigationView.getMenu().findItem(R.id.menu_item_projects).getSubMenu();
                    MenuItem item = projectsMenu.add(R.id.menu_group_projects,
                            generateViewId(),
                            0,
                            ProjectManager.companion.stripExtension(projectFile.getName())).setIcon(R.drawable.icon_menu_project);

                    item.setCheckable(true);
                    item.setChecked(true);

                    item.setActionView(R.layout.menu_action_view);
                    item.getActionView().setOnClickListener(NavDrawerHandler.this);

                    onProjectOpened(appStorage, projectFile);
                }
            });
        }
    }

    /**
     * Rebuilds the projects submenu on the calling thread. Each name gets a checkable item with a
     * popup action view. The new-project item goes last, in group 0 with order 1, so it sorts
     * after the order-0 projects and falls outside menu_group_projects.
     */
    @Override public void onProjectsListed (AppStorage storage, String [] projectNames)
    {
        if (storage.equals(callbacks.getSettingsStore()))
        {
            Menu projectsMenu = navigationView.getMenu().findItem(R.id.menu_item_projects).getSubMenu();
            projectsMenu.clear();

            for (String projectName : projectNames)
            {
                projectsMenu.add(R.id.menu_group_projects, generateViewId(), 0, projectName).setIcon(R.drawable.icon_menu_project).setCheckable(true).setActionView(R.layout.menu_action_view).getActionView().setOnClickListener(this);
            }

            projectsMenu.add(0, R.id.menu_item_add_project, 1, R.string.menu_title_new_project).setIcon(R.drawable.icon_menu_add).setCheckable(false);
            // The project opened at the start may be told before the list is built: check it again.
            if (ProjectManager.getCurrentFile() != null) onProjectOpened(storage, ProjectManager.getCurrentFile());

            // Dismisses the progress dialog shown by the deferred open of a project item.
            if (progressDialog != null) progressDialog.dismiss();
        }
    }

    /**
     * Saving a project does not change the drawer.
     */
    public void onProjectSaved(AppStorage appStorage, File file)
    {
    }

    /**
     * Exporting a project does not change the drawer.
     */
    public void onProjectExported(AppStorage appStorage, File file)
    {
    }

    /**
     * Removes each project item whose title equals the deleted file's name without its extension,
     * and dismisses the delete progress dialog. removeSuccess is not checked.
     */
    @Override
    public void onProjectDeleted(AppStorage appStorage, File file, Boolean removeSuccess)
    {
        if (appStorage.equals(callbacks.getSettingsStore()))
        {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run() {
                    if (progressDialog != null) progressDialog.dismiss();
                    Menu projectsMenu = navigationView.getMenu().findItem(R.id.menu_item_projects).getSubMenu();

                    for (int i = 0; i < projectsMenu.size(); i++)
                    {
                        MenuItem item = projectsMenu.getItem(i);
                        if (item.getTitle().equals(ProjectManager.companion.stripExtension(file.getName())))
                        {
                            projectsMenu.removeItem(item.getItemId());
                        }
                    }
                }
            });
        }
    }

    /**
     * Renames each project item whose title matches the old file name without its extension.
     */
    @Override public void onProjectRenamed (AppStorage storage, File oldFile, File newFile)
    {
        if (storage.equals(callbacks.getSettingsStore()))
        {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Menu projectMenu = navigationView.getMenu().findItem(R.id.menu_item_projects).getSubMenu();

                    for (int i = 0; i < projectMenu.size(); i++)
                    {
                        MenuItem item = projectMenu.getItem(i);
                        if (item.getTitle().equals(ProjectManager.companion.stripExtension(oldFile.getName())))
                        {
                            item.setTitle(ProjectManager.companion.stripExtension(newFile.getName()));
                        }
                    }
                }
            });
        }
    }

    /**
     * Checks each project item whose title matches the opened file and unchecks all the others,
     * then dismisses the progress dialog.
     */
    @Override public void onProjectOpened (AppStorage appStorage, File file)
    {
        if (appStorage.equals(callbacks.getSettingsStore()))
        {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Menu projectsMenu = navigationView.getMenu().findItem(R.id.menu_item_projects).getSubMenu();
                    for (int i = 0; i < projectsMenu.size(); i++)
                    {
                        MenuItem item = projectsMenu.getItem(i);
                        if (item.getTitle().equals(ProjectManager.companion.stripExtension(file.getName())))
                        {
                            item.setChecked(true);
                        }
                        else
                        {
                            item.setChecked(false);
                        }
                    }

                    if (progressDialog != null) progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Uses the same check logic as onProjectOpened for the failed file. It then shows the
     * exception message as a toast, or "File error" if the message is null.
     */
    @Override
    public void onError(AppStorage appStorage, File file, Exception e)
    {
        if (appStorage.equals(callbacks.getSettingsStore()))
        {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Menu projectsMenu = navigationView.getMenu().findItem(R.id.menu_item_projects).getSubMenu();
                    for (int i = 0; i < projectsMenu.size(); i++)
                    {
                        MenuItem item = projectsMenu.getItem(i);
                        if (item.getTitle().equals(ProjectManager.companion.stripExtension(file.getName())))
                        {
                            item.setChecked(true);
                        }
                        else
                        {
                            item.setChecked(false);
                        }
                    }

                    if (progressDialog != null) progressDialog.dismiss();

                    String toastMessage = e.getMessage();
                    if (toastMessage == null) toastMessage = "File error";

                    android.widget.Toast.makeText(activity, toastMessage, android.widget.Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Every popup action view in both submenus uses this listener. The clicked view is found by
     * comparing it with each item's action view, checking interface items first and then project
     * items.
     */
    @Override
    public void onClick(View view)
    {
        PopupMenu popupMenu = new PopupMenu(activity, view);
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.getMenuInflater().inflate(R.menu.action_menu, popupMenu.getMenu());

        Menu interfacesMenu = navigationView.getMenu().findItem(R.id.menu_item_interfaces).getSubMenu();
        for (int i = 0; i < interfacesMenu.size(); i++)
        {
            MenuItem item = interfacesMenu.getItem(i);

            if (view.equals(item.getActionView()))
            {
                for (int j = 0; j < XHL.libXHW().getDeviceCount(); j++)
                {
                    XHL_Device device = XHL.libXHW().getDevice(j);
                    if (device.getUID().equals(deviceUids.get(item)))
                    {
                        selectedItem = device;
                        // Modify and delete are hidden for real hardware; only virtual ArtNet
                        // devices can be edited or removed.
                        if (device.getInterface_VirtualArtNet() == null)
                        {
                            popupMenu.getMenu().findItem(R.id.menu_action_item_modify).setVisible(false);
                            popupMenu.getMenu().findItem(R.id.menu_action_item_delete).setVisible(false);
                        }

                        popupMenu.show();
                        return;
                    }
                }
            }
        }

        Menu projectsMenu = navigationView.getMenu().findItem(R.id.menu_item_projects).getSubMenu();
        for (int i = 0; i < projectsMenu.size(); i++)
        {
            MenuItem item = projectsMenu.getItem(i);
            if (view.equals(item.getActionView()))
            {
                // Stores the project's file name with its extension, which onMenuItemClick uses to
                // build paths.
                selectedItem = item.getTitle() + ProjectManager.companion.getDlmExtension();

                // Two items means one project plus the new-project entry, so delete is hidden and
                // the last project cannot be removed.
                if (projectsMenu.size() == 2)
                {
                    popupMenu.getMenu().findItem(R.id.menu_action_item_delete).setVisible(false);
                }

                popupMenu.show();
                return;
            }
        }
    }

    /**
     * Applies the popup action to selectedItem. Modify opens the ArtNet dialog in modification
     * mode for a device, or the project dialog for a project file that exists under the store's
     * root folder. Delete asks for confirmation first. Returns false in every case.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem)
    {
        if (menuItem.getItemId() == R.id.menu_action_item_modify)
        {
            if (selectedItem instanceof XHL_Device)
            {
                ArtNetDevice artNetDevice = ArtNetDevice.fromDevice((XHL_Device) selectedItem);
                if (artNetDevice != null)
                {
                    showArtNetDeviceDialog(artNetDevice, true);
                }
            }
            else if (selectedItem instanceof String)
            {
                File project = new File(callbacks.getSettingsStore().getRootFolder().getPath() + File.separator + selectedItem);
                if (project.exists())
                {
                    showCreateProjectDialog(project);
                }
            }
        }
        else if (menuItem.getItemId() == R.id.menu_action_item_delete)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            Dialog dialog;
            // The confirmation text depends on whether the target is a device or a project.
            builder
                    .setMessage(activity.getResources().getString(selectedItem instanceof XHL_Device ? R.string.alert_delete_artnet_title : R.string.alert_delete_project_title))
                    .setPositiveButton(activity.getResources().getString(R.string.alert_fixture_swiped_text_positive_button), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(final DialogInterface dialog1, int confSwipe)
                        {
                            dialog1.dismiss();

                            // For a virtual ArtNet device, its interface items are removed from
                            // the menu before the device is removed and all ArtNet devices are
                            // saved.
                            if (selectedItem instanceof XHL_Device)
                            {
                                XHL_Device device = (XHL_Device) selectedItem;
                                if (device.getInterface_VirtualArtNet() != null)
                                {
                                    ArtNetDevice artNetDevice = ArtNetDevice.fromDevice(device);

                                    Menu interfacesMenu = navigationView.getMenu().findItem(R.id.menu_item_interfaces).getSubMenu();
                                    for (int i = 0; i < interfacesMenu.size(); i++)
                                    {
                                        MenuItem item = interfacesMenu.getItem(i);

                                            if (device.getUID().equals(deviceUids.get(item)))
                                            {
                                                interfacesMenu.removeItem(item.getItemId());
                                            }

                                    }

                                    if (artNetDevice != null) artNetDevice.removeDevice();

                                    ArtNetDevice.saveAll();
                                }
                            }
                            else if (selectedItem instanceof String)
                            {
                                // The progress dialog stays up until onProjectDeleted dismisses
                                // it.
                                progressDialog = ProgressDialog.show(activity,
                                        activity.getString(R.string.progress_projects_group_title),
                                        activity.getString(R.string.progress_projects_delete_message),
                                        true);

                                String projectName = (String) selectedItem;
                                callbacks.getSettingsStore().deleteProject(projectName);
                            }
                        }
                    }).setNegativeButton(activity.getResources().getString(R.string.alert_fixture_swiped_text_negative_button), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });

            dialog = builder.create();
            // Neither Back nor a touch outside can cancel the confirmation; one of its two buttons
            // has to be chosen.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        return false;
    }

    /**
     * Restarts DeviceManager and posts a new interface item for the device to the UI thread. Only
     * the device argument is read. Unlike refreshInterfaces, a device that arrives here is neither
     * checked nor opened automatically.
     */
    @Override
    public void onDeviceArrival(final XHL_Device device, final XHL_Bus.SupportState supportState, final XHL_Bus.BusType busType, final String uid, final String uidForDisplay)
    {
        DeviceManager.Companion.getInstance().start(activity, this);

        activity.runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                String interfaceName = DeviceNames.displayName(device);
                if (device.getInterface_VirtualArtNet() != null)
                {
                    ArtNetDevice artNetDevice = ArtNetDevice.fromDevice(device);
                    // A virtual ArtNet device with no ArtNetDevice gets no item.
                    if (artNetDevice == null) return;
                    interfaceName = artNetDevice.getName();
                }

                Menu interfacesMenu = navigationView.getMenu().findItem(R.id.menu_item_interfaces).getSubMenu();
                MenuItem item = interfacesMenu.add(R.id.menu_group_interfaces,
                        generateViewId(),
                        0,
                        interfaceName).setCheckable(true);

                if (device.getInterface_Usb() != null)
                {
                    item.setIcon(R.drawable.icon_menu_interface);
                }
                else
                {
                    item.setIcon(R.drawable.icon_artnet);
                }

                if (device.getInterface_VirtualArtNet() != null)
                {
                    item.setActionView(R.layout.menu_action_view);
                    item.getActionView().setOnClickListener(NavDrawerHandler.this);
                    item.getActionView().setDrawingCacheEnabled(true);
                }

                deviceUids.put(item, device.getUID());
            }
        });
    }

    /**
     * A change in the device list only restarts DeviceManager with this handler as its listener.
     */
    @Override
    public void onDeviceListChanged()
    {
        DeviceManager.Companion.getInstance().start(activity, this);
    }

    /**
     * A newly created virtual device is added to the menu through the same path as a hot-plugged
     * device; only its XHL_Device is read there.
     */
    @Override
    public void onDeviceCreated(ArtNetDevice artNet)
    {
        onDeviceArrival(artNet.getXhlDevice(), XHL_Bus.SupportState.SS_Unknown, XHL_Bus.BusType.BT_Artnet, "", "");
    }

    /**
     * Restarts DeviceManager and removes, on the UI thread, every interface item mapped to the
     * device's UID. A device with no UID leaves the menu unchanged.
     */
    @Override
    public void onDeviceLeft(final XHL_Device device, XHL_Bus.BusType busType)
    {
        if (device == null) return;

        DeviceManager.Companion.getInstance().start(activity, this);

        //Get its ID in order to remove it from list
        final String uid = device.getUID();

        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Menu interfacesMenu = navigationView.getMenu().findItem(R.id.menu_item_interfaces).getSubMenu();

                if (uid == null)
                {
                    return;
                }

                for (int i = 0; i < interfacesMenu.size(); i++)
                {
                    MenuItem item = interfacesMenu.getItem(i);

                    if (deviceUids.get(item) != null)
                    {
                        if (uid.equals(deviceUids.get(item)))
                        {
                            interfacesMenu.removeItem(item.getItemId());
                        }
                    }
                }
            }
        });
    }

    /**
     * Removes the interface items of a replaced ArtNet device, working on the calling thread.
     */
    @Override
    public void onOldDeviceRemoved(ArtNetDevice artNet)
    {
        if (artNet != null)
        {
            XHL_Device device = artNet.getXhlDevice();
            if (device != null)
            {
                Menu interfacesMenu = navigationView.getMenu().findItem(R.id.menu_item_interfaces).getSubMenu();
                for (int i = 0; i < interfacesMenu.size(); i++)
                {
                    MenuItem item = interfacesMenu.getItem(i);

                    if (device.getUID().equals(deviceUids.get(item)))
                    {
                        interfacesMenu.removeItem(item.getItemId());
                    }
                }
            }
        }
    }

    public void closeDrawer()
    {
        if (drawerLayout != null) drawerLayout.closeDrawers();
    }

    /**
     * Unlocks and opens the drawer so that the new header can be seen; the next onDrawerClosed
     * locks it again.
     */
    public void onUserChanged(final User user)
    {
        if (drawerLayout == null) return;
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        drawerLayout.openDrawer(GravityCompat.START);

        updateUserHeader(user);
    }

    /**
     * Passes a null menu item, so the menu changes for this open only come through
     * onDeviceStateChange.
     */
    @Override
    public void onReady(XHL_Device device)
    {
        // Opens the remembered device; one that is already open stays open.
        if (device != null && !device.isOpen()) toggleDevice(device, null);
    }

    /**
     * When a device opens, every DMX universe is set to output, the device is given to the host,
     * and the menu is updated on the UI thread. publish is then called on every controller of
     * every fixture. Each of the three closed states instead clears the host's device and unchecks
     * the matching item.
     */
    @Override
    public void onDeviceStateChange(final XHL_Device device, XHL_Device.DeviceState previousState, XHL_Device.DeviceState newState)
    {
        if (newState == XHL_Device.DeviceState.DSOpen)
        {
            if (device != null)
            {
                if (device.getInterface_DmxIo() != null)
                {
                    int dmxCount = device.getInterface_DmxIo().getUniversesCount();

                    for (int i = 0; i < dmxCount; i++)
                    {
                        // The DmxIo interface is checked for null again on each pass before the
                        // universe is set to output.
                        if (device.getInterface_DmxIo() != null)
                        {
                            device.getInterface_DmxIo().getDmxUniverse(i).setIoMode(XHL_DmxUniverse.XHL_IoMode.XHL_Output);
                        }
                    }
                }
            }

            callbacks.setDevice(device);

            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Menu interfacesMenu = navigationView.getMenu().findItem(R.id.menu_item_interfaces).getSubMenu();
                    for (int i = 0; i < interfacesMenu.size(); i++)
                    {
                        MenuItem item = interfacesMenu.getItem(i);
                        // Every interface item loses its action view here, which removes any
                        // spinner left by a selection. Virtual ArtNet items get their popup view
                        // back after the loop.
                        item.setActionView(null);
                        if (device != null)
                        {
                            if (device.getUID() != null)
                            {
                                if (device.getUID().equals(deviceUids.get(item)))
                                {
                                    item.setChecked(true);
                                }
                            }
                        }
                    }

                    restoreVirtualArtNetActionViews();

                    // Runs after the menu update, so controllers publish only once the host
                    // already holds the open device.
                    for (Fixture fixture : Fixture.getAllFixtures())
                    {
                        for (BaseController controller : (ArrayList<BaseController>) fixture.getAllControllers())
                        {
                            controller.publish();
                        }
                    }
                }
            });
        }
        else if (newState == XHL_Device.DeviceState.DSClose_WrongDongle
                || newState == XHL_Device.DeviceState.DSClose_WrongNAP
                || newState == XHL_Device.DeviceState.DSClosed)
        {
            // Wrong dongle, wrong NAP and a normal close are all treated the same way.
            callbacks.setDevice(null);
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Menu interfacesMenu = navigationView.getMenu().findItem(R.id.menu_item_interfaces).getSubMenu();
                    for (int i = 0; i < interfacesMenu.size(); i++)
                    {
                        MenuItem item = interfacesMenu.getItem(i);
                        item.setActionView(null);
                        if (device != null)
                        {
                            if (device.getUID() != null)
                            {
                                if (device.getUID().equals(deviceUids.get(item)))
                                {
                                    item.setChecked(false);
                                }

                            }
                        }
                    }
                    restoreVirtualArtNetActionViews();
                }
            });
        }
    }

    /**
     * Opens or closes one device in the background. Its parameters are an XHL_Device and a target
     * DeviceState, which must be DSOpen or DSClosed; any other state does nothing. The error code
     * returned is handled in onPostExecute, which runs on the UI thread.
     */
    public class DeviceStateTask extends AsyncTask
    {
        /**
         * Set in doInBackground and read by handleResult after the task has finished.
         */
        XHL_Device device = null;
        /**
         * Holds the library's error description when an open fails.
         */
        String errorMessage = null;

        @Override
        protected XHL.XHL_ErrorCode doInBackground(Object... params)
        {
            XHL.XHL_ErrorCode result = XHL.XHL_ErrorCode.XHL_Error_NoError;

            device = (XHL_Device) params[0];
            XHL_Device.DeviceState newState = (XHL_Device.DeviceState) params[1];

            // Two tasks working on the same device object cannot overlap while they hold this
            // lock.
            synchronized (device)
            {
                if (newState == XHL_Device.DeviceState.DSOpen)
                {
                    // After a successful open, broadcast sending is turned on if the device has an
                    // ArtNet interface.
                    if (device.open())
                    {
                        XHL_ArtNetInterface ans = device.getInterface_ArtNet();
                        if (ans != null)
                        {
                            ans.setBroadcastSending(true);
                        }
                    }
                    else
                    {
                        // A failed open returns the library's last error code, which then leads to
                        // the error dialog.
                        result = XHL.libXHW().getLastError();
                        errorMessage = XHL.libXHW().getLastErrorDescription();
                    }
                }
                else if (newState == XHL_Device.DeviceState.DSClosed)
                {
                    // A close always returns NoError, so closes also reach the success branch of
                    // handleResult.
                    device.close();
                }
            }

            return result;
        }

        /**
         * Progress values are not handled.
         */
        protected void handleProgress(Integer... values)
        {

        }

        @Override
        protected void onProgressUpdate(Object[] values)
        {
            handleProgress((Integer[]) values);
        }

        /**
         * A non-zero error code shows the device error dialog. On success, a device with a Sushi
         * licence date gets an alert when that date is 0 to 30 whole days away. The conversion
         * truncates toward zero: 12.5 days ahead gives 12, and a date that passed half a day ago
         * gives 0, which still shows the alert.
         */
        protected void handleResult(XHL.XHL_ErrorCode result)
        {
            if (result != XHL.XHL_ErrorCode.XHL_Error_NoError)
            {
                showDeviceErrorDialog(device, result);
            }
            else
            {
                if (device.getInterface_Sushi() != null)
                {
                    GfsSoftware dateLicence = device.getInterface_Sushi().getGfsSoftwareDateLicence();
                    if (dateLicence != null)
                    {
                        if (dateLicence.getDate() != null)
                        {
                            Date currentDate = new Date();
                            long diff = dateLicence.getDate().getTime() - currentDate.getTime();
                            int daysRange = 30; //How close to the date we want to start computing difference to display a warning message

                            if (TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) >= 0
                                    && TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) <= daysRange)
                            {
                                showLicenseExpiryAlert(TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS));
                            }
                        }
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(Object result)
        {
            // Runs on the UI thread, so the dialogs shown by handleResult can be created here.
            handleResult((XHL.XHL_ErrorCode) result);
        }
    }
}
