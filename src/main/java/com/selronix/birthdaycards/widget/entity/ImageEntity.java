/*
 * Holds a decoded bitmap for an element. A model of type 0 is forced to fill and centre the canvas
 * on every construction, overriding stored values, while other models are placed only when new.
 */
package com.selronix.birthdaycards.widget.entity;

import android.graphics.Bitmap;

import app.cards.core.model.ImageModel;

/**
 * A frame, photo or sticker.
 */
public class ImageEntity extends Entity {

    private final Bitmap bitmap;

    public ImageEntity(ImageModel model, Bitmap bitmap, int canvasWidth, int canvasHeight) {
        super(model, canvasWidth, canvasHeight);
        this.bitmap = bitmap;
        if (model.getType() == 0) {
            // The frame fills the canvas, centred.
            model.setScale(1f);
            model.setX(0.5f);
            model.setY(0.5f);
        }
        placeIfNew();
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }
}
