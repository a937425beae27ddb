/*
 * Drives the editor, sticker picker and display screens under Robolectric with native graphics,
 * end to end. The tests cover adding and styling text, photos and stickers, reordering them,
 * saving an image plus its JSON design, and reopening it. Helpers start the editor from intent
 * extras, advance the main looper after each click and fetch the latest dialog, so each step sees
 * the UI state the previous one left. Card images land in the app's external pictures folder under
 * BirthdayCards, and designs under filesDir.
 */
package com.selronix.birthdaycards

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.SeekBar
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.selronix.birthdaycards.ui.DisplayActivity
import com.selronix.birthdaycards.ui.EditActivity
import com.selronix.birthdaycards.ui.StickerSelectActivity
import com.selronix.birthdaycards.widget.MotionView
import com.selronix.birthdaycards.widget.entity.ImageEntity
import com.selronix.birthdaycards.widget.entity.TextEntity
import com.skydoves.colorpickerview.ColorPickerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(context)
    /**
     * The folder where saved card images are written; the save tests read files from it by name.
     */
    private val cards = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "BirthdayCards")

    @Before
    fun grantStorageAndSkipHint() {
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Marks the gesture hint as watched, so the tests skip that hint.
        prefs.edit().putBoolean("watchedGestures", true).commit()
    }

    /**
     * Runs main-looper tasks due within 1.1 seconds, so delayed UI work the activity posted has
     * finished before the next step.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))

    private fun editor(vararg extras: Pair<String, Any>): EditActivity {
        val intent = Intent(context, EditActivity::class.java)
        // Only Int and String extras are handled; any other value fails the cast.
        extras.forEach { (key, value) -> if (value is Int) intent.putExtra(key, value) else intent.putExtra(key, value as String) }
        return Robolectric.buildActivity(EditActivity::class.java, intent).setup().get().also { idle() }
    }

    /**
     * Starts a fresh card from a frame drawable with e = 0, whereas reopen passes a saved design's
     * name under d with e = 2.
     */
    private fun newCard() = editor("a" to R.drawable.frame_balloons, "c" to Color.BLACK, "e" to 0)

    private fun reopen(stamp: String) = editor("c" to Color.BLACK, "d" to stamp, "e" to 2)

    private val Activity.motion get() = findViewById<MotionView>(R.id.main_motion_view)

    private fun Activity.types() = motion.entities.map { it.model.type }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick().also { idle() }

    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    private fun Dialog.click(id: Int) = findViewById<View>(id).performClick().also { idle() }

    /**
     * Depth-first search that returns the first view of the given type, the root included.
     */
    private fun View.find(type: Class<out View>): View? = if (type.isInstance(this)) this
    else (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).find(type) } }

    private fun EditActivity.addText(text: String) {
        click(R.id.edit_text)
        val input = dialog().window!!.decorView.find(EditText::class.java) as EditText
        input.setText(text)
        (dialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** A finger down on the canvas at the first point, moved through the others, and up. */
    private fun EditActivity.touch(vararg points: Pair<Float, Float>) {
        // With two points, for example, this sends DOWN at the first, MOVE to the second and UP at
        // the second, because the index is clamped to the last point.
        val actions = listOf(MotionEvent.ACTION_DOWN) + List(points.size - 1) { MotionEvent.ACTION_MOVE } + MotionEvent.ACTION_UP
        actions.forEachIndexed { i, action ->
            val (x, y) = points[minOf(i, points.size - 1)]
            // Zero event times are enough, since MotionView reads only the action and position.
            motion.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        }
        idle()
    }

    private fun EditActivity.save(): String {
        click(R.id.edit_save)
        // The image button in the save dialog writes the files and starts the display screen with
        // the image's file name as an extra.
        dialog().click(R.id.buttonSaveImage)
        val display = shadowOf(this).nextStartedActivity
        assertEquals(DisplayActivity::class.java.name, display.component!!.className)
        return display.getStringExtra("filename")!!
    }

    @Test
    fun styledTextIsSavedAsImageAndDesignAndComesBack() {
        val activity = newCard()
        assertEquals(listOf(0), activity.types())
        activity.addText("Happy day")
        val plain = activity.motion.createBitmap(false)

        activity.click(R.id.text_entity_font_change)
        val fonts = (dialog() as AlertDialog).listView
        // Picks the second font in the list; its adapter item is compared with the saved font name
        // below.
        fonts.performItemClick(null, 1, 1)
        activity.click(R.id.text_entity_color_change)
        dialog().window!!.decorView.find(ColorPickerView::class.java).let { (it as ColorPickerView).selectByHsvColor(Color.RED) }
        (dialog() as androidx.appcompat.app.AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        activity.click(R.id.text_entity_bold)
        activity.click(R.id.text_entity_italic)
        activity.click(R.id.text_entity_shadow)
        val bar = activity.findViewById<SeekBar>(R.id.seekBarSize)
        // A tap at the middle of the seek bar sets the size; the check below only needs it to be
        // above 0.09.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, bar.width * 0.5f, bar.height / 2f, 0))
        }
        idle()

        val style = (activity.motion.selectedEntity as TextEntity).model.textStyle
        val font = fonts.adapter.getItem(1)
        assertEquals(listOf(font, Color.RED, true, true, true), listOf(style.fontName, style.color, style.isBold, style.isItalic, style.hasShadow()))
        assertTrue(style.size > 0.09f)
        // Styling must change the rendered card, not just the model.
        assertFalse(plain.sameAs(activity.motion.createBitmap(false)))

        val name = activity.save()
        assertTrue(name.endsWith(".jpg") && File(cards, name).length() > 0)
        val stamp = name.removeSuffix(".jpg")
        // The design is saved at filesDir/<stamp>/<stamp>.json, the same path ProjectViewModel
        // checks to decide whether a card can be edited.
        assertTrue(File(context.filesDir, "$stamp/$stamp.json").exists())

        val again = reopen(stamp)
        // Reloaded as the frame plus one text element of type 3, with every style value intact.
        assertEquals(listOf(0, 3), again.types())
        val text = (again.motion.entities[1] as TextEntity).model
        assertEquals(listOf("Happy day", font, Color.RED, true, true, true, style.size),
            listOf(text.text, text.textStyle.fontName, text.textStyle.color, text.textStyle.isBold, text.textStyle.isItalic, text.textStyle.hasShadow(), text.textStyle.size))
    }

    @Test
    fun photoAndFreeStickerAreAddedAndTheOrderSurvivesReload() {
        val activity = newCard()
        activity.click(R.id.edit_photo)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val photo = File(context.cacheDir, "photo.jpg")
        Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
            .compress(Bitmap.CompressFormat.JPEG, 90, photo.outputStream())
        // Returns the chosen photo to the editor as the chooser's result.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // The photo arrives asynchronously, so this polls up to 50 times, 100 ms apart, idling the
        // looper each time.
        repeat(50) { if (activity.motion.entities.size < 2) Thread.sleep(100).also { idle() } }

        activity.click(R.id.edit_sticker)
        val request = shadowOf(activity).nextStartedActivity
        val stickers = Robolectric.buildActivity(StickerSelectActivity::class.java, request).setup().get()
        idle()
        // The first sticker in the list is free; picking it finishes the picker with its drawable
        // id.
        stickers.findViewById<RecyclerView>(R.id.stickers_recycler_view).getChildAt(0).performClick()
        assertTrue(stickers.isFinishing)
        assertEquals(R.drawable.sticker_star, shadowOf(stickers).resultIntent.getIntExtra("extra_sticker_id", 0))
        shadowOf(activity).receiveResult(request, shadowOf(stickers).resultCode, shadowOf(stickers).resultIntent)
        idle()
        // The order is frame, photo, sticker: types 0, 1 and 2 in drawing order.
        assertEquals(listOf(0, 1, 2), activity.types())

        // The sticker, over the photo, is dragged off it; the photo is tapped and goes on top.
        val photoBounds = activity.motion.entities[1].bounds
        val sticker = activity.motion.entities[2].bounds
        // Drags 150 pixels down from the sticker's centre; the touch down already selects it, and
        // the move carries it below the photo.
        activity.touch(sticker.centerX() to sticker.centerY(), sticker.centerX() to sticker.centerY() + 150)
        assertTrue(activity.motion.entities[2].bounds.top > photoBounds.bottom)
        // A single tap on the photo selects it, as the type-1 check shows.
        activity.touch(photoBounds.centerX() to photoBounds.centerY())
        assertTrue(activity.motion.selectedEntity is ImageEntity && activity.motion.selectedEntity.model.type == 1)
        // The fLayer button moves the selected photo to the top of the drawing order.
        activity.click(R.id.fLayer)
        assertEquals(listOf(0, 2, 1), activity.types())

        val stamp = activity.save().substringBefore('.')
        // The changed order is saved and restored on reload.
        assertEquals(listOf(0, 2, 1), reopen(stamp).types())
    }

    @Test
    fun cameraPhotoArrivesAfterTheEditorWasRecreatedAndAFailedWriteKeepsTheEditorOpen() {
        // Makes a camera app resolvable, so the editor offers and starts the capture intent.
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        val capture = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        shadowOf(context.packageManager).addResolveInfoForIntent(capture, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "camera"; name = "Camera" }
        })
        val photos = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }
        // As on a device, the public pictures lie in the external storage (FileProvider's "photos").
        ShadowEnvironment.setExternalStorageDirectory(photos.parentFile!!.toPath())
        // FileProvider keeps the roots it found for an earlier test's folders.
        ReflectionHelpers.getStaticField<MutableMap<*, *>>(FileProvider::class.java, "sCache").clear()
        val intent = Intent(context, EditActivity::class.java).putExtra("a", R.drawable.frame_balloons).putExtra("e", 0)
        val controller = Robolectric.buildActivity(EditActivity::class.java, intent).setup()
        idle()
        controller.get().click(R.id.edit_photo)
        dialog().click(R.id.bFromCamera)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(controller.get()).nextStartedActivity.action)
        // The editor created exactly one file for the camera to fill; writing a JPEG into it
        // stands in for the camera app.
        Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
            .compress(Bitmap.CompressFormat.JPEG, 90, photos.listFiles()!!.single().outputStream())

        // The activity is recreated before the result arrives, so the editor must keep the pending
        // photo file across recreation.
        val activity = controller.recreate().get()
        // Delivers the result under request code 1 with no data; the photo is only in the file
        // written above.
        shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK, null)
        repeat(50) { if (activity.motion.entities.size < 2) Thread.sleep(100).also { idle() } }
        assertEquals(listOf(0, 1), activity.types())

        // A file where the cards' folder should be: the image cannot be written.
        cards.parentFile!!.mkdirs()
        // A plain file with the folder's name makes the image write fail.
        cards.writeText("")
        activity.click(R.id.edit_save)
        dialog().click(R.id.buttonSaveImage)
        // After the failed save, no display screen starts and the editor stays open.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun premiumStickerOffersPurchaseAndVideoButStaysLocked() {
        val stickers = Robolectric.buildActivity(StickerSelectActivity::class.java).setup().get()
        idle()
        // The third sticker in the list is a premium one, marked with a star.
        val premium = stickers.findViewById<RecyclerView>(R.id.stickers_recycler_view).getChildAt(2)
        assertEquals(View.VISIBLE, premium.findViewById<View>(R.id.premium_star_sticker).visibility)

        premium.performClick()
        // No purchase completes in the test, so the picker stays open.
        dialog().click(R.id.buttonPremium)
        assertFalse(stickers.isFinishing)
        premium.performClick()
        // With no ad loaded, the video offer shows the failure toast.
        dialog().click(R.id.textViewVideo)
        assertEquals(context.getString(R.string.toast_failed_load_ad), ShadowToast.getTextOfLatestToast())
        assertFalse(stickers.isFinishing)
        // No result is set, so the premium sticker stays locked.
        assertNull(shadowOf(stickers).resultIntent)
    }

    @Test
    fun deleteAsksUntilSwitchedOffBackAsksAndEmptyTextIsRefused() {
        val activity = newCard()
        // An empty text adds no element.
        activity.addText("")
        assertEquals(listOf(0), activity.types())

        activity.addText("One")
        activity.click(R.id.fBorrar)
        // Declining the delete keeps the text.
        dialog().click(R.id.buttonDontDeleteElement)
        assertEquals(listOf(0, 3), activity.types())
        activity.click(R.id.fBorrar)
        // Ticking the box turns the warning off, stored as warnDelete = false.
        dialog().findViewById<CheckBox>(R.id.checkBoxWarn).isChecked = true
        dialog().click(R.id.buttonDeleteElement)
        assertEquals(listOf(0), activity.types())
        assertFalse(prefs.getBoolean("warnDelete", true))

        activity.addText("Two")
        val shown = ShadowDialog.getShownDialogs().size
        // With the warning off, the delete removes the element at once and opens no new dialog.
        activity.click(R.id.fBorrar)
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
        assertEquals(listOf(0), activity.types())

        // Back asks before leaving, and continuing keeps the editor open; the close button's
        // confirmation finishes it.
        activity.onBackPressed()
        idle()
        dialog().click(R.id.buttonContinue)
        assertFalse(activity.isFinishing)
        activity.click(R.id.edit_close)
        dialog().click(R.id.buttonCloseEditing)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun imageFormatAndQualityFollowTheSettings() {
        // Format 1 saves a PNG, while format 0 saves a JPEG whose quality setting 0 must give a
        // smaller file than 3 for the same card.
        prefs.edit().putString("imageFormat", "1").commit()
        assertTrue(newCard().save().endsWith(".png"))

        prefs.edit().putString("imageFormat", "0").putString("imageQuality", "0").commit()
        val low = File(cards, newCard().apply { addText("Quality") }.save()).length()
        prefs.edit().putString("imageQuality", "3").commit()
        val high = File(cards, newCard().apply { addText("Quality") }.save()).length()
        assertTrue("$low < $high", low < high)
    }

    @Test
    fun savedPhotoIsDecodedAtTheSampleSizeOfItsLongerSide() {
        val big = File(context.cacheDir, "big.png")
        Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, big.outputStream())
        val frame = File(context.cacheDir, "frame.png")
        Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, frame.outputStream())
        File(context.filesDir, "design").mkdirs()
        // A minimal design: the frame loaded from a file URI and one photo from a 2000x1500 PNG.
        File(context.filesDir, "design/design.json").writeText(
            """{"designUri":"${Uri.fromFile(frame)}","templateMode":false,"entityCount":2,"textList":[],"stickerList":[],
               "imageList":[{"layer":1,"uri":"${Uri.fromFile(big)}","width":0.5,"height":0.5,"x":0,"y":1,"angle":0}]}""")
        val screen = android.content.res.Resources.getSystem().displayMetrics
        // The longer side over its request, rounded.
        val sample = Math.round(2000f / screen.widthPixels)
        val photo = (reopen("design").motion.entities[1] as ImageEntity).bitmap
        assertEquals(2000 / sample, photo.width)
    }
}
