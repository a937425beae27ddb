/*
 * Fills the sticker picker. Each StickerViewModel gets a StickerHolder that shows its drawable
 * resource, with a premium icon only when the sticker is premium and the user is not. Taps go to a
 * click object built with the adapter and that row's model.
 */
package com.selronix.birthdaycards.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.selronix.birthdaycards.R;
import com.selronix.birthdaycards.utils.PreferenceUtils;
import com.selronix.birthdaycards.viewmodel.StickerViewModel;

import compat.ContextHelper;

import functions.Function1;

import java.util.ArrayList;

import recycler.Adapter;
import recycler.ViewHolder;

import viewbinding.ItemBinding;

public final class StickerAdapter extends Adapter {

    public final Function1 onStickerClick;
    /**
     * Elements are cast to StickerViewModel when bound.
     */
    public final ArrayList stickers;

    public StickerAdapter(ArrayList _stickers, Function1 onStickerClick) {
        super();
        this.stickers = _stickers;
        this.onStickerClick = onStickerClick;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public final ViewHolder onCreateViewHolder(RecyclerView parent, int viewType) {
        View itemView;
        itemView = PreferenceUtils.inflate(parent, R.layout.item_sticker);

        return new StickerHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(ViewHolder viewHolder, int position) {
        StickerHolder holder = (StickerHolder) viewHolder;
        Object obj = stickers.get(position);
        StickerViewModel viewModel = (StickerViewModel) obj;

        ItemBinding binding = holder.binding;

        ImageView imageView;
        // In this binding, secondView is the sticker image and firstView is the premium icon, the
        // reverse of the design tiles.
        imageView = (ImageView) binding.secondView;
        Context context = holder.context;
        // The model supplies the drawable resource id directly.
        Drawable drawable = ContextHelper.getDrawable(context, viewModel.getDrawableId());
        imageView.setImageDrawable(drawable);
        imageView = (ImageView) binding.firstView;
        // 0 is View.VISIBLE and 8 is View.GONE; the user's flag was read when the holder was
        // created.
        imageView.setVisibility(viewModel.isPremium() && !holder.premium ? 0 : 8);
        View itemView = holder.itemView;
        PreferenceUtils.setOnClickListener(itemView, new StickerAdapter$onBindViewHolder$1(this, viewModel));
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public final int getItemCount() {
        return this.stickers.size();
    }
}
