/*
 * Loads a group's cover into an ImageView as a LoadTask whose cache key is the cover's local path.
 * The path is fixed at construction: the stored path if flag 8 is set and that file exists,
 * otherwise flag 8 is cleared and a new path is made. execute then tries sources in order: decode
 * the stored file, copy from coverUri when flag 2 is set, move an older local file, or download.
 * Every branch that decodes a new file sets flag 8, records coverPath, saves the group and posts
 * the bitmap.
 */
package com.ixtafen.cross_stitch.image

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import app.image.cache.task.LoadTask
import com.ixtafen.cross_stitch.App
import com.ixtafen.cross_stitch.database.DB
import com.ixtafen.cross_stitch.database.model.Group
import com.ixtafen.event.EwEventSDK
import com.ixtafen.util.AssetCopier
import com.ixtafen.util.FileDownloader
import com.ixtafen.util.VersionInfo
import com.inapp.cross.stitch.jrtt.R
import java.io.File

// Group flag 8: the cover is already stored at coverPath
class GroupCoverLoader(private val group: Group, imageView: ImageView) : LoadTask(imageView) {
    /**
     * Clearing flag 8 here only changes the group in memory; it reaches the database only when a
     * later branch calls DB.updateGroup.
     */
    private val coverPath: String=
        if (group.hasFlag(8) && File(group.coverPath).exists())
            group.coverPath
        else {
            group.clearFlag(8)
            group.createCoverPath(imageView.context)
        }

    override val key: String get() = coverPath

    override val isSyncLoad: Boolean get() {
        // Read after construction, so a flag 8 cleared above already counts here; true only when
        // neither flag 8 nor flag 2 is set, the case that ends in a download.
        return !(group.hasFlag(8)||group.hasFlag(2))
    }

    override fun showBitmap(bitmap: Bitmap) {
        (bindView as ImageView).scaleType = ImageView.ScaleType.CENTER_CROP
        super.showBitmap(bitmap)
    }

    override fun clearView() {
        (bindView as ImageView).apply {
            // The placeholder is centred unscaled, and showBitmap switches back to CENTER_CROP for
            // the real cover.
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setImageResource(R.drawable.ic_pic_loading)
        }
    }

    override fun execute() {
        if (group.hasFlag(8)) {
            val bitmap = BitmapFactory.decodeFile(coverPath)
            // If the stored file fails to decode, nothing is posted and the flag is left set.
            if (bitmap != null) {
                postBitmap(bitmap)
            }
        } else if (group.hasFlag(2)) {
            // copy the cover from coverUri instead of downloading it
            val file = File(coverPath)
            AssetCopier.copyToFile(bindView.context, group.coverUri, file)
            val bitmap = BitmapFactory.decodeFile(coverPath)
            if (bitmap != null) {
                group.setFlag(8)
                group.coverPath = coverPath
                DB.updateGroup(group)
                postBitmap(bitmap)
            }
        } else if (group.coverUri.isNotEmpty()) {
            // older installs may still keep the cover under files/source_bitmap
            if (VersionInfo.firstVersion < 71) {
                // Takes the text after the last '/', e.g. "a/b/c.png" gives "c.png"; with no '/',
                // lastIndexOf gives -1 and the whole uri is used.
                val fileName =
                    group.coverUri.substring(group.coverUri.lastIndexOf('/') + 1)
                val localPath = bindView.context.filesDir.absolutePath + File.separator + "source_bitmap" + File.separator + fileName
                val file = File(localPath)
                if (file.exists()) {
                    file.renameTo(File(coverPath))
                    val bitmap = BitmapFactory.decodeFile(coverPath)
                    if (bitmap != null) {
                        group.setFlag(8)
                        group.coverPath = coverPath
                        DB.updateGroup(group)
                        postBitmap(bitmap)
                        return
                    }
                }
            }
            // Downloading to a ".temp" sibling and renaming only after success keeps a partial
            // download away from coverPath.
            val file = File("$coverPath.temp")
            if (FileDownloader.download("http://cdn.example/CrossStitch/${group.coverUri}", file)) {
                // Flag 8 was clear on entering this branch and nothing has set it yet, so "exits"
                // logs its value from before this load.
                EwEventSDK.logEvent(App.instance, "storage_http", mapOf(
                    "type" to "cover",
                    "exits" to group.hasFlag(8).toString(),
                    "size" to file.length()
                ))
                file.renameTo(File(coverPath))
                val bitmap = BitmapFactory.decodeFile(coverPath)
                if (bitmap != null) {
                    group.setFlag(8)
                    group.coverPath = coverPath
                    DB.updateGroup(group)
                    postBitmap(bitmap)
                }
            }
        }
    }
}
