package app.transition;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import app.calibration.DmxChannel;
import app.channels.BaseController;
import app.effect.Effect;

/**
 * Cross-fades from one effect into another over the duration. While it runs both effects render
 * without publishing, and the effect loop snapshots their channel values each tick; update then
 * writes the mix of the two snapshots into the channels before the loop publishes them. Channels
 * the outgoing effect no longer renders fade from the value they held when the transition began.
 * One runner can take several incoming effects at once. At the end the outgoing effect is
 * stopped and both effects go back to publishing on their own.
 */
public class EffectTransition {
    private long duration = 1000L;
    private long startTime;
    private long lastUpdate = -1L;
    private boolean finished = true;
    private boolean ending;
    private EffectTransitionListener listener;
    /**
     * Each entry is {from, into}.
     */
    private final ArrayList<Effect[]> effects = new ArrayList<>();
    private final ArrayList<BaseController> controllers = new ArrayList<>();
    private final HashMap<DmxChannel, Integer> startValues = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Called by Effect.chainTransition. The incoming effect is started, and it carries the
     * transition too, so the loop updates it even when the outgoing effect has already stopped.
     */
    public void attach(Effect from, Effect into) {
        if (from == null || into == null) {
            return;
        }
        boolean end;
        synchronized (this) {
            end = this.ending;
        }
        if (end) {
            finish();
        }
        synchronized (this) {
            if (this.finished) {
                this.finished = false;
                this.ending = false;
                this.lastUpdate = -1L;
                this.startTime = SystemClock.elapsedRealtime();
                this.effects.clear();
                this.startValues.clear();
            }
            for (Effect[] pair : this.effects) {
                if (pair[0] == from && pair[1] == into) {
                    return;
                }
            }
            this.effects.add(new Effect[]{from, into});
            storeStartValues(from.getTargets());
        }
        if (this.listener != null) {
            this.listener.onTransitionStarted(this, from, into);
        }
        if (into.isStopped()) {
            into.start();
        }
        if (from.isStopped()) {
            into.chainTransition(null, this);
        }
    }

    private void storeStartValues(Collection<? extends BaseController> targets) {
        for (BaseController target : targets) {
            for (DmxChannel channel : target.getAllChannels()) {
                if (!this.startValues.containsKey(channel)) {
                    this.startValues.put(channel, channel.getCurrent());
                }
            }
        }
    }

    /**
     * Called by the effect loop after every effect rendered this tick. It may be reached through
     * several effects in one tick; only the first call of a tick does the work.
     */
    public void update(long now) {
        ArrayList<Effect[]> pairs;
        float factor;
        synchronized (this) {
            if (this.finished || this.ending || now == this.lastUpdate) {
                return;
            }
            this.lastUpdate = now;
            factor = this.duration > 0L ? (float) (now - this.startTime) / this.duration : 1.0F;
            if (factor < 0.0F) {
                factor = 0.0F;
            } else if (factor >= 1.0F) {
                factor = 1.0F;
                this.ending = true;
            }
            pairs = new ArrayList<>(this.effects);
        }

        for (Effect[] pair : pairs) {
            Effect from = pair[0];
            Effect into = pair[1];
            for (Map.Entry<DmxChannel, Integer> entry : into.getSavedValues().entrySet()) {
                DmxChannel channel = entry.getKey();
                Integer fromValue = from.getSavedValues().get(channel);
                if (fromValue == null) {
                    synchronized (this) {
                        fromValue = this.startValues.get(channel);
                    }
                }
                if (fromValue == null) {
                    continue;
                }
                int value = Math.round(fromValue + (entry.getValue() - fromValue) * factor);
                channel.setValue(value, false);
            }
            if (this.listener != null) {
                this.listener.onTransitionProgress(this, from, into, factor);
            }
        }

        synchronized (this.controllers) {
            for (BaseController controller : this.controllers) {
                controller.publish();
            }
        }

        if (this.ending) {
            // Stopping effects changes the lists the loop is walking, so the end runs on the
            // main thread, unless a new transition has begun by then.
            final long started = this.startTime;
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (started == startTime) {
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Ends the transition at once: the outgoing effects stop, the incoming ones keep running on
     * their own.
     */
    public void finish() {
        ArrayList<Effect[]> pairs;
        synchronized (this) {
            if (this.finished) {
                return;
            }
            this.finished = true;
            this.ending = false;
            pairs = new ArrayList<>(this.effects);
            this.effects.clear();
            this.startValues.clear();
        }
        for (Effect[] pair : pairs) {
            if (!pair[0].isStopped()) {
                pair[0].stop();
            }
            pair[0].removeTransition(this);
            pair[1].removeTransition(this);
        }
        for (Effect[] pair : pairs) {
            if (this.listener != null) {
                this.listener.onTransitionStopped(this, pair[0], pair[1]);
            }
        }
        for (Effect[] pair : pairs) {
            if (this.listener != null) {
                this.listener.onTransitionFinished(this, pair[0], pair[1]);
            }
        }
    }

    public boolean isFinished() {
        return this.finished;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setListener(EffectTransitionListener listener) {
        this.listener = listener;
    }

    /**
     * Controllers no effect of the transition renders, published with it while it runs; their
     * values at this point count as start values.
     */
    public void addControllers(Collection<? extends BaseController> list) {
        synchronized (this.controllers) {
            for (BaseController controller : list) {
                if (!this.controllers.contains(controller)) {
                    this.controllers.add(controller);
                }
            }
        }
        synchronized (this) {
            storeStartValues(list);
        }
    }

    public void clearControllers() {
        synchronized (this.controllers) {
            this.controllers.clear();
        }
    }
}
