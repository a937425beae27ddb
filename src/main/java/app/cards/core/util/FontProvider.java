/*
 * Lists the files in the assets fonts folder once, in the constructor, as sorted names without
 * their extensions. getTypeface loads each Typeface on its first request and caches it for later
 * calls. It only accepts names from that list, and it rebuilds the asset path as folder/name.ttf.
 * A listed font therefore loads only if its file uses the .ttf extension.
 */
package app.cards.core.util;

import android.content.res.Resources;
import android.graphics.Typeface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fonts bundled in assets/fonts, by name (the file name without extension).
 */
public class FontProvider {

    private static final String FOLDER = "fonts";
    private final Resources resources;
    private final List<String> fontNames = new ArrayList<>();
    private final Map<String, Typeface> typefaces = new HashMap<>();

    public FontProvider(Resources resources) {
        this.resources = resources;
        try {
            String[] files = resources.getAssets().list(FOLDER);
            // Sorting fixes the list order, so getDefaultFontName returns the alphabetically first
            // font.
            Arrays.sort(files);
            for (String file : files) {
                // Strips the extension: "Lobster.ttf" becomes "Lobster".
                fontNames.add(file.substring(0, file.lastIndexOf('.')));
            }
        } catch (IOException e) {
            // If listing fails, the name list stays empty. getDefaultFontName then returns null,
            // and every lookup falls back to Typeface.DEFAULT.
            e.printStackTrace();
        }
    }

    public List<String> getFontNames() {
        // Returns the same mutable list that getTypeface checks names against, so a caller that
        // changes it changes which names load.
        return fontNames;
    }

    public String getDefaultFontName() {
        return fontNames.isEmpty() ? null : fontNames.get(0);
    }

    /** The font of that name, or the default typeface when there is none. */
    public Typeface getTypeface(String name) {
        // The contains check stops createFromAsset from being called with a name that has no
        // listed file.
        if (name == null || !fontNames.contains(name)) {
            return Typeface.DEFAULT;
        }
        Typeface typeface = typefaces.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(resources.getAssets(), FOLDER + "/" + name + ".ttf");
            typefaces.put(name, typeface);
        }
        return typeface;
    }
}
