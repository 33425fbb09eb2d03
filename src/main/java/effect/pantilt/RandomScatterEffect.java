/*
 * Drives the pan/tilt and roller controllers of the selected fixtures to positions taken from
 * per-controller lists of random numbers. It steps to the next list entry each time the signal
 * updates. rebuildControllers() gathers the controllers and fills the pan and tilt lists.
 * updateControllers() reads the entry at the shared randomPointIndex, squeezes it toward the
 * middle of the range by the signal width, mirrors it and clamps it to each fixture's calibration
 * limits, and sends it only to controllers in the group picked by phaseOffset. onSignalUpdate()
 * advances both randomPointIndex and phaseOffset.
 */
package effect.pantilt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import app.calibration.Calibration;
import app.calibration.Fixture;
import app.channels.ControllerType;
import app.channels.PanTiltEffect;
import app.channels.RollerEffect;
import signal.Envelope;
import signal.RandomSignal;

public final class RandomScatterEffect extends Effect {
    public static final Companion companion = new Companion();
    /**
     * A single shared instance, built when the class is loaded; both getInstance() methods return
     * it.
     */
    private static RandomScatterEffect instance = new RandomScatterEffect();
    /**
     * Index into every controller's pan and tilt lists. onSignalUpdate() increments it and wraps
     * it at the length of the first controller's pan list.
     */
    private int randomPointIndex;
    /**
     * Length used for the random lists: the controller count, but at least minPointCount.
     * createRandomPoints() produces one entry fewer than this.
     */
    private int pointCount;
    /**
     * Controller count as a float, set in rebuildControllers() and used to find the middle of the
     * row when grouping.
     */
    private float controllerCount;
    /**
     * The group that currently moves. It cycles from 0 up to stepSize - 1 in onSignalUpdate().
     */
    private float phaseOffset;
    private float stepSize;
    /**
     * Maps each controller to its list of random pan values in 0..65024; tiltPoints holds the tilt
     * values the same way.
     */
    private final HashMap panPoints = new HashMap<>();
    private final HashMap tiltPoints = new HashMap<>();
    private int minPointCount = 16;
    private final Random random = new Random();
    private float speed = 1.0F;

    public static final class Companion {
        private Companion() {
        }

        public final RandomScatterEffect getInstance() {
            return RandomScatterEffect.getInstance();
        }
    }

    public RandomScatterEffect() {
        setSignal(new RandomSignal(this));
        // The position bounds are the constants below, so this seeks to the point halfway between
        // 12 and 875 on the log scale of the speed slider.
        seekTo((float) Effect.companion.interpolateLog(getMinPosition() + (getMaxPosition() - getMinPosition()) * 0.5F, getMinPosition(), getMaxPosition()));
        // The fade-in serves both as the per-controller signal delay and as the factor for the
        // group size in updateControllers(). For example, 0.5 with 8 controllers gives groups of
        // ceil(2) = 2.
        setFadeIn(0.5F);
        // A width of 0.5 makes scaleToRange() squeeze random values into the middle half of
        // 0..65025.
        getSignal().setWidth(0.5F);
    }

    public static final RandomScatterEffect getInstance() {
        return instance;
    }

    @Override
    protected void updateControllers(long time, boolean fadeIn) {
        // Walks the controllers in list order. position is the 1-based place used for grouping.
        Iterator iterator = getControllers().iterator();
        int index = 0;
        while (iterator.hasNext()) {
            int position = index + 1;
            PanTiltEffect controller = (PanTiltEffect) iterator.next();
            getSignal().getValue(time, index * getFadeIn());
            float two = 2;
            // The group size is ceil(step size / 2 * controller count), so step 0.25 with 10
            // controllers gives ceil(1.25) = 2. A result of zero or less falls back to 1, so the
            // modulo below never divides by zero. onSignalUpdate() reads this field.
            double halfStep = getFadeIn() / two;
            double count = getControllers().size();
            if ((stepSize = (float) Math.ceil(halfStep * count)) <= 0.0F) {
                stepSize = 1.0F;
            }
            ArrayList pans = (ArrayList) panPoints.get(controller);
            int panValue;
            // A controller with no list, or with a list shorter than the current index, gets 0
            // before scaling.
            if (pans != null && randomPointIndex < pans.size()) {
                panValue = ((Number) pans.get(randomPointIndex)).intValue();
            } else {
                panValue = 0;
            }
            ArrayList tilts = (ArrayList) tiltPoints.get(controller);
            int tiltValue;
            if (tilts != null && randomPointIndex < tilts.size()) {
                tiltValue = ((Number) tilts.get(randomPointIndex)).intValue();
            } else {
                tiltValue = 0;
            }

            // only controllers whose group matches the current phase offset are moved
            float center = (float) Math.ceil(controllerCount / 2.0F);
            float width = getSignal().getWidth();
            float total = controllerCount;
            boolean active = true;
            // Example with 4 controllers and width 0.5: width*count = 2 is even, so the center
            // moves from ceil(2) = 2 to 2.5. Positions 1..4 then give distances -1.5, -0.5, 0.5
            // and 1.5. The even count pulls the positive ones back by 1, and ceil yields groups
            // -1, 0, 0, 1.
            if (width * total % two == 0.0F) {
                center += 0.5F;
            }
            float distance = position - center;
            if (distance > 0.0F && total % two == 0.0F) {
                distance -= 1;
            }
            float group = (float) Math.ceil(distance);
            float offset = phaseOffset;
            // Groups left of the middle are compared against the negated offset, so the set of
            // moved groups is mirrored around the middle of the row.
            if (group < 0.0F) {
                offset *= -1;
            }
            // The float remainder keeps the sign of its left side. With stepSize 2 and phaseOffset
            // 1: group 1 gives 0 and moves, group 0 gives -1 and holds, and group -1 gives -1 + 1
            // = 0 and moves.
            if ((group - offset) % stepSize != 0.0F) {
                active = false;
            }

            // Scaling happens before flipping, so the mirrored value 65025 - value stays within
            // the same centered band.
            int pan = scaleToRange(panValue);
            int tilt = scaleToRange(tiltValue);
            Calibration state = controller.getState();
            if (state.isFlippedX()) {
                pan = 65025 - pan;
            }
            if (state.isFlippedY()) {
                tilt = 65025 - tilt;
            }
            // Limits are compared in the mirrored sense when an axis is flipped. Unflipped, a pan
            // below left is raised to left; flipped, a pan above left is pulled back to it. The
            // same rule holds for right, bottom and top below.
            if (pan < state.getLimits().left && !state.isFlippedX() || pan > state.getLimits().left && state.isFlippedX()) {
                pan = (int) state.getLimits().left;
            }
            if (pan > state.getLimits().right && !state.isFlippedX() || pan < state.getLimits().right && state.isFlippedX()) {
                pan = (int) state.getLimits().right;
            }
            if (tilt < state.getLimits().bottom && !state.isFlippedY() || tilt > state.getLimits().bottom && state.isFlippedY()) {
                tilt = (int) state.getLimits().bottom;
            }
            if (tilt > state.getLimits().top && !state.isFlippedY() || tilt < state.getLimits().top && state.isFlippedY()) {
                tilt = (int) state.getLimits().top;
            }
            // Controllers outside the selected group are sent nothing in this pass.
            if (active) {
                controller.setPanTilt(pan, tilt, fadeIn);
                // Roller controllers also receive the pan value through setRollerXY(), with 0 as
                // its first argument.
                if (controller instanceof RollerEffect) {
                    ((RollerEffect) controller).setRollerXY(0, pan, fadeIn);
                }
            }
            index = position;
        }
    }

    @Override
    public void setSignalPercent(float scale) {
    }

    @Override
    public void setSignalPercentMax(float step) {
        super.setSignalPercentMax(step);
    }

    @Override
    protected void rebuildControllers() {
        // Controllers are gathered fixture by fixture, pan/tilt channels before roller channels,
        // so list order and grouping positions follow the item order.
        getControllers().clear();
        panPoints.clear();
        for (Fixture fixture : (ArrayList<Fixture>) getItems()) {
            ArrayList panTilt = fixture.getControllers(ControllerType.CONTROLLER_PAN_TILT_CHANNELS);
            ArrayList rollers = fixture.getControllers(ControllerType.CONTROLLER_ROLLER_CHANNELS);
            if (panTilt != null) {
                getControllers().addAll(panTilt);
            }
            if (rollers != null) {
                getControllers().addAll(rollers);
            }
        }
        // For example, 5 controllers give pointCount 16 and lists of 15 values, while 20
        // controllers give 20 and lists of 19.
        pointCount = (int) (controllerCount = getControllers().size());
        if (pointCount < minPointCount) {
            pointCount = minPointCount;
        }
        // Each controller gets its own independent pan and tilt lists, so controllers scatter to
        // unrelated points.
        for (Fixture fixture : (ArrayList<Fixture>) getItems()) {
            ArrayList panTilt = fixture.getControllers(ControllerType.CONTROLLER_PAN_TILT_CHANNELS);
            ArrayList rollers = fixture.getControllers(ControllerType.CONTROLLER_ROLLER_CHANNELS);
            for (PanTiltEffect controller : (ArrayList<PanTiltEffect>) panTilt) {
                panPoints.put(controller, createRandomPoints());
                tiltPoints.put(controller, createRandomPoints());
            }
            for (PanTiltEffect controller : (ArrayList<PanTiltEffect>) rollers) {
                panPoints.put(controller, createRandomPoints());
                tiltPoints.put(controller, createRandomPoints());
            }
        }
    }

    @Override
    public int getMaxPosition() {
        return 875;
    }

    @Override
    public int getMinPosition() {
        return 12;
    }

    @Override
    public int getMaxRange() {
        return 1875;
    }

    public final int scaleToRange(int inValue) {
        // range equals width * 65025, and the result maps 0..65025 onto a band of that size
        // centered at 32512.5. With width 0.5, an input of 0 becomes 16256 and 65024 becomes
        // 48768.
        float range = 65025.0F - (1.0F - getSignal().getWidth()) * 65025.0F;
        return (int) (range * (inValue / 65025.0F) + (65025 - range) / 2.0F);
    }

    public final ArrayList createRandomPoints() {
        ArrayList points = new ArrayList<>();
        // Starting at 1 yields pointCount - 1 values, each from Random.nextInt(65025), which is
        // 0..65024.
        for (int i = 1; i < pointCount; i++) {
            points.add(Integer.valueOf(random.nextInt(65025)));
        }
        return points;
    }

    @Override
    public void onSignalUpdate(Envelope signal, long time) {
        super.onSignalUpdate(signal, time);
        float groupSize = stepSize;
        // The increment sits inside the condition, so with a group size of 1 phaseOffset is not
        // advanced. With stepSize 3 it goes 0, 1, 2, and then 3 > 2 resets it to 0.
        if (groupSize != 1.0F && (phaseOffset += 1.0F) > groupSize - 1) {
            phaseOffset = 0.0F;
        }
        randomPointIndex++;
        if (getControllers().size() <= 0) {
            return;
        }
        // Only the first controller's pan list sets the wrap length. Every list built by
        // rebuildControllers() has the same length, pointCount - 1.
        ArrayList points = (ArrayList) panPoints.get(getControllers().get(0));
        if (points != null) {
            // A one-entry list lets the index reach 1 before wrapping; updateControllers() reads
            // that step as 0.
            if (points.size() == 1) {
                if (randomPointIndex >= points.size() + 1) {
                    randomPointIndex = 0;
                }
            } else if (randomPointIndex >= points.size()) {
                randomPointIndex = 0;
            }
        }
    }

    @Override
    public float getSpeed() {
        // speed stays at 1.0, since nothing in this class assigns it.
        return speed;
    }

    @Override
    public float getSignalPercent() {
        return super.getSignalPercent();
    }

    @Override
    public float getFadeOutPercentValue() {
        return -1.0F;
    }
}
