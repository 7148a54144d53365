/*
 * Robolectric tests of ImageLoader. The first test checks that a file load runs off the main
 * thread and that its result is applied only when the main looper runs. It also checks that a
 * second load of the same path is served with the very same bitmap object. The second test blocks
 * the task executor, queues two views for one file, and checks that both end up with an image once
 * the executor is released.
 */
package app.image.cache

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView
import org.robolectric.RuntimeEnvironment
import app.image.cache.task.LoadTask
import app.image.cache.task.PathLoadTask
import com.ixtafen.img_loader.thread.Priority
import com.ixtafen.img_loader.thread.TaskExecutor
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
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ImageLoaderTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun loadsAFileOffTheMainThreadThenFromTheMemoryCache() {
        val file = File(context.cacheDir, "picture.png")
        // An 8x8 PNG written to the cache directory gives the loader a real file to decode.
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val first = ImageView(context)
        var loadThread: Thread? = null
        // The anonymous task records the thread that execute runs on, so the test can prove the
        // decode happened off the main thread.
        val task = object : LoadTask(first) {
            override val key: String = file.path
            override fun execute() {
                loadThread = Thread.currentThread()
                loadAndApply(key)
            }
        }
        ImageLoader.load(task)
        val deadline = System.currentTimeMillis() + 30_000
        // Polls every 10 ms, for at most 30 seconds, until the loader's pending tasks drain,
        // meaning the background work has finished.
        while (ImageLoader.pendingTasks.isNotEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(10)
        // Still null at this point because the drawable is applied through the main looper, which
        // has not been idled yet.
        assertNull(first.drawable)
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(ImageLoader.pendingTasks.isEmpty())
        assertNotNull(loadThread)
        assertNotSame(Looper.getMainLooper().thread, loadThread)
        val bitmap = (first.drawable as BitmapDrawable).bitmap
        val second = ImageView(context)
        // No idle follows this load, so the assertSame right after it shows that the bitmap
        // arrives at once and is the same object the first load produced.
        ImageLoader.load(PathLoadTask(file.path, second))
        assertSame(bitmap, (second.drawable as BitmapDrawable).bitmap)
    }

    @Test
    fun twoViewsAskingForOneFileWhileItWaitsBothGetIt() {
        val file = File(context.cacheDir, "shared.png")
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val gate = CountDownLatch(1)
        val done = CountDownLatch(1)
        // Submits a task that blocks on gate, holding the executor back while both loads below are
        // queued.
        TaskExecutor.runSync({ gate.await() }, Priority.RUN_NOW)
        val views = List(2) { ImageView(context) }
        // Both tasks use one key, so the second request for the file arrives while the first is
        // still waiting.
        views.forEach { view ->
            ImageLoader.load(object : LoadTask(view) {
                override val isSyncLoad = true
                override val key: String = file.path
                override fun execute() {
                    loadAndApply(key)
                }
            })
        }
        // A marker task queued after both loads; the test waits on it before checking the views.
        TaskExecutor.runSync({ done.countDown() }, Priority.RUN_NOW)
        gate.countDown()
        // Counting gate down releases the blocked task; the test then allows up to 30 seconds for
        // the marker to run.
        assertTrue(done.await(30, TimeUnit.SECONDS))
        // Idling the main looper applies the results. Both views must then hold a drawable, so a
        // second request for a waiting key is not lost.
        shadowOf(Looper.getMainLooper()).idle()
        views.forEach { assertNotNull(it.drawable) }
    }
}
