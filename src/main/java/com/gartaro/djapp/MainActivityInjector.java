/*
 * Static setters that hand MainActivity its license source and user manager by writing its fields
 * directly, so those fields cannot be private.
 */
package com.gartaro.djapp;

import app.device2.ProjectSource;
import com.gartaro.djapp.core.user.UserManager;

public abstract class MainActivityInjector {
  public static void injectService(MainActivity target, ProjectSource licenseManager) {
    target.licenseManager = licenseManager;
  }

  public static void injectUserManager(MainActivity target, UserManager userManager) {
    target.userManager = userManager;
  }
}
