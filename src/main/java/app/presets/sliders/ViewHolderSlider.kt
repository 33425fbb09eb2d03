/*
 * Binds one slider row to a DMX channel. setTitle shows the header and loads the slider from the
 * level stored for the channel's first controller, and drags write the value back. During a drag,
 * onViewChanged stores the channel level and each attached controller's level in primaryStore and
 * pushes updates to the fragment tagged RIGHT_FRAGMENT. onViewStart and onViewEnd block and then
 * release the parent's touch interception.
 */
package app.presets.sliders

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.calibration.DmxChannel
import slider.SliderListener
import slider.SliderType
import com.gartaro.djapp.DJApplication
import app.device.LiveFragment
import com.gartaro.djapp.RightFragment
import com.gartaro.djapp.design.components.dasSlider.DASSlider
import com.gartaro.mydmxgo.R
import app.channels.BaseController
import app.channels.ControllerType
import app.channels.StrobeDimmer

class ViewHolderSlider(
    itemDimmer: View,
    private var displayedChannels: List<DmxChannel>,
    private var attachedControllers: HashMap<DmxChannel, ArrayList<BaseController>>,
    private val recyclerView: RecyclerView,
    private val liveFragment: LiveFragment?
) : RecyclerView.ViewHolder(itemDimmer), SliderListener {
    private val headerText: TextView = itemDimmer.findViewById<TextView>(R.id.textHeader)!!
    private val slider: DASSlider = itemDimmer.findViewById<DASSlider>(R.id.slider)!!
    private var rightFragment: RightFragment? = null

    init {
        this.slider.minValue = 0
        // The range 0 to 65025 matches the 0 to 255 times 255 scale that ChannelFadeEffect sends
        // to controllers.
        this.slider.maxValue = 255 * 255
        this.slider.setListener(this)
    }

    fun setTitle(titleController: String) {
        headerText.setText(titleController)

        val adapterPosition = this.adapterPosition
        // A position of -1 means the holder is not bound, so only the header changes.
        if (adapterPosition >= 0) {
            val channel = displayedChannels[adapterPosition]
            val mutableList = attachedControllers[channel]
            if (mutableList != null) {
                if (mutableList.size <= 0) {
                    return
                }
                val controller = mutableList[0]
                // With no stored level, the slider is set to its maximum, 65025.
                var maxValue = slider.maxValue

                if (DJApplication.primaryStore.getControllerLevel(controller) != null) {
                    maxValue = (DJApplication.primaryStore.getControllerLevel(controller)!!)

                }
                slider.value = maxValue
            }
        }
    }

    override fun onViewEnd(slider: View, value: Int, min: Int, max: Int) {
        recyclerView.requestDisallowInterceptTouchEvent(false)

        // rightFragment is only looked up in onViewChanged, so a drag with no value change
        // skips this refresh.
        if (rightFragment != null) {
            (rightFragment)!!.refreshDimmerButton()
        }
    }

    override fun onViewChanged(slider: View, value: Int, min: Int, max: Int) {
        val adapterPosition: Int = this.adapterPosition
        if (adapterPosition >= 0) {
            val channel = displayedChannels[adapterPosition]
            val mutableList = attachedControllers[channel]
            // The fragment is looked up on every change and cached for onViewEnd; if liveFragment
            // or the tag lookup gives null, only the store is updated.
            val fragment = liveFragment?.childFragmentManager?.findFragmentByTag("RIGHT_FRAGMENT") as RightFragment?
            rightFragment = fragment

            DJApplication.primaryStore.setChannelLevel(channel, value)
            for (controller in mutableList!!) {
                DJApplication.primaryStore.setControllerLevel(controller, value)
                // Strobe dimmers also update the dimmer channels. If the controller's project has
                // shutter controllers, it gets a per-controller dimmer update; otherwise
                // updateShutterChannels receives the raw value. Every controller ends with
                // updateFixtureDimmer.
                if (controller is StrobeDimmer) if (rightFragment != null) (rightFragment)!!.updateDimmerChannels(value)
                if (!controller.getProject()
                        .getControllers(ControllerType.CONTROLLER_SHUTTER_CHANNELS).isEmpty()
                ) {
                    if (rightFragment != null) (rightFragment)!!.updateChannelDimmer(controller, true)
                } else if (rightFragment != null) (rightFragment)!!.updateShutterChannels(value)

                if (rightFragment != null) (rightFragment)!!.updateFixtureDimmer(controller)
            }
        }
    }

    override fun onViewStart(slider: View, value: Int, min: Int, max: Int) {
        // Stops the RecyclerView from taking over the touch during a drag; onViewEnd gives it
        // back.
        recyclerView.requestDisallowInterceptTouchEvent(true)
    }

    override fun onSliderClicked(slider: DASSlider) {
    }

    override fun onSliderTypeChanged(slider: DASSlider, oldType: SliderType, newType: SliderType) {
    }
}
