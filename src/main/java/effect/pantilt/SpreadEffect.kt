/*
 * Fans pan/tilt and roller fixtures out sideways around a center that moves back and forth with
 * the main signal, and waves their tilt with a second timer. rebuildControllers collects the
 * targets and splits them into a left and a right half; with an odd count, the middle fixture
 * belongs to both halves. updateControllers uses the sizes of the halves to work out a pan step
 * per fixture, scaled by fade-out. It then adds that step to the center, maps the result into each
 * fixture's limits and clamps it. Each update from the main signal toggles mirroring, so the
 * center's direction reverses between cycles.
 */
package effect.pantilt

import app.calibration.Calibration
import app.channels.ControllerType
import app.channels.PanTiltEffect
import app.channels.RollerEffect
import signal.Envelope
import signal.EffectBinding
import signal.SignalTimer
import kotlin.math.abs
import kotlin.math.floor

class SpreadEffect : Effect() {

    /**
     * A separate timer that drives tilt; updateControllers resets its period on every frame.
     */
    private val waveform: Envelope
    private val leftChannels = ArrayList<PanTiltEffect>()
    private val rightChannels = ArrayList<PanTiltEffect>()
    /**
     * Toggled on every main-signal update; when set, the center position becomes 1 - ne.
     */
    private var mirrored = false


    init {
        setSignal(EffectBinding(this))

        waveform = SignalTimer(this)

        setFadeIn(0f)

        setFadeOut(0.6f)

        getSignal().setAmplitude(0.5f)
        getSignal().setOffset(1f)

        seekTo(
            app.effect.Effect.Companion.interpolateLog(
                (getMinPosition() + (getMaxPosition() - getMinPosition()) * 0.5f).toDouble(),
                getMinPosition().toDouble(),
                getMaxPosition().toDouble()
            ).toFloat()
        )

    }

    override fun updateControllers(currentTime: Long, finish: Boolean) {

        //pan step between neighbouring fixtures on each side
        val panStart = 32512.5f
        val panEnd = 65025f

        // Maps fade-out onto a signed spread: 0.6 (the initial value) gives 0.2, 0.5 gives 0 so
        // every fixture shares one pan, and 0 gives -1, which reverses the fan.
        val scaleFactor = getFadeOut() * 2f - 1f

        var panRangeL = 0f
        var panRangeR = 0f

        // With an even count, the size minus 0.5 leaves room for a half step, so the middle falls
        // between the two central fixtures. With 4 targets and scale 0.2, panRangeL = 32512.5 /
        // 1.5 * 0.2 = 4335 and panRangeR = -4335.
        if (getTargets().size % 2 == 0) {
            panRangeL = panStart / (leftChannels.size - 1f + 0.5f) * scaleFactor

            panRangeR = (panEnd - panStart) / (rightChannels.size - 1f + 0.5f) * -scaleFactor
        } else {
            // With an odd count, the middle fixture is counted in both halves. With 5 targets,
            // each side has 3, so the step is 32512.5 / 2 * 0.2 = 3251.25.
            panRangeL = panStart / (leftChannels.size - 1f) * scaleFactor

            panRangeR = (panEnd - panStart) / (rightChannels.size - 1f) * -scaleFactor
        }

        //normalized horizontal position of the center
        var ne = ((getSignal().evaluate(currentTime, 0f) * getSignal().getScale()) + (0.5f - (getSignal().getScale() / 2f)))

        if (mirrored) {
            ne = 1f - ne
        }

        //apply each fixture pan/tilt

        var p: Float
        var t: Float
        val samples = getTargets().size
        val half = getTargets().size / 2f
        val flr = floor(half).toFloat()

        for (i in 0 until samples) {
            waveform.setPeriod((getSignal().getPeriod() / 3)) //tilt wave runs at a third of the main period

            // Each fixture's tilt is phase-shifted by i * fadeIn, so the wave ripples across the
            // row; with the initial fadeIn of 0, all fixtures move together.
            t = waveform.evaluate(currentTime, (i) * getFadeIn())

            // Left fixtures step outward from the middle. With 4 targets, flr = 2 and offset =
            // -2167.5, so i = 0 gives 6502.5 and i = 1 gives 2167.5.
            if (i.toFloat() < flr) {
                var offset = 0f

                if (getTargets().size % 2 == 0) {
                    offset += -(panRangeL / 2f)
                }

                p = offset + ((flr - (i)) * panRangeL )

            } else if ((i) >= half) {

                // With 4 targets, the right side mirrors the left: i = 2 gives -2167.5 and i = 3
                // gives -6502.5.
                var offset = 0f

                if (getTargets().size % 2 == 0) {
                    offset += (panRangeR / 2f)
                }

                p = offset + (((i) - flr) * panRangeR )
            } else {
                // Only the middle fixture of an odd count lands here, for example i = 2 of 5,
                // because 2 < 2.5 but is not below floor(2.5); it stays on the center.
                p = 0f + 0f
            }

            val c = (getTargets()[i] as PanTiltEffect).getState()

            var r = c.getLimits()
            // Rescales the step from panEnd units into this fixture's width: 6502.5 with width 200
            // becomes 20.
            p = p * r.width() / (panEnd)


            var px = ne * abs(r.width())

            var centerX = 0f

            if (c.isFlippedX()) {
                // A flipped fixture subtracts the center offset; in both branches, ne 0.5 puts
                // centerX on the fixture's mapped screen x.
                centerX = c.mapToScreen(getScreenSize()).x - (px - abs(r.width()) / 2f)
                centerX += p
            } else {
                centerX = c.mapToScreen(getScreenSize()).x + px - abs(r.width()) / 2f
                centerX += p
            }

            // Tilt swings up to half the limit height, scaled by the signal scale and the timer
            // value t.
            var py = (r.height() / 2f) * getSignal().getScale() * t

            var centerY = abs(py - (c.mapToScreen(getScreenSize()).y))

            // Clamping follows the axis direction: on a flipped X axis, left is the upper bound
            // and right is the lower one.
            if ((centerX < r.left && !c.isFlippedX()) || (centerX > r.left && c.isFlippedX())) {
                centerX = r.left
            }
            if ((centerX > r.right && !c.isFlippedX()) || (centerX < r.right && c.isFlippedX())) {
                centerX = r.right
            }

            if ((centerY < r.bottom && !c.isFlippedY()) || (centerY > r.bottom && c.isFlippedY())) {
                centerY = r.bottom
            }

            if ((centerY > r.top && !c.isFlippedY()) || (centerY < r.top && c.isFlippedY())) {
                centerY = r.top
            }
            (getTargets()[i] as PanTiltEffect).setPanTilt(centerX.toInt(), centerY.toInt(), finish)
            // Roller targets also get the clamped horizontal value as their roller position.
            if (getTargets()[i] is RollerEffect) {
                (getTargets()[i] as RollerEffect).setRollerXY(0, centerX.toInt(), finish)
            }
        }
    }

    override fun setSignalPercent(opacity: Float) {}

    override fun rebuildControllers() {
        getTargets().clear()
        leftChannels.clear()
        rightChannels.clear()
        for (d in getItems()) {

            val panTilt = d.getControllers(ControllerType.CONTROLLER_PAN_TILT_CHANNELS) as ArrayList<PanTiltEffect>
            val roller = d.getControllers(ControllerType.CONTROLLER_ROLLER_CHANNELS) as ArrayList<PanTiltEffect>

            if(panTilt != null)
                getTargets().addAll(panTilt)

            if(roller != null)
                getTargets().addAll(roller)
        }

        val samples = getTargets().size
        for( i in 0 until samples) {
            // Splits by index: 4 targets give left 0,1 and right 2,3, while 5 give left 0,1,2 and
            // right 2,3,4. Only the sizes of these lists are read in updateControllers.
            if (i.toFloat() < getTargets().size / 2f) {
                leftChannels.add(getTargets()[i])
            }
            if((i).toFloat() >= floor(getTargets().size / 2f).toFloat()) {
                rightChannels.add(getTargets()[i])
            }
        }
        // Reversing puts the left fixture closest to the middle first.
        leftChannels.reverse()
    }

    override fun getSignalPercent(): Float {
        return super.getSignalPercent()
    }

    override fun getMaxFadeIn(): Int {
        return 50
    }

    override fun onSignalUpdate(signal: Envelope, currentTime: Long) {
        super.onSignalUpdate(signal, currentTime)

        // Only the main signal toggles mirroring; updates from the tilt timer or other envelopes
        // leave it unchanged.
        if(getSignal() === signal)
            mirrored = !mirrored
    }

    companion object {
        var instance: SpreadEffect
            get() = field
            private set

        init {
            // The singleton is built when the companion is first loaded.
            instance = SpreadEffect()
        }
    }
}
