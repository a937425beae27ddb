/*
 * Holds the placement of one card element: its centre, rotation, scale, mirror angle and an
 * optional file name. The type code and the edit flag are set once in the constructor and never
 * change. The placement setters take any value without checks, so callers must keep values in
 * range. flip is the only method that computes a value rather than storing one.
 */
package app.cards.core.model;

/**
 * Place of one element on the card. x and y are the element's centre as fractions of the canvas
 * width and height, rotation is in degrees, angle is 0 or 180 (mirrored). A scale of 0 means the
 * element has not been placed yet: its entity then fits and centres it.
 */
public class ImageModel {

    /** 0 frame, 1 photo, 2 sticker. */
    private final int type;
    private final boolean editable;
    private float x;
    private float y;
    private float rotation;
    private float scale;
    private float angle;
    private String fileName;

    /**
     * A new model has x, y, rotation, scale and angle at 0 and fileName at null, so it starts with
     * the zero scale that marks it as unplaced.
     */
    public ImageModel(int type, boolean editable) {
        this.type = type;
        this.editable = editable;
    }

    public int getType() {
        return type;
    }

    public boolean isEditable() {
        return editable;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /** Mirrors the element horizontally. */
    public void flip() {
        // Any angle other than 0 becomes 0. For example, an angle of 90 flips to 0, not to 270.
        angle = angle == 0 ? 180 : 0;
    }
}
