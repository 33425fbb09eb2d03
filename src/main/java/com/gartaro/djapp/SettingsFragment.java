/*
 * Settings screen that hosts a preference child fragment under a toolbar with an up arrow, plus
 * one button that either logs the user out or starts login. With a user present the button clears
 * the stored user; without one it shows a progress bar, waits on a background thread for device
 * enumeration, then opens the login web view and leaves the screen. Views are bound in
 * onCreateView and the user manager is injected through the activity's component, and both must be
 * in place before onViewCreated and onStart read them.
 */
package com.gartaro.djapp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gartaro.djapp.core.user.UserManager;
import com.gartaro.djapp.login.LoginWebView;
import com.gartaro.mydmxgo.R;
import com.gartaro.xhl.XHL;

import app.device.MainHost;
import app.device.SettingsFragment2;
import base.BaseFragment;

public class SettingsFragment extends BaseFragment {
    /**
     * Host reference held from onAttach until onDestroyView.
     */
    private MainHost listener;
    /**
     * Set by SettingsFragmentInjector; its current user decides the button's label and action.
     */
    UserManager userManager;

    @BindView(R.id.settings_pb_wait_enumerate_finished)
    ProgressBar pbWaitEnumerateFinished;

    @BindView(R.id.settings_btn_logout)
    Button btnLogout;

    @Override
    protected void injectDependencies() { getComponent(getActivity()).inject(SettingsFragment.this); }

    @Override
    public void onStart() {
        super.onStart();
        // Restores the button on every start, so stopping while enumeration was awaited does not
        // leave the spinner in place of the button.
        if (pbWaitEnumerateFinished != null && btnLogout != null) {
            pbWaitEnumerateFinished.setVisibility(View.GONE);
            btnLogout.setVisibility(View.VISIBLE);
            // Label follows the login state: no current user shows the login text, otherwise
            // logout.
            btnLogout.setText(getString(userManager.getCurrentUser() == null ?
                    R.string.user_section_btn_login :
                    R.string.user_section_btn_logout));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Display the preference fragment, as a child so it leaves with this screen
        if (getChildFragmentManager() != null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.pref_container, new SettingsFragment2())
                    .commit();
        }
        btnLogout.setText(getString((userManager.getCurrentUser() != null) ?
                R.string.user_section_btn_logout :
                R.string.user_section_btn_login));
    }

    @OnClick(R.id.settings_btn_logout)
    public void OnLogoutClicked() {
        // Logged in: saving a null user logs out, and the label flips to login without leaving the
        // screen.
        if (userManager.getCurrentUser() != null) {
            userManager.saveUser(null);
            btnLogout.setText(getString(R.string.user_section_btn_login));
        } else if (getContext() != null && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override public void run() {
                    pbWaitEnumerateFinished.setVisibility(View.VISIBLE);
                    btnLogout.setVisibility(View.GONE);
                }
            });
            // Wait the device enumeration to finish, off the UI thread; the button comes back either way.
            final Activity activity = getActivity();
            new Thread(new Runnable() {
                @Override public void run() {
                    // Blocks this worker thread until enumeration ends; the returned flag decides
                    // whether login opens.
                    final boolean ready = XHL.libXHW().enumerateAsyncWaitFor();
                    // activity was captured before the thread started, since getActivity may
                    // return null once the fragment detaches during the wait.
                    activity.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            pbWaitEnumerateFinished.setVisibility(View.GONE);
                            btnLogout.setVisibility(View.VISIBLE);
                            // getContext is checked again because the fragment may have detached
                            // while the thread waited; only then does the login screen start and
                            // this screen get popped.
                            if (ready && getContext() != null) {
                                startActivity(LoginWebView.Companion.createIntent(getContext()));
                                if (getFragmentManager() != null)
                                    getFragmentManager().popBackStack();
                            }
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainHost) {
            listener = (MainHost) context;
        } else {
            // A host not implementing MainHost fails at attach time.
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings, container, false);

        Toolbar toolbar = v.findViewById(R.id.toolbar);
        // The cast requires an AppCompatActivity host; the toolbar becomes its action bar so the
        // up arrow shows.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // The up arrow pops the back stack rather than finishing the activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getFragmentManager() != null)
                    getFragmentManager().popBackStack();
            }
        });


        // Binding runs after the toolbar is found directly by id; the bound fields are used from
        // onViewCreated on.
        ButterKnife.bind(this, v);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The host's selectScreen shows a screen, so it is not called here: it would show settings
        // again as this view goes. The listener is set again only in onAttach.
        listener = null;
    }
}
