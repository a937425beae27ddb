/*
 * An immutable description of one bundled frame: its drawable id, design file name, text colour,
 * premium flag and template flag. All are set in the constructor without checks.
 */
package com.selronix.birthdaycards.ui;

/**
 * A bundled frame. Its name is its design in assets/templates (the frame and, for a template, its
 * texts in the given colour and its stickers).
 */
public class FrameDesign {

    private final int resId;
    private final String name;
    /**
     * An ARGB colour int from android.graphics.Color, for example Color.WHITE for the cake frame.
     */
    private final int color;
    private final boolean premium;
    private final boolean templateMode;

    public FrameDesign(int resId, String name, int color, boolean premium, boolean templateMode) {
        this.resId = resId;
        this.name = name;
        this.color = color;
        this.premium = premium;
        this.templateMode = templateMode;
    }

    /**
     * Returns the resId field under a different name.
     */
    public int getImageResId() {
        return resId;
    }

    public String getName() {
        return name;
    }

    public int getColor() {
        return color;
    }

    public boolean isPremium() {
        return premium;
    }

    public boolean isTemplateMode() {
        return templateMode;
    }
}
