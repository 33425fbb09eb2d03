/*
 * Builds a dialog of horizontal channel columns from all fixture groups and forwards channel
 * changes to a selection listener. create() walks each group: the first fixture's controllers open
 * columns through addChannel, and later fixtures attach their controllers to those columns by slot
 * position. onCreateView shows the columns as sliders in dimmer mode, or else as lists of bindings
 * while filling flatChannels. Between onStart and onStop, onEvent turns each ChannelChangedEvent
 * into an index in flatChannels and passes it, with the column's controllers, to the listener.
 */
package app.channelgrid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.channel.ControllerTyped;

import com.gartaro.djapp.RightFragment;
import com.gartaro.mydmxgo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.presets.sliders.ChannelAdapter;
import app.presets.sliders.SliderAdapter;

import events.ChannelChangedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.calibration.ChannelBinding;
import app.calibration.DmxChannel;
import app.calibration.Fixture;
import app.calibration.FixtureGroup;

import app.channels.BaseController;
import app.channels.ControllerType;

public class ChannelGridFragment extends DialogFragment {
    /**
     * One DmxChannel per column, in creation order; labels runs parallel to it, and each channel
     * also keys groupsByChannel.
     */
    private ArrayList channels;
    /**
     * Maps a column's channel to the list of BaseController objects feeding that column; each
     * controller appears at most once per list.
     */
    private HashMap groupsByChannel;
    /**
     * Holds the group name on a group's first column and a single space on each further column of
     * that group.
     */
    private ArrayList labels;
    private RecyclerView recyclerView;
    private SelectionListener listener;
    /**
     * Set only when create() receives CONTROLLER_DIMMER_CHANNELS; it selects the slider layout in
     * onCreateView.
     */
    private boolean dimmerMode;
    /**
     * Every listener of every column, in column order, including the gobo rotation ones hidden
     * from the adapter; onEvent indexes into it.
     */
    private List flatChannels;
    private ChannelAdapter adapter;
    private RightFragment rightFragment;

    // Starts a new column for the channel unless it continues the previous one,
    // in which case the controller is attached to the previous column instead.
    private static DmxChannel addChannel(ChannelGridFragment channelGridFragment, DmxChannel dmxChannel, FixtureGroup fixtureGroup, BaseController baseController, ArrayList<DmxChannel> groupChannels, DmxChannel previousChannel, ControllerType controllerType) {
        // No column exists yet in this group, so the channel always opens one, labelled with the
        // group name.
        if (previousChannel == null) {
            channelGridFragment.channels.add(dmxChannel);
            ArrayList controllers = new ArrayList();
            controllers.add(baseController);
            channelGridFragment.groupsByChannel.put(dmxChannel, controllers);
            groupChannels.add(dmxChannel);
            channelGridFragment.labels.add(fixtureGroup.getName());
            return dmxChannel;
        }
        // Info objects are compared by reference. Outside dimmer mode a changed info opens a
        // blank-labelled column; in dimmer mode this branch never runs, so every later channel of
        // the group folds into the group's first column.
        if (previousChannel.getInfo() != dmxChannel.getInfo() && controllerType != ControllerType.CONTROLLER_DIMMER_CHANNELS) {
            channelGridFragment.channels.add(dmxChannel);
            ArrayList controllers = new ArrayList();
            controllers.add(baseController);
            channelGridFragment.groupsByChannel.put(dmxChannel, controllers);
            groupChannels.add(dmxChannel);
            channelGridFragment.labels.add(" ");
            return dmxChannel;
        }
        // Merge case: the controller is recorded once however many of its channels land here, and
        // previousChannel is returned so slotColumns points at the existing column. Example: in
        // dimmer mode, channels A, B and C of one controller give a single column keyed A, and
        // slotColumns holds A, A, A.
        if (!((ArrayList) channelGridFragment.groupsByChannel.get(previousChannel)).contains(baseController)) {
            ((ArrayList) channelGridFragment.groupsByChannel.get(previousChannel)).add(baseController);
        }
        return previousChannel;
    }

    /**
     * Receives the column's controllers (null if the changed channel keys no column), the chosen
     * binding, the event's position and that binding's index in flatChannels.
     */
    public interface SelectionListener {
        void onChannelSelected(ArrayList controllers, ChannelBinding channelBinding, int position, int index);
    }

    /**
     * Leaves groupsByChannel, labels and listener null; create() fills them, and onEvent and
     * onCreateView expect them to be set.
     */
    public ChannelGridFragment() {
        this.channels = new ArrayList();
        this.dimmerMode = false;
        this.flatChannels = new ArrayList();
        this.adapter = null;
    }

    /**
     * Columns are built here, before any view exists. previousChannel and slotColumns restart for
     * each group, so no column spans two groups.
     */
    public static ChannelGridFragment create(ControllerType controllerType, SelectionListener selectionListener, HashMap map) {
        ChannelGridFragment channelGridFragment = new ChannelGridFragment();
        channelGridFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        channelGridFragment.channels = new ArrayList();
        channelGridFragment.groupsByChannel = new HashMap();
        channelGridFragment.labels = new ArrayList();
        channelGridFragment.listener = selectionListener;
        if (controllerType == ControllerType.CONTROLLER_DIMMER_CHANNELS) {
            channelGridFragment.dimmerMode = true;
        }
        Iterator groupIterator = FixtureGroup.getAll().iterator();
        while (groupIterator.hasNext()) {
            FixtureGroup fixtureGroup = (FixtureGroup) groupIterator.next();
            DmxChannel previousChannel = null;
            ArrayList<DmxChannel> groupChannels = null;
            ArrayList<DmxChannel> slotColumns = null;
            for (int fixtureIndex = 0; fixtureIndex < fixtureGroup.getFixtures().size(); fixtureIndex++) {
                // Only controllers matching controllerType count; the first fixture's list decides
                // the columns and the slot order.
                ArrayList controllers = ((Fixture) fixtureGroup.getFixtures().get(fixtureIndex)).getControllers(controllerType);
                if (fixtureIndex == 0) {
                    groupChannels = new ArrayList<>();
                    slotColumns = new ArrayList<>();
                    Iterator controllerIterator = controllers.iterator();
                    while (controllerIterator.hasNext()) {
                        BaseController baseController = (BaseController) controllerIterator.next();
                        Iterator<DmxChannel> channelIterator = baseController.getAllChannels().iterator();
                        while (channelIterator.hasNext()) {
                            // The returned column is recorded even when the channel merged into
                            // the previous one, so slot i names the column of the first fixture's
                            // i-th channel, not the i-th column.
                            previousChannel = addChannel(channelGridFragment, channelIterator.next(), fixtureGroup, baseController, groupChannels, previousChannel, controllerType);
                            slotColumns.add(previousChannel);
                        }
                        // Effects follow the controller's plain channels and use their binding's
                        // channel; later fixtures count slots in the same channel-then-effect
                        // order per controller.
                        Iterator<ChannelBinding> effectIterator = baseController.getEffects().iterator();
                        while (effectIterator.hasNext()) {
                            previousChannel = addChannel(channelGridFragment, effectIterator.next().getChannel(), fixtureGroup, baseController, groupChannels, previousChannel, controllerType);
                            slotColumns.add(previousChannel);
                        }
                    }
                } else if (channelGridFragment.groupsByChannel.size() > 0) {
                    // Further fixtures of the group share the columns of the first one.
                    previousChannel = null;
                    // Each channel of a later fixture joins the column that the same channel of the
                    // first fixture went to. Channels past the first fixture's count are dropped.
                    int slot = 0;
                    // The slot counter runs across all controllers of this fixture in list order,
                    // matching the order in which slotColumns was filled.
                    Iterator controllerIterator = controllers.iterator();
                    while (controllerIterator.hasNext()) {
                        BaseController controller = (BaseController) controllerIterator.next();
                        for (int channelIndex = 0; channelIndex < controller.getAllChannels().size(); channelIndex++, slot++) {
                            // Example: with 3 recorded slots and a later fixture of 5 channels,
                            // the columns for slots 0 to 2 gain its controller, and because
                            // effects share the counter, its effects get no column.
                            if (slot < slotColumns.size()) {
                                previousChannel = slotColumns.get(slot);
                                if (!((ArrayList) channelGridFragment.groupsByChannel.get(previousChannel)).contains(controller)) {
                                    ((ArrayList) channelGridFragment.groupsByChannel.get(previousChannel)).add(controller);
                                }
                            }
                        }
                        // Effects continue the same count, so each effect joins the column of the
                        // first fixture's matching effect.
                        for (int effectIndex = 0; effectIndex < controller.getEffects().size(); effectIndex++, slot++) {
                            if (slot < slotColumns.size()) {
                                previousChannel = slotColumns.get(slot);
                                if (!((ArrayList) channelGridFragment.groupsByChannel.get(previousChannel)).contains(controller)) {
                                    ((ArrayList) channelGridFragment.groupsByChannel.get(previousChannel)).add(controller);
                                }
                            }
                        }
                    }
                }
            }
        }
        return channelGridFragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are only delivered between onStart and onStop, so onEvent never runs while the
        // dialog is stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        RightFragment rightFragment = this.rightFragment;
        if (rightFragment != null) {
            rightFragment.refreshDimmerButton();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns the live column list itself, so changes made by the caller alter the fragment's
     * columns.
     */
    public ArrayList getItems() {
        return this.channels;
    }

    @Subscribe
    public void onEvent(ChannelChangedEvent channelChangedEvent) {
        int offset;
        // Null when the event's channel keys no column, such as a channel that was merged into an
        // earlier one.
        ArrayList controllers = (ArrayList) this.groupsByChannel.get(channelChangedEvent.getChannel());
        // Offset of the changed channel's bindings within flatChannels.
        Iterator iterator = this.channels.iterator();
        int total = 0;
        while (true) {
            if (!iterator.hasNext()) {
                offset = total;
                break;
            }
            DmxChannel dmxChannel = (DmxChannel) iterator.next();
            if (dmxChannel == channelChangedEvent.getChannel()) {
                offset = total;
                break;
            } else {
                // Uses unfiltered listener counts, the same lists that onCreateView appends to
                // flatChannels, so offsets count the hidden bindings too.
                total += dmxChannel.getListeners().size();
            }
        }
        // Example: with columns of 3, 2 and 4 listeners, a change on the third column gives offset
        // 5, and position 1 then yields index 6.
        int index = offset + channelChangedEvent.getPosition();
        // flatChannels and adapter are filled only by onCreateView outside dimmer mode, so this handler
        // relies on that view having been built.
        ChannelBinding item = (ChannelBinding) this.flatChannels.get(index);
        SelectionListener selectionListener = this.listener;
        if (selectionListener != null) {
            selectionListener.onChannelSelected(controllers, item, channelChangedEvent.getPosition(), index);
        }
        this.adapter.refresh();
    }

    @Override 
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        FrameLayout frame = (FrameLayout) layoutInflater.inflate(R.layout.grid_fragment, viewGroup, false);
        this.recyclerView = frame.findViewById(R.id.my_recycler_view);
        // Dimmer mode hands the column maps straight to SliderAdapter; flatChannels stays empty
        // and this.adapter stays null here.
        if (this.dimmerMode) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            SliderAdapter adapter = new SliderAdapter(getContext(), recyclerView);
            adapter.setData(groupsByChannel, channels, labels);
            recyclerView.setAdapter(adapter);
        } else {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            this.adapter = new ChannelAdapter(getContext());
            ArrayList columns = new ArrayList();
            for (DmxChannel channel : (ArrayList<DmxChannel>) channels) {
                ArrayList bindings = new ArrayList();
                for (ChannelBinding binding : (ArrayList<ChannelBinding>) channel.getListeners()) {
                    // Gobo wheel rotation and rotation offset bindings are left out of the
                    // displayed column, while flatChannels still receives every listener of the
                    // channel.
                    if (binding.getDefinition().getPresetType() != ControllerTyped.PropertyType.SSL_PR_GOBO_WHEEL_ROT && binding.getDefinition().getPresetType() != ControllerTyped.PropertyType.SSL_PR_ROT_OFF) {
                        bindings.add(binding);
                    }
                }
                this.flatChannels.addAll(channel.getListeners());
                columns.add(bindings);
            }
            this.adapter.setData(columns, labels);
            recyclerView.setAdapter(adapter);
        }

        return frame;
    }
}
