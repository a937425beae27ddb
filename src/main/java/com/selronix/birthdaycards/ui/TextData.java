/*
 * The JSON form of one text element: layer, content, place, font, size, colours and three style
 * flags. Only the text and the colour can change, so a template's resource-name text and its
 * colour can be replaced after loading. Every other value stays as read.
 */
package com.selronix.birthdaycards.ui;

/**
 * A text of a design. In bundled templates the text is a string resource's name.
 */
public class TextData {

    private final int layer;
    private String text;
    private final float x;
    private final float y;
    private final float rotation;
    private final float scale;
    private final String font;
    private final float size;
    private int color;
    private final int strokeColor;
    private final boolean italic;
    private final boolean bold;
    private final boolean shadow;

    public TextData(int layer, String text, float x, float y, float rotation, float scale, String font, float size,
                    int color, int strokeColor, boolean italic, boolean bold, boolean shadow) {
        this.layer = layer;
        this.text = text;
        this.x = x;
        this.y = y;
        this.rotation = rotation;
        this.scale = scale;
        this.font = font;
        this.size = size;
        this.color = color;
        this.strokeColor = strokeColor;
        this.italic = italic;
        this.bold = bold;
        this.shadow = shadow;
    }

    public int layer() {
        return layer;
    }

    public String text() {
        return text;
    }

    /**
     * Lets a template's resource name be replaced with the resolved string.
     */
    public void setText(String text) {
        this.text = text;
    }

    public float x() {
        return x;
    }

    public float y() {
        return y;
    }

    public float rotation() {
        return rotation;
    }

    public float scale() {
        return scale;
    }

    public String font() {
        return font;
    }

    public float size() {
        return size;
    }

    public int color() {
        return color;
    }

    /**
     * Lets a loaded text take a new colour without rebuilding the object.
     */
    public void setColor(int color) {
        this.color = color;
    }

    public boolean italic() {
        return italic;
    }

    public boolean bold() {
        return bold;
    }

    public boolean shadow() {
        return shadow;
    }
}
