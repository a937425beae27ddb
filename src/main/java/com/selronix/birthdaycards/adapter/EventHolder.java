/*
 * A RecyclerView holder for one event row. It binds the row's view binding and reads the view's
 * context once, so the adapter reads both fields directly instead of looking them up on each bind.
 */
package com.selronix.birthdaycards.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.selronix.birthdaycards.databinding.ItemEventBinding;

/**
 * Holder for one event row.
 */
public final class EventHolder extends RecyclerView.ViewHolder {

    public final ItemEventBinding binding;
    public final Context context;

    public EventHolder(View view) {
        super(view);
        this.binding = ItemEventBinding.bind(view);
        this.context = view.getContext();
    }
}
