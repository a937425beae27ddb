/*
 * Lists every font name from a FontProvider, drawing each name in its own typeface and marking the
 * row that matches the font chosen when the adapter was built. The provider and the selected font
 * are handed to each FontHolder. A tap passes the adapter and that row's name to a click object.
 */
package com.selronix.birthdaycards.adapter;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selronix.birthdaycards.R;
import com.selronix.birthdaycards.utils.PreferenceUtils;

import fonts.FontProvider;

import functions.Function1;

import holders.FontHolder;

import java.util.List;
import java.util.Objects;

import recycler.Adapter;
import recycler.ViewHolder;

import viewbinding.FontItemBinding;

public final class FontAdapter extends Adapter {

    public final FontProvider fontProvider;
    public final List fontNames;
    public final Function1 onFontSelected;
    /**
     * Final, so the row marked as selected cannot change while this adapter is in use.
     */
    public final String selectedFont;

    public FontAdapter(
            FontProvider fontProvider,
            String selectedFont,
            Function1 onFontSelected) {
        super();
        this.fontProvider = fontProvider;
        this.selectedFont = selectedFont;
        this.onFontSelected = onFontSelected;
        // Taken from the provider once, so the row count and order follow that list.
        this.fontNames = fontProvider.fontNames;
    }

    @Override
    public final ViewHolder onCreateViewHolder(RecyclerView parent, int viewType) {
        View view = PreferenceUtils.inflate(parent, R.layout.item_font);
        return new FontHolder(view, this.fontProvider, this.selectedFont);
    }

    @Override
    public final void onBindViewHolder(ViewHolder viewHolder, int position) {
        FontHolder holder = (FontHolder) viewHolder;
        String fontItem = (String) this.fontNames.get(position);
        FontItemBinding bind = holder.binding;
        TextView textView1 = (TextView) bind.fontText;
        // The typeface is fetched by name again on every bind.
        Typeface typeface = holder.fontProvider.getTypeface(fontItem);
        textView1.setTypeface(typeface);
        TextView textView = (TextView) bind.fontText;
        textView.setText(fontItem);
        // Objects.equals means a null selectedFont simply matches no row, without throwing.
        boolean isSelected = Objects.equals(holder.selectedFont, fontItem);
        holder.itemLayout.setSelected(isSelected);
        View view = holder.itemView;
        PreferenceUtils.setOnClickListener(view, new FontAdapter$onBindViewHolder$1(this, fontItem));
    }

    @Override
    public final int getItemCount() {
        return this.fontNames.size();
    }
}
