/*
 * Runs a timed three-phase lighting effect over the controllers gathered from items, and onFrame
 * pushes levels to every shutter, iris, zoom, dimmer, color, pan-tilt and roller controller on
 * each frame based on the time since start. For the first 1000 ms the first color shows at full
 * levels. Over the next 500 ms, RGB moves toward the second color and iris, zoom and dimmer move
 * down toward zoomDefault, after which the second color is held. applyEffect must run first to
 * fill controllers, and until start stamps startTimeMs, onFrame stays in the first phase. Levels
 * are values from 0 to 255 multiplied by 255 before they are sent.
 */
package app.livecontrol

import android.graphics.Color
import android.os.SystemClock
import app.calibration.Calibration
import signal.Envelope
import com.gartaro.djapp.DJApplication
import kotlin.math.abs
import app.channels.HsvController as ColorController
import app.channels.ControllerType
import app.channels.BaseController
import app.channels.DimmerController
import app.channels.IrisController
import app.channels.PanTiltEffect as PanTiltController
import app.channels.RollerEffect as RollerController
import app.channels.ShutterEffect as ShutterController

class ChannelFadeEffect : ColorEffect() {
    /**
     * Length of the interpolating phase; it is also the x passed to interpolate, so t / x reaches
     * 1 exactly when that phase ends.
     */
    private val holdDurationMs = 500.0f
    /**
     * Length of the opening phase that shows the first color; interpolation starts once more than
     * this many ms have passed.
     */
    private val fadeDurationMs = 1000.0f
    /**
     * -1 means not started, which onFrame treats as the first phase; only start sets a real time.
     */
    private var startTimeMs: Long = -1L
    /**
     * Level on the 0 to 255 scale where iris, zoom and dimmer settle after interpolating down from
     * fullValue; times 255 it gives 53550.
     */
    private val zoomDefault = 210
    /**
     * Top of the 0 to 255 scale; fullValue * 255 = 65025, the same maximum as the slider range of
     * 255 * 255.
     */
    private val fullValue = 255
    /**
     * Color sent to controllers without RGB channels in the later phases; Color.red, green and
     * blue each read 255 from this ARGB int.
     */
    private val fixedColor = 0xffffffff.toInt()

    /**
     * Moves 80 percent of the limits height past bottom, subtracting when isFlippedY is set and
     * adding otherwise; abs ties the direction to the flag alone, whatever the sign of height.
     * Example: bottom 100 and height 50 give delta 40, so the result is 140 unflipped and 60
     * flipped.
     */
    private fun calibrationBottomOffset(calibration: Calibration): Float {
        val delta = abs(calibration.limits.height()) * 0.8f
        return if (calibration.isFlippedY) {
            calibration.limits.bottom - delta
        } else {
            calibration.limits.bottom + delta
        }
    }

    // Linear step from a (t = 0) to b (t = x)
    private fun interpolate(a: Int, b: Int, x: Float, t: Float): Int {
        // Works out to a - (a - b) * t / x, with no clamping and the result truncated toward zero.
        // Example: a 255, b 210, x 500, t 250 gives 232.5, returned as 232. onFrame passes only t
        // in (0, x], so results stay between a and b.
        val diff = a - b
        return (-diff * t / x + diff + b).toInt()
    }


    /**
     * Holds one eagerly built instance returned by getInstance; the constructor stays public, so
     * separately built instances keep their own startTimeMs.
     */
    companion object ChannelFadeEffectAccess {
        private var instance: ChannelFadeEffect = ChannelFadeEffect()
        fun getInstance(): ChannelFadeEffect {
            return instance
        }
    }

    /**
     * The envelope is ignored, so the output depends only on nowMs, startTimeMs and the colors.
     */
    override fun onSignalUpdate(signal: Envelope, nowMs: Long) {
        // Not needed
    }

    override fun onFrame(nowMs: Long, commit: Boolean) {
        // With no colors nothing is written, and controllers keep the levels they last received.
        if (colors.size == 0) return
        var color1 = 0;
        var color2 = 0;
        // A single color serves as both ends, so the middle phase changes only iris, zoom and
        // dimmer, not RGB.
        if (colors.size == 1) {
            color1 = colors[0]
            color2 = colors[0]
        } else {
            color1 = colors[0]
            color2 = colors[1]
        }
        // After the fade: hold on the second color
        if ((startTimeMs != -1L) && (nowMs - startTimeMs > fadeDurationMs + holdDurationMs)) {
            val red2 = Color.red(color2)
            val green2 = Color.green(color2)
            val blue2 = Color.blue(color2)
                for (controller in controllers) {
                    if (controller.type == ControllerType.CONTROLLER_SHUTTER_CHANNELS) {
                        // Here the shutter level comes from secondaryStore: 0 opens the shutters,
                        // null leaves the controller untouched, and any other value is scaled by
                        // 255, so a stored 2 sends 510.
                        val shutter = DJApplication.secondaryStore.getControllerLevel(controller)
                        when (shutter) {
                            0 -> (controller as ShutterController).openShutters(commit)
                            null -> {
                            }
                            else -> {
                                (controller as ShutterController).setShutterLevel(shutter * 255, commit)
                            }
                        }
                    }
                    // Iris and zoom rest at zoomDefault, the value the middle phase ends on, so
                    // the hold phase starts without a jump.
                    if (controller.type == ControllerType.CONTROLLER_IRIS_CHANNELS) {
                        val irisDefault = zoomDefault
                        (controller as IrisController).setIris(irisDefault * 255, commit)
                    }
                    if (controller.type == ControllerType.CONTROLLER_ZOOM_CHANNELS) {
                        controller.applyLevel(
                            (zoomDefault) * 255,
                            commit
                        )
                    }
                    if (controller.type == ControllerType.CONTROLLER_DIMMER_CHANNELS) {
                        (controller as DimmerController).setDimmerLevel(
                            (fullValue) * 255,
                            commit
                        )
                    }
                    if (controller.type == ControllerType.CONTROLLER_COLOR_CHANNELS) {
                        if (controller is ColorController) {
                            (controller).setBrightness(fullValue * 255, commit)
                        }
                        // Fixtures without RGB channels get fixedColor instead of the second
                        // color.
                        if ((controller as ColorController).hasRgbChannels()) {
                            (controller).setRgbAndApply(red2 * 255, green2 * 255, blue2 * 255, commit)
                        } else {
                            (controller as ColorController).setRgbAndApply(
                                Color.red(fixedColor) * 255,
                                Color.green(fixedColor) * 255,
                                Color.blue(fixedColor) * 255,
                                commit
                            )
                        }
                    }
                    if (controller.type == ControllerType.CONTROLLER_PAN_TILT_CHANNELS) {
                        val pt = controller as PanTiltController
                        val calibration = pt.state

                        // Pan follows the x of position mapped through the calibration, and tilt
                        // goes to the bottom offset; this block is the same in all three phases,
                        // so movement does not depend on time.
                        val mappedPosition = calibration.mapToScreen(position)

                        pt.setPanTilt(
                            mappedPosition.x.toInt(),
                            calibrationBottomOffset(calibration).toInt(),
                            commit
                        )
                    }
                    if (controller.type == ControllerType.CONTROLLER_ROLLER_CHANNELS) {
                        val roller = controller as RollerController
                        val calibration = roller.getState()
                        // Rollers get x 0 and the same bottom offset as pan-tilt heads.
                        roller.setRollerXY(0, calibrationBottomOffset(calibration).toInt(), commit)
                    }
                }

        } else if ((startTimeMs != -1L) && nowMs - startTimeMs > fadeDurationMs) {
                // Fading from the first color to the second one
                val red1 = Color.red(color1)
                val green1 = Color.green(color1)
                val blue1 = Color.blue(color1)
                val red2 = Color.red(color2)
                val green2 = Color.green(color2)
                val blue2 = Color.blue(color2)
                // Time into the interpolating phase, from just above 0 up to holdDurationMs; 1250
                // ms after start gives 250, which is halfway.
                val millisecondsPassed = (nowMs - startTimeMs - fadeDurationMs)
                for (controller in controllers) {
                    // Shutters are forced open here, and the stored level used in the hold phase
                    // is not read.
                    if (controller.type == ControllerType.CONTROLLER_SHUTTER_CHANNELS) {
                        (controller as ShutterController).openShutters(commit)
                    }
                    if (controller.type == ControllerType.CONTROLLER_IRIS_CHANNELS) {
                        // Iris, zoom and dimmer fall from fullValue to zoomDefault; at t 250 the
                        // level is 232, sent as 59160.
                        val intensity = interpolate(fullValue, zoomDefault, holdDurationMs,  millisecondsPassed)
                        (controller as IrisController).setIris(intensity*255, commit)
                    }
                    if (controller.type == ControllerType.CONTROLLER_ZOOM_CHANNELS) {
                        val intensity = interpolate(fullValue, zoomDefault, holdDurationMs,  millisecondsPassed)
                        controller.applyLevel(intensity *255, commit)
                    }
                    if (controller.type == ControllerType.CONTROLLER_DIMMER_CHANNELS) {
                        val intensity = interpolate(fullValue, zoomDefault, holdDurationMs,  millisecondsPassed);
                        (controller as DimmerController).setDimmerLevel(intensity*255, commit)
                    }
                    if (controller.type == ControllerType.CONTROLLER_COLOR_CHANNELS) {
                        // Each component is interpolated on its own; red going from 200 to 100
                        // gives 150 at t 250, sent as 38250.
                        val red: Int = interpolate(red1, red2, holdDurationMs,  millisecondsPassed)
                        val green: Int = interpolate(green1, green2, holdDurationMs,  millisecondsPassed)
                        val blue: Int = interpolate(blue1, blue2, holdDurationMs,  millisecondsPassed)
                        (controller as ColorController).setBrightness(fullValue * 255, commit)
                        if ((controller).hasRgbChannels()) {
                            (controller).setRgbAndApply(red*255, green*255, blue*255, commit)
                        } else {
                            (controller).setRgbAndApply(
                                Color.red(fixedColor) * 255,
                                Color.green(fixedColor) * 255,
                                Color.blue(fixedColor) * 255,
                                commit
                            )
                        }
                    }
                    if (controller.type == ControllerType.CONTROLLER_PAN_TILT_CHANNELS) {
                        val pt = controller as PanTiltController
                        val calibration = pt.state

                        val mappedPosition = calibration.mapToScreen(position)

                        pt.setPanTilt(
                            mappedPosition.x.toInt(),
                            calibrationBottomOffset(calibration).toInt(),
                            commit
                        )
                    }
                    if (controller.type == ControllerType.CONTROLLER_ROLLER_CHANNELS) {
                        val roller = controller as RollerController
                        val calibration = roller.getState()
                        roller.setRollerXY(0, calibrationBottomOffset(calibration).toInt(), commit)
                    }
                }

            } else {
                // Not started or still within the first period: show the first color
                val red1 = Color.red(color1)
                val green1 = Color.green(color1)
                val blue1 = Color.blue(color1)
                for (controller in controllers) {
                    if (controller.type == ControllerType.CONTROLLER_SHUTTER_CHANNELS) {
                        ((controller) as ShutterController).openShutters(commit)
                    }
                    // Iris, zoom and dimmer sit at fullValue here, the level the middle phase
                    // starts from.
                    if (controller.type == ControllerType.CONTROLLER_IRIS_CHANNELS) {
                        val intensity = fullValue
                        (controller as IrisController).setIris(intensity*255, commit)
                    }
                    if (controller.type == ControllerType.CONTROLLER_ZOOM_CHANNELS) {
                        val intensity = fullValue
                        controller.applyLevel(intensity*255, commit)
                    }
                    if (controller.type == ControllerType.CONTROLLER_DIMMER_CHANNELS) {
                        (controller as DimmerController).setDimmerLevel(fullValue * 255, commit)
                    }
                    // Unlike the later phases, hasRgbChannels is not checked here, so every color
                    // controller gets the first color.
                    if (controller.type == ControllerType.CONTROLLER_COLOR_CHANNELS) {
                        (controller as ColorController).setBrightness(fullValue * 255, commit)
                        (controller).setRgbAndApply(red1*255 , green1*255, blue1*255 , commit)
                    }
                    if (controller.type == ControllerType.CONTROLLER_PAN_TILT_CHANNELS) {
                        val pt = controller as PanTiltController
                        val calibration = pt.state

                        val mappedPosition = calibration.mapToScreen(position)

                        pt.setPanTilt(
                            mappedPosition.x.toInt(),
                            calibrationBottomOffset(calibration).toInt(),
                            commit
                        )
                    }
                    if (controller.type == ControllerType.CONTROLLER_ROLLER_CHANNELS) {
                        val roller = controller as RollerController
                        val calibration = roller.getState()
                        roller.setRollerXY(0, calibrationBottomOffset(calibration).toInt(), commit)
                    }
                }
            }
    }

    override fun start() {
        super.start()
        // onFrame subtracts this stamp from nowMs, so frames must pass times from the same
        // elapsedRealtime clock; calling start again restarts the sequence at the first color.
        startTimeMs = SystemClock.elapsedRealtime()
    }

    override fun applyEffect() {
        // The list is rebuilt from scratch, so repeated calls do not stack controllers from
        // earlier runs. Within each item, controllers are added as pan-tilt, color, dimmer,
        // shutter, iris, zoom, roller, and onFrame visits them in that order.
        controllers.clear()
        for (item in items) {
            val panTilt = item.getControllers(ControllerType.CONTROLLER_PAN_TILT_CHANNELS) as ArrayList<BaseController>
            if (panTilt != null) controllers.addAll(panTilt)
            val controllerColor = item.getControllers(ControllerType.CONTROLLER_COLOR_CHANNELS) as ArrayList<BaseController>
            if(controllerColor!=null) controllers.addAll(controllerColor)
            val controllerDimmers = item.getControllers(ControllerType.CONTROLLER_DIMMER_CHANNELS) as ArrayList<BaseController>
            if(controllerDimmers!=null) controllers.addAll(controllerDimmers)
            val controllerShutters = item.getControllers(ControllerType.CONTROLLER_SHUTTER_CHANNELS) as ArrayList<BaseController>
            if(controllerShutters!=null) controllers.addAll(controllerShutters)
            val controllerIris = item.getControllers(ControllerType.CONTROLLER_IRIS_CHANNELS) as ArrayList<BaseController>
            if(controllerIris!=null) controllers.addAll(controllerIris)
            val controllerZoom = item.getControllers(ControllerType.CONTROLLER_ZOOM_CHANNELS) as ArrayList<BaseController>
            if(controllerZoom!=null) controllers.addAll(controllerZoom)
            val controllerRoller = item.getControllers(ControllerType.CONTROLLER_ROLLER_CHANNELS) as ArrayList<BaseController>
            if(controllerRoller!=null) controllers.addAll(controllerRoller)
        }
    }

}
