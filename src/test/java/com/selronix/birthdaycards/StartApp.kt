/*
 * Runs the app under Robolectric as a scripted session driven by system properties, and reports
 * every step as printed view texts and a PNG file. start prepares sample files and permissions,
 * builds and launches the first intent, and then handles each click. For each click it finds the
 * view across all shown windows of the current activity, clicks it or types into it, and calls
 * follow to move between activities. The current activity is held in controller. Below it, stack
 * keeps paused activities with the intents they started, which follow pushes and pops so each
 * result goes back to its starter. answerOnMainThread is shared with the other tests.
 */
package com.selronix.birthdaycards

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.AdapterView
import android.widget.SeekBar
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import org.robolectric.RuntimeEnvironment
import com.selronix.birthdaycards.ui.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration

/**
 * Starts the app under Robolectric as the platform does, for a person to look at (README).
 * -Dactivity=<class in ui/> starts that activity by its intent instead of the launcher, with
 * -Dextras=key=value,... (a number is an Int, @type/name a resource id, true/false a Boolean);
 * -Ddestination=<id of MainActivity's graph> navigates there; -Dclick=id1,id2 clicks those views
 * one after another (id=text types the text, or drags a seek bar to that fraction; 'text' clicks
 * the view showing that text; focus is the focused view; android:id/x is a platform id); -Dgrant=POST_NOTIFICATIONS grants those
 * permissions first; -Dcards=N first puts N sample card images in the gallery's folder.
 * An activity started on the way is started in turn and its result handed back when it finishes;
 * a chooser for a picture is answered with a sample photo.
 * After each step it prints the texts shown and writes target/screens/step-N.png.
 */
/** Retrofit answers on the main thread, as on a device (it looks for the Dalvik VM). */
fun answerOnMainThread() {
    // Retrofit picks its platform once, when retrofit2.Platform is initialized, so the VM name is
    // set only around that load and then restored; if the class was already initialized, nothing
    // changes.
    val vm = System.getProperty("java.vm.name")
    System.setProperty("java.vm.name", "Dalvik")
    Class.forName("retrofit2.Platform")
    System.setProperty("java.vm.name", vm)
}

/**
 * NATIVE graphics make draws produce real pixels for the PNGs; the qualifiers fix a 360x640 dp
 * screen at xhdpi, which is 720x1280 px.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    /**
     * Made at construction, so the folder exists before the first screenshot.
     */
    private val out = File("target/screens").apply { mkdirs() }
    /**
     * Numbers the screenshots from step-0.png, one for each call to show.
     */
    private var step = 0

    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        val cards = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "BirthdayCards")
        repeat(System.getProperty("cards", "0").toInt()) { i ->
            cards.mkdirs()
            val bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888)
            bitmap.eraseColor(listOf(0xFFE91E63, 0xFF3F51B5, 0xFF4CAF50)[i % 3].toInt())
            val file = File(cards, "2026121${i}T10000$i.jpg")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            // Modification times are a minute apart and rise with i, so the sample cards have a
            // fixed order by time.
            file.setLastModified(1_700_000_000_000L + i * 60_000L)
        }
        System.getProperty("grant", "").split(',').filter { it.isNotBlank() }.forEach {
            // Each name is prefixed, so POST_NOTIFICATIONS grants
            // android.permission.POST_NOTIFICATIONS.
            shadowOf(context).grantPermissions("android.permission.$it")
        }
        answerOnMainThread()
        val name = System.getProperty("activity", "")
        // The launcher intent's component names the class that launch builds; otherwise the class
        // is found in the ui package by its simple name.
        val intent = if (name.isEmpty()) context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        else Intent(context, Class.forName("com.selronix.birthdaycards.ui.$name"))
        System.getProperty("extras", "").split(',').filter { it.isNotBlank() }.forEach { extra ->
            val (key, value) = extra.split('=', limit = 2)
            // The checks run in this order. "count=3,title=@string/app_name,on=true" gives the Int
            // 3, the id of that string and the Boolean true, while "1.5" stays a String.
            when {
                value.startsWith("@") -> intent.putExtra(key, context.resources.getIdentifier(value.substring(1), null, context.packageName))
                value == "true" || value == "false" -> intent.putExtra(key, value.toBoolean())
                value.toIntOrNull() != null -> intent.putExtra(key, value.toInt())
                else -> intent.putExtra(key, value)
            }
        }
        controller = launch(intent)
        idle()
        System.getProperty("destination", "").takeIf { it.isNotEmpty() }?.let { dest ->
            val host = (activity as MainActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
            host.navController.navigate(context.resources.getIdentifier(dest, "id", context.packageName))
            idle()
        }
        show()
        System.getProperty("click", "").split(',').filter { it.isNotBlank() }.forEach { step ->
            val id = step.substringBefore('=').trim()
            // A name with ':' such as android:id/x is resolved as a full resource name; any other
            // name is taken as an id of the app.
            val resId = if (':' in id) context.resources.getIdentifier(id, null, null)
            else context.resources.getIdentifier(id, "id", context.packageName)
            // Windows are searched newest first, so a dialog above the activity wins over a view
            // with the same id beneath it.
            val view = roots().reversed().firstNotNullOfOrNull {
                if (id == "focus") it.findFocus()
                else if (id.startsWith("'")) find(it, id.trim('\'')) else it.findViewById<View>(resId)?.takeIf { v -> v.isShown }
            }
            println("click $step: " + if (view == null) "not shown" else "done")
            if (view is SeekBar && '=' in step) {
                // A drag to that fraction of the bar.
                val x = view.width * step.substringAfter('=').toFloat()
                listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).forEach {
                    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, x, view.height / 2f, 0))
                }
            } else if (view is TextView && '=' in step) {
                // Typing replaces the text and ends the step without a click, idle or follow; only
                // the screen is shown again.
                view.text = step.substringAfter('=')
                show()
                return@forEach
            }
            // A touch on a view that takes no clicks goes to the nearest parent that does.
            var target = view
            // Climbs while the view takes no clicks, but stops at a direct child of an
            // AdapterView, because there the list's item click is what a tap fires. A view with no
            // clickable ancestor ends as null once the parent is no longer a View, and then
            // nothing is clicked.
            while (target != null && !target.isClickable && target.parent !is AdapterView<*>) target = target.parent as? View
            val list = target?.parent as? AdapterView<*>
            if (list != null) list.performItemClick(target, list.getPositionForView(target), 0) else target?.performClick()
            idle()
            follow()
            show()
        }
    }

    /** The shown view with that text ('text' in -Dclick). */
    private fun find(view: View, text: String): View? = when {
        // A hidden view hides its whole subtree; the first match in depth-first order wins, and
        // the text must match in full.
        !view.isShown -> null
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    private lateinit var controller: ActivityController<out Activity>
    private val activity get() = controller.get()
    /**
     * Paused, stopped activities below the current one, each with the intent it started, so a
     * result can be delivered under that request.
     */
    private val stack = ArrayList<Pair<ActivityController<out Activity>, Intent>>()

    private fun launch(intent: Intent) =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()

    /** Starts what the current activity started, and hands a finished one's result back. */
    private fun follow() {
        // At most one started intent is handled for each call.
        val started = shadowOf(activity).nextStartedActivity
        if (started != null) println("started: $started ${started.extras}")
        if (started?.action == Intent.ACTION_CHOOSER) {
            val photo = File(activity.cacheDir, "photo.jpg")
            val bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF00897B.toInt()) }
            photo.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            // The result goes to the current activity under the chooser intent itself, with
            // RESULT_OK and a file Uri, and no activity is launched for it.
            shadowOf(activity).receiveResult(started, Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(photo)))
        } else if (started?.component?.packageName == activity.packageName) {
            val previous = controller.pause()
            controller = launch(started)
            // A starter that finished itself is destroyed; otherwise it is stopped and kept with
            // the intent, so it can be answered later.
            if (previous.get().isFinishing) previous.stop().destroy() else stack.add(previous.stop() to started)
        } else if (activity.isFinishing && stack.isNotEmpty()) {
            val (previous, request) = stack.removeAt(stack.size - 1)
            // The result is handed over before the one below resumes. Its restart and resume come
            // before the finished one is stopped and destroyed, the order the platform uses.
            shadowOf(previous.get()).receiveResult(request, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
            controller.pause()
            previous.restart().resume()
            controller.stop().destroy()
            controller = previous
        }
        idle()
    }

    private fun idle() {
        // Five rounds of 100 ms looper time, each followed by a real 100 ms sleep, so work on
        // other threads can post back.
        repeat(5) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
        }
    }

    private fun roots(): List<View> =
        ReflectionHelpers.getField<List<View>>(WindowManagerGlobal.getInstance(), "mViews")
            .filter { it.isShown && (it === activity.window.decorView || owner(it.context) == activity) }

    private fun owner(context: android.content.Context): Any? =
        context as? Activity ?: (context as? android.content.ContextWrapper)?.baseContext?.let { owner(it) }

    private fun show() {
        val roots = roots()
        // Throws if no window is shown; the first window sets the picture size, and the later ones
        // are drawn over it.
        val base = roots.first()
        // A first draw starts cross-fades (Glide's), which then run their time before the screen.
        roots.forEach { it.draw(Canvas(Bitmap.createBitmap(base.width.coerceAtLeast(1), base.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888))) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val bitmap = Bitmap.createBitmap(base.width.coerceAtLeast(1), base.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        roots.forEachIndexed { i, root ->
            canvas.save()
            // Later windows are centred. For example, a 600 px wide dialog on the 720 px screen
            // moves (720 - 600) / 2 = 60 px right.
            if (i > 0) canvas.translate((base.width - root.width) / 2f, (base.height - root.height) / 2f)
            root.draw(canvas)
            canvas.restore()
            println("-- window $i")
            print(root, "")
        }
        ShadowToast.getTextOfLatestToast()?.let { println("toast: $it") }
        val file = File(out, "step-${step++}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: ${file.path}")
    }

    private fun print(view: View, indent: String) {
        if (!view.isShown) return
        // A view with no id is skipped, and an id that has no resource entry name throws inside
        // runCatching and prints as none.
        val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }
        // A shown view is printed only when it has an id or non-empty text, but its children are
        // still visited, each level indented two more spaces.
        if (id != null || text != null) println("$indent${view.javaClass.simpleName} ${id ?: ""} ${text?.let { "\"$it\"" } ?: ""}")
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
    }
}
