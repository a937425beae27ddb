/*
 * Fills a list of design tiles. Each FrameViewModel in designs gets a DesignHolder whose image is
 * chosen from the model's index. A premium icon shows only for premium designs when the user is
 * not premium. Taps go to a click object built with the adapter and that row's model.
 */
package com.selronix.birthdaycards.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.selronix.birthdaycards.R;
import com.selronix.birthdaycards.utils.PreferenceUtils;
import com.selronix.birthdaycards.viewmodel.FrameViewModel;

import functions.Function1;

import java.util.ArrayList;

import recycler.Adapter;
import recycler.ViewHolder;

import viewbinding.ItemBinding;

import views.ViewUtils;

public final class DesignAdapter extends Adapter {

    /**
     * Elements are cast to FrameViewModel when bound, so any other element type fails with a
     * ClassCastException.
     */
    public final ArrayList designs;
    public final Function1 onDesignClick;
    public final Context context;

    public DesignAdapter(ArrayList _designs, Function1 onDesignClick, Context context) {
        this.designs = _designs;
        this.onDesignClick = onDesignClick;
        this.context = context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public final ViewHolder onCreateViewHolder(RecyclerView parent, int viewType) {
        View itemView;
        itemView = PreferenceUtils.inflate(parent, R.layout.item_design);

        // The adapter's context is passed on so the holder can read the user's premium flag when
        // it is created.
        return new DesignHolder(this.context, itemView);
    }

    @Override
    public final void onBindViewHolder(ViewHolder viewHolder, int i) {
        DesignHolder holder = (DesignHolder) viewHolder;
        Object obj = designs.get(i);
        FrameViewModel viewModel = (FrameViewModel) obj;

        ItemBinding binding = holder.binding;

        ImageView imageView = (ImageView) binding.firstView;
        Context context = holder.context;
        // The drawable is looked up by index plus one, so the model at index 0 asks for 1.
        int w = viewModel.getIndex() + 1;
        Drawable drawable = ViewUtils.getDrawable(context, w);
        imageView.setImageDrawable(drawable);
        imageView = (ImageView) binding.secondView;
        // 0 is View.VISIBLE and 8 is View.GONE. A premium design shows the icon only in a holder
        // whose user flag is false; for a premium user it stays hidden.
        imageView.setVisibility(viewModel.isPremium() && !holder.premium ? 0 : 8);
        View itemView = holder.itemView;
        PreferenceUtils.setOnClickListener(itemView, new DesignAdapter$onBindViewHolder$1(this, viewModel));
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public final int getItemCount() {
        return designs.size();
    }
}
