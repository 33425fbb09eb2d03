/*
 * A BaseController for frost channels that holds four per-axis values starting at zero and a
 * ceiling of 255 * 255; all its behaviour comes from BaseController.
 */
package app.channels;

import app.calibration.Fixture;
import app.channel.ControllerTyped;

public class FrostController extends BaseController {

    private int valueX = 0;
    private int valueY = 0;
    private int valueZ = 0;
    private int valueW = 0;
    private int maxValue = 255 * 255;

    public FrostController(Fixture project, ControllerTyped manager) {
        super(project, manager);
    }
}
