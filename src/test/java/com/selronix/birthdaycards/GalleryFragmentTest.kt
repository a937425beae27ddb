/*
 * Drives MainActivity's card gallery through Robolectric. Each test writes card files into the
 * app's external pictures folder, launches the activity, and reads the RecyclerView rows back.
 * Only a card's file name and last-modified time matter here, because the gallery orders rows by
 * that time and shows it as the row's date. A row must be clicked before its share or delete
 * buttons are used, and the main looper is advanced after each click so that posted UI work
 * settles before the next lookup.
 */
package com.selronix.birthdaycards

import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selronix.birthdaycards.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GalleryFragmentTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * All cards go into this folder under the external pictures directory, which the assertions
     * expect the gallery to list.
     */
    private val folder = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "BirthdayCards")

    /**
     * mkdirs runs on every call so the folder exists before the first write, and the timestamp is
     * set after writing because writing the bytes would change it.
     */
    private fun card(name: String, modified: Long) = File(folder.apply { mkdirs() }, name).apply {
        writeBytes(ByteArray(10))
        setLastModified(modified)
    }

    /**
     * Runs main-looper tasks due within the next 500 ms of virtual time, which covers UI updates
     * posted after a click.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    private fun MainActivity.list() = findViewById<RecyclerView>(R.id.recycler_view_projects)

    private fun MainActivity.dates() = list().let { list ->
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.text_view_date_project).text.toString() }
    }

    @Test
    fun listsCardsNewestFirstInOneColumnAndSharesOne() {
        card("a.jpg", 1_600_000_000_000L) // 2020-09-13
        card("b.jpg", 1_700_000_000_000L) // 2023-11-14
        card("c.jpg", 1_650_000_000_000L) // 2022-04-15
        val activity = start()
        // Rows come newest first by last-modified time, each dated as year, month and day
        // separated by spaced dashes, and the empty-gallery message is hidden.
        assertEquals(listOf("2023 - 11 - 14", "2022 - 04 - 15", "2020 - 09 - 13"), activity.dates())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.text_view_zero_projects_gallery).visibility)

        val row = activity.list().getChildAt(0)
        // The first click opens the row's actions, and only then is its share button used.
        row.performClick()
        idle()
        activity.list().getChildAt(0).findViewById<View>(R.id.button_share_project).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The share chooser wraps the send intent, whose stream URI names the newest card.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(send.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM).toString().endsWith("b.jpg"))
    }

    @Test
    fun twoColumnPreferenceShowsGrid() {
        card("a.png", 1_600_000_000_000L)
        // commit writes synchronously, so layout style 2 is stored before the activity reads it at
        // start.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("currentLayoutStyle", 2).commit()
        val activity = start()
        // Style 2 gives a two-span grid whose cells carry an image view.
        assertEquals(2, (activity.list().layoutManager as GridLayoutManager).spanCount)
        assertTrue(activity.list().getChildAt(0).findViewById<View>(R.id.image_view) != null)
    }

    @Test
    fun deleteAsksUntilWarningIsSwitchedOffThenRemovesCardAndDesign() {
        // The card's name without its extension matches the design folder and JSON under filesDir,
        // which the delete is expected to remove along with the card.
        val first = card("20260101T100000.jpg", 1_700_000_000_000L)
        val design = File(context.filesDir, "20260101T100000").apply { mkdirs() }
        File(design, "20260101T100000.json").writeText("{}")
        val second = card("20250101T100000.jpg", 1_600_000_000_000L)
        val activity = start()

        fun deleteFirstRow() {
            activity.list().getChildAt(0).performClick()
            idle()
            activity.list().getChildAt(0).findViewById<View>(R.id.button_delete_project).performClick()
            idle()
        }
        deleteFirstRow()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // Ticking this box before confirming turns off the warning for later deletions.
        dialog.findViewById<CheckBox>(R.id.checkbox_warn_delete_project).isChecked = true
        dialog.findViewById<View>(R.id.button_delete_delete_project).performClick()
        idle()
        assertFalse(first.exists())
        assertFalse(design.exists())
        assertEquals(1, activity.list().adapter!!.itemCount)

        // Clearing the recorded dialog means the null check below proves that the second delete
        // showed no dialog at all.
        ShadowDialog.reset()
        deleteFirstRow()
        assertNull(ShadowDialog.getLatestDialog())
        assertFalse(second.exists())
        assertEquals(0, activity.list().adapter!!.itemCount)
    }
}
