package app.image.cache

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView
import org.robolectric.RuntimeEnvironment
import app.image.cache.task.LoadTask
import app.image.cache.task.PathLoadTask
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ImageLoaderTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun loadsAFileOffTheMainThreadThenFromTheMemoryCache() {
        val file = File(context.cacheDir, "picture.png")
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val first = ImageView(context)
        var loadThread: Thread? = null
        val task = object : LoadTask(first) {
            override val key: String = file.path
            override fun execute() {
                loadThread = Thread.currentThread()
                loadAndApply(key)
            }
        }
        ImageLoader.load(task)
        val deadline = System.currentTimeMillis() + 30_000
        while (ImageLoader.pendingTasks.isNotEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(10)
        assertNull(first.drawable)
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(ImageLoader.pendingTasks.isEmpty())
        assertNotNull(loadThread)
        assertNotSame(Looper.getMainLooper().thread, loadThread)
        val bitmap = (first.drawable as BitmapDrawable).bitmap
        val second = ImageView(context)
        ImageLoader.load(PathLoadTask(file.path, second))
        assertSame(bitmap, (second.drawable as BitmapDrawable).bitmap)
    }
}
