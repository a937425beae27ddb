/*
 * Stateless date and unit helpers that Java calls as static methods.
 */
package com.selronix.birthdaycards.utils

import android.content.res.Resources
import android.util.TypedValue
import java.time.LocalDate
import java.time.YearMonth

object Helpers {

    /** The date of that day, or the month's last day when the year has no such day (29 February). */
    @JvmStatic
    fun localDateOf(year: Int, month: Int, day: Int): LocalDate {
        // The month counts from 1, as in java.time, unlike BirthdayEvent's Calendar month. For
        // example, (2023, 2, 29) gives 28 February 2023.
        val yearMonth = YearMonth.of(year, month)
        return yearMonth.atDay(minOf(day, yearMonth.lengthOfMonth()))
    }

    @JvmStatic
    fun dpToPx(dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics)
}
