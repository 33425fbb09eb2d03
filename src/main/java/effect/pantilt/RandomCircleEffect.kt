/*
 * Moves pan/tilt and roller fixtures from one center point to a new, randomly chosen one inside
 * the unit square, one fixture after another. rebuildControllers gives every target its own
 * SweepController with a private envelope. On each frame, updateControllers gives controller i a
 * shorter period than the main signal, so the fixtures reach the new center at staggered times.
 * Each fixture is placed between the old and new center according to its envelope value.
 * onSignalUpdate picks the next center when the main cycle reports and pins single controllers
 * once their own envelope reports, so rebuildControllers must run before the other two have
 * targets to work on.
 */
package effect.pantilt

import app.calibration.Calibration
import app.channels.ControllerType
import app.channels.PanTiltEffect
import app.channels.RollerEffect
import signal.Envelope
import signal.EffectBinding
import java.util.Random
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

class RandomCircleEffect : Effect() {
    /**
     * There is one entry per target, in rebuild order, until onSignalUpdate reverses the list;
     * position i decides how much shorter that fixture's period is.
     */
    private val sweepControllers = ArrayList<SweepController>()
    private val random = Random()
    /**
     * Normalized 0..1 center that the fixtures sweep toward; it starts in the middle.
     */
    private var centerX: Float = 0.5f
    private var centerY: Float = 0.5f

    /**
     * Previous center, the starting point of the current sweep.
     */
    private var currentX: Float = 0f
    private var currentY: Float = 0f

    /**
     * True while sweepControllers is reversed relative to rebuild order.
     */
    private var reversed = false

    private var speed = 2f

    /**
     * Becomes active when its own envelope reports an update, and from then on holds its fixture
     * on the new center until the next main update clears it.
     */
    private inner class SweepController {
        var active: Boolean = false
        var signal: Envelope? = null
        var channel: PanTiltEffect? = null
    }

    init {
        setSignal(EffectBinding(this))
        getSignal().setAmplitude(1f)
        getSignal().setOffset(1f)
        setFadeIn(0.5f)
        // Starts at the log-interpolated midpoint of the position range: (3750 - 50) * 0.5 + 50 =
        // 1900 on the linear scale.
        seekTo(
            app.effect.Effect.Companion.interpolateLog(
                (getMaxPosition() - getMinPosition()) * 0.5 + getMinPosition(),
                getMinPosition().toDouble(),
                getMaxPosition().toDouble()
            ).toFloat()
        )
    }

    /**
     * Shared buffer: each call to nextRandomOffset overwrites it, so a returned array is only
     * valid until the next call.
     */
    private val offsetBuffer = FloatArray(2)

    /**
     * Returns a vector of length 0.5 * scale at a uniformly random angle; with scale 1 and angle 0
     * that is (0.5, 0).
     */
    private fun nextRandomOffset(): FloatArray {
        val angle = random.nextFloat() * 2.0f * Math.PI.toFloat()
        offsetBuffer[0] = (0.5f * getSignal().getScale()) * cos(angle.toDouble()).toFloat()
        offsetBuffer[1] = (0.5f * getSignal().getScale()) * sin(angle.toDouble()).toFloat()
        return offsetBuffer
    }

    override fun updateControllers(currentTime: Long, finish: Boolean) {
        // The staggered period step per controller: with period 2000, fadeIn 0.5 and four
        // controllers, span is 250, so the periods become 2000, 1750, 1500 and 1250.
        val span = getFadeIn() * (getSignal().getPeriod() / sweepControllers.size)

        for (i in 0 until sweepControllers.size) {
            val c = sweepControllers[i]

            // Phase and offset are copied from the main signal on every frame, so changes to the
            // main signal reach every sweep envelope.
            c.signal!!.apply {
                setPhase(getSignal().getPhase())
                setPeriod((getSignal().getPeriod() - i * span))
                setOffset(getSignal().getOffset())
            }
            var f = c.signal!!.evaluate(currentTime, 0f)

            // An active controller has finished its sweep, so it is forced to full progress.
            if (c.active) {
                f = 1.0f
            }


            val target = c.channel!!


            var x: Int
            var y: Int
            var cX: Int
            var cY: Int

            // When flipped, the horizontal position is measured from the right edge of the limits
            // instead of the left.
            if (target.getState().isFlippedX()) {
                x = ((currentX * abs(target.getState().getLimits().width())).toInt() + target.getState().getLimits().right.toInt())
                cX = ((centerX * abs(target.getState().getLimits().width())).toInt() + target.getState().getLimits().right.toInt())
            } else {
                x = ((currentX * abs(target.getState().getLimits().width())).toInt() + target.getState().getLimits().left.toInt())
                cX = ((centerX * abs(target.getState().getLimits().width())).toInt() + target.getState().getLimits().left.toInt())
            }
            // A flipped Y axis subtracts from the bottom edge; otherwise the value is added to it.
            if (target.getState().isFlippedY()) {
                y = (target.getState().getLimits().bottom.toInt() - (currentY * abs(target.getState().getLimits().height())).toInt())
                cY = (target.getState().getLimits().bottom.toInt() - (centerY * abs(target.getState().getLimits().height())).toInt())
            } else {
                y = ((currentY * abs(target.getState().getLimits().height())).toInt() + target.getState().getLimits().bottom.toInt())
                cY = ((centerY * abs(target.getState().getLimits().height())).toInt() + target.getState().getLimits().bottom.toInt())
            }

            // move from the previous center towards the new one as the sweep signal advances
            val lerpX = ((cX - x) * f).toInt() + x
            // Example: x 100, cX 300 and f 0.25 give 150. The Float product is truncated toward
            // zero by toInt.
            val lerpY = ((cY - y) * f).toInt() + y

            target.setPanTilt(lerpX, lerpY, finish)
            // Roller targets also get the horizontal value as their roller position.
            if(target is RollerEffect) {
                target.setRollerXY(0, lerpX, finish)
            }
        }
    }

    override fun setSignalPercent(opacity: Float) {}

    override fun setSignalPercentMax(smoothing: Float) {
        super.setSignalPercentMax(smoothing)
    }

    /**
     * Clearing first keeps repeated rebuilds from duplicating targets. Each item adds its pan/tilt
     * channels and then its roller channels, and each becomes both a target and a new controller
     * with a fresh envelope.
     */
    override fun rebuildControllers() {

        getTargets().clear()
        sweepControllers.clear()

        for (d in getItems()) {
            // The copy lets addAll extend a new list without changing the item's own pan/tilt
            // list.
            val panTilt = ArrayList(d.getControllers(ControllerType.CONTROLLER_PAN_TILT_CHANNELS) as ArrayList<PanTiltEffect>)
            val roller = d.getControllers(ControllerType.CONTROLLER_ROLLER_CHANNELS) as ArrayList<PanTiltEffect>

            panTilt.addAll(roller)

            for (h in panTilt) {
                getTargets().add(h)

                val c = SweepController()

                c.channel = h
                c.active = false
                c.signal = EffectBinding(this)

                sweepControllers.add(c)
            }
        }
    }

    override fun getMaxPosition(): Int {
        return 3750
    }
    override fun getMinPosition(): Int {
        return 50
    }

    override fun getSignalPercent(): Float {
        return super.getSignalPercent()
    }

    override fun getFadeOutPercentValue(): Float {
        return -1f
    }

    override fun getSpeed(): Float {
        return speed
    }

    override fun onSignalUpdate(signal: Envelope, currentTime: Long) {
        super.onSignalUpdate(signal, currentTime)

        // Identity comparison finds which controller's envelope sent this update; the main signal
        // matches none of them.
        val c = sweepControllers.firstOrNull {s -> s.signal === signal}

        // An update from a signal no controller owns picks a new center and releases every
        // controller, whose sweep starts over with the main cycle.
        if(c == null) {
            sweepControllers.forEach {s -> s.active = false; s.signal!!.setStartTime(currentTime) }

            var offset = nextRandomOffset()

            // New offsets are drawn until the new center stays within 0..1 on both axes.
            while(centerX + offset[0] > 1f || centerX + offset[0] < 0f || centerY + offset[1] > 1f || centerY + offset[1] < 0f) {
                offset = nextRandomOffset()
            }

            // The list order below depends on comparing the old center against the new one, so the
            // old value is saved before centerX changes.
            val lastX = centerX

            currentX = centerX
            currentY = centerY

            // Moving right reverses the list once and moving left restores it, which changes which
            // fixture gets the longest period; an equal x leaves the order unchanged.
            if(lastX < centerX + offset[0]  && !reversed) {
                reversed = true
                sweepControllers.reverse()
            } else if (lastX > centerX + offset[0] && reversed) {
                reversed = false
                sweepControllers.reverse()
            }

            centerX += offset[0]
            centerY += offset[1]
        } else {
            c.active = true
        }
    }

    companion object {
        /**
         * Singleton, built when the companion loads.
         */
        private var instance =  RandomCircleEffect()

        fun getInstance(): RandomCircleEffect {
            return instance
        }
    }
}
