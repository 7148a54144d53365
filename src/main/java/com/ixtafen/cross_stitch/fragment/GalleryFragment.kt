/*
 * Shows the pictures in DB.GALLERIES as a ViewPager2 whose side pages shrink. Tapping a page opens
 * it in an animated full-screen preview with delete, save-to-album and share controls. The
 * fragment listens to DB.GALLERIES from onViewCreated until onDestroyView, so showContent and
 * showEmpty follow the list. onItemClick records the tapped view and opens the preview through
 * animatePreview(true); a quick tap on the mask, a back press or a confirmed delete closes it
 * through animatePreview(false). Saving first checks the storage permission, and a permission
 * request answers through onPermissionResult, which saves the current page.
 */
package com.ixtafen.cross_stitch.fragment

import android.annotation.SuppressLint
import android.animation.Animator
import android.animation.ValueAnimator
import android.content.DialogInterface
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.image.cache.ImageLoader
import com.ixtafen.cross_stitch.activity.MainActivity
import com.ixtafen.cross_stitch.activity.ShareActivity
import com.ixtafen.cross_stitch.bitmap.ViewPagerUtils
import com.ixtafen.cross_stitch.clicklistener.ItemClickListener
import com.ixtafen.cross_stitch.database.DB
import com.ixtafen.cross_stitch.database.model.Picture
import com.ixtafen.cross_stitch.databinding.FragmentGalleryBinding
import com.ixtafen.cross_stitch.listener.AbstractAnimatorListener
import com.ixtafen.cross_stitch.listener.BackPressListener
import com.ixtafen.cross_stitch.listener.PermissionResultListener
import com.ixtafen.cross_stitch.recycler.adapter.GalleryAdapter
import com.ixtafen.dialog.DialogStateHandler
import com.ixtafen.notifier.ListChangeListener
import com.ixtafen.util.MediaSaver
import com.ixtafen.util.PermissionUtil
import com.ixtafen.util.SnackbarUtil
import com.google.android.material.snackbar.Snackbar
import com.inapp.cross.stitch.jrtt.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs

class GalleryFragment : Fragment(), View.OnClickListener, ListChangeListener<Picture>, ViewPager2.PageTransformer, BackPressListener, ItemClickListener<Picture>, PermissionResultListener {

    /**
     * Set in onCreateView; being lateinit, any use before that throws.
     */
    private lateinit var binding: FragmentGalleryBinding
    private lateinit var adapter: GalleryAdapter
    /**
     * Pager item view that was tapped; the preview grows out of and shrinks back into its bounds,
     * it stays hidden while the preview is open, and it is cleared once the preview closes.
     */
    private var transitionView: View? = null
    /**
     * Uptime of the last ACTION_DOWN on the mask, compared on ACTION_UP to tell a tap from a long
     * press.
     */
    private var lastTouchTime: Long = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentGalleryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with addListener in onViewCreated, so list changes stop reaching this fragment
        // once its view is gone.
        DB.GALLERIES.removeListener(this)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.fileDelete.setOnClickListener(this)
        binding.fileDownload.setOnClickListener(this)
        binding.fileShare.setOnClickListener(this)
        binding.toolBar.setTitle(R.string.menu_gallery)

        val context = context ?: view.context

        adapter = GalleryAdapter(context)
        adapter.setListener(this)
        binding.pager.adapter = adapter
        // Keeps three pages on each side attached, so the scaled neighbours from transformPage are
        // already laid out when they slide into view.
        binding.pager.offscreenPageLimit = 3
        binding.pager.setPageTransformer(this)
        ViewPagerUtils.disableOverScroll(binding.pager)

        binding.mask.isClickable = true
        // The listener returns true for every event, so the mask consumes all touches and nothing
        // underneath reacts while the preview is open.
        binding.mask.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                lastTouchTime = SystemClock.uptimeMillis()
            } else if (event.action == MotionEvent.ACTION_UP) {
                // A release no more than 200 ms after the press counts as a tap and closes the preview;
                // longer presses leave it open.
                if (lastTouchTime >= SystemClock.uptimeMillis() - 200) {
                    animatePreview(false)
                }
            }
            true
        }

        // Registered before the empty check, so later list changes can switch between the pager
        // and the empty view.
        DB.GALLERIES.addListener(this)

        if (DB.GALLERIES.isEmpty()) {
            showEmpty()
        } else {
            showContent()
        }

        // Toolbar and drawer setup only happen under MainActivity; under any other host the method
        // stops after the pager is set up.
        val activity = activity as? MainActivity ?: return
        activity.setSupportActionBar(binding.toolBar)
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        activity.supportActionBar?.setHomeButtonEnabled(true)

        // syncState makes the toolbar's drawer indicator match the drawer's current open or closed
        // state.
        ActionBarDrawerToggle(
            activity,
            activity.binding.drawerLayout,
            binding.toolBar,
            R.string.open_drawer, R.string.close_drawer
        ).syncState()
    }

    override fun onClick(v: View?) {
        val position = binding.pager.currentItem
        // This guard and the null item below turn clicks into no-ops when there is no current
        // picture.
        if (position < 0) return
        val data = adapter.getItem(position) ?: return
        val activity = activity as? MainActivity ?: return
        if (v == binding.fileDelete) {
            val dialog: AlertDialog = AlertDialog.Builder(activity)
                .setTitle(R.string.delete_title)
                .setMessage(R.string.delete_msg)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.delete) { _, _ ->
                    animatePreview(false) {
                        DB.hideInGallery(data) {
                            // hideInGallery reports completion through this callback, and the
                            // pager then redraws from the adapter's data.
                            adapter.notifyDataSetChanged()
                        }
                    }
                }.create()
            // The trailing lambda tints the dialog's positive and negative buttons.
            DialogStateHandler.createFragmentWithCallbacks(
                dialog, activity.supportFragmentManager, null
            ) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                    resources.getColor(R.color.dialog_posi)
                )

                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                    resources.getColor(R.color.black)
                )
            }
        } else if (v == binding.fileDownload) {
            // Result 0 saves at once; 1 asks MainActivity to request the permission, and the
            // answer comes back in onPermissionResult; 2 shows a snackbar that offers the settings
            // screen.
            when (PermissionUtil.requestWriteStoragePermission(activity)) {
                0 -> {
                    saveImageToAlbum(data.finalView)
                }
                1 -> {
                    activity.requestStoragePermission(this)
                }
                2 -> {
                    SnackbarUtil.showSnackbarWithSettings(
                        activity, activity.binding.root, R.string.permission_never_write,
                        0xff5adeff.toInt(), 0xff2b262d.toInt(), 0xffffffff.toInt()
                    )
                }
            }
        } else if (v == binding.fileShare) {
            activity.setTransmitFlag(128, true)
            // Passes the picture's code under the "picture" key before ShareActivity is launched.
            activity.transmit("picture", true, value = data.code)
            activity.launchActivity(ShareActivity::class.java)
        }
    }

    override fun showContent() {
        binding.pager.visibility = View.VISIBLE
        binding.noStitch.visibility = View.INVISIBLE
    }

    override fun showEmpty() {
        // INVISIBLE, not GONE, so the pager keeps its layout space while the empty view shows.
        binding.pager.visibility = View.INVISIBLE
        binding.noStitch.visibility = View.VISIBLE
    }

    /**
     * At position 0 the scale is 1 and there is no shift; at 0.5 the scale is 0.7 and translationX
     * is -0.15 × width, pulling the page toward the centre. At ±1 both branches give scale 0.4 and
     * a shift of ∓0.3 × width, so the motion stays continuous; at -2 the page sits at 0.4 scale,
     * shifted +0.6 × width.
     */
    override fun transformPage(page: View, position: Float) {
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            page.scaleX = 0.4f
            page.scaleY = 0.4f
            page.translationX = page.width * -0.3f * position
        } else if (position < 1) { // [-1,1)
            // Modify the default slide transition to shrink the page as well
            val scaleFactor = 1 - abs(position) * 0.6f
            page.scaleX = scaleFactor
            page.scaleY = scaleFactor
            page.translationX = position * 0.6f / 2f * page.width * -1
        } else { // [1,+Infinity)
            // This page is way off-screen to the right.
            page.scaleX = 0.4f
            page.scaleY = 0.4f
            page.translationX = page.width * -0.3f * position
        }
    }

    override fun onItemClick(data: Picture, position: Int, view: View, vararg extras: Any) {
        transitionView = view
        animatePreview(true)
    }

    override fun onBackPressed(): Boolean {
        // Returns true only when an open preview was closed, telling the caller the back press was
        // consumed.
        if (binding.img.visibility == View.VISIBLE) {
            animatePreview(false)
            return true
        }
        return false
    }

    /**
     * Held so a new call is ignored while a previous open or close animation is still running.
     */
    private var previewAnimator: ValueAnimator? = null
    @SuppressLint("ClickableViewAccessibility")
    private fun animatePreview(show: Boolean, onEnd: (() -> Unit)? = null) {
        if (previewAnimator?.isRunning == true) return
        if (show) {
            (activity as? MainActivity)?.setBackPressListener(this)
        } else {
            (activity as? MainActivity)?.setBackPressListener(null)
        }
        val position = binding.pager.currentItem
        val data = adapter.getItem(position) ?: return

        // Uses the cached bitmap when there is one and otherwise decodes the file; with neither,
        // no preview opens.
        val bitmap = ImageLoader.getCachedBitmap(data.finalView) ?: BitmapFactory.decodeFile(data.finalView)
        if (bitmap == null) return
        binding.img.setImageBitmap(bitmap)

        val dm = resources.displayMetrics
        val layoutParams = binding.img.layoutParams as ConstraintLayout.LayoutParams
        // Compares aspect ratios by cross-multiplying. On a 1080×1920 screen, a 1000×3000 bitmap
        // gives 3,240,000 > 1,920,000, so it fills the height: 1920 high and 640 wide. A 1000×1000
        // bitmap takes the else branch and becomes 1080×1080.
        if (dm.widthPixels * bitmap.height > bitmap.width * dm.heightPixels) {
            layoutParams.height = dm.heightPixels
            layoutParams.width = dm.heightPixels * bitmap.width / bitmap.height
        } else {
            layoutParams.width = dm.widthPixels
            layoutParams.height = layoutParams.width * bitmap.height / bitmap.width
        }
        // Vertical offset from the preview's resting spot to the tapped item: (toolbar + item
        // height − pager page height) / 2 + item top. For example, (150 + 900 − 1500) / 2 + 300 =
        // 75 px. With no transitionView it is 0.
        val top = (binding.toolBar.height + (transitionView?.height ?: 0) -
                ((transitionView?.parent as? View)?.height ?: 0)) / 2f + (transitionView?.top ?: 0)
        // Ratio of the tapped item's width to the preview's width; it is 0 when there is no
        // transitionView.
        val scale = (transitionView?.width ?: 0).toFloat() / layoutParams.width

        // The value runs from 1 to 0 when opening and from 0 to 1 when closing. At 1 the image
        // matches the item's place and size and the overlays are transparent; at 0 the image is
        // full size and the overlays are opaque. With scale 0.5, a value of 0.5 gives scaleX 0.75.
        previewAnimator = ValueAnimator.ofFloat(if (show) 1f else 0f, if (show) 0f else 1f)
            .apply {
                addUpdateListener {
                    val value = it.animatedValue as Float
                    binding.img.translationY = top * value
                    binding.img.scaleX = 1f - (1 - scale) * value
                    binding.img.scaleY = 1f - (1 - scale) * value
                    binding.mask.alpha = 1 - value
                    binding.control.alpha = 1 - value
                    binding.shadow.alpha = 1 - value
                }
                addListener(object : AbstractAnimatorListener() {
                    override fun onAnimationEnd(animation: Animator) {
                        // After closing, the overlays are hidden and the tapped item shows again;
                        // onEnd runs in both directions.
                        if (!show) {
                            binding.img.visibility = View.INVISIBLE
                            binding.mask.visibility = View.GONE
                            binding.control.visibility = View.GONE
                            binding.shadow.visibility = View.INVISIBLE
                            transitionView?.visibility = View.VISIBLE
                            transitionView = null
                        }
                        onEnd?.invoke()
                    }

                    override fun onAnimationStart(animation: Animator) {
                        // Overlays become visible at the start so they fade in, and the tapped
                        // item is hidden so only the moving preview is seen.
                        if (show) {
                            binding.img.visibility = View.VISIBLE
                            binding.mask.visibility = View.VISIBLE
                            binding.control.visibility = View.VISIBLE
                            transitionView?.visibility = View.INVISIBLE
                            binding.shadow.visibility = View.VISIBLE
                        }
                    }
                })
                duration = 200
                interpolator = DecelerateInterpolator()
                start()
            }
    }

    private fun saveImageToAlbum(path: String) {
        val activity = activity as? MainActivity ?: return
        // The timestamp goes down to the second, so two saves within the same second produce the
        // same file name.
        val format = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
        // Spaces are removed from the app name before it is used as the file name prefix.
        val appName = getString(R.string.app_name).replace(" ", "")
        MediaSaver.saveMedia(activity, path, "CrossStitch", "${appName}_${format.format(Date())}.png", "image/png")
        val snackbar = Snackbar.make(
            activity.binding.root, R.string.save_to_album,
            Snackbar.LENGTH_SHORT
        )
        snackbar.view.setBackgroundColor(0xff2b262d.toInt())
        // The Material snackbar's text view is recoloured to white to stand out on the dark
        // background set above.
        val textView = snackbar.view.findViewById<View>(R.id.snackbar_text) as TextView
        textView.setTextColor(0xffffffff.toInt())
        snackbar.show()
    }

    override fun onPermissionResult(requestCode: Int, grantResults: IntArray): Boolean {
        // Returns false only for code 0. Code 1 saves the current page and returns true, or
        // returns false if the current item is missing. Codes 2 and 3 show snackbars, the latter
        // with a settings action. Every other path returns true.
        when (PermissionUtil.checkPermissionResult(requestCode, grantResults)) {
            0 -> return false
            1 -> {
                val position = binding.pager.currentItem
                if (position < 0) return true
                val data = adapter.getItem(position) ?: return false
                saveImageToAlbum(data.finalView)
            }
            2 -> {
                val activity = activity as? MainActivity ?: return true
                SnackbarUtil.showSnackbar(
                    activity.binding.root, R.string.permission_confirm_read,
                    0xff5adeff.toInt(), 0xff2b262d.toInt(), 0xffffffff.toInt()
                )
            }
            3 -> {
                val activity = activity as? MainActivity ?: return true
                SnackbarUtil.showSnackbarWithSettings(
                    activity, activity.binding.root, R.string.permission_never_read,
                    0xff5adeff.toInt(), 0xff2b262d.toInt(), 0xffffffff.toInt()
                )
            }
        }
        return true
    }

    companion object
}
