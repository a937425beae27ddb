/*
 * Binds one design tile by finding the design image and the premium icon under the item's root,
 * which is cast to a CardView. It reads the user's premium flag from shared preferences once, at
 * construction. Holders are reused across rows, so rebinding keeps the flag read then, and a
 * missing view stops construction with a NullPointerException.
 */
package com.selronix.birthdaycards.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.selronix.birthdaycards.R;

import lazy.Lazy;

import recycler.ViewHolder;

import viewbinding.ItemBinding;

import views.ViewUtils;

public final class DesignHolder extends ViewHolder {

    public final ItemBinding binding;
    // Premium user
    public final boolean premium;
    public final Context context;

    public DesignHolder(Context context, View view) {
        super(view);
        Lazy prefs = kotlin.a_2.c(new DesignAdapter$DesignHolder$prefs$2(context));
        View rootView = this.itemView;
        int resourceId = R.id.image_view_design;
        ImageView imageView = (ImageView) ViewUtils.findChildViewById(rootView, R.id.image_view_design);
        if (imageView != null) {
            // The id is moved on before the second lookup so that the error message names the view
            // that was actually missing.
            resourceId = R.id.image_view_premium_icon_design;
            ImageView premiumIcon = (ImageView) ViewUtils.findChildViewById(rootView, R.id.image_view_premium_icon_design);
            if (premiumIcon != null) {
                this.binding = new ItemBinding((CardView) rootView, imageView, premiumIcon, 14, 0);
                this.context = context;
                Object value = prefs.getValue();
                // The key comes from a string resource, and a missing key counts as not premium.
                this.premium = ((SharedPreferences) value).getBoolean(context.getString(R.string.sPremiumIcon), false);
            } else {
                String resourceName = rootView.getResources().getResourceName(resourceId);
                throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
            }
        } else {
            String resourceName = rootView.getResources().getResourceName(resourceId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
    }
}
