/*
 * Keeps a list of recently used colors as ARGB ints, reading it from SharedPreferences as a JSON
 * array and writing it back on request, and builds rounded, bordered swatch drawables for showing
 * a color. The list is restored lazily through the companion's restore function, so preferences
 * are not read until recentColors is first touched. Callers change that same list and then call
 * saveRecentColors to persist it under the "recent_colors" key.
 */
package com.selronix.birthdaycards.viewmodel

import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.selronix.birthdaycards.R
import com.selronix.birthdaycards.utils.PreferenceUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.selronix.birthdaycards.utils.Helpers

data class ColorsModel(val prefs: SharedPreferences) {
    /**
     * The first read restores the list from prefs, and the same instance is kept afterwards, so
     * edits made to it are exactly what saveRecentColors writes.
     */
    val recentColors by lazy {
        restoreSavedColorsList(this)
    }

    fun saveRecentColors() {

        // An empty list is never written, so clearing the list leaves the previously stored JSON
        // in place.
        if (recentColors.isNotEmpty()) {
            val json: String = Gson().toJson(recentColors)
            PreferenceUtils.putString(prefs, "recent_colors", json)
        }
    }

    companion object{
        /**
         * Returns an empty list when nothing is stored under the key; otherwise Gson rebuilds the
         * list from the stored JSON array, e.g. "[1,2]" gives two entries.
         */
        fun restoreSavedColorsList(model: ColorsModel): ArrayList<Int> {
            val sharedPrefString =
                model.prefs.getString("recent_colors", null)
            var recentColors: ArrayList<Int>
            if (sharedPrefString != null) {
                val gson = Gson()
                val type = object :
                    TypeToken<ArrayList<Int>?>() {}.type
                recentColors = gson.fromJson(sharedPrefString, type)
            } else {
                recentColors = ArrayList()
            }
            return recentColors
        }
        fun createSwatchDrawable(context: Context?, color: Int): GradientDrawable {

            val colorAccent =
                ContextCompat.getColor(context!!, R.color.popupColorBorder)

            var icon : GradientDrawable? = null
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val states = arrayOf(intArrayOf(android.R.attr.state_pressed))
                val disabledStates = arrayOf(intArrayOf(-android.R.attr.state_enabled))
                val defaultStates = arrayOf(intArrayOf(android.R.attr.state_enabled))


                // The pressed shade is the color blended half and half with black.
                val colorPressed = ColorUtils.blendARGB(color, Color.BLACK, .5f)

                icon = GradientDrawable()

                // Order matters because ColorStateList uses the first matching state set: a
                // pressed enabled swatch gets the darkened shade, a disabled one gets black, and
                // any other enabled one gets the plain color.
                icon.setColor(
                    ColorStateList(
                        arrayOf(states[0], disabledStates[0], defaultStates[0]),
                        intArrayOf(colorPressed, Color.BLACK, color)
                    )
                )
                icon.setStroke(Helpers.dpToPx(2f).toInt(), colorAccent)
                icon.cornerRadius = Helpers.dpToPx(5f)
            }
            return icon!!
        }

    }
}
