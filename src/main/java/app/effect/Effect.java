/*
 * Runs lighting effects on one shared background loop. startWithRepeat puts an effect in a static
 * active list. The thread made by Companion.startThread then makes a pass about every 30 ms: it
 * restarts each due envelope, has listeners and the subclass render a frame, advances the attached
 * transitions, and publishes targets while transitions run. The static lock guards the active list
 * and pause state, and each transitions list has its own monitor. An effect whose repeat count
 * reaches zero is removed by posting stopEffect to its Handler.
 */
package app.effect;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import signal.Envelope;
import signal.SignalListener;
import signal.SignalTimer;

import app.transition.EffectTransition;

import app.channels.BaseController;
import app.calibration.DmxChannel;
import app.calibration.Fixture;

public abstract class Effect implements SignalListener {

    public static final Companion companion = new Companion(null);
    /**
     * Minimum length of one loop pass in milliseconds; the loop sleeps in 15 ms steps until it has
     * passed.
     */
    private static final int frameIntervalMs;
    public static final Object lock;
    /**
     * Volatile so the loop thread sees writes from other threads; it starts true, and the loop
     * exits once it is true again.
     */
    private static volatile boolean threadStopped;
    private static final ArrayList<Effect> activeEffects;
    private static final Runnable loopRunnable;
    /**
     * Frame timestamp taken at the start of each pass; pause and resume measure paused time
     * against it rather than the live clock.
     */
    private static long elapsedClock;
    private static Thread effectThread;
    private float scale;
    private ArrayList<Fixture> items;
    /**
     * -1 means unlimited, because onSignalUpdate only decrements values above -1; at 0 the loop
     * posts a stop instead of rendering.
     */
    private int repeatCount;
    private boolean paused;
    private float pausedAt;
    private Envelope signal;
    private float fadeIn;
    private float fadeOut;
    private final ArrayList<EffectTransition> transitions;
    /**
     * True while no transition is attached; when false the loop saves channel values after onFrame
     * and publishes targets every pass.
     */
    private boolean transitionsIdle;
    /**
     * Filled after onFrame while transitions run and cleared at the end of every pass, so it only
     * holds this pass's values during the transition step.
     */
    private final HashMap<DmxChannel, Integer> savedValues;
    private EffectListener listener;
    private boolean resetPending;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, which is where stops
     * are posted.
     */
    private final Handler handler;

    /**
     * offTransitions receives transitionsIdle, so subclasses know whether a transition is mixing
     * their output.
     */
    protected abstract void onFrame(long elapsed, boolean offTransitions);

    /**
     * Called under the lock on first start, on the pass after requestReset, and from restartFrame.
     */
    protected abstract void applyEffect();

    protected Effect() {
        this.scale = 4f;
        this.items = new ArrayList<>();
        this.signal = new SignalTimer(this);
        this.fadeIn = 0.2F;
        this.fadeOut = 0.2F;
        this.transitions = new ArrayList<>();
        this.transitionsIdle = true;
        this.savedValues = new HashMap<>();
        this.handler = new Handler();
    }

    private static final void stopFromHandler(Effect effect) {
        effect.stopEffect(false);
    }

    /**
     * Every pass runs three loops over the active effects in a fixed order: render, then update
     * transitions, then publish and clear the saved values.
     */
    private static final void runEffects() {
        Handler handler;
        while (!isThreadStopped()) {
            elapsedClock = SystemClock.elapsedRealtime();

            synchronized (lock) {
                for (Effect effect : Effect.activeEffects) {
                    long elapsed = elapsedClock;

                    if (!effect.paused) {
                        int repeat = effect.repeatCount;

                        if (repeat == 0) {
                            // no repeats left: stop on the handler's thread
                            handler = effect.handler;
                            // The removal happens later on the handler's thread; until it does,
                            // every pass finds the count still at 0 and posts again.
                            handler.post(() -> stopFromHandler(effect));
                            continue;
                        } else {
                            // restart the signal once its duration has elapsed
                            if (effect.signal.getStartTime() == 0 || elapsed - effect.signal.getStartTime() >= effect.signal.getDuration()) {
                                effect.signal.setStartTime(elapsed);
                                effect.signal.getListener()
                                        .onSignalUpdate(effect.signal, elapsed);
                            }
                            EffectListener listener = effect.listener;
                            if (listener != null) {
                                Intrinsics.checkNotNull(listener);
                                listener.onEffectFrame(effect, elapsed);
                            }
                            effect.onFrame(elapsed, effect.transitionsIdle);
                            if (!effect.transitionsIdle) {
                                effect.saveValues();
                            }
                        }
                    }

                    // Checked outside the pause test, so a pending reset is applied even while
                    // paused.
                    if (effect.resetPending) {
                        effect.applyEffect();
                        effect.resetPending = false;
                    }
                }

                for (Effect effect : Effect.activeEffects) {
                    // The order here is lock first and then the transitions monitor, the same as
                    // in stopEffect.
                    synchronized (effect.transitions) {
                        for (EffectTransition transition : effect.transitions) {
                            transition.update(elapsedClock);
                        }
                    }
                }

                for (Effect effect : Effect.activeEffects) {
                    if (!effect.transitionsIdle) {
                        for (BaseController target : effect.getTargets()) {
                            target.publish();
                        }
                    }
                    // Runs for every effect, idle or not, so no saved value outlives its pass.
                    effect.savedValues.clear();
                }
            }

            // If a pass took 10 ms, the checks at 10 and 25 ms each sleep 15 ms, so the pass ends
            // near 40 ms. Interrupts are swallowed, and only threadStopped ends the loop.
            while (SystemClock.elapsedRealtime() - elapsedClock < Effect.frameIntervalMs) {
                try {
                    Thread.sleep(15L);
                } catch (InterruptedException ignored) {}
            }
        }
    }

    public static final boolean isThreadStopped() {
        return threadStopped;
    }

    public static final Runnable getLoopRunnable() {
        return loopRunnable;
    }

    public static final Thread getEffectThread() {
        return effectThread;
    }

    public static final void setThreadStopped(boolean stopped) {
        threadStopped = stopped;
    }

    public static final void setEffectThread(Thread thread) {
        effectThread = thread;
    }

    public final void pause() {
        synchronized (lock) {
            this.paused = true;
            // Stores the frame clock, not the live clock, so that startWithRepeat can shift the
            // start time by the same base.
            this.pausedAt = elapsedClock;
            Log.d("DEBUG_DJ_APP", "Pause effect : " + getClass().getSimpleName());
            EffectListener listener = this.listener;
            if (listener != null) {
                Intrinsics.checkNotNull(listener);
                listener.onPause(this);
            }
        }
    }

    public void seekTo(float value) {
        float start = this.signal.getStartTime();
        // Example: start 1000, now 5000, duration 2000, value 1000 gives percent 0.5 and elapsed
        // 5000 − 4000 × 0.125 = 4500. The duration becomes 1000 and the seek time 4500.
        float now = SystemClock.elapsedRealtime();
        float percent = value / getSignalDuration();
        float elapsed = now - (now - start) * (percent / 4.0F);
        this.signal.setDuration(value);
        this.signal.setSeekTime((long) Math.abs(elapsed));
    }

    public void setSignalPercent(float value) {
        // Converts 0–100 into the envelope's 0–1 level.
        this.signal.setLevel(value / 100.0F);
    }

    public void setFadeOutPercent(float value) {
        this.fadeOut = value / 100.0F;
    }

    public final void setItems(ArrayList<Fixture> arrayList) {
        Intrinsics.checkNotNullParameter(arrayList, "value");
        synchronized (lock) {
            this.items = arrayList;
        }
    }

    public final void setListener(EffectListener effectListener) {
        this.listener = effectListener;
    }

    protected final void setFadeOut(float value) {
        this.fadeOut = value;
    }

    protected final void setFadeIn(float value) {
        this.fadeIn = value;
    }

    public void setFadeInPercent(float value) {
        this.fadeIn = value / 100.0F;
    }

    protected final void setSignal(Envelope signalProcessor) {
        Intrinsics.checkNotNullParameter(signalProcessor, "<set-?>");
        this.signal = signalProcessor;
    }

    public void setSignalPercentMax(float value) {
        this.signal.setMaxLevel(value / 100.0F);
    }

    public void start() {
        // A count of -1 never reaches 0, so the effect runs until it is stopped.
        startWithRepeat(-1);
    }

    public final void startWithRepeat(int repeatCount) {
        // Assigned before taking the lock, so a resume also replaces the remaining repeat count.
        this.repeatCount = repeatCount;
        synchronized (lock) {
            if (!this.paused) {
                this.signal.setStartTime(SystemClock.elapsedRealtime());
                // Starting an effect that is already active only restarts its envelope;
                // applyEffect and onStart run only on the first add.
                if (!activeEffects.contains(this)) {
                    applyEffect();
                    activeEffects.add(this);
                    Log.d("DEBUG_DJ_APP", "Start effect : " + getClass().getSimpleName());
                    EffectListener listener = this.listener;
                    if (listener != null) {
                        Intrinsics.checkNotNull(listener);
                        listener.onStart(this);
                    }
                }
            } else {
                // shift the start time by the time spent paused
                float pausedDuration = elapsedClock - this.pausedAt;
                // -1 clears any seek that seekTo set.
                this.signal.setSeekTime(-1L);
                this.signal.setStartTime((long) (this.signal.getStartTime() + pausedDuration));
                Log.d("DEBUG_DJ_APP", "Resume effect : " + getClass().getSimpleName());
                EffectListener listener2 = this.listener;
                if (listener2 != null) {
                    Intrinsics.checkNotNull(listener2);
                    listener2.onResume(this);
                }
            }
            this.paused = false;
        }
    }

    public final void stop() {
        stopEffect(false);
    }

    public final void stopEffect(boolean immediate) {
        // Sets the count instead of removing the effect; the loop posts the stop once the count
        // drops to 0.
        if (immediate) {
            this.repeatCount = 1;
            return;
        }

        synchronized (lock) {
            synchronized (this.transitions) {
                this.transitions.clear();
            }

            // Transitions are cleared even for an effect that is not active, but onStop fires only
            // when it was actually removed.
            if (!activeEffects.remove(this)) {
                return;
            }
            Log.d("DEBUG_DJ_APP", "Stop effect : " + getClass().getSimpleName());
            EffectListener listener = this.listener;
            if (listener != null) {
                Intrinsics.checkNotNull(listener);
                listener.onStop(this);
            }
        }
    }

    /**
     * Called by the loop right after onFrame, while transitions run, so transitions read the
     * values this frame produced.
     */
    public final void saveValues() {
        for (BaseController target : getTargets()) {
            for (DmxChannel channel : target.getAllChannels()) {
                this.savedValues.put(channel, channel.getCurrent());
            }
        }
    }

    /**
     * A null transition is ignored. attach runs even when the transition is already listed, but it
     * is never added twice.
     */
    public final void chainTransition(Effect nextEffect, EffectTransition transition) {
        if (transition == null) {
            return;
        }

        this.transitionsIdle = false;
        if (nextEffect != null) {
            // Marks both sides busy, so both save their values and publish while the transition
            // runs.
            nextEffect.transitionsIdle = false;
        }

        transition.attach(this, nextEffect);
        synchronized (this.transitions) {
            if (!this.transitions.contains(transition)) {
                this.transitions.add(transition);
            }
        }
    }

    public final void restartFrame() {
        applyEffect();
    }

    public final void removeTransition(EffectTransition effectTransition) {
        Intrinsics.checkNotNullParameter(effectTransition, "effectTransition");
        synchronized (this.transitions) {
            this.transitions.remove(effectTransition);
            // The effect turns idle only once no transitions remain in the list.
            this.transitionsIdle = this.transitions.isEmpty();
        }
    }

    @Override
    public void onSignalUpdate(Envelope signal, long updateTime) {
        Intrinsics.checkNotNullParameter(signal, "signal");
        // Counts only notifications for this effect's own envelope. For example,
        // startWithRepeat(2) reaches 0 after two of them, and the next pass posts the stop.
        if (Intrinsics.areEqual(signal, this.signal) && this.repeatCount > -1) {
            this.repeatCount--;
        }
    }

    public float getScale() {
        return this.scale;
    }

    public final HashMap<DmxChannel, Integer> getSavedValues() {
        return this.savedValues;
    }

    public float getSignalDuration() {
        return this.signal.getDuration();
    }

    public float getSignalPercent() {
        return this.signal.getLevel() * 100;
    }

    public float getFadeOutPercentValue() {
        return this.fadeOut * 100;
    }

    public final ArrayList<Fixture> getItems() {
        return this.items;
    }

    public final int getRepeatCount() {
        return this.repeatCount;
    }

    protected final float getFadeOut() {
        return this.fadeOut;
    }

    protected final float getFadeIn() {
        return this.fadeIn;
    }

    public float getFadeInPercentValue() {
        return this.fadeIn * 100;
    }

    public final Envelope getSignal() {
        return this.signal;
    }

    public float getSignalProgressPercent() {
        return this.signal.getProgress() * 100;
    }

    public abstract ArrayList<? extends BaseController> getTargets();

    public final boolean isPaused() {
        return this.paused;
    }

    public final boolean isStopped() {
        synchronized (lock) {
            // Paused effects stay in the list, so this reports false for them.
            return !activeEffects.contains(this);
        }
    }

    public final void requestReset() {
        // Not locked; the loop applies it on its next pass and then clears it.
        this.resetPending = true;
    }

    static {
        frameIntervalMs = 30;
        lock = new Object();
        // The loop will not run until startThread clears this flag.
        threadStopped = true;
        activeEffects = new ArrayList<>();
        loopRunnable = () -> runEffects();
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Inverse of interpolateLog: it maps a value back onto the linear range through log1p.
         * With min 0 and max 100, 9.05 maps to about 50, and both endpoints map to themselves.
         * Equal min and max give a 0/0 slope, so the result is NaN.
         */
        public static double interpolateLogInverse(double value, double min, double max) {
            double logMin = Math.log1p(min);
            double slope = (Math.log1p(max) - logMin) / (max - min);
            return (Math.log1p(value) - Math.log1p(min)) / slope + min;
        }

        /**
         * Curves value between min and max. With min 0 and max 100, the slope is ln(101)/100 ≈
         * 0.0462, so 50 maps to expm1(2.31) ≈ 9.05 while 0 and 100 stay fixed.
         */
        public static double interpolateLog(double value, double min, double max) {
            double logMin = Math.log1p(min);
            double slope = (Math.log1p(max) - logMin) / (max - min);
            double logValue = Math.log1p(min) + slope * (value - min);
            return Math.expm1(logValue);
        }

        public final void startThread() {
            Thread thread = Effect.getEffectThread();

            // Creates a new thread only if none exists or the last one ended; a thread still
            // sleeping through its final pass is kept.
            if (thread == null || thread.getState() == Thread.State.TERMINATED) {
                Effect.setEffectThread(new Thread(Effect.getLoopRunnable()));
            }

            if (Effect.isThreadStopped()) {
                Effect.setThreadStopped(false);
                Thread thread2 = Effect.getEffectThread();
                Intrinsics.checkNotNull(thread2);
                // If the old thread is still running, clearing the flag lets its loop carry on
                // instead of starting a second one.
                if (thread2.getState() == Thread.State.NEW) {
                    Thread thread3 = Effect.getEffectThread();
                    Intrinsics.checkNotNull(thread3);
                    thread3.start();
                }
            }
        }

        /**
         * The error is logged only when the flag is already set. Setting it makes the loop exit
         * after its current pass.
         */
        public final void reportThreadError() {
            if (Effect.isThreadStopped()) {
                Log.e("DEBUG_DJ_APP", "Effect thread error");
            }
            Effect.setThreadStopped(true);
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
