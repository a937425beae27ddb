/*
 * Renders a text model into its own bitmap, sized to the text, and keeps Entity's placement with a
 * fit scale of 1, so only the text size and the model's scale set its size on the canvas. Style or
 * text changes show only after update(). The constructor renders once before placing, so getBitmap
 * is not null afterwards.
 */
package com.selronix.birthdaycards.widget.entity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import app.cards.core.model.TextModel;
import app.cards.core.model.TextStyle;
import app.cards.core.util.FontProvider;

/**
 * A text, drawn in its style into a bitmap that update() renews.
 */
public class TextEntity extends Entity {

    private final FontProvider fontProvider;
    private Bitmap bitmap;

    public TextEntity(TextModel model, int canvasWidth, int canvasHeight, FontProvider fontProvider) {
        super(model, canvasWidth, canvasHeight);
        this.fontProvider = fontProvider;
        update();
        placeIfNew();
    }

    @Override
    public TextModel getModel() {
        return (TextModel) model;
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    protected float fitScale() {
        // The bitmap is already drawn at a canvas-relative size, so no fitting is applied on top
        // of it.
        return 1f;
    }

    /** Draws the text again after its words or style changed. */
    public void update() {
        TextStyle style = getModel().getTextStyle();
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // The size is a fraction of the canvas width; 0.05 on a 1080-pixel canvas gives 54-pixel
        // text.
        paint.setTextSize(style.getSize() * canvasWidth);
        paint.setColor(style.getColor());
        int typefaceStyle = (style.isBold() ? Typeface.BOLD : 0) | (style.isItalic() ? Typeface.ITALIC : 0);
        paint.setTypeface(Typeface.create(fontProvider.getTypeface(style.getFontName()), typefaceStyle));
        // Fake bold and skew are applied alongside the typeface style, so fonts without their own
        // bold or italic face still render them.
        paint.setFakeBoldText(style.isBold());
        paint.setTextSkewX(style.isItalic() ? -0.25f : 0f);
        if (style.hasShadow()) {
            paint.setShadowLayer(4f, 3f, 3f, Color.DKGRAY);
        }
        String text = getModel().getText();
        // The width is the text's desired width plus 8 pixels, capped at the canvas width so
        // longer text wraps. For example, 300-pixel text on a 1080-pixel canvas gives 308.
        int width = (int) Math.min(canvasWidth, Math.ceil(Layout.getDesiredWidth(text, paint)) + 8);
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, Math.max(width, 1))
                .setAlignment(Layout.Alignment.ALIGN_CENTER).build();
        // Adds 8 pixels of height; Math.max guards against a zero-sized bitmap.
        bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(layout.getHeight(), 1) + 8, Bitmap.Config.ARGB_8888);
        // Each call replaces the bitmap, and the matrix reads the new one on the next draw or hit
        // test.
        layout.draw(new Canvas(bitmap));
    }
}
