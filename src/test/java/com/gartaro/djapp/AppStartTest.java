package com.gartaro.djapp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testutil.AppLauncher;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstStartOpensTheLiveScreen() throws Exception {
        ActivityController<MainActivity> main = AppLauncher.startMain();
        assertNotNull(main.get().getSupportFragmentManager().findFragmentByTag("DISPLAY_LIVE_FRAGMENT"));
        assertTrue(AppLauncher.snapshot(main.get(), "live").length() > 0);
    }
}
