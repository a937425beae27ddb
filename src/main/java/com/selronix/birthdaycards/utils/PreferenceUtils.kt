/*
 * Gives Java callers static entry points to Kotlin helpers for click listeners, preference writes,
 * view inflation, toasts and JSON files. Each function only forwards to an extension or library
 * call, and the object keeps no state of its own.
 */
package com.selronix.birthdaycards.utils

import android.content.Context
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.google.gson.Gson
import java.io.File

/** Helpers called from both the Java and the Kotlin code. */
object PreferenceUtils {

	/** The safe click listener of [setSafeOnClickListener], for Java callers. */
	@JvmStatic
	fun setOnClickListener(view: View, action: (View) -> Unit) = view.setSafeOnClickListener(action)

	@JvmStatic
	fun putInt(prefs: SharedPreferences, key: String, value: Int) = prefs.putValue(key, value)

	@JvmStatic
	fun putString(prefs: SharedPreferences, key: String, value: String) = prefs.putValue(key, value)

	/**
	 * Passing false leaves the new view unattached; the parent only supplies its layout
	 * parameters, so the caller adds the view itself.
	 */
	@JvmStatic
	fun inflate(parent: ViewGroup, layout: Int): View =
		LayoutInflater.from(parent.context).inflate(layout, parent, false)

	@JvmStatic
	fun showToast(context: Context?, text: String) {
		// A null context shows nothing and throws nothing.
		context?.let { Toast.makeText(it, text, Toast.LENGTH_SHORT).show() }
	}

	/** Writes the object as JSON to dir/name, replacing what was there. */
	@JvmStatic
	fun saveToFile(dir: File, name: String, obj: Any) = File(dir, name).writeText(Gson().toJson(obj))

	/**
	 * Gson writes the list as a JSON array, replacing the file's earlier contents as saveToFile
	 * does.
	 */
	@JvmStatic
	fun saveListToFile(dir: File, name: String, list: List<*>) = saveToFile(dir, name, list)
}
