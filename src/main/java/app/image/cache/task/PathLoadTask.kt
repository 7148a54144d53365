/*
 * Loads an image from a file path into an ImageView, using the path as key and tagging the view at
 * construction.
 */
package app.image.cache.task

import android.widget.ImageView
import app.image.cache.ImageLoader
import com.ixtafen.img_loader.thread.Priority

internal class PathLoadTask(private val path: String, imgView: ImageView) : LoadTask(imgView) {
    init {
        imgView.setTag(ImageLoader.imageTagKey, path)
    }

    override val priority = Priority.RUN_NOW
    override val isSyncLoad = false
    override val key: String
        get() = path

    override fun execute() {
        loadAndApply(key)
    }
}
