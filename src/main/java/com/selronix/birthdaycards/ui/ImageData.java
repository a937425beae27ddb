package com.selronix.birthdaycards.ui;

/**
 * A photo of a saved design: its layer, its saved image and its place.
 */
public class ImageData {

    private final int layer;
    private final String uri;
    private final float width;
    private final float height;
    private final float x;
    private final float y;
    private final float angle;

    public ImageData(int layer, String uri, float width, float height, float x, float y, float angle) {
        this.layer = layer;
        this.uri = uri;
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
        this.angle = angle;
    }

    public int layer() {
        return layer;
    }

    public String uri() {
        return uri;
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }

    public float x() {
        return x;
    }

    public float y() {
        return y;
    }

    public float angle() {
        return angle;
    }
}
