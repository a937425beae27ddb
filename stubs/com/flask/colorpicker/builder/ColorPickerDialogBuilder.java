// Stand-in for QuadFlask's colorpicker (not served by the registry): the builder members that
// EditActivity calls, handing the picking on to skydoves' colorpickerview (served).
package com.flask.colorpicker.builder;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.flask.colorpicker.ColorPickerView;
import com.skydoves.colorpickerview.ColorPickerDialog;
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;

public class ColorPickerDialogBuilder {

    private final ColorPickerDialog.Builder builder;
    private final Context context;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
        this.builder = new ColorPickerDialog.Builder(context);
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder initialColor(int color) {
        builder.getColorPickerView().setInitialColor(color);
        return this;
    }

    /** The wheel's look; the colour wheel here has one look. */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE type) {
        return this;
    }

    /** The number of colour rings; the colour wheel here is continuous. */
    public ColorPickerDialogBuilder density(int density) {
        return this;
    }

    public ColorPickerDialogBuilder lightnessSliderOnly() {
        builder.attachAlphaSlideBar(false);
        builder.attachBrightnessSlideBar(true);
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(int text, final ColorPickerClickListener listener) {
        builder.setPositiveButton(context.getString(text), (ColorEnvelopeListener) (envelope, fromUser) ->
                listener.onClick(null, envelope.getColor(), new Integer[]{envelope.getColor()}));
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(context.getString(text), listener);
        return this;
    }

    public AlertDialog build() {
        return builder.create();
    }
}
