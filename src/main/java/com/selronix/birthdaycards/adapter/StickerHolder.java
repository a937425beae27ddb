/*
 * Binds one sticker cell by looking up the premium icon and then the sticker image under a root
 * cast to ConstraintLayout. It reads the user's premium flag from shared preferences once, at
 * construction. A missing view ends construction with a NullPointerException naming that view's
 * resource.
 */
package com.selronix.birthdaycards.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.selronix.birthdaycards.R;

import lazy.Lazy;

import recycler.ViewHolder;

import viewbinding.ItemBinding;

import views.ViewUtils;

public final class StickerHolder extends ViewHolder {

    public final ItemBinding binding;
    // Premium user
    public final boolean premium;
    public final Context context;

    public StickerHolder(View view) {
        super(view);
        // The preferences holder is built from the item view, and its value is read below once the
        // context is set.
        Lazy prefs = kotlin.a_2.c(new StickerAdapter$StickerHolder$prefs$2(view));
        int resourceId = R.id.image_view_premium_icon_sticker;
        ImageView imageView = (ImageView) ViewUtils.findChildViewById(view, R.id.image_view_premium_icon_sticker);
        if (imageView != null) {
            // The id is moved on before the second lookup so that an error names the sticker
            // image, not the icon.
            resourceId = R.id.image_view_sticker;
            ImageView imageView1 = (ImageView) ViewUtils.findChildViewById(view, R.id.image_view_sticker);
            if (imageView1 != null) {
                this.binding = new ItemBinding((ConstraintLayout) view, imageView, imageView1, 15, 0);
                // The context comes from the item view and must be set before the preference key
                // string is read from it.
                this.context = view.getContext();
                Object value = prefs.getValue();
                // A missing key counts as not premium.
                this.premium = ((SharedPreferences) value).getBoolean(context.getString(R.string.sPremiumIcon), false);
            } else {
                String resourceName = view.getResources().getResourceName(resourceId);
                throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
            }
        } else {
            String resourceName = view.getResources().getResourceName(resourceId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
    }
}
