/*
 * Static tables of the bundled frames and stickers. Each entry pairs a drawable with a premium
 * flag; frames also name a template JSON file and a text colour.
 */
package com.selronix.birthdaycards.ui;

import android.graphics.Color;

import com.selronix.birthdaycards.R;

import java.util.Arrays;
import java.util.List;

/**
 * The frames and stickers bundled with the app.
 */
public final class FrameCatalog {

    /**
     * The cake frame is the only template-mode frame here, and its texts are white.
     */
    public static final FrameDesign[] FRAMES = {
            new FrameDesign(R.drawable.frame_balloons, "frame_balloons.json", Color.BLACK, false, false),
            new FrameDesign(R.drawable.frame_cake, "frame_cake.json", Color.WHITE, false, true),
            new FrameDesign(R.drawable.frame_gold, "frame_gold.json", Color.BLACK, true, false),
    };

    /**
     * A fixed-size view over FRAMES. A write through either one shows in both, and add or remove
     * throws.
     */
    public static final List<FrameDesign> frames = Arrays.asList(FRAMES);

    public static final Sticker[] STICKERS = {
            new Sticker(R.drawable.sticker_star, false),
            new Sticker(R.drawable.sticker_heart, false),
            new Sticker(R.drawable.sticker_crown, true),
    };

    private FrameCatalog() {
    }
}
