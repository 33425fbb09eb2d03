package com.gartaro.djapp;

import static testing.LiveStage.*;

import android.graphics.Point;

import com.gartaro.djapp.design.Screen;
import com.gartaro.djapp.design.components.dasSlider.DASSlider;
import com.gartaro.mydmxgo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import app.calibration.DmxChannel;
import app.channels.BaseController;
import app.channels.ControllerType;
import testing.LiveStage;

@RunWith(RobolectricTestRunner.class)
public class ZzA1ScratchTest {
    @After
    public void tearDown() {
        LiveStage.close();
    }

    static void show(String what) {
        BaseController c = (BaseController) fixture(0).getControllers(ControllerType.CONTROLLER_DIMMER_CHANNELS).get(0);
        DmxChannel ch = (DmxChannel) fixture(0).getChannels().get(DIMMER);
        System.out.println("DBG " + what + " level " + ReflectionHelpers.getField(c, "level") + " current " + ch.getCurrent() + " output " + ch.getOutput() + " dmx " + dmx(0, DIMMER) + " store " + DJApplication.primaryStore.getControllerLevel(c) + " listeners " + ch.getListeners().size());
    }

    @Test
    public void dim() throws Exception {
        MainActivity main = LiveStage.open("Stage", "Stage");
        LiveStage.play(main, "Chase", "Bounce");
        show("start");
        DASSlider master = main.findViewById(R.id.slider_dimmer);
        Screen.draw(master);
        Point thumb = Screen.inside(master.dragRegion);
        Screen.drag(master, thumb.x, thumb.y, thumb.x, master.getHeight() / 2f);
        show("dragged");
        for (int i = 0; i < 5; i++) { run(40); show("run " + i); }
        java.util.List<?> active = ReflectionHelpers.getStaticField(app.effect.Effect.class, "activeEffects");
        System.out.println("DBG active " + active);
        for (Object b : ((DmxChannel) fixture(0).getChannels().get(DIMMER)).getListeners()) System.out.println("DBG listener " + b);
    }
}
