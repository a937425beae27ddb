package com.selronix.birthdaycards.utils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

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
