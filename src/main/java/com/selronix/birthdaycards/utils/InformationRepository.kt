/*
 * Refreshes the information through the API, using a request body read from remote config. A
 * successful non-null body is saved to a file and passed to onInformationLoaded; if anything
 * throws, the previously saved copy is delivered instead, if there is one.
 */
package com.selronix.birthdaycards.utils

import api.InformationApi

import com.selronix.birthdaycards.R

import retrofit2.HttpException

/** Load updated Information */
suspend fun InformationRepository.loadUpdatedInformation(api: InformationApi) {
	try {
		val rcJson = context.getString(R.string.rconfig_information_request)
		val requestBody = remoteConfig.getValue(rcJson).asString()
		
		val response = api.getInformation(requestBody)
		// An unsuccessful response or a null body leaves the callback uncalled and the saved file
		// unchanged.
		if (response.isSuccessful) {
			val infoResponse = response.body()
			if (infoResponse != null) {
				PreferenceUtils.saveToFile(context.filesDir.absoluteFile, context.getString(R.string.information_filename), infoResponse)
				onInformationLoaded.invoke(infoResponse)
			}
		}
	} catch (e: HttpException) {
		println(e)
		val information = loadSavedInformation()
		information?.let { onInformationLoaded.invoke(it) }
	} catch (e: Exception) {
		println(e)
		val information = loadSavedInformation()
		information?.let { onInformationLoaded.invoke(it) }
	}
}
