/*
 * Follows a card across activities: from the gallery to frame selection, the editor, the display
 * screen and back, plus the premium-frame and creation-picker screens. Each step clicks a view,
 * takes the intent the current activity started, checks its target class, and launches that class
 * with the same intent so its extras carry over. Native graphics mode makes the bitmaps written
 * here real PNG and JPEG files that the screens can decode. The gallery activity is kept as a
 * controller, so a test can send it through the lifecycle that a covering activity causes and then
 * count its rows.
 */
package com.selronix.birthdaycards

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.selronix.birthdaycards.ui.CreationSelectActivity
import com.selronix.birthdaycards.ui.DisplayActivity
import com.selronix.birthdaycards.ui.EditActivity
import com.selronix.birthdaycards.ui.FrameSelectActivity
import com.selronix.birthdaycards.ui.MainActivity
import com.selronix.birthdaycards.widget.MotionView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GalleryRoutesTest {
    private val context = RuntimeEnvironment.getApplication()
    private val cards = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "BirthdayCards")

    @Before
    fun grantStorageAndSkipHint() {
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // watchedGestures is stored as true before any activity starts, so the editor opens as it
        // does once that flag is set.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watchedGestures", true).commit()
    }

    /**
     * Lets 1100 ms of virtual time pass on every idle, so main-looper tasks scheduled that far
     * ahead after launches and clicks also run.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))

    /**
     * The activity class is read from the intent's component, and the same intent goes to the
     * controller so the started activity sees its extras; setup takes it through to resumed.
     */
    private fun <T : Activity> start(intent: Intent): T =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get().also { idle() }

    /**
     * Pops the next intent the activity started, fails unless it targets the given class, and
     * returns it for start.
     */
    private fun Activity.next(type: Class<*>): Intent = shadowOf(this).nextStartedActivity.also {
        assertEquals(type.name, it.component!!.className)
    }

    private fun Activity.list(id: Int) = findViewById<RecyclerView>(id)

    /** MainActivity covered by another activity and back again, as the platform does it. */
    private fun ActivityController<MainActivity>.comeBack() = pause().stop().restart().resume().also { idle() }

    /**
     * A list view that cannot be found counts as zero rows.
     */
    private fun ActivityController<MainActivity>.rows() = get().list(R.id.recycler_view_projects)?.childCount ?: 0

    /** A saved card as the editor leaves it: the image, and the design's folder with its JSON. */
    private fun savedCard(stamp: String): File {
        // The design image and its JSON share a folder named by the stamp under filesDir, and the
        // JSON's designUri points at that image.
        val frame = File(context.filesDir, "$stamp/design.png").apply { parentFile!!.mkdirs() }
        Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, frame.outputStream())
        File(context.filesDir, "$stamp/$stamp.json").writeText(
            """{"designUri":"${Uri.fromFile(frame)}","templateMode":false,"entityCount":2,"imageList":[],"stickerList":[],
               "textList":[{"layer":1,"text":"Saved","x":0.5,"y":0.4,"rotation":0,"scale":1,"font":"DejaVuSans","size":0.09,
               "color":-16777216,"strokeColor":-16777216,"italic":false,"bold":false,"shadow":false}]}""")
        // The card JPEG is named by the same stamp inside the gallery folder, which ties it to the
        // design folder.
        cards.mkdirs()
        return File(cards, "$stamp.jpg").apply {
            Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, outputStream())
        }
    }

    @Test
    fun newCardGoesFromFrameThroughEditorToDisplayAndTheGallery() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        main.get().findViewById<View>(R.id.button_new_project_gallery).performClick()
        val frames = start<FrameSelectActivity>(main.get().next(FrameSelectActivity::class.java))
        // The frame list offers three frames here, and the first is picked.
        assertEquals(3, frames.list(R.id.frames_recycler_view).childCount)
        frames.list(R.id.frames_recycler_view).getChildAt(0).performClick()
        val editor = start<EditActivity>(frames.next(EditActivity::class.java))
        // A fresh design started from a frame holds a single entity of type 0.
        assertEquals(listOf(0), editor.findViewById<MotionView>(R.id.main_motion_view).entities.map { it.model.type })

        editor.findViewById<View>(R.id.edit_save).performClick()
        idle()
        // Save opens a dialog whose save-image button writes the card and starts the display
        // screen.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.buttonSaveImage).performClick()
        val display = start<DisplayActivity>(editor.next(DisplayActivity::class.java))
        assertNotNull(display.findViewById<ImageView>(R.id.savedView).drawable)

        // The new card is expected among the gallery rows only after the gallery activity has been
        // paused, stopped, restarted and resumed.
        main.comeBack()
        assertEquals(1, main.rows())
    }

    @Test
    fun galleryEditsDisplaysSharesAndDeletesASavedCard() {
        val card = savedCard("20261201T100000")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        // This is a lambda so that every use reads the current first child, not a view captured
        // before later clicks.
        val row = { main.get().list(R.id.recycler_view_projects).getChildAt(0) }
        row().performClick()
        idle()
        row().findViewById<View>(R.id.button_edit_project).performClick()
        val editor = start<EditActivity>(main.get().next(EditActivity::class.java))
        // Reopening the saved card restores an entity of type 0 and one of type 3 from the JSON
        // written by savedCard.
        assertEquals(listOf(0, 3), editor.findViewById<MotionView>(R.id.main_motion_view).entities.map { it.model.type })

        idle()
        row().findViewById<View>(R.id.button_display_project).performClick()
        val display = start<DisplayActivity>(main.get().next(DisplayActivity::class.java))
        display.findViewById<View>(R.id.bShare).performClick()
        val send = shadowOf(display).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Sharing from the display screen sends a content URI, not a file URI.
        assertEquals("content", send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.scheme)

        display.findViewById<View>(R.id.bDelete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.buttonDelete).performClick()
        // Deleting from the display screen removes both the card image and the stamp-named design
        // folder, then finishes the screen.
        assertFalse(card.exists() || File(context.filesDir, "20261201T100000").exists())
        assertTrue(display.isFinishing)
        main.comeBack()
        assertEquals(0, main.rows())
    }

    @Test
    fun premiumFrameOffersPurchaseAndVideoButStaysLocked() {
        val frames = Robolectric.buildActivity(FrameSelectActivity::class.java).setup().get()
        idle()
        // The third frame is the premium one and shows the star.
        val premium = frames.list(R.id.frames_recycler_view).getChildAt(2)
        assertEquals(View.VISIBLE, premium.findViewById<View>(R.id.premium_star).visibility)
        premium.performClick()
        // The purchase button is clicked and the looper idled, yet no activity starts, as checked
        // below.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.buttonPremium).performClick()
        idle()
        premium.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.textViewVideo).performClick()
        idle()
        // The video option reports a failed ad load in this environment, shown as a toast.
        assertEquals(context.getString(R.string.toast_failed_load_ad), ShadowToast.getTextOfLatestToast())
        // Neither option unlocks the frame: no editor is started and the frame screen stays open.
        assertNull(shadowOf(frames).nextStartedActivity)
        assertFalse(frames.isFinishing)
    }

    @Test
    fun creationsShowTheSavedCardsAndSayWhenThereAreNone() {
        val none = Robolectric.buildActivity(CreationSelectActivity::class.java).setup().get()
        // With no saved cards, the creation picker shows a toast and an empty list.
        assertEquals(context.getString(R.string.toast_no_gallery), ShadowToast.getTextOfLatestToast())
        assertEquals(0, none.list(R.id.creations_recycler_view).childCount)

        savedCard("20261201T100000")
        val creations = Robolectric.buildActivity(CreationSelectActivity::class.java).setup().get()
        idle()
        val tile = creations.list(R.id.creations_recycler_view).getChildAt(0) as ImageView
        assertNotNull(tile.drawable)
        tile.performClick()
        // Picking a tile starts the display screen with the card's file name, extension included,
        // as the filename extra.
        assertEquals("20261201T100000.jpg", creations.next(DisplayActivity::class.java).getStringExtra("filename"))
    }
}
