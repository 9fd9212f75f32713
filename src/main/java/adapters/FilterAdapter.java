/*
 * Shows each FilterItem's name as a row and keeps exactly one row marked as selected by its
 * position, starting with the first. A tap moves the mark to the tapped row, redraws the old and
 * new rows so their selected state swaps, and passes the tapped filter to the listener.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.threestar.gallery.R;

import java.util.List;

import videofilter.FilterItem;

/**
 * The row of filter names on the filters screen; a tap hands the filter to the listener.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.Holder> {

    public interface OnFilterSelectedListener {
        void onFilterSelected(FilterItem filter);
    }

    private final Context context;
    private final List<FilterItem> filters;
    private final OnFilterSelectedListener listener;
    /**
     * Adapter position of the marked row; 0 marks the first filter as chosen before any tap.
     */
    private int selected = 0;

    public FilterAdapter(Context context, List<FilterItem> filters, OnFilterSelectedListener listener) {
        this.context = context;
        this.filters = filters;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_video_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.name.setText(filters.get(position).getName());
        // setSelected drives the row's selected look, so only the row at the marked position shows
        // it.
        holder.name.setSelected(position == selected);
        holder.itemView.setOnClickListener(v -> {
            int old = selected;
            // The position is read when the tap happens, not captured at bind time, so the stored
            // index matches the row's current place.
            selected = holder.getAdapterPosition();
            // Both rows are rebound so the old one loses the mark and the new one gains it;
            // tapping the marked row just rebinds it twice with no change.
            notifyItemChanged(old);
            notifyItemChanged(selected);
            listener.onFilterSelected(filters.get(selected));
        });
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.mTxtFilterName);
        }
    }
}
