/*
 * Checks the screens that fetch from the web service (premium products and other apps) and the
 * settings screen, all under Robolectric. Tests that need the service start WebService on port
 * 8765 over a folder, and stopServer stops it after each test. answerOnMainThread runs before each
 * test, so the answers arrive on the main looper. waitFor drives that looper until the expected
 * rows or toast appear, and the assertions then check order, texts, the intent started and the
 * stored preferences.
 */
package com.selronix.birthdaycards

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreferenceCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import com.selronix.birthdaycards.ui.MoreAppsActivity
import com.selronix.birthdaycards.ui.PremiumActivity
import com.selronix.birthdaycards.ui.SettingsActivity
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import webservice.WebService
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ServiceScreensTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Null when a test runs without the service or has stopped it itself, in which case stopServer
     * has nothing to stop.
     */
    private var server: HttpServer? = null

    @Before
    fun answerOnTheMainThread() = answerOnMainThread()

    @After
    fun stopServer() {
        server?.stop(0)
    }

    private fun serve(folder: String) {
        // The server is kept so that stopServer, or the test itself, can stop it.
        server = WebService.start(8765, File(folder))
    }

    /** Waits for the service's answer, which comes on the main thread. */
    private fun waitFor(done: () -> Boolean) {
        // Up to 100 rounds. Each round moves the main looper 100 ms of clock time forward and
        // returns as soon as done() holds. Otherwise it sleeps 50 ms of real time so the answer
        // over the network can arrive. After the last round it returns without failing, and the
        // assertions that follow report the failure.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            Thread.sleep(50)
        }
    }

    /**
     * Titles of the laid-out rows only, in screen order.
     */
    private fun RecyclerView.titles() = (0 until childCount).map { getChildAt(it).findViewById<TextView>(R.id.textInfoTitle).text.toString() }

    @Test
    fun premiumListsProductsInOrderAndBuyingEndsUnpaid() {
        serve("stubs/webservice")
        val activity = Robolectric.buildActivity(PremiumActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerPremium)
        val buy = activity.findViewById<View>(R.id.buttonBuy)
        // Waits for both the buy button and all three products, since they may appear at different
        // looper turns.
        waitFor { buy.visibility == View.VISIBLE && list.childCount == 3 }
        assertEquals(listOf("Every frame", "No ads", "Support us"), list.titles())

        // A buy that ends without a purchase must leave fullVersion false and the premium screen
        // open.
        buy.performClick()
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("fullVersion", false))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun premiumWithoutTheServiceSaysItNeedsInternet() {
        // No server is started here, so nothing answers on the port and the screen must show the
        // needs-internet message.
        Robolectric.buildActivity(PremiumActivity::class.java).setup()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(context.getString(R.string.error_needs_internet), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun moreAppsListsInOrderAndATapAsksBeforeTheStore() {
        serve("stubs/webservice")
        val activity = Robolectric.buildActivity(MoreAppsActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerApps)
        waitFor { list.childCount == 3 }
        assertEquals(listOf("Holiday Postcards", "Family Recipes", "Party Invitations"), list.titles())

        list.getChildAt(0).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.buttonGoIntent).performClick()
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=com.example.postcards", store.dataString)
    }

    @Test
    fun moreAppsSaysSoWhenTheServiceFailsOrIsDown() {
        // Two failures must be told apart: a server serving target must give the connectivity
        // error, while no server at all must give the needs-internet message.
        serve("target")
        Robolectric.buildActivity(MoreAppsActivity::class.java).setup()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(context.getString(R.string.error_connectivity), ShadowToast.getTextOfLatestToast())

        server!!.stop(0)
        server = null
        // Cleared so that the second waitFor waits for the new screen's toast instead of returning
        // on the first one.
        ShadowToast.reset()
        Robolectric.buildActivity(MoreAppsActivity::class.java).setup()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(context.getString(R.string.error_needs_internet), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun settingsFollowThePremiumStateFormatAndConsent() {
        val fragment = { activity: SettingsActivity ->
            activity.supportFragmentManager.findFragmentById(R.id.settings_container) as PreferenceFragmentCompat
        }
        val free = fragment(Robolectric.buildActivity(SettingsActivity::class.java).setup().get())
        assertFalse(free.findPreference<Preference>("premiumCategory")!!.isVisible)
        // Without fullVersion the premium category must be hidden.
        assertEquals("6.5.1.0", free.findPreference<Preference>("version")!!.summary)

        val format = free.findPreference<ListPreference>("imageFormat")!!
        val quality = free.findPreference<ListPreference>("imageQuality")!!
        // callChangeListener runs the preference's change listener without storing the value:
        // format "1" must hide the quality choice and "0" must show it again.
        format.callChangeListener("1")
        assertFalse(quality.isVisible)
        format.callChangeListener("0")
        assertTrue(quality.isVisible)

        val ads = free.findPreference<SwitchPreferenceCompat>("personalizedAds")!!
        assertTrue(ads.isChecked)
        // Turning personalized ads off must store NON_PERSONALIZED consent and turn off analytics
        // collection.
        ads.performClick()
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(context).consentStatus)
        assertFalse(Firebase.analytics.collectionEnabled)

        // commit writes synchronously, so the next SettingsActivity sees the full version, and the
        // ads choice made above must still show as off there.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("fullVersion", true).commit()
        val full = fragment(Robolectric.buildActivity(SettingsActivity::class.java).setup().get())
        assertTrue(full.findPreference<Preference>("premiumCategory")!!.isVisible)
        assertFalse(full.findPreference<SwitchPreferenceCompat>("personalizedAds")!!.isChecked)
    }
}
