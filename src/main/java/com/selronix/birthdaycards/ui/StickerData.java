/*
 * Adds no fields to ImageData, so a sticker's JSON uses the same renamed place keys as a photo's.
 * The list that holds it in DesignData is what tells the two apart.
 */
package com.selronix.birthdaycards.ui;

/**
 * A sticker of a saved design: its layer, its image (a file, or a drawable name in templates)
 * and its place, kept as a photo's are.
 */
public class StickerData extends ImageData {

    public StickerData(int layer, String uri, float x, float y, float rotation, float scale, float angle) {
        super(layer, uri, x, y, rotation, scale, angle);
    }
}
