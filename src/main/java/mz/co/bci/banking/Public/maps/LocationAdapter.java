/*
 * Shows branch items as RecyclerView rows, each with the branch's name, address, working hours,
 * region and type icon. Subclasses must supply onItemClicked, which each row's click listener
 * calls with the item that row shows. The list passed to the constructor is kept and read on every
 * bind and count.
 */
package mz.co.bci.banking.Public.maps;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import mz.co.bci.R;

public abstract class LocationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<BranchClusterItem> items;

    public LocationAdapter(List<BranchClusterItem> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_location_details, parent, false);
        // Every row uses this one holder type, which is what lets onBindViewHolder cast without
        // checking the view type.
        return new LocationAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Declared final so the anonymous click listener below can capture this exact item.
        final BranchClusterItem item = items.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.textViewName.setText(item.getMarker().getName());
        viewHolder.textViewAddress.setText(item.getMarker().getAddress());
        viewHolder.textViewWorkingHours.setText(item.getMarker().getWorkingHours());
        viewHolder.textViewRegion.setText(item.getMarker().getRegion());
        // The same type-to-icon rule as the map markers, so a row and its marker show the same
        // drawable.
        viewHolder.imageView.setImageResource(MapsUtils.getIconForBranchType(item.getMarker().getType()));
        // The listener is set again on every bind, so a recycled row always reports the item it
        // currently shows rather than an earlier one.
        viewHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClicked(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        // An empty list yields no rows; a null list would throw here.
        return items.size();
    }

    /**
     * Looks up the row's child views once per holder so binding only sets values. The root view is
     * kept to receive clicks on the whole row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textViewName;
        private TextView textViewAddress;
        private TextView textViewRegion;
        private TextView textViewWorkingHours;
        private ImageView imageView;
        private View view;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            textViewName = (TextView) itemView.findViewById(R.id.textViewName);
            textViewAddress = (TextView) itemView.findViewById(R.id.textViewAddress);
            textViewRegion = (TextView) itemView.findViewById(R.id.textViewRegion);
            textViewWorkingHours = (TextView) itemView.findViewById(R.id.textViewWorkingHours);
            imageView = itemView.findViewById(R.id.imageView);
        }
    }

    /**
     * Called from a row's click listener with the item bound to that row at click time.
     */
    public abstract void onItemClicked(BranchClusterItem item);
}
