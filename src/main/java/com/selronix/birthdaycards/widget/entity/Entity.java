/*
 * Builds each element's canvas matrix afresh from its bitmap and model on every use, so drawing,
 * bounds and hit tests always follow the model's current values. Subclasses supply the bitmap and
 * may replace fitScale. Moves, scaling and rotation write straight into the model, which stores
 * position as fractions of the canvas and size as a factor over the fit scale.
 */
package com.selronix.birthdaycards.widget.entity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import app.cards.core.model.ImageModel;

/**
 * One element on the canvas, drawn from a bitmap and placed by its model: centre (as fractions of
 * the canvas), rotation, scale over the size that fits the canvas, and mirroring.
 */
public abstract class Entity {

    /**
     * This is the object passed in, not a copy, so every edit here changes the caller's model too.
     */
    protected final ImageModel model;
    protected final int canvasWidth;
    protected final int canvasHeight;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    protected Entity(ImageModel model, int canvasWidth, int canvasHeight) {
        this.model = model;
        // Kept at least 1, so the fraction conversions in moveBy and matrix never divide by zero.
        this.canvasWidth = Math.max(canvasWidth, 1);
        this.canvasHeight = Math.max(canvasHeight, 1);
    }

    public ImageModel getModel() {
        return model;
    }

    public abstract Bitmap getBitmap();

    /** Scale at which the bitmap fits the canvas; placed elements scale relative to it. */
    protected float fitScale() {
        Bitmap bitmap = getBitmap();
        float fit = Math.min((float) canvasWidth / bitmap.getWidth(), (float) canvasHeight / bitmap.getHeight());
        // For a 1000x800 canvas and a 500x500 bitmap, fit is min(2, 1.6) = 1.6; a non-frame
        // element starts at half of that, 0.8.
        return model.getType() == 0 ? fit : fit * 0.5f;
    }

    /** Places a new element: centred, at its model's height when it has one, at its first size. */
    protected void placeIfNew() {
        // A scale of 0 marks a model never placed, while a restored model keeps its values. A new
        // element is always centred horizontally, but a y already set is kept.
        if (model.getScale() == 0) {
            model.setScale(1f);
            model.setX(0.5f);
            if (model.getY() == 0) {
                model.setY(0.5f);
            }
        }
    }

    private Matrix matrix() {
        Bitmap bitmap = getBitmap();
        float scale = fitScale() * model.getScale();
        matrix.reset();
        // The order matters: centre the bitmap on the origin, scale it (a model angle of 180
        // negates x to mirror it), rotate about that centre, then move the centre to its
        // fractional position on the canvas.
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postScale(model.getAngle() == 180 ? -scale : scale, scale);
        matrix.postRotate(model.getRotation());
        matrix.postTranslate(model.getX() * canvasWidth, model.getY() * canvasHeight);
        return matrix;
    }

    public void draw(Canvas canvas) {
        Bitmap bitmap = getBitmap();
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix(), paint);
        }
    }

    /** The element's outline on the canvas. */
    public RectF getBounds() {
        Bitmap bitmap = getBitmap();
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix().mapRect(rect);
        return rect;
    }

    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // Maps the touch back into bitmap space, so rotated and mirrored elements are hit on their
        // own rectangle rather than their bounding box.
        matrix().invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        Bitmap bitmap = getBitmap();
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    public void moveBy(float dx, float dy) {
        model.setX(model.getX() + dx / canvasWidth);
        model.setY(model.getY() + dy / canvasHeight);
    }

    public void scaleBy(float factor) {
        // Clamped to between 0.1 and 10 times the fit size; for example, 8 times 1.5 gives 10, not
        // 12.
        model.setScale(Math.max(0.1f, Math.min(10f, model.getScale() * factor)));
    }

    public void rotateBy(float degrees) {
        // Java's % keeps the sign, so the stored rotation stays strictly between -360 and 360.
        model.setRotation((model.getRotation() + degrees) % 360);
    }
}
