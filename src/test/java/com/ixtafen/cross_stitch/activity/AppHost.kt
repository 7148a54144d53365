package com.ixtafen.cross_stitch.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The host's part of running the app under Robolectric: it starts the activities the app asks
 * for, runs the main looper until the screen settles, and tells what the screen shows.
 */
class AppHost {
    private val app = RuntimeEnvironment.getApplication()
    private val controllers = ArrayList<ActivityController<out Activity>>()
    private val stopped = HashSet<ActivityController<out Activity>>()

    val top: Activity? get() = controllers.lastOrNull { !it.get().isFinishing }?.get()

    /** The activity of the MAIN/LAUNCHER intent, as a launcher finds it in the manifest. */
    fun launcher(): Intent {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(intent, 0).first().activityInfo
        return intent.setClassName(info.packageName, info.name)
    }

    fun start(intent: Intent = launcher()): AppHost {
        reap()
        begin(intent)
        settle()
        return this
    }

    @Suppress("UNCHECKED_CAST")
    private fun begin(intent: Intent) {
        // An implicit intent goes to the activity whose intent filter matches, as the system resolves it.
        val name = (intent.component ?: intent.resolveActivity(app.packageManager))?.takeIf { it.packageName == app.packageName }?.className ?: return
        controllers.lastOrNull { it.get() === top }?.let { it.pause().stop(); stopped += it }
        controllers += Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).setup()
    }

    /** Re-creates the activity in front, as the system does on a configuration change. */
    fun recreate() {
        controllers.last { it.get() === top }.recreate()
        settle()
    }

    /** Destroys the activities that finished, as the system does. */
    private fun reap() {
        controllers.filter { it.get().isFinishing }.forEach {
            if (stopped.remove(it)) it.destroy() else it.pause().stop().destroy()
            controllers -= it
        }
    }

    /** Runs the main looper (and lets background work finish) until the screen stays the same. */
    fun settle() {
        var last = ""
        var quiet = 0
        repeat(600) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
            shadowOf(app).nextStartedActivity?.let { begin(it) }
            reap()
            val now = screen()
            quiet = if (now == last) quiet + 1 else 0
            last = now
            if (quiet >= 10) return
        }
    }

    private fun roots(): List<View> =
        listOfNotNull(top?.window?.decorView) + ShadowDialog.getShownDialogs().filter { it.isShowing }.mapNotNull { it.window?.decorView }

    /** The shown view with [id], topmost window first. */
    fun find(id: Int): View? = roots().reversed().firstNotNullOfOrNull { root -> shown(root).firstOrNull { it.id == id } }

    /** Taps the shown view whose id name or text is [name] (or its clickable parent), then settles. */
    fun tap(name: String) {
        val id = app.resources.getIdentifier(name, "id", app.packageName)
        val view = roots().reversed().flatMap { shown(it) }
            .first { it.id == id && id != 0 || (it as? TextView)?.text?.toString() == name }
        (generateSequence(view) { it.parent as? View }.firstOrNull { it.isClickable } ?: view).performClick()
        settle()
    }

    /** Each window with its shown views: texts, and the views with an id. */
    fun screen(): String = roots().joinToString("\n") { root ->
        val title = if (root === top?.window?.decorView) top!!.javaClass.simpleName else "dialog"
        "== $title\n" + shown(root).mapNotNull { describe(it) }.joinToString("\n") { "  $it" }
    }

    private fun shown(view: View): List<View> = if (!view.isShown) emptyList()
    else listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { shown(group.getChildAt(it)) } } ?: emptyList())

    private fun describe(view: View): String? {
        val id = if (view.id != View.NO_ID && view.id ushr 24 != 0) runCatching { app.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.takeIf { it.isNotBlank() }
        if (id == null && text == null) return null
        return view.javaClass.simpleName + (id?.let { " #$it" } ?: "") + (text?.let { " \"$it\"" } ?: "")
    }
}
