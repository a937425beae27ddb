package com.selronix.birthdaycards.ui;

/**
 * A sticker of a saved design: its layer, its image (a file, or a drawable name in templates)
 * and its place, kept as a photo's are.
 */
public class StickerData extends ImageData {

    public StickerData(int layer, String uri, float width, float height, float x, float y, float angle) {
        super(layer, uri, width, height, x, y, angle);
    }
}
