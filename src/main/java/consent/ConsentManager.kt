/*
 * Wraps the consent information of the User Messaging Platform in a process-wide singleton built
 * on the application context. gatherConsent first refreshes the consent status, then loads and
 * shows a form only when one is required, and calls back once: with null on success, or with the
 * error from whichever step failed. canRequestAds reads the stored status and can be checked
 * before gathering finishes.
 */
package consent

import android.app.Activity
import android.content.Context
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

/**
 * Gathers the user's consent for ads through the User Messaging Platform. One instance per app.
 */
class ConsentManager private constructor(context: Context) {

    private val consentInformation: ConsentInformation =
        UserMessagingPlatform.getConsentInformation(context)

    /** True once consent was gathered, in this or an earlier session. */
    val canRequestAds: Boolean
        get() = consentInformation.canRequestAds()

    /** Updates the consent information, shows the form if one is required, then calls back. */
    fun gatherConsent(activity: Activity, onConsentGathered: (FormError?) -> Unit) {
        val params = ConsentRequestParameters.Builder().build()
        consentInformation.requestConsentInfoUpdate(activity, params, {
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { formError ->
                onConsentGathered(formError)
            }
        }, { requestError -> onConsentGathered(requestError) })
    }

    companion object {
        @Volatile
        private var instance: ConsentManager? = null

        /**
         * Double-checked locking on the volatile field creates one instance; using
         * applicationContext keeps the singleton from holding an activity.
         */
        fun getInstance(context: Context) = instance ?: synchronized(this) {
            instance ?: ConsentManager(context.applicationContext).also { instance = it }
        }
    }
}
