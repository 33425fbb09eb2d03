/*
 * Spreads the tilt positions of the selected fixtures' pan/tilt and roller controllers apart,
 * moving the two halves of the row in opposite directions, while a spread signal sweeps every pan
 * across the limit width. rebuildControllers() splits the controller list into a first half,
 * reversed so it runs from the middle outward, and a non-overlapping second half.
 * updateControllers() walks both halves in parallel, grows a tilt offset per step, staggers the
 * signal so it runs along the whole row, and clamps each result to the fixture's calibration
 * limits. The fade-out sets the spread width and direction, and the fade-in sets the signal delay
 * between neighbours.
 */
package effect.pantilt;

import java.util.ArrayList;
import java.util.Objects;

import app.calibration.Calibration;
import app.calibration.Fixture;
import app.channels.ControllerType;
import app.channels.PanTiltEffect;
import app.channels.RollerEffect;
import signal.Envelope;
import signal.SpreadSignal;

public final class SymmetricSpreadEffect extends Effect {
    public static final Companion companion = new Companion();
    /**
     * A shared instance created when the class is loaded; both getInstance() methods return it.
     */
    private static SymmetricSpreadEffect instance = new SymmetricSpreadEffect();
    /**
     * First half of the controllers, middle-first after the reverse in rebuildControllers(). With
     * an odd count, it holds the extra controller.
     */
    private final ArrayList controllersRight = new ArrayList<>();
    /**
     * Second half, middle-first in list order. It is one shorter than the first half when the
     * count is odd.
     */
    private final ArrayList controllersLeft = new ArrayList<>();

    public static final class Companion {
        private Companion() {
        }

        public final SymmetricSpreadEffect getInstance() {
            return SymmetricSpreadEffect.getInstance();
        }
    }

    public SymmetricSpreadEffect() {
        setSignal(new SpreadSignal(this));
        setFadeIn(0.25F);
        // A fade-out of 0.5 gives spread = 1 - 0.5 * 2 = 0, so by default every tilt sits at its
        // mapped center. Lower values spread the halves one way and higher values the other.
        setFadeOut(0.5F);
        getSignal().setWidth(1.0F);
        getSignal().setCenter(0.5F);
        // Starts halfway between the minimum and maximum positions, on the log scale of the speed
        // slider.
        seekTo((float) Effect.companion.interpolateLog(getMinPosition() + (getMaxPosition() - getMinPosition()) * 0.5F, getMinPosition(), getMaxPosition()));
    }

    public static final SymmetricSpreadEffect getInstance() {
        return instance;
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

    @Override
    protected void updateControllers(long time, boolean fadeIn) {
        // Tilt offsets for the first half scale with screen y, and those for the second half with
        // 65025 minus screen y.
        float rightRange = getScreenSize().y;
        float leftRange = 65025 - getScreenSize().y;
        float two = 2;
        float spread = 1 - getFadeOut() * two;
        float rightStep;
        float leftDivisor;
        // The outermost first-half controller ends at screenY * spread from its center. With 4
        // controllers, step = screenY / 1.5 * spread and the offsets are 0.5 and 1.5 steps. With
        // 5, step = screenY / 2 * spread and the offsets are 0, 1 and 2 steps.
        if (getControllers().size() % 2 == 0) {
            rightStep = rightRange / (controllersRight.size() - 0.5F) * spread;
            leftDivisor = controllersLeft.size() - 0.5F;
        } else {
            rightStep = rightRange / (controllersRight.size() - 1.0F) * spread;
            leftDivisor = controllersLeft.size() - 1.0F;
        }
        float leftStep = leftRange / leftDivisor * -spread;
        // The loop runs over the first half, which is the longer one for an odd count. In that
        // case its last index, the first controller of the original list, has no second-half
        // entry.
        int size = controllersRight.size();
        float rightOffset = 0.0F;
        float leftOffset = 0.0F;
        for (int index = 0; index < size; index++) {
            PanTiltEffect right = (PanTiltEffect) controllersRight.get(index);
            PanTiltEffect left;
            if (controllersLeft.size() > index) {
                left = (PanTiltEffect) controllersLeft.get(index);
            } else {
                // an odd middle controller has no left partner and is driven only as a right one
                left = right;
            }
            // The delays put every controller on one line. With 4 controllers, the second half
            // gets delays of 1 and 0 fade-in units and the first half 2 and 3, so the signal runs
            // from the last controller in the list to the first.
            float leftValue = getSignal().getValue(time, (controllersLeft.size() - 1 - index) * getFadeIn());
            float rightValue = getSignal().getValue(time, (controllersLeft.size() + index) * getFadeIn());
            // With an even count, the two central controllers start half a step from center. With
            // an odd count, index 0 takes no offset.
            if (index == 0 && getControllers().size() % 2 == 0) {
                rightOffset += rightStep / two;
                leftOffset += leftStep / two;
            }
            if (index > 0) {
                rightOffset += rightStep;
                leftOffset += leftStep;
            }
            Calibration rightState = right.getState();
            Calibration leftState = left.getState();

            // The offset moves tilt, and on a mirrored Y axis it is subtracted.
            float leftTilt = leftState.mapToScreen(getScreenSize()).y + leftOffset;
            if (leftState.isFlippedY()) {
                leftTilt = leftState.mapToScreen(getScreenSize()).y - leftOffset;
            }
            if (leftState.isFlippedX()) {
                leftValue = 1.0F - leftValue;
            }
            // Pan spans the absolute limit width centered on the mapped x: value 0 gives x - w/2
            // and 1 gives x + w/2. A flipped X axis uses 1 - value.
            float leftPan = leftValue * Math.abs(leftState.getLimits().width()) + leftState.mapToScreen(getScreenSize()).x
                    - Math.abs(leftState.getLimits().width()) / 2.0F;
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
            // The send is skipped when left fell back to the right controller, so that controller
            // is driven only with its right-side values below.
            if (!Objects.equals(left, right)) {
                int leftPanValue = (int) leftPan;
                left.setPanTilt(leftPanValue, (int) leftTilt, fadeIn);
                // Roller controllers also receive the pan value through setRollerXY(), with 0 as
                // its first argument.
                if (left instanceof RollerEffect) {
                    ((RollerEffect) left).setRollerXY(0, leftPanValue, fadeIn);
                }
            }

            float rightTilt = rightState.mapToScreen(getScreenSize()).y + rightOffset;
            if (rightState.isFlippedY()) {
                rightTilt = rightState.mapToScreen(getScreenSize()).y - rightOffset;
            }
            if (rightState.isFlippedX()) {
                rightValue = 1.0F - rightValue;
            }
            float rightPan = rightValue * Math.abs(rightState.getLimits().width()) + rightState.mapToScreen(getScreenSize()).x
                    - Math.abs(rightState.getLimits().width()) / 2.0F;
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
        // With 5 controllers, indices 0-2 go to the first half (index < 2.5) and 3-4 to the
        // second. With 4, the split is 2 and 2.
        for (int index = 0; index < size; index++) {
            if (index < getControllers().size() / 2.0F) {
                controllersRight.add(getControllers().get(index));
            } else {
                controllersLeft.add(getControllers().get(index));
            }
        }
        // Reversing puts the controller next to the middle first, so index i in both lists steps
        // outward together.
        kotlin.collections.CollectionsKt.reverse(controllersRight);
    }
}
