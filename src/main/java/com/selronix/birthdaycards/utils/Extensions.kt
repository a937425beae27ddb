package com.selronix.birthdaycards.utils

import android.content.SharedPreferences
import android.os.SystemClock
import android.view.View
import androidx.core.content.edit
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

suspend fun executeAsyncTask(
	onPreExecute: () -> Unit,
	doInBackground: () -> Any,
	onPostExecute: (Any) -> Unit
) {
	onPreExecute()
	// Only doInBackground runs on IO; both callbacks stay on the caller's dispatcher.
	val result = withContext(Dispatchers.IO) {
		doInBackground()
	}
	onPostExecute(result)
}

/** Stores a value under the key, with the editor's put method for its type. */
fun SharedPreferences.putValue(key: String, value: Any) {
	edit {
		when (value) {
			is Boolean -> putBoolean(key, value)
			is Int -> putInt(key, value)
			is Long -> putLong(key, value)
			is Float -> putFloat(key, value)
			else -> putString(key, value.toString())
		}
	}
}

/** The time a card was saved: its file's last-modified time. */
fun getFileDate(file: File): Long = file.lastModified()

/** Navigates only when the current destination has the action, so a double tap does not crash. */
fun NavController.navigateSafe(directions: NavDirections) {
	if (currentDestination?.getAction(directions.actionId) != null) {
		navigate(directions)
	}
}

/** A click listener that ignores clicks coming sooner than a second after the last one. */
fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
	var lastClickTime: Long? = null
	setOnClickListener { view ->
		val now = SystemClock.elapsedRealtime()
		if (lastClickTime.let { it == null || now - it >= 1000L }) {
			lastClickTime = now
			onSafeClick(view)
		}
	}
}
