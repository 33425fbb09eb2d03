/*
 * Callbacks for an effect starting, stopping, pausing, resuming and rendering each frame.
 */
package app.effect;

public interface EffectListener {
    void onStart(Effect effect);

    void onStop(Effect effect);

    void onPause(Effect effect);

    void onResume(Effect effect);

    void onEffectFrame(Effect effect, long updateTime);
}
