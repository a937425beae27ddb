/*
 * A RecyclerView holder for one row of the single-column project list. It binds the row's view
 * binding and keeps the view's context once, so the adapter reads both directly while binding.
 */
package com.selronix.birthdaycards.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.selronix.birthdaycards.databinding.ItemProjectLinearBinding;

/**
 * Holder for one project row of the single-column layout.
 */
public final class ProjectLinearHolder extends RecyclerView.ViewHolder {

    public final ItemProjectLinearBinding binding;
    public final Context context;

    public ProjectLinearHolder(View view) {
        super(view);
        this.binding = ItemProjectLinearBinding.bind(view);
        this.context = view.getContext();
    }
}
