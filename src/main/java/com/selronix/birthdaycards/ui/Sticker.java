/*
 * An immutable pair of a sticker's drawable id and its premium flag, as listed in
 * FrameCatalog.STICKERS.
 */
package com.selronix.birthdaycards.ui;

/**
 * A bundled sticker.
 */
public class Sticker {

    private final int resId;
    private final boolean premium;

    public Sticker(int resId, boolean premium) {
        this.resId = resId;
        this.premium = premium;
    }

    public int getResId() {
        return resId;
    }

    public boolean isPremium() {
        return premium;
    }
}
