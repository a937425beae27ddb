// Stand-in for QuadFlask's colorpicker (not served by the registry): only what EditActivity calls.
package com.flask.colorpicker;

/**
 * A plain class here, not a View as in QuadFlask.
 */
public class ColorPickerView {
    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }
}
