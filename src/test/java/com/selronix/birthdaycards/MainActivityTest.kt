/*
 * Launches MainActivity under Robolectric to check its empty-gallery state and the one-time setup
 * it does on first start.
 */
package com.selronix.birthdaycards

import android.os.Looper
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceManager
import com.selronix.birthdaycards.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun start(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun startShowsToolbarAndEmptyGallery() {
        val activity = start()
        assertEquals("My cards", activity.findViewById<Toolbar>(R.id.toolbar).title)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.text_view_zero_projects_gallery).visibility)
        assertTrue(activity.findViewById<View>(R.id.button_new_project_gallery).isShown)
    }

    @Test
    fun firstRunCopiesAssetFilesOnceAndKeepsCrashId() {
        // The first start copies information.json and premium_details.json into filesDir and
        // stores a non-empty sCrashId preference.
        start()
        val info = File(context.filesDir, "information.json")
        assertTrue(info.readText().contains("privacyPolicy"))
        assertTrue(File(context.filesDir, "premium_details.json").exists())
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val crashId = prefs.getString("sCrashId", "")!!
        assertTrue(crashId.isNotEmpty())

        // Both starts share one application and files directory, so overwriting the file shows
        // whether the second start copies it again; it must not, and the crash id must stay the
        // same.
        info.writeText("updated")
        start()
        assertEquals("updated", info.readText())
        assertEquals(crashId, prefs.getString("sCrashId", ""))
    }
}
