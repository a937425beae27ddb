package com.selronix.birthdaycards.ui;

/**
 * A bundled frame. A template frame also has a design in assets/templates under its name, with
 * texts in the given colour.
 */
public class FrameDesign {

    private final int resId;
    private final String name;
    private final String text;
    private final int color;
    private final boolean premium;
    private final boolean templateMode;

    public FrameDesign(int resId, String name, String text, int color, boolean premium, boolean templateMode) {
        this.resId = resId;
        this.name = name;
        this.text = text;
        this.color = color;
        this.premium = premium;
        this.templateMode = templateMode;
    }

    public int resId() {
        return resId;
    }

    public int getImageResId() {
        return resId;
    }

    public String name() {
        return name;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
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
