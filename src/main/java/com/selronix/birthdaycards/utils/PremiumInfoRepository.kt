/*
 * Refreshes the premium details through the API, using a request body read from remote config. A
 * successful non-null body is saved to a file and passed to onPremiumDetailsLoaded.
 */
package com.selronix.birthdaycards.utils

import api.PremiumApi

import com.selronix.birthdaycards.R
import com.google.firebase.crashlytics.FirebaseCrashlytics

import retrofit2.HttpException

/** Load updated Premium details */
suspend fun PremiumInfoRepository.loadUpdatedPremiumDetails(api: PremiumApi) {
	try {
		val rcJson = context.getString(R.string.rconfig_birthday_premium_request)
		val requestBody = remoteConfig.getValue(rcJson).asString()
		val result = api.getPremiumDetails(requestBody)
		// An unsuccessful response or a null body calls nothing and keeps the old file.
		if (result.isSuccessful) {
			val premiumResponse = result.body()
			if (premiumResponse != null) {
				PreferenceUtils.saveToFile(context.filesDir.absoluteFile, context.getString(R.string.premium_details_filename), premiumResponse)
				onPremiumDetailsLoaded.invoke(premiumResponse)
			}
		}
	} catch (e: HttpException) {
		// Every failure is recorded to Crashlytics, and then the saved details, if any, are
		// delivered instead.
		FirebaseCrashlytics.getInstance().recordException(e)
		val premiumDetails = loadSavedPremiumDetails()
		premiumDetails?.let { onPremiumDetailsLoaded.invoke(it) }
	} catch (e: Exception) {
		FirebaseCrashlytics.getInstance().recordException(e)
		val premiumDetails = loadSavedPremiumDetails()
		premiumDetails?.let { onPremiumDetailsLoaded.invoke(it) }
	}
}
