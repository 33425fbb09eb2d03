/*
 * Binds SettingsFragment's progress bar and logout button, and routes button clicks to
 * OnLogoutClicked through a debouncing listener. unbind clears both fields, removes the listener
 * and throws if run twice.
 */
package com.gartaro.djapp;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gartaro.mydmxgo.R;

public class SettingsFragment_ViewBinding implements Unbinder {
  private SettingsFragment target;

  /**
   * Kept apart from the field so unbind can still detach the listener after the fragment's button
   * field is nulled.
   */
  private View logoutView;

  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    this.target = target;

    target.pbWaitEnumerateFinished = (ProgressBar) Utils.findRequiredViewAsType(source, R.id.settings_pb_wait_enumerate_finished, "field 'pbWaitEnumerateFinished'", ProgressBar.class);
    // One lookup serves both the field and the click handler, as its description says; castView
    // then checks that it is a Button.
    View logoutButtonView = Utils.findRequiredView(source, R.id.settings_btn_logout, "field 'btnLogout' and method 'OnLogoutClicked'");
    target.btnLogout = (Button) Utils.castView(logoutButtonView, R.id.settings_btn_logout, "field 'btnLogout'", Button.class);
    logoutView = logoutButtonView;
    logoutButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnLogoutClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SettingsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pbWaitEnumerateFinished = null;
    target.btnLogout = null;

    logoutView.setOnClickListener(null);
    logoutView = null;
  }
}
