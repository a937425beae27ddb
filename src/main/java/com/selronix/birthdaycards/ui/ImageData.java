/*
 * The immutable JSON form of one photo on a saved design, read and written field by field. Its
 * place keys are renamed.
 */
package com.selronix.birthdaycards.ui;

import com.google.gson.annotations.SerializedName;

/**
 * A photo of a saved design: its layer, its saved image and its place. The JSON keys of the
 * place stay those of the saved designs and templates.
 */
public class ImageData {

    private final int layer;
    private final String uri;
    /**
     * This field is stored under the key "width", so JSON {"width":0.5} sets x to 0.5. In the same
     * way, y is stored as "height", rotation as "x" and scale as "y". Changing any of these keys
     * stops saved designs from loading their places.
     */
    @SerializedName("width")
    private final float x;
    @SerializedName("height")
    private final float y;
    @SerializedName("x")
    private final float rotation;
    @SerializedName("y")
    private final float scale;
    private final float angle;

    public ImageData(int layer, String uri, float x, float y, float rotation, float scale, float angle) {
        this.layer = layer;
        this.uri = uri;
        this.x = x;
        this.y = y;
        this.rotation = rotation;
        this.scale = scale;
        this.angle = angle;
    }

    public int layer() {
        return layer;
    }

    public String uri() {
        return uri;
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

    public float angle() {
        return angle;
    }
}
