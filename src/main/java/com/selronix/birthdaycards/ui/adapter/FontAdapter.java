/*
 * Lets the stock ArrayAdapter inflate each dialog row and fill in a font name. It then sets that
 * row's typeface from FontProvider, so each name shows in its own font.
 */
package com.selronix.birthdaycards.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import app.cards.core.util.FontProvider;

/**
 * The font dialog's list: each font's name, written in that font.
 */
public class FontAdapter extends ArrayAdapter<String> {

    private final FontProvider fontProvider;

    public FontAdapter(Context context, List<String> fontNames, FontProvider fontProvider) {
        super(context, android.R.layout.select_dialog_item, fontNames);
        this.fontProvider = fontProvider;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        // The typeface is set on every call because a recycled convertView keeps the previous
        // row's font. A name FontProvider does not list shows in the default typeface.
        view.setTypeface(fontProvider.getTypeface(getItem(position)));
        return view;
    }
}
