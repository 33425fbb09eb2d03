/*
 * Feeds a RecyclerView with one slider row per displayed channel and refreshes rows when
 * ColorEvent events arrive on the default EventBus. setData must run before the adapter is used,
 * because the channel list and controller map are lateinit. Each new holder gets those references
 * along with the LiveFragment found by tag. Registration follows attach and detach, so events
 * reach the adapter only while it sits on a RecyclerView.
 */
package app.presets.sliders

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.calibration.DmxChannel
import events.ColorEvent
import app.device.LiveFragment
import com.gartaro.mydmxgo.R
import app.channels.BaseController
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Provide views to RecyclerView with data from items.
 */
class SliderAdapter(
    private val context: Context?,
    private val recyclerView: RecyclerView
) : RecyclerView.Adapter<ViewHolderSlider>() {
    private lateinit var displayedChannels: List<DmxChannel>
    private lateinit var attachedControllers: HashMap<DmxChannel, ArrayList<BaseController>>
    private var titles: ArrayList<String>? = null

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderSlider {
        val layout = R.layout.grid_col_slider_view

        val column: View = LayoutInflater.from(context).inflate(layout, parent, false)
        val liveFragment = (context as AppCompatActivity).supportFragmentManager
            .findFragmentByTag("DISPLAY_LIVE_FRAGMENT") as LiveFragment

        // Holders keep the list and map passed here, so a later setData with new objects does not
        // reach holders that were already built.
        return ViewHolderSlider(column, displayedChannels, attachedControllers, recyclerView, liveFragment)
    }

    fun setData(
        controllers: HashMap<DmxChannel, ArrayList<BaseController>>,
        channels: List<DmxChannel>,
        titles: ArrayList<String>
    ) {
        displayedChannels = channels
        attachedControllers = controllers
        this.titles = titles
    }

    override fun onBindViewHolder(holder: ViewHolderSlider, position: Int) {
        // Null titles give an empty header.
        val title = titles?.get(position) ?: ""
        holder.setTitle(title)
    }

    override fun getItemCount() = displayedChannels.size

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onEvent(onDimmerMidiNoteReceivedEvent: ColorEvent) {
        // Master dimmer events are skipped. setTitle also reloads the slider value from the
        // store.
        if (!onDimmerMidiNoteReceivedEvent.isMaster) {
            // Rows that are not laid out return null and are skipped; they load the stored level
            // through setTitle when they are bound again.
            val vh = recyclerView.findViewHolderForAdapterPosition(onDimmerMidiNoteReceivedEvent.index)
            val viewFading = vh as? ViewHolderSlider ?: return
            val title = titles?.get(onDimmerMidiNoteReceivedEvent.index) ?: ""
            viewFading.setTitle(title)

        }
    }

}
