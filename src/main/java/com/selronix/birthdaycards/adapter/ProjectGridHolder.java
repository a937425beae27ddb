/*
 * A RecyclerView holder for one grid tile. It binds the tile's view binding and keeps the view's
 * context, both once in the constructor, so the adapter fills the tile without repeated view
 * lookups.
 */
package com.selronix.birthdaycards.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.selronix.birthdaycards.databinding.ItemProjectGridBinding;

/**
 * Holder for one project tile of the grid layout.
 */
public final class ProjectGridHolder extends RecyclerView.ViewHolder {

    public final ItemProjectGridBinding binding;
    public final Context context;

    public ProjectGridHolder(View view) {
        super(view);
        this.binding = ItemProjectGridBinding.bind(view);
        this.context = view.getContext();
    }
}
