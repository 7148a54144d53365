/*
 * Lets the user pick an image and turns it into a cross-stitch preview: it shrinks the image to a
 * grid chosen with one seek bar, then cuts it to a number of colours chosen with another. onResume
 * either asks for an image or decodes a remembered URI. decodeImage downscales the image, sets the
 * scale range and posts message 239. The handler then syncs the seek bars and starts
 * processStatics on TaskExecutor. processStatics draws the source at grid size, applies contrast,
 * counts unique colours and posts 516. That message caps the colour bar and shows the quantized
 * preview on the main thread. Saving goes through ImportDialog into isUnlocked, which pays for the
 * import and then stores the preview as a new Picture.
 */
package com.ixtafen.cross_stitch.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.SeekBar
import com.ixtafen.cross_stitch.Preferences
import com.ixtafen.cross_stitch.activity.base.PortraitActivity
import com.ixtafen.cross_stitch.bitmap.BitmapUtils
import com.ixtafen.cross_stitch.database.DB
import com.ixtafen.cross_stitch.database.model.Picture
import com.ixtafen.cross_stitch.databinding.ActivityImportBinding
import com.ixtafen.cross_stitch.dialog.ImportDialog
import com.ixtafen.cross_stitch.dialog.TurntableDialog
import com.ixtafen.cross_stitch.dialog.UnlockChecker
import com.ixtafen.cross_stitch.helper.Item
import com.ixtafen.event.EwEventSDK
import com.ixtafen.img_loader.thread.TaskExecutor
import com.ixtafen.quant.QuantConfig
import com.ixtafen.quant.Quantizer
import com.ixtafen.util.MainHandler
import com.ixtafen.util.PermissionUtil
import com.inapp.cross.stitch.jrtt.R
import java.io.File
import kotlin.math.roundToInt

class ImportActivity : PortraitActivity(), Handler.Callback, SeekBar.OnSeekBarChangeListener, View.OnClickListener, UnlockChecker {

    /**
     * Assigned in onCreate; every other method assumes onCreate has already run.
     */
    private lateinit var binding: ActivityImportBinding

    /**
     * The decoded image after downscaling in decodeImage, and after each rotation; the whole
     * preview pipeline starts from it.
     */
    private var sourceBitmap: Bitmap? = null
    /**
     * The grid-sized, contrast-adjusted copy made by processStatics; it is the input to
     * quantization.
     */
    private var reducedBitmap: Bitmap? = null
    /**
     * The quantized image shown on screen; save and import use this bitmap, never sourceBitmap.
     */
    private var previewBitmap: Bitmap? = null
    /**
     * Bounds for currentScale, the divisor that turns source pixels into stitches; the longer side
     * maps to 240 stitches at minScale and 60 at maxScale.
     */
    private var minScale = 0f
    private var maxScale = 0f

    /**
     * Number of distinct pixel colours in reducedBitmap; it limits the colour seek bar in message
     * 516.
     */
    private var uniqueColorCount: Int = 0
    /**
     * Colour count requested from the quantizer, always colour progress + 8.
     */
    private var colorCountValue: Int = 0

    private var currentScale = 0f
    /**
     * Snapshots taken when a drag starts, so onStopTrackingTouch can tell which value the drag
     * changed.
     */
    private var scaleAtTouch = 0f
    private var progressAtTouch = 0
    private var imported = false
    /**
     * albumOpened is true while the picker is open and waitingResult is true while a permission
     * request is pending; both stop onResume from opening a second picker.
     */
    private var albumOpened = false
    private var waitingResult = false
    private var pictureUri: Uri? = null

    private val handler = Handler(Looper.getMainLooper(), this)

    /**
     * Raw seek bar positions, kept in saved state: the default 24 gives 32 colours and the default
     * 4 is the grid step.
     */
    private var colorProgress = 24
    private var sizeProgress = 4

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityImportBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolBar)
        supportActionBar?.setTitle(R.string.edit)
        binding.rotate.setOnClickListener(this)
        binding.save.setOnClickListener(this)
        binding.stitchesSeekBar.setOnSeekBarChangeListener(this)
        binding.colorsSeekBar.setOnSeekBarChangeListener(this)
        // Must stay equal to the divisor 18 used in onProgressChanged, so that the bar spans
        // exactly minScale to maxScale.
        binding.stitchesSeekBar.max = 18
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // An already-set URI wins over saved state. The progress values are restored only together
        // with a path, because onSaveInstanceState writes them only when a URI exists.
        if (pictureUri == null) {
            val path = savedInstanceState.getString("path")
            if (path != null) {
                pictureUri = Uri.parse(path)
                colorProgress = savedInstanceState.getInt("colorProgress", 24)
                sizeProgress = savedInstanceState.getInt("sizeProgress", 4)
            }
        }
        albumOpened = savedInstanceState.getBoolean("albumOpened", false)
        waitingResult = savedInstanceState.getBoolean("waitResult", false)
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        pictureUri?.let {
            outState.putString("path", it.toString())
            outState.putInt("colorProgress", colorProgress)
            outState.putInt("sizeProgress", sizeProgress)
        }
        outState.putBoolean("albumOpened", albumOpened)
        outState.putBoolean("waitResult", waitingResult)
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        // Posting defers the check until after resume returns. If there is no bitmap and no URI,
        // an image is requested; a known URI is decoded directly, as after the activity is
        // recreated.
        handler.post {
            //load image uri
            if (sourceBitmap == null) {
                if (pictureUri == null) {
                    if (!albumOpened && !waitingResult) {
                        requestImagePick()
                    }
                } else if (!albumOpened) {
                    decodeImage(pictureUri!!)
                }
            }
        }
    }

    public override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            if (seekBar === binding.stitchesSeekBar) {
                sizeProgress = progress
                // Worked example for a 480x320 source: minScale = 2 and maxScale = 8. At progress
                // 0 the scale is 8, giving 60 x 40 stitches. At progress 4 it is 8 - 6*4/18 ≈
                // 6.67, giving 72 x 48. At 18 it is 2, giving 240 x 160.
                currentScale = maxScale - (maxScale - minScale) * progress / 18
                val bitmap = sourceBitmap
                if (bitmap != null) {
                    val x = (bitmap.width / currentScale).roundToInt()
                    val y = (bitmap.height / currentScale).roundToInt()
                    binding.textStitches.text = "$x x $y"
                }
            } else if (seekBar === binding.colorsSeekBar) {
                colorProgress = progress
                colorCountValue = progress + 8
                binding.textColors.text = colorCountValue.toString()
            }
        }
    }

    public override fun onStartTrackingTouch(seekBar: SeekBar?) {
        // Stores colorCountValue, not the raw progress, so the comparison in onStopTrackingTouch
        // is in colour units.
        scaleAtTouch = currentScale
        progressAtTouch = colorCountValue
    }

    public override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // A grid change needs the full background rebuild, which ends in a new preview. A
        // colour-only change just re-quantizes the existing reducedBitmap on the main thread.
        if (currentScale != scaleAtTouch) {
            processInBackground()
        } else if (progressAtTouch != colorCountValue) {
            showQuantizedPreview(colorCountValue)
        }
    }

    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            // Fires after a decode or a rotation. It reapplies the remembered positions and
            // recomputes currentScale through onProgressChanged before rebuilding the grid.
            239 -> {
                albumOpened = false
                binding.stitchesSeekBar.progress = sizeProgress
                binding.colorsSeekBar.progress = colorProgress
                onProgressChanged(binding.stitchesSeekBar, sizeProgress, true)
                processInBackground()
            }
            516 -> {
                // Caps the colour bar so the count never exceeds the unique colours. With 20
                // unique colours the max is 12. A stored progress of 24 then drops to 12, which
                // shows 20 colours. With 5 unique colours the max is 0 and the text shows 5.
                val colorLimit = if (uniqueColorCount - 8 < 24) uniqueColorCount - 8 else 24
                val maxCount = colorLimit.let { if (it < 0) 0 else it }
                val lastProgress = binding.colorsSeekBar.progress
                binding.colorsSeekBar.max = maxCount
                if (lastProgress < maxCount) {
                    binding.colorsSeekBar.progress = lastProgress
                    binding.textColors.text = "${lastProgress + 8}"
                    colorCountValue = lastProgress + 8
                } else {
                    binding.colorsSeekBar.progress = maxCount
                    binding.textColors.text = "${colorLimit + 8}"
                    colorCountValue = colorLimit + 8
                }
                showQuantizedPreview(colorCountValue)
            }
        }
        return true
    }

    /**
     * Runs on the main thread when called from onResume and on TaskExecutor when called from
     * onActivityResult. It writes sourceBitmap and the scales, then hands off to the handler
     * through message 239.
     */
    private fun decodeImage(pictureUri: Uri) {
        val queryUri = pictureUri
        val path = queryUri.path
        // A URI containing "ACTUAL" is rebuilt from the part of its path between "external/" and
        // "/ACTUAL", with authority "media". For example, path /x/external/images/media/7/ACTUAL
        // becomes external/images/media/7. Any other URI is used unchanged.
        val uri = if (!queryUri.toString().contains("ACTUAL") || path == null) queryUri else {
            val start = path.indexOf("external/")
            val end = path.indexOf("/ACTUAL")
            if (start >= 0 && start < end) {
                queryUri.buildUpon()
                    .path(path.substring(start, end))
                    .authority("media")
                    .build()
            } else queryUri
        }
        // Remembers the resolved URI so onSaveInstanceState can store it and decoding can be
        // repeated after recreation.
        this.pictureUri = uri
        val inputStream = try {
            contentResolver.openInputStream(uri)
        } catch (e: Exception) {
            null
        }
        if (inputStream != null) {
            var bitmap = BitmapFactory.decodeStream(inputStream)
            inputStream.close()
            // Both a failed decode and an unopenable URI send the user back to the picker.
            if (bitmap == null) {
                requestImagePick()
                return
            }
            val ratio = bitmap.width.toFloat() / bitmap.height
            // downscale by powers of two until the longer side is roughly 480 px or less
            var size = (if (ratio < 1) bitmap.height else bitmap.width) / 160
            var scale = 1
            // Example: a 4000x3000 image gives size 25, and the loop doubles scale while 25/scale
            // > 2. It stops at 16, giving 250x187.
            while (size / scale > 2) scale *= 2
            if (scale > 1) {
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.width / scale, bitmap.height / scale, true)
            }
            // For portrait images the height is the longer side, so both bounds follow the height.
            minScale = if (ratio < 1) bitmap.height / 240f else bitmap.width / 240f
            maxScale = if (ratio < 1) bitmap.height / 60f else bitmap.width / 60f
            sourceBitmap = bitmap
            handler.sendEmptyMessage(239)
        } else {
            requestImagePick()
        }
    }

    private fun requestImagePick() {
        val result = PermissionUtil.requestStoragePermission(this)
        // Result 0 opens the picker at once, result 2 leaves the screen, and any other result
        // waits for onRequestPermissionsResult.
        when (result) {
            0 -> {
                albumOpened = true
                val intent = Intent()
                // Below API 21 ACTION_OPEN_DOCUMENT is not available, so ACTION_GET_CONTENT is
                // used instead.
                if (Build.VERSION.SDK_INT < 21) {
                    intent.action = Intent.ACTION_GET_CONTENT
                } else {
                    intent.action = Intent.ACTION_OPEN_DOCUMENT
                }
                intent.type = "image/*"
                startActivityForResult(intent, REQUEST_IMAGE)
            }
            2 -> {
                sendTransmitFlag(64)
                onBackPressed()
            }
            else -> waitingResult = true
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Clears the wait flag first, so that a later onResume can ask again if no branch opens
        // the picker.
        waitingResult = false
        when (PermissionUtil.checkPermissionResult(requestCode, grantResults)) {
            1 -> {
                val intent = Intent()
                if (Build.VERSION.SDK_INT < 21) {
                    intent.action = Intent.ACTION_GET_CONTENT
                } else {
                    intent.action = Intent.ACTION_OPEN_DOCUMENT
                }
                intent.type = "image/*"
                startActivityForResult(intent, REQUEST_IMAGE)
                albumOpened = true
            }
            2 -> {
                sendTransmitFlag(32)
                onBackPressed()
            }
            3 -> {
                sendTransmitFlag(64)
                onBackPressed()
            }
            0 -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    private fun processInBackground() {
        TaskExecutor.execute(Runnable { processStatics() })
    }

    private fun processStatics() {
        // Runs on a TaskExecutor thread. The UI is touched only through message 516, which is
        // posted after uniqueColorCount and reducedBitmap are set.
        val original = sourceBitmap ?: return
        val cvrW = (original.width / currentScale).roundToInt()
        val cvrH = (original.height / currentScale).roundToInt()
        // The grid size uses the same rounding as the stitch label in onProgressChanged, so the
        // label matches the bitmap.
        val bitmapBuffer = Bitmap.createBitmap(cvrW, cvrH, Bitmap.Config.ARGB_8888)
        val canvasBuffer = Canvas(bitmapBuffer)
        canvasBuffer.drawBitmap(original, Rect(0, 0, original.width, original.height), Rect(0, 0, cvrW, cvrH), null)

        // Counts every pixel of the contrast-adjusted grid. The cost grows with cvrW*cvrH, up to
        // about 240 by 160 pixels.
        val unique = mutableSetOf<Int>()
        val reduced = bitmapBuffer.let { BitmapUtils.applyContrast(it) }
        var i = 0
        while (i < reduced.width) {
            var j = 0
            while (j < reduced.height) {
                unique.add(reduced.getPixel(i, j))
                j++
            }
            i++
        }
        uniqueColorCount = unique.size
        reducedBitmap = reduced
        handler.sendEmptyMessage(516)
    }

    private fun showQuantizedPreview(colorCountValue: Int) {
        val config = QuantConfig.Builder()
            .setIterations(3)
            .setColorCount(if (colorCountValue < 2) 2 else colorCountValue)
            .setThreshold(0f)
            .build()
        // The config is built before this check, so a missing reducedBitmap simply leaves the
        // current preview in place.
        val reducedBitmap = reducedBitmap ?: return
        previewBitmap = Quantizer.quantize(this, reducedBitmap, config)
        val bitmapDrawable = BitmapDrawable(resources, previewBitmap)
        // Filtering is turned off so each stitch shows as a sharp block when the small bitmap is
        // scaled up.
        bitmapDrawable.isFilterBitmap = false
        binding.image.setImageDrawable(bitmapDrawable)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == RESULT_OK) {
                val imageUri = data?.data
                if (imageUri != null) {
                    // Decoding happens off the main thread, and the method returns so that only a
                    // cancelled or empty result reaches finish().
                    TaskExecutor.execute(Runnable { decodeImage(imageUri) })
                    return
                }
            }
            finish()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onClick(v: View?) {
        if (v === binding.rotate) {
            val original = sourceBitmap ?: return
            val matrix = Matrix()
            // Rotates about the centre. createBitmap then swaps width and height, so the scale
            // bounds below are recomputed from the new shape.
            matrix.setRotate(90f, original.width / 2f, original.height / 2f)
            original.let { Bitmap.createBitmap(it, 0, 0, it.width, it.height, matrix, true) }.let {
                val ratio = it.width.toFloat() / it.height
                minScale = if (ratio < 1) it.height / 240f else it.width / 240f
                maxScale = if (ratio < 1) it.height / 60f else it.width / 60f
                sourceBitmap = it
                // Re-runs the pipeline. The stored sizeProgress is kept, so the same slider
                // position maps onto the new range.
                handler.sendEmptyMessage(239)
            }
        } else if (v === binding.save) {
            // Save does nothing until at least one quantized preview exists.
            val bitmapToSave = previewBitmap ?: return
            showImportDialog(bitmapToSave)
        }
    }

    private fun showImportDialog(bitmapToSave: Bitmap) {
        ImportDialog(this)
            .withCallback(object : UnlockChecker {
                override fun isUnlocked(id: Int, vararg params: Any): Boolean {
                    // The call goes to the activity ImportDialog.stateConfig holds,
                    // falling back to this one. That instance receives the preview captured when
                    // the dialog opened, so it imports exactly that bitmap.
                    val activity = ImportDialog.stateConfig.activityOrDefault(this@ImportActivity)
                    activity.previewBitmap = bitmapToSave
                    return activity.isUnlocked(id, *params)
                }
            })
            .showFragment(supportFragmentManager)
    }

    override fun isUnlocked(id: Int, vararg params: Any): Boolean {
        when (id) {
            // Ids 10 and 11 import only when a preview exists and nothing has been imported yet.
            // Id 10 pays 500 coins and falls back to the turntable when coins are short. Id 11
            // consumes an item. Every id returns true.
            0 -> showTurntableDialog()
            8 -> launchActivity(PolicyActivity::class.java)
            9 -> launchActivity(TermsActivity::class.java)
            10 -> {
                val bitmap = previewBitmap ?: return true
                if (imported) return true
                if (Item.IMPORT.useByCoins(500)) {
                    importBitmap(bitmap)
                } else {
                    showTurntableDialog()
                }
            }
            11 -> {
                val bitmap = previewBitmap ?: return true
                if (imported) return true
                if (Item.IMPORT.consume()) {
                    importBitmap(bitmap)
                }
            }
        }
        return true
    }

    private fun showTurntableDialog() {
        TurntableDialog(this)
            .showFragment(supportFragmentManager)
    }

    private fun importBitmap(bitmap: Bitmap) {
        // Set before the background save starts, so repeated unlock callbacks cannot import the
        // same screen twice.
        imported = true
        Preferences.importCount.value = Preferences.importCount.value+1
        EwEventSDK.getEventPlatform().setUserProperty(this, "latest_import", Preferences.importCount.value)
        // Events are logged only on the first and third import, counted by the persisted
        // importCount.
        when (Preferences.importCount.value) {
            1 -> EwEventSDK.logEvent("vn4t9u")
            3 -> EwEventSDK.logEvent("ymwqyt")
        }
        TaskExecutor.execute(Runnable { saveImportedPicture(bitmap) })
    }

    private fun saveImportedPicture(bitmap: Bitmap) {
        val picture = Picture().apply {
            rows = bitmap.height
            columns = bitmap.width
            // The creation time in milliseconds becomes the picture code; transmit later passes it
            // on to identify the new picture.
            code = System.currentTimeMillis()
            srcUri = ""
            pixelsUri = ""
            pixelsPath = createPixelPath(this@ImportActivity)
            state = Picture.STATE_LOADED or Picture.STATE_IMPORT_PIC
            group = -1L
        }
        // The DB row is inserted before the PNG is written to pixelsPath. Both steps run on the
        // TaskExecutor thread.
        DB.insertPicture(picture)
        BitmapUtils.saveBitmapAsPng(bitmap, File(picture.pixelsPath))
        sendTransmitFlag(16384)
        // Transmitting the result and starting the next activity must happen on the main thread,
        // after the save is finished.
        MainHandler.runOnMain {
            transmit("picture", true, picture.code)
            launchActivity(OldCrossStitchActivity::class.java)
        }
    }

    companion object {
        /**
         * Request code that onActivityResult uses to recognise the image picker result.
         */
        private const val REQUEST_IMAGE = 229
    }

}
