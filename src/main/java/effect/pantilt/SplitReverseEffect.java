/*
 * Fans the pan positions of the selected fixtures' pan/tilt and roller controllers out from the
 * middle of the row in two opposite directions, while a spread signal sweeps every tilt.
 * rebuildControllers() splits the controller list into a right half, reversed so it runs from the
 * middle outward, and a left half that already runs that way. updateControllers() walks both
 * halves in parallel, adds a growing pan offset to each pair, sets tilt from the signal value, and
 * clamps both to each fixture's calibration limits. The fade-out sets the width and direction of
 * the fan, and the fade-in staggers the signal from the middle outward.
 */
package effect.pantilt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import app.calibration.Calibration;
import app.calibration.Fixture;
import app.channels.ControllerType;
import app.channels.PanTiltEffect;
import app.channels.RollerEffect;
import signal.Envelope;
import signal.SpreadSignal;

public final class SplitReverseEffect extends Effect {
    public static final Companion companion = new Companion();
    /**
     * A shared instance created when the class is loaded; both getInstance() methods return it.
     */
    private static SplitReverseEffect instance = new SplitReverseEffect();
    /**
     * Controllers from the first half of the list, stored middle-first after the reverse in
     * rebuildControllers().
     */
    private final ArrayList controllersRight = new ArrayList<>();
    /**
     * Controllers from the second half, already middle-first. With an odd count, both lists start
     * with the same middle controller.
     */
    private final ArrayList controllersLeft = new ArrayList<>();

    public static final class Companion {
        private Companion() {
        }

        public final SplitReverseEffect getInstance() {
            return SplitReverseEffect.getInstance();
        }
    }

    public SplitReverseEffect() {
        setSignal(new SpreadSignal(this));
        setFadeIn(0.25F);
        // A fade-out of 0.6 gives spread = 0.6 * 2 - 1 = 0.2 in updateControllers(). At 0.5 every
        // pan would stay at its mapped center, and values below 0.5 reverse the fan.
        setFadeOut(0.6F);
        getSignal().setWidth(1.0F);
        getSignal().setCenter(0.5F);
        seekTo((float) Effect.companion.interpolateLog(getMinPosition() + (getMaxPosition() - getMinPosition()) * 0.5F, getMinPosition(), getMaxPosition()));
    }

    public static final SplitReverseEffect getInstance() {
        return instance;
    }

    @Override
    protected void updateControllers(long time, boolean fadeIn) {
        // The two halves scale their steps by different spans: screen x for the right half, and
        // 65025 minus screen x for the left.
        float rightRange = getScreenSize().x;
        float leftRange = 65025 - getScreenSize().x;
        float two = 2;
        float spread = getFadeOut() * two - 1;
        float leftDivisor;
        float rightStep;
        // The divisors put the outermost controller of a half at range * spread from its mapped
        // center. With 4 controllers, step = range / 1.5 * spread and the offsets are 0.5 and 1.5
        // steps. With 5 controllers, step = range / 2 * spread and the offsets are 0, 1 and 2
        // steps.
        if (getControllers().size() % 2 == 0) {
            rightStep = rightRange / (controllersRight.size() - 0.5F) * spread;
            leftDivisor = controllersLeft.size() - 0.5F;
        } else {
            rightStep = rightRange / (controllersRight.size() - 1.0F) * spread;
            leftDivisor = controllersLeft.size() - 1.0F;
        }
        // The negated spread makes the left half move opposite to the right half.
        float leftStep = leftRange / leftDivisor * -spread;
        int size = controllersRight.size();
        float rightOffset = 0.0F;
        float leftOffset = 0.0F;
        for (int index = 0; index < size; index++) {
            PanTiltEffect right = (PanTiltEffect) controllersRight.get(index);
            PanTiltEffect left = (PanTiltEffect) controllersLeft.get(index);
            // Both controllers of a pair share one signal value, delayed by index times the
            // fade-in, so the tilt motion ripples outward from the middle.
            float value = getSignal().getValue(time, index * getFadeIn());
            // With an even count, the two central controllers sit half a step off center. With an
            // odd count, index 0 is the shared middle controller and takes no offset.
            if (index == 0 && getControllers().size() % 2 == 0) {
                rightOffset += rightStep / two;
                leftOffset += leftStep / two;
            }
            if (!Objects.equals(right, left) && index > 0) {
                rightOffset += rightStep;
                leftOffset += leftStep;
            }
            Calibration rightState = right.getState();
            Calibration leftState = left.getState();

            // On a mirrored pan axis the offset is subtracted instead of added.
            float leftPan = leftState.mapToScreen(getScreenSize()).x + leftOffset;
            if (leftState.isFlippedX()) {
                leftPan = leftState.mapToScreen(getScreenSize()).x - leftOffset;
            }
            // Tilt spans the absolute limit height centered on the mapped y: value 0 gives y -
            // h/2, 0.5 gives y, and 1 gives y + h/2. A flipped Y axis uses 1 - value, and the
            // ternary leaves value unchanged for the right controller.
            float leftTilt = (leftState.isFlippedY() ? 1.0F - value : value) * Math.abs(leftState.getLimits().height())
                    + leftState.mapToScreen(getScreenSize()).y - Math.abs(leftState.getLimits().height()) / 2.0F;
            if (leftPan < leftState.getLimits().left && !leftState.isFlippedX() || leftPan > leftState.getLimits().left && leftState.isFlippedX()) {
                leftPan = leftState.getLimits().left;
            }
            if (leftPan > leftState.getLimits().right && !leftState.isFlippedX() || leftPan < leftState.getLimits().right && leftState.isFlippedX()) {
                leftPan = leftState.getLimits().right;
            }
            if (leftTilt < leftState.getLimits().bottom && !leftState.isFlippedY() || leftTilt > leftState.getLimits().bottom && leftState.isFlippedY()) {
                leftTilt = leftState.getLimits().bottom;
            }
            if (leftTilt > leftState.getLimits().top && !leftState.isFlippedY() || leftTilt < leftState.getLimits().top && leftState.isFlippedY()) {
                leftTilt = leftState.getLimits().top;
            }
            int leftPanValue = (int) leftPan;
            left.setPanTilt(leftPanValue, (int) leftTilt, fadeIn);
            // Roller controllers also receive the pan value through setRollerXY(), with 0 as its
            // first argument.
            if (left instanceof RollerEffect) {
                ((RollerEffect) left).setRollerXY(0, leftPanValue, fadeIn);
            }

            float rightPan = rightState.mapToScreen(getScreenSize()).x + rightOffset;
            if (rightState.isFlippedX()) {
                rightPan = rightState.mapToScreen(getScreenSize()).x - rightOffset;
            }
            // value is overwritten here, after the left controller has already used it, so the
            // left block must stay first.
            if (rightState.isFlippedY()) {
                value = 1.0F - value;
            }
            float rightTilt = value * Math.abs(rightState.getLimits().height()) + rightState.mapToScreen(getScreenSize()).y
                    - Math.abs(rightState.getLimits().height()) / 2.0F;
            if (rightPan < rightState.getLimits().left && !rightState.isFlippedX() || rightPan > rightState.getLimits().left && rightState.isFlippedX()) {
                rightPan = rightState.getLimits().left;
            }
            if (rightPan > rightState.getLimits().right && !rightState.isFlippedX() || rightPan < rightState.getLimits().right && rightState.isFlippedX()) {
                rightPan = rightState.getLimits().right;
            }
            if (rightTilt < rightState.getLimits().bottom && !rightState.isFlippedY() || rightTilt > rightState.getLimits().bottom && rightState.isFlippedY()) {
                rightTilt = rightState.getLimits().bottom;
            }
            if (rightTilt > rightState.getLimits().top && !rightState.isFlippedY() || rightTilt < rightState.getLimits().top && rightState.isFlippedY()) {
                rightTilt = rightState.getLimits().top;
            }
            int rightPanValue = (int) rightPan;
            // With an odd count, right and left at index 0 are the same controller, so it is sent
            // twice and keeps the right-side values.
            right.setPanTilt(rightPanValue, (int) rightTilt, fadeIn);
            if (right instanceof RollerEffect) {
                ((RollerEffect) right).setRollerXY(0, rightPanValue, fadeIn);
            }
        }
    }

    @Override
    public void setSignalPercent(float scale) {
    }

    @Override
    protected void rebuildControllers() {
        getControllers().clear();
        controllersRight.clear();
        controllersLeft.clear();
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
        int size = getControllers().size();
        for (int index = 0; index < size; index++) {
            // With 5 controllers, right takes indices 0-2 (index < 2.5) and left takes 2-4 (index
            // >= 2), so each holds 3. With 4 controllers, each holds 2.
            if (index < getControllers().size() / 2.0F) {
                controllersRight.add(getControllers().get(index));
            }
            // with an odd count the middle controller belongs to both halves
            if (index >= Math.floor(getControllers().size() / 2.0F)) {
                controllersLeft.add(getControllers().get(index));
            }
        }
        // Reversing puts the controller nearest the middle first, matching the left list, so index
        // i in both lists is the same distance from the center.
        Collections.reverse(controllersRight);
    }

    @Override
    public int getMaxFadeIn() {
        return 50;
    }

    @Override
    public void onSignalUpdate(Envelope signal, long time) {
        super.onSignalUpdate(signal, time);
    }

    @Override
    public float getSignalPercent() {
        return super.getSignalPercent();
    }
}
