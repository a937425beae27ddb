/*
 * A mutable set of text appearance settings: size, an Android colour int, an optional font name
 * and three style flags. The setters accept any value without checks.
 */
package app.cards.core.model;

import android.graphics.Color;

/**
 * The look of a text element. The size is a fraction of the canvas width.
 */
public class TextStyle {

    /**
     * 0.09 of the width, so on a 1000 px wide canvas the default size is 90 px.
     */
    private float size = 0.09f;
    private int color = Color.BLACK;
    /**
     * Null until set. FontProvider.getTypeface turns a null name into Typeface.DEFAULT.
     */
    private String fontName;
    private boolean bold;
    private boolean italic;
    private boolean shadow;

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public boolean hasShadow() {
        return shadow;
    }

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
    }
}
