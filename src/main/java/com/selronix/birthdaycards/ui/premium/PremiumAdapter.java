/*
 * Shows PremiumProduct rows, each with a title and description, in the same item layout that
 * MoreAppsAdapter uses; rows do not respond to taps. setItems only replaces the list reference, so
 * the caller must notify the adapter afterwards.
 */
package com.selronix.birthdaycards.ui.premium;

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
 * The premium products, a title and a description each.
 */
public class PremiumAdapter extends RecyclerView.Adapter<PremiumAdapter.ProductHolder> {

    private final LayoutInflater inflater;
    /**
     * Starts as an empty list, so the adapter shows no rows before the first setItems.
     */
    private List<PremiumProduct> items = new ArrayList<>();

    public PremiumAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<PremiumProduct> items) {
        this.items = items;
    }

    @Override
    public ProductHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProductHolder(inflater.inflate(R.layout.item_info, parent, false));
    }

    @Override
    public void onBindViewHolder(ProductHolder holder, int position) {
        holder.title.setText(items.get(position).getTitle());
        holder.description.setText(items.get(position).getDescription());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A static class, unlike MoreAppsAdapter's holder, because it needs no adapter state such as a
     * click listener.
     */
    static class ProductHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView description;

        ProductHolder(View view) {
            super(view);
            title = view.findViewById(R.id.textInfoTitle);
            description = view.findViewById(R.id.textInfoDescription);
        }
    }
}
