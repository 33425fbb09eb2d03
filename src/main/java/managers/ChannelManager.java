package managers;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;

import app.calibration.Fixture;
import app.channels.BaseController;
import app.channels.IrisController;

/**
 * Holds every patched controller of one manager type, across all fixtures, so the live controls
 * can drive them together. There is one manager per type for the life of the app; Fixture files
 * each controller it builds with the manager of its controller type. The list returned by
 * getControllers is the live one, and callers lock it while they walk it.
 */
public class ChannelManager<T extends BaseController> {
    private static final EnumMap<ManagerType, ChannelManager> managers = new EnumMap<>(ManagerType.class);

    protected final ArrayList<T> controllers = new ArrayList<>();

    static {
        for (ManagerType type : ManagerType.values()) {
            ChannelManager manager;
            switch (type) {
                case MANAGER_COLOR_CHANNELS:
                    manager = new ColorManager();
                    break;
                case MANAGER_PAN_TILT_CHANNELS:
                case MANAGER_ROLLER_CHANNELS:
                    manager = new ChannelsManager();
                    break;
                case MANAGER_DIMMER_CHANNELS:
                    manager = new DimmerManager();
                    break;
                case MANAGER_SHUTTER_CHANNELS:
                    manager = new ShutterManager();
                    break;
                case MANAGER_SMOKE_CHANNELS:
                    manager = new SmokeManager();
                    break;
                case MANAGER_GOBO_CHANNELS:
                case MANAGER_GOBO_ROT_CHANNELS:
                case MANAGER_GOBO_INDEX_CHANNELS:
                case MANAGER_GOBO_SHAKE_CHANNELS:
                case MANAGER_GOBO_WHEEL_ROT_CHANNELS:
                case MANAGER_GOBO_BOUNCE_CHANNELS:
                    manager = new RangeChannelManager();
                    break;
                case MANAGER_PRISM_CHANNELS:
                case MANAGER_PRISM_ROT_CHANNELS:
                case MANAGER_PRISM_INDEX_CHANNELS:
                    manager = new PrismManager();
                    break;
                default:
                    manager = new ChannelManager();
                    break;
            }
            managers.put(type, manager);
        }
    }

    public static ChannelManager getManager(ManagerType type) {
        return managers.get(type);
    }

    public static ChannelManager get(ManagerType type) {
        return getManager(type);
    }

    /**
     * Takes every controller of the fixture out of all managers.
     */
    public static void removeFixture(Fixture fixture) {
        for (ChannelManager manager : managers.values()) {
            synchronized (manager.controllers) {
                for (Iterator iterator = manager.controllers.iterator(); iterator.hasNext();) {
                    if (((BaseController) iterator.next()).getProject() == fixture) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    public void addController(T controller) {
        synchronized (this.controllers) {
            if (!this.controllers.contains(controller)) {
                this.controllers.add(controller);
            }
        }
    }

    public ArrayList<T> getControllers() {
        return this.controllers;
    }

    public ArrayList<T> getChannels() {
        return getControllers();
    }

    public ArrayList<T> getItems() {
        return getControllers();
    }

    /**
     * Sets a 16-bit level (0..65025) on every controller; iris controllers map it through their
     * presets.
     */
    public void setValue(int value) {
        synchronized (this.controllers) {
            for (T controller : this.controllers) {
                if (controller instanceof IrisController) {
                    ((IrisController) controller).setIris(value, true);
                } else {
                    controller.applyLevel(value, true);
                }
            }
        }
    }
}
