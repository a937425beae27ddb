package com.selronix.birthdaycards.utils

import android.view.View

/** Helpers called from both the Java and the Kotlin code. */
object PreferenceUtils {

	/** The safe click listener of [setSafeOnClickListener], for Java callers. */
	@JvmStatic
	fun setOnClickListener(view: View, action: (View) -> Unit) = view.setSafeOnClickListener(action)
}
