/*
 * Runs a timed show over the selected fixtures' dimmer, color, pan/tilt, shutter and roller
 * controllers. start ties a beat, a strobe and a ramp envelope to one start time. Each beat
 * reported to onSignalUpdate raises mPhase, which moves renderPhase from a strobe sweep of dimmer
 * pairs out from the middle, to a random-order chase, to full on, while the color controllers take
 * the first color. On every frame, moveHeads tilts the heads from 0 to full and fans them out to
 * each side of centre within each head's calibration limits. applyEffect fills and splits the
 * controller lists that the rendering methods read.
 */
package app.livecontrol;

import android.graphics.Color;
import android.graphics.Point;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import app.calibration.Calibration;
import app.calibration.Fixture;

import app.channels.ControllerType;
import app.channels.DimmerController;
import app.channels.HsvController;
import app.channels.PanTiltEffect;
import app.channels.RollerEffect;
import app.channels.ShutterEffect;
import app.channels.StrobeDimmer;

import signal.Envelope;
import signal.PulseEnvelope;
import signal.RampEnvelope;
import signal.SawModulator;

public final class SweepEffect extends ColorEffect {

    /**
     * Holds every dimmer and virtual dimmer of the items. It is split into halves in applyEffect
     * and then shuffled, so the chase runs in a random order.
     */
    private ArrayList<DimmerController> mListDimmerControllers;

    /**
     * Dimmers from the middle toward the end of the collected order; index 0 is the middle one.
     */
    private ArrayList<DimmerController> mListDimmerControllersLeft;

    /**
     * The first half of the collected dimmers, reversed so that index 0 also sits at the middle
     * and pairs with the same index in the left list.
     */
    private ArrayList<DimmerController> mListDimmerControllersRight;

    private ArrayList<HsvController> mListColorControllers;

    /**
     * The pan/tilt heads, split like the dimmers. moveHeads walks both halves by the same index.
     */
    private ArrayList<PanTiltEffect> mListMoveControllersLeft;

    private ArrayList<PanTiltEffect> mListMoveControllersRight;

    private ArrayList<PanTiltEffect> mListPanTiltControllers;

    private ArrayList<ShutterEffect> mListShutterControllers;

    private ArrayList<RollerEffect> mListRollerControllers;

    /**
     * Sweep target, rebuilt on every frame by moveHeads. Its x stays at 32512, and its y runs from
     * 0 to 65025.
     */
    private Point mPosition2;

    private SawModulator mBeatEnvelope;

    private SawModulator mPhaseEnvelope;

    private SawModulator mStrobeEnvelope;

    private PulseEnvelope mPulseEnvelope;

    private RampEnvelope mRampEnvelope;

    private long mStartTime;

    /**
     * Beat count since start. It selects the dimmer sweep (0-3), the chase (4-7) or full on (8 and
     * up).
     */
    private int mPhase;

    /**
     * Set in start to two thirds of the signal length. moveHeads takes two thirds of this again as
     * the tilt sweep time.
     */
    private long mDuration;
    private int mIdleColor;
    /**
     * Chase positions forced dark. mRemovableIndexes holds the dark positions seen in the first
     * half of a ramp that may be moved into this set.
     */
    private ArrayList mExcludedIndexes;
    private ArrayList mRemovableIndexes;

    public SweepEffect() {
        mDuration = 4000;
        // As an ARGB int, -1 is 0xFFFFFFFF, with every channel at 255. onFrame uses it when no
        // colors are set.
        mIdleColor = -1;

        mListDimmerControllersRight = new ArrayList<DimmerController>();
        mListDimmerControllersLeft = new ArrayList<DimmerController>();
        mListMoveControllersRight = new ArrayList<PanTiltEffect>();
        mListMoveControllersLeft = new ArrayList<PanTiltEffect>();
        mListDimmerControllers = new ArrayList<DimmerController>();
        mListColorControllers = new ArrayList<HsvController>();
        mListPanTiltControllers = new ArrayList<PanTiltEffect>();
        mListShutterControllers = new ArrayList<ShutterEffect>();
        mListRollerControllers = new ArrayList<RollerEffect>();

        mPosition2 = new Point(127 << 8, 127 << 8);
        mExcludedIndexes = new ArrayList<Integer>();
        mRemovableIndexes = new ArrayList<Integer>();

        /* central beat, advances the phase counter */
        mBeatEnvelope = new SawModulator(this);

        mPhaseEnvelope = new SawModulator(this);

        mStrobeEnvelope = new SawModulator(this);

        mPulseEnvelope = new PulseEnvelope(this);

        mRampEnvelope = new RampEnvelope(this);

        // Only the strobe and the ramp get a fixed width and level here. Their lengths are set in
        // start and onSignalUpdate.
        mStrobeEnvelope.setWidth(0.8f);
        mStrobeEnvelope.setLevel(1f);

        mRampEnvelope.setWidth(0.3f);
        mRampEnvelope.setLevel(1f);

        seekTo(getSignalDuration());
    }

    public static final InstanceHolder Companion = new InstanceHolder();

    /**
     * Created when the class loads. ColorEffect's effect table reaches it through Companion.
     */
    private static SweepEffect mInstance = new SweepEffect();

    public static final class InstanceHolder {
        public final SweepEffect getInstance() {
            return SweepEffect.getInstance();
        }

        private InstanceHolder() {

        }
    }

    private final void renderDimmers(long time, boolean sendData) {

        if (mListDimmerControllersLeft.size() > 0) {

            // pos shrinks from 1 to 0.5 as the strobe progresses, narrowing the phase spread
            // across the pairs. For 6 dimmers at progress 0, unit = 1 / 3, so pairs 0, 1 and 2 are
            // offset by 0, -1/3 and -2/3 of a strobe cycle.
            float pos = 1f - mStrobeEnvelope.getProgress() * 0.5f;

            float unit = pos / (mListDimmerControllers.size() / 2f);

            // The pulse lasts half of the part of the strobe cycle that has already elapsed, and
            // it copies the strobe level.
            mPulseEnvelope.setLength(mStrobeEnvelope.getProgress() * mStrobeEnvelope.getLength() / 2);
            mPulseEnvelope.setLevel(mStrobeEnvelope.getLevel());

            for (int indexController=0; indexController < mListDimmerControllersLeft.size(); indexController++) {

                DimmerController left;
                DimmerController right;

                // If the right half is shorter, the left controller stands in for its partner.
                if (indexController >= mListDimmerControllersRight.size()) {
                    right = mListDimmerControllersLeft.get(indexController);
                } else {
                    right = mListDimmerControllersRight.get(indexController);
                }

                left = mListDimmerControllersLeft.get(indexController);

                float value = -(indexController * unit);

                float fStrobeLevel = mStrobeEnvelope.getLevel(time, value);

                // The negative value moves the pulse start later by index * unit strobe lengths,
                // so outer pairs light after inner ones.
                mPulseEnvelope.setStartTime(mStartTime - (long)(value * mStrobeEnvelope.getLength()));

                float fLevel = mPulseEnvelope.getLevel(time, 0.0f);

                // The strobe only gates: a negative strobe sample forces the pair dark, and
                // otherwise the pulse level is used.
                if (fStrobeLevel < 0f) {
                    fLevel = 0f;
                }

                // The Color.red terms add up to 0 + 255 - 0 = 255, so this is 255 * fLevel capped
                // at 255, and the next multiply scales it to 0..65025. For example, fLevel 0.5
                // gives 127.5 * 255 = 32512.5, which truncates to 32512.
                fLevel = Math.min((Color.red(0xFF000000) + Color.red(0xFFFFFFFF) - Color.red(1)) * fLevel, 255f);

                fLevel *= 255;

                int level = (int) fLevel;

                // Both controllers of a pair get the same level, which keeps the sweep symmetric
                // about the middle.
                right.setDimmerLevel(level, sendData);
                left.setDimmerLevel(level, sendData);
            }
        }
    }

    private final void renderPhase(long time, boolean sendData) {

        if (mPhase < 4) {
            renderDimmers(time, sendData);
        } else if (mPhase < 8) {
            applyChase(time, sendData);
        } else {
            applyFullOn(sendData);
        }

        // Relies on onFrame having put at least one color in the array. Each 0..255 channel is
        // scaled by 255 into the 0..65025 range the dimmers use.
        int r = Color.red(getColors()[0]);
        int g = Color.green(getColors()[0]);
        int b = Color.blue(getColors()[0]);

        for (HsvController controller : mListColorControllers) {
            controller.setRgbAndApply(r * 255, g * 255, b * 255, sendData);
        }
    }

    private final void moveHeads(long time, boolean sendData) {

        float unit;
        float offsetLeft;
        // The tilt sweep time is two thirds of mDuration. ratio runs from 0 to 1 over that time
        // and then holds at 1.
        float duration = mDuration * 2.0f / 3f;
        float ratio = Math.min(((float)(time - mStartTime)) / duration, 1.0f);
        float amp = 65025f;
        // x stays at the centre, 127 << 8 = 32512, while y rises from 0 to 65025 with ratio. alle
        // is the centre, and alleInv is the remaining 32513 up to 65025.
        mPosition2 = new Point(127<<8, Math.round(amp * ratio));
        int alle = mPosition2.x;
        int alleInv = (65025) - alle;

        // The spread factor grows from 0 at ratio 0 to 0.48 at ratio 1, because 0.5..0.74 is
        // mapped through * 2 - 1.
        float ampFactor = 0.5f + ratio * 0.24f;
        ampFactor = ampFactor * 2f - 1f;

        // With an even head count, the halves hold different heads and the first step is half a
        // unit. With an odd count, index 0 of both lists is the shared middle head and the steps
        // are whole units.
        if (mListPanTiltControllers.size() % 2 == 0) {
            unit = (float)alle / (mListMoveControllersRight.size() - 0.5f);
            unit *= ampFactor;
            offsetLeft = (float)alleInv / (mListMoveControllersLeft.size() - 0.5f);
        } else {
            unit = (float)alle / (mListMoveControllersRight.size() - 1);
            unit *= ampFactor;
            offsetLeft = (float)alleInv / (mListMoveControllersLeft.size() - 1);
        }

        // Negated so that left heads step below the centre while right heads step above it.
        offsetLeft *= -ampFactor;

        // For 4 heads at ratio 1, unit = 32512 / 1.5 * 0.48 ≈ 10404 and offsetLeft ≈ -10404. That
        // gives right x values of about 37714 and 48118, and left x values of about 27310 and
        // 16906.
        float currentRight = (int)(mPosition2.x);
        float currentLeft = (int)(mPosition2.x);

        for (int indexController = 0; indexController < mListMoveControllersRight.size(); indexController++) {

            PanTiltEffect rightController = mListMoveControllersRight.get(indexController);
            PanTiltEffect leftController = mListMoveControllersLeft.get(indexController);

            float outRightX = 0.0f;
            float outRightY = 0.0f;
            float outLeftX = 0.0f;
            float outLeftY = 0.0f;

            float currentY = (int)(mPosition2.y);

            if (indexController == 0 && mListPanTiltControllers.size() % 2 == 0) {
                currentRight += unit / 2.0f;
                currentLeft += offsetLeft / 2.0f;
            }

            // Steps only past index 0, so the odd-count middle head, which is equal in both lists,
            // stays at the centre.
            if (!Objects.equals(rightController, leftController) && indexController > 0) {
                currentRight += unit;
                currentLeft += offsetLeft;
            }

            Calibration rightState = rightController.getState();
            Calibration leftState = leftController.getState();

            // Maps 0..65025 onto the calibrated limits. An unflipped axis counts from left or
            // bottom, a flipped axis counts back from right or top, and width and height are taken
            // as absolute values.
            if (rightState.isFlippedX()) {
                outRightX = rightState.getLimits().right + (amp - currentRight) * (float)(Math.abs(rightState.getLimits().width())) / amp;
            } else {
                outRightX = rightState.getLimits().left + (float)(Math.abs(rightState.getLimits().width()) * currentRight) / amp;
            }

            if (rightState.isFlippedY()) {
                outRightY = rightState.getLimits().top + (amp - currentY) * (float)(Math.abs(rightState.getLimits().height())) / amp;
            } else {
                outRightY = rightState.getLimits().bottom + (currentY) * (float)(Math.abs(rightState.getLimits().height())) / amp;
            }

            if (leftState.isFlippedX()) {
                outLeftX = leftState.getLimits().right + (amp - currentLeft) * (float)(Math.abs(leftState.getLimits().width())) / amp;
            } else {
                outLeftX = leftState.getLimits().left + (float)(Math.abs(leftState.getLimits().width()) * currentLeft) / amp;
            }

            if (leftState.isFlippedY()) {
                outLeftY = leftState.getLimits().top + (amp - currentY) * (float)(Math.abs(leftState.getLimits().height())) / amp;
            } else {
                outLeftY = leftState.getLimits().bottom + (currentY) * (float)(Math.abs(leftState.getLimits().height())) / amp;
            }

            // Keeps outLeftX within the left edges of both heads and outRightX within their right
            // edges, with the comparison reversed for a flipped axis.
            if (outLeftX < rightState.getLimits().left && !rightState.isFlippedX() || outLeftX > rightState.getLimits().left && rightState.isFlippedX()) {
                outLeftX = rightState.getLimits().left;
            }

            if (outLeftX < leftState.getLimits().left && !leftState.isFlippedX() || outLeftX > leftState.getLimits().left && leftState.isFlippedX()) {
                outLeftX = leftState.getLimits().left;
            }

            if (outRightX > rightState.getLimits().right && !rightState.isFlippedX() || outRightX < rightState.getLimits().right && rightState.isFlippedX()) {
                outRightX = rightState.getLimits().right;
            }

            if (outRightX > leftState.getLimits().right && !leftState.isFlippedX() || outRightX < leftState.getLimits().right && leftState.isFlippedX()) {
                outRightX = leftState.getLimits().right;
            }

            int outX = (int)(outRightX);
            int outY = (int)(outRightY);

            rightController.setPanTilt(outX, outY, sendData);

            // A head that is also a roller gets the same tilt value on the roller's second axis,
            // with the first axis at 0.
            if (rightController instanceof RollerEffect) {

                RollerEffect roller = (RollerEffect) rightController;

                roller.setRollerXY(0, outY, sendData);
            }

            outX = (int)(outLeftX);
            outY = (int)(outLeftY);

            // In the odd case, index 0 is one head, so it is set twice and these left values are
            // written last.
            leftController.setPanTilt(outX, outY, sendData);

            if (leftController instanceof RollerEffect) {

                RollerEffect roller = (RollerEffect) leftController;

                roller.setRollerXY(0, outY, sendData);
            }
        }

    }


    private final void applyFullOn(boolean sendData) {
        // Strobe-capable dimmers start strobing at the full 65025 instead of holding a steady
        // level.
        for (DimmerController controller : mListDimmerControllers) {
            if (controller instanceof StrobeDimmer) {
                ((StrobeDimmer)controller).startStrobe(65025, sendData);
            } else {
                controller.setDimmerLevel(65025, sendData);
            }
        }

        for (ShutterEffect shutter : mListShutterControllers) {
            shutter.setShutter(65025);
        }
    }

    private final void applyChase(long time, boolean sendData) {

        if (mListDimmerControllers.size() > 0) {
            // The lit count grows with ramp progress from 1 to the dimmer count. For 8 dimmers at
            // progress 0.5, 7 * 0.5 + 1 = 4.5, which truncates to 4.
            int countLights = (int)((mListDimmerControllers.size() - 1) * mRampEnvelope.getProgress() + 1);

            float unit = 1.0f / mListDimmerControllers.size();

            int indexCounter = 0;

            // Moves candidates into the excluded set until it holds N/2 - countLights entries or
            // the candidates run out. For 8 dimmers, that target is 3 at progress 0 and 0 at
            // progress 0.5. The loop only adds; entries leave the set below when their dimmer goes
            // dark.
            while (mExcludedIndexes.size() < mListDimmerControllers.size() * 0.5f - countLights && indexCounter < mRemovableIndexes.size()) {
                int indexNext = (int)mRemovableIndexes.get(indexCounter);

                if (!mExcludedIndexes.contains(indexNext)) {
                    mExcludedIndexes.add(indexNext);
                }

                indexCounter++;
            }

            // index is the position in the shuffled list, so both index sets follow that random
            // order.
            int index = 0;
            for (DimmerController controller : mListDimmerControllers) {
                float value = -(index * unit);
                // Past half and past three quarters of the ramp, extra samples shifted by the
                // excess progress are taken, and the brightest of the three is kept, which widens
                // the lit part.
                float fOffsetA = (mRampEnvelope.getProgress() >= 0.75f?(mRampEnvelope.getProgress() - 0.75f) : 0);
                float fOffsetB = (mRampEnvelope.getProgress() >= 0.5f?(mRampEnvelope.getProgress() - 0.5f) : 0);

                float fLevelA = mRampEnvelope.getLevel(time, value);
                float fLevelB = mRampEnvelope.getLevel(time, fOffsetA + value);
                float fLevelC = mRampEnvelope.getLevel(time, value + fOffsetB);
                float fLevel = Math.max(Math.max(fLevelA, fLevelB), fLevelC);

                // A dark dimmer becomes a candidate only in the first half of the ramp, and it is
                // released from the excluded set.
                if (fLevel <= 0f) {

                    if (mRampEnvelope.getProgress() < 0.5f) {
                        if (!mRemovableIndexes.contains(index)) {
                            mRemovableIndexes.add(index);
                        }
                    }

                    if (mExcludedIndexes.contains(index)) {
                        // Cast to Integer so that remove drops the matching value instead of the
                        // element at that position.
                        mExcludedIndexes.remove((Integer)index);
                    }

                    fLevel = 0;
                } else {
                    if (mRemovableIndexes.contains(index)) {
                        mRemovableIndexes.remove((Integer)index);
                    }
                }

                // Excluded positions stay dark even where the ramp would light them.
                if (mExcludedIndexes.contains(index)) {
                    fLevel = 0;
                }

                // The same 255 * fLevel cap and scaling to 0..65025 as in renderDimmers.
                fLevel = Math.min((Color.red(0xFF000000) + Color.red(0xFFFFFFFF) - Color.red(1)) * fLevel, 255f);

                fLevel *= 255;

                int colorValue = (int) fLevel;

                controller.setDimmerLevel(colorValue, sendData);

                index++;
            }
        }
    }

    @Override
    protected void onFrame(long time, boolean sendData) {
        // Makes sure renderPhase has a first color to read. The idle color then stays in the
        // colors array.
        if (getColors().length == 0) {
            setColors(new int[]{mIdleColor});
        }

        // The result is discarded; the beat is sampled before rendering on every frame. mPhase,
        // which renderPhase reads, advances only in onSignalUpdate when the signal is the beat
        // envelope.
        mBeatEnvelope.getLevel(time, 0);

        renderPhase(time, sendData);
        moveHeads(time, sendData);
    }

    @Override
    public void start() {
        mPhase = 0;
        // All envelopes share this start time. For a signal length of 12000, this gives a beat of
        // 1000, a strobe of 2000, a ramp of 250 and an mDuration of 8000.
        mStartTime = SystemClock.elapsedRealtime();
        mBeatEnvelope.setLength(getSignal().getLength() / 12);
        mBeatEnvelope.setStartTime(mStartTime);

        mStrobeEnvelope.setLength(mBeatEnvelope.getLength() * 2f);
        mStrobeEnvelope.setStartTime(mStartTime);


        mRampEnvelope.setLength(mBeatEnvelope.getLength() / 4);
        mRampEnvelope.setStartTime(mStartTime);

        mDuration = Math.round(getSignal().getLength() / 3 * 2f);

        super.start();
    }

    @Override
    protected void applyEffect() {
        // Every list is cleared so that a repeated call rebuilds from the current items.
        getControllers().clear();

        mListPanTiltControllers.clear();
        mListColorControllers.clear();

        mListDimmerControllersRight.clear();
        mListDimmerControllersLeft.clear();
        mListDimmerControllers.clear();
        mListMoveControllersRight.clear();
        mListMoveControllersLeft.clear();
        mListShutterControllers.clear();
        mListRollerControllers.clear();

        ArrayList<Fixture> setChannels = getItems();

        for (Fixture fixture : setChannels) {
            ArrayList listColorControllers = fixture.getControllers(ControllerType.CONTROLLER_COLOR_CHANNELS);
            ArrayList listMoveControllers = fixture.getControllers(ControllerType.CONTROLLER_PAN_TILT_CHANNELS);
            ArrayList listDimmerControllers = fixture.getControllers(ControllerType.CONTROLLER_DIMMER_CHANNELS);
            ArrayList listVirtualDimmerControllers = fixture.getControllers(ControllerType.VIRTUAL_CONTROLLER_DIMMER_CHANNELS);
            ArrayList listShutterControllers = fixture.getControllers(ControllerType.CONTROLLER_SHUTTER_CHANNELS);
            ArrayList listVirtualShutterControllers = fixture.getControllers(ControllerType.VIRTUAL_CONTROLLER_SHUTTER_CHANNELS);
            ArrayList listRollerControllers = fixture.getControllers(ControllerType.CONTROLLER_ROLLER_CHANNELS);

            // Virtual dimmers and shutters are merged into the same lists as the real ones.
            mListColorControllers.addAll(listColorControllers);
            mListPanTiltControllers.addAll(listMoveControllers);
            mListDimmerControllers.addAll(listDimmerControllers);
            mListDimmerControllers.addAll(listVirtualDimmerControllers);
            mListShutterControllers.addAll(listShutterControllers);
            mListShutterControllers.addAll(listVirtualShutterControllers);
            mListRollerControllers.addAll(listRollerControllers);
        }

        // The base list gets every collected controller, so getTargets covers colors, heads,
        // dimmers, shutters and rollers.
        getControllers().addAll(mListColorControllers);
        getControllers().addAll(mListPanTiltControllers);
        getControllers().addAll(mListDimmerControllers);
        getControllers().addAll(mListShutterControllers);
        getControllers().addAll(mListRollerControllers);

        // The first ceil(N/2) dimmers go right, and those from floor(N/2) on go left, so an odd
        // count puts the middle dimmer in both. For 5: right 0,1,2 is reversed to 2,1,0 and left
        // is 2,3,4. For 4: right is 1,0 and left is 2,3.
        if (mListDimmerControllers.size() > 0) {
            for (int indexController = 0; indexController < mListDimmerControllers.size(); indexController++) {
                if (indexController < mListDimmerControllers.size() / 2f) {
                    mListDimmerControllersRight.add(mListDimmerControllers.get(indexController));
                }

                if (indexController >= Math.floor(mListDimmerControllers.size() / 2f)) {
                    mListDimmerControllersLeft.add(mListDimmerControllers.get(indexController));
                }
            }
        }

        Collections.reverse(mListDimmerControllersRight);

        // Shuffled after the split, so the halves keep the collected order while the chase uses a
        // random order.
        Collections.shuffle(mListDimmerControllers);

        for (int indexController = 0; indexController < mListPanTiltControllers.size(); indexController++) {

            if (indexController < mListPanTiltControllers.size() / 2f) {
                mListMoveControllersRight.add(mListPanTiltControllers.get(indexController));
            }

            if (indexController >= Math.floor(mListPanTiltControllers.size() / 2f)) {
                mListMoveControllersLeft.add(mListPanTiltControllers.get(indexController));
            }
        }

        Collections.reverse(mListMoveControllersRight);

        // The stored positions refer to the previous shuffled order, so they are dropped.
        mExcludedIndexes.clear();
        mRemovableIndexes.clear();
    }

    @Override
    public void onSignalUpdate(Envelope signal, long time) {
        super.onSignalUpdate(signal, time);

        if (signal == mBeatEnvelope) {
            // Each beat advances the phase. At 2 and 4, the strobe cycle shortens to one beat and
            // then half a beat. At 6, 8 and 9, the ramp is set to a quarter, an eighth and a
            // sixteenth of a beat.
            mPhase++;

            switch (mPhase) {
                case 2:
                    mStrobeEnvelope.setLength(mBeatEnvelope.getLength());
                    break;
                case 4:
                    mStrobeEnvelope.setLength(mBeatEnvelope.getLength() / 2);
                    break;
                case 6:
                    mRampEnvelope.setLength(mBeatEnvelope.getLength() / 4);
                    break;
                case 8:
                    mRampEnvelope.setLength(mBeatEnvelope.getLength() / 8);
                    break;
                case 9:
                    mRampEnvelope.setLength(mBeatEnvelope.getLength() / 16);
                    break;
            }
        }
    }

    public static final SweepEffect getInstance() { return mInstance; }
}
