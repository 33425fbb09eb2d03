/*
 * Binds a list of preset columns into a RecyclerView. setData swaps in the column and label lists,
 * and onBindViewHolder rebuilds a column's cells from scratch on every bind. Clicks go out on the
 * default EventBus rather than through a callback, so any subscriber to ChannelChangedEvent reacts
 * to them.
 */
package app.presets.sliders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartaro.mydmxgo.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import app.calibration.ChannelBinding;

import events.ChannelChangedEvent;

/**
 * Columns of the channel grid outside dimmer mode: one per channel, a header label over the
 * channel's presets. Tapping a preset posts a ChannelChangedEvent with the channel and the
 * binding's position among the channel's listeners.
 */
public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ColumnHolder> {
    private final Context context;
    /**
     * setData stores the caller's lists themselves, so later changes to them appear only after
     * refresh or setData.
     */
    private ArrayList<ArrayList<ChannelBinding>> columns = new ArrayList<>();
    private ArrayList<String> labels = new ArrayList<>();

    public ChannelAdapter(Context context) {
        this.context = context;
    }

    /**
     * labels holds one entry per column.
     */
    public void setData(ArrayList columns, ArrayList labels) {
        this.columns = columns;
        this.labels = labels;
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public ColumnHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View column = LayoutInflater.from(context).inflate(R.layout.grid_col_channel_view, parent, false);
        return new ColumnHolder(column);
    }

    @Override
    public void onBindViewHolder(ColumnHolder holder, int position) {
        // A missing label shows as empty text rather than throwing, so labels may be shorter than
        // columns.
        holder.header.setText(position < labels.size() ? labels.get(position) : "");
        // A recycled holder still carries the previous column's cells, so they are cleared before
        // the new ones are added.
        holder.list.removeAllViews();
        for (final ChannelBinding binding : columns.get(position)) {
            TextView cell = (TextView) LayoutInflater.from(context).inflate(R.layout.grid_cell_channel_view, holder.list, false);
            cell.setText(binding.getDefinition().getPresetName());
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // indexOf compares with equals and returns -1 if the binding is no longer
                    // among the channel's listeners; that -1 is posted as is.
                    EventBus.getDefault().post(new ChannelChangedEvent(binding.getChannel(), binding.getChannel().getListeners().indexOf(binding)));
                }
            });
            holder.list.addView(cell);
        }
    }

    @Override
    public int getItemCount() {
        // The item count follows columns, not labels.
        return columns.size();
    }

    static class ColumnHolder extends RecyclerView.ViewHolder {
        final TextView header;
        final LinearLayout list;

        ColumnHolder(View column) {
            super(column);
            header = column.findViewById(R.id.textHeader);
            list = column.findViewById(R.id.channelList);
        }
    }
}
