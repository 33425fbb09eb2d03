/*
 * Writes the user manager straight into SettingsFragment's package-visible field.
 */
package com.gartaro.djapp;

import com.gartaro.djapp.core.user.UserManager;

public abstract class SettingsFragmentInjector {
  public static void injectUserManager(SettingsFragment target, UserManager userManager) {
    target.userManager = userManager;
  }
}
