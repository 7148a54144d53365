/*
 * Base for one image load tied to a view, whose tag records the key it should show. Every delivery
 * checks that tag, so a reused view never receives an outdated bitmap. Subclasses supply key and
 * execute; run skips execute for stale or retagged tasks and always removes the pendingTasks entry
 * for its key.
 */
package app.image.cache.task

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import app.image.cache.ImageLoader
import com.ixtafen.img_loader.thread.Priority

abstract class LoadTask(internal val bindView: View) : Runnable {
    internal open val isSyncLoad: Boolean get() = false
    internal open val priority get() = Priority.RUN_NOW
    internal abstract val key: String
    internal var stale: Boolean = false//已被同key的新任务取代

    internal abstract fun execute()

    internal fun applyBitmap(bitmap: Bitmap) {
        if (isTagMatching()) {
            showBitmap(bitmap)
        }
    }

    internal fun tagView() {
        val key = key
        // Clears the view only when the key changes, so reloading the same key keeps the current
        // image.
        if (bindView.getTag(ImageLoader.imageTagKey) != key) {
            clearView()
            bindView.setTag(ImageLoader.imageTagKey, key)
        }
    }

    internal open fun isTagMatching() = bindView.getTag(ImageLoader.imageTagKey) == key

    internal open fun clearView() {
        (bindView as? ImageView)?.setImageDrawable(null)
    }

    internal open fun showBitmap(bitmap: Bitmap) {
        (bindView as? ImageView)?.setImageBitmap(bitmap)
    }

    protected fun postBitmap(bitmap: Bitmap) {
        // The tag is checked when this runs on the main thread, not when it is queued.
        ImageLoader.mainHandler.post {
            applyBitmap(bitmap)
        }
    }

    protected fun loadAndApply(path: String): Boolean = ImageLoader.loadFromFile(path)?.also {
        postBitmap(it)
    } != null

    final override fun run() {
        if (!stale && isTagMatching()) {
            execute()
        }
        ImageLoader.pendingTasks.remove(key)
    }
}
