/*
 * An immutable holder for one design's JSON: the frame image URI, a template flag, an entity
 * count, and lists of texts, stickers and photos. The lists are stored as given, not copied, so
 * the caller and this object share their contents. Drawing order comes from each element's layer
 * across all three lists, not from list positions.
 */
package com.selronix.birthdaycards.ui;

import java.util.List;

/**
 * A saved design as JSON: the frame's image, and every element with its layer (drawing order).
 */
public class DesignData {

    private final String designUri;
    private final boolean templateMode;
    private final int entityCount;
    private final List<TextData> textList;
    private final List<StickerData> stickerList;
    private final List<ImageData> imageList;
    private final boolean savedDesign;

    public DesignData(String designUri, boolean templateMode, int entityCount, List<TextData> textList,
                      List<StickerData> stickerList, List<ImageData> imageList, boolean savedDesign) {
        this.designUri = designUri;
        this.templateMode = templateMode;
        this.entityCount = entityCount;
        this.textList = textList;
        this.stickerList = stickerList;
        this.imageList = imageList;
        this.savedDesign = savedDesign;
    }

    /**
     * The accessors use record-style names without a "get" prefix.
     */
    public String designUri() {
        return designUri;
    }

    public boolean isTemplateMode() {
        return templateMode;
    }

    public int entityCount() {
        return entityCount;
    }

    public List<TextData> textList() {
        return textList;
    }

    public List<StickerData> stickerList() {
        return stickerList;
    }

    public List<ImageData> imageList() {
        return imageList;
    }
}
