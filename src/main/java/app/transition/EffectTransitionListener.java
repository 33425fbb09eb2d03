package app.transition;

import app.effect.Effect;

/**
 * Follows a transition between two effects. Progress is reported from the effect loop, while
 * Effect.lock is held.
 */
public interface EffectTransitionListener {
    void onTransitionStarted(EffectTransition runner, Effect from, Effect into);

    void onTransitionProgress(EffectTransition runner, Effect from, Effect to, float factor);

    void onTransitionStopped(EffectTransition runner, Effect from, Effect to);

    void onTransitionFinished(EffectTransition runner, Effect from, Effect to);
}
