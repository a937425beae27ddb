/*
 * Shows a list of AppInfo as rows of name and description, and passes a tapped row's position to
 * an ItemClickListener. The caller maps that position back to its own list. setItems only swaps
 * the reference and sends no notification, so the caller must notify the adapter afterwards for
 * the rows to change.
 */
package com.selronix.birthdaycards.ui.moreapps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selronix.birthdaycards.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The developer's apps, a name and a description each; a tap goes to the item click listener.
 */
public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.AppHolder> {

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    private final LayoutInflater inflater;
    /**
     * Starts as an empty list, so getItemCount returns 0 before the first setItems.
     */
    private List<AppInfo> items = new ArrayList<>();
    private ItemClickListener listener;

    public MoreAppsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<AppInfo> items) {
        this.items = items;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppHolder(inflater.inflate(R.layout.item_info, parent, false));
    }

    @Override
    public void onBindViewHolder(AppHolder holder, int position) {
        // Each bind reads the item at this position from the current list, so after setItems a row
        // shows the new list once the adapter is notified.
        holder.title.setText(items.get(position).getName());
        holder.description.setText(items.get(position).getDescription());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class AppHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView description;

        AppHolder(View view) {
            super(view);
            title = view.findViewById(R.id.textInfoTitle);
            description = view.findViewById(R.id.textInfoDescription);
            // The listener is read when the tap happens, so setOnItemClickListener may be called
            // after rows exist. The position is the adapter's current one and can be NO_POSITION
            // while the list is changing.
            view.setOnClickListener(v -> listener.onItemClick(getAdapterPosition()));
        }
    }
}
