package app.presets.sliders

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.calibration.DmxChannel
import app.design.slider.SliderListener
import app.design.slider.SliderType
import com.gartaro.djapp.DJApplication
import com.gartaro.djapp.LiveFragment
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
    private val headerText: TextView = itemDimmer.findViewById<TextView>(R.id.textHeader)
    private val slider: DASSlider = itemDimmer.findViewById<DASSlider>(R.id.slider)
    private var rightFragment: RightFragment? = null

    init {
        this.slider.minValue = 0
        // Same 0..65025 scale (255 * 255) the effects write.
        this.slider.maxValue = 255 * 255
        this.slider.listener = this
    }

    fun setTitle(titleController: String) {
        headerText.setText(titleController)

        // A negative result only updates the header text, and the slider keeps its value.
        val adapterPosition = o()
        if (adapterPosition >= 0) {
            val channel = displayedChannels[adapterPosition]
            val mutableList = attachedControllers[channel]
            if (mutableList != null) {
                // An empty controller list leaves the slider as it is.
                if (mutableList.size <= 0) {
                    return
                }
                val controller = mutableList[0]
                // Only the first controller's stored value is shown. With nothing stored, the
                // slider goes to its maximum, 65025.
                var maxValue = slider.maxValue

                if (DJApplication.primaryStore.getControllerValue(controller) != null) {
                    maxValue = (DJApplication.primaryStore.getControllerValue(controller)!!)

                }
                slider.value = maxValue
            }
        }
    }

    override fun onSliderStopped(slider: View, which: Int, value: Int, extra: Int) {
        // Hands scrolling back to the list once the drag ends.
        recyclerView.requestDisallowInterceptTouchEvent(false)

        // rightFragment is only looked up in onSliderValueChanged, so a drag with no value change
        // skips this refresh.
        if (rightFragment != null) {
            (rightFragment)!!.refreshDimmerButton()
        }
    }

    override fun onSliderValueChanged(slider: View, which: Int, value: Int, extra: Int) {
        val adapterPosition: Int = o()
        if (adapterPosition >= 0) {
            val channel = displayedChannels[adapterPosition]
            val mutableList = attachedControllers[channel]
            val fragment = liveFragment?.m0()?.findFragmentByTag("RIGHT_FRAGMENT") as RightFragment?
            rightFragment = fragment

            // The channel is written first, then every attached controller. A channel missing from
            // attachedControllers throws at the !!.
            DJApplication.primaryStore.setChannelValue(channel, value)
            for (controller in mutableList!!) {
                DJApplication.primaryStore.setControllerValue(controller, value)
                if (controller is StrobeDimmer) if (rightFragment != null) (rightFragment)!!.updateDimmerChannels(value)
                // Tests whether the controller's project has any shutter controllers, not this
                // controller's own type.
                if (!controller.getProject()
                        .getControllers(ControllerType.CONTROLLER_SHUTTER_CHANNELS).isEmpty()
                ) {
                    if (rightFragment != null) (rightFragment)!!.updateChannelDimmer(controller, true)
                } else if (rightFragment != null) (rightFragment)!!.updateShutterChannels(value)

                if (rightFragment != null) (rightFragment)!!.updateFixtureDimmer(controller)
            }
        }
    }

    override fun onSliderStarted(slider: View, which: Int, value: Int, extra: Int) {
        // Keeps the list from treating the drag as a scroll.
        recyclerView.requestDisallowInterceptTouchEvent(true)
    }

    override fun onSliderAttached(slider: DASSlider) {
    }

    override fun onSliderTypeChanged(slider: DASSlider, oldType: SliderType, newType: SliderType) {
    }
}
