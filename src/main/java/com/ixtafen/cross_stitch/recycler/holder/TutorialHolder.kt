/*
 * Plays a muted, looping tutorial video from the app assets on a TextureView, next to the page's
 * title and message. bind picks the asset and calls loadVideo, which releases any earlier player
 * and prepares a new one asynchronously; onPrepared then starts it. The released and surfaceReady
 * flags tie the player to the texture lifecycle: a destroyed texture releases the player, and a
 * texture that becomes available again rebuilds the player for the same path.
 */
package com.ixtafen.cross_stitch.recycler.holder

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.os.Build
import android.view.Surface
import android.view.TextureView
import com.ixtafen.cross_stitch.databinding.ItemTutorialPagerBinding
import com.ixtafen.cross_stitch.enums.TutorialEnum

class TutorialHolder(val context: Context, private val binding: ItemTutorialPagerBinding) : BaseHolder<TutorialEnum>(binding.root), TextureView.SurfaceTextureListener, MediaPlayer.OnPreparedListener {
    private var mediaPlayer: MediaPlayer = MediaPlayer()
    private var videoPath: String? = null
    private var surfaceReady = false
    /**
     * Starts true because init releases the placeholder player at once, so releasePlayer never
     * releases that player a second time.
     */
    private var released = true

    init {
        mediaPlayer.release()
        binding.videoView.surfaceTextureListener = this
    }

    private fun loadVideo() {
        if (videoPath == null) return
        releasePlayer()

        val player = MediaPlayer()
        player.setVolume(0f, 0f)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24 and later the AssetFileDescriptor overload is used and use closes it;
            // older versions pass descriptor, offset and length explicitly, since the asset sits
            // inside the APK at an offset.
            context.assets.openFd(videoPath!!).use { player.setDataSource(it) }
        } else {
            val assetFileDescriptor = context.assets.openFd(videoPath!!)
            player.setDataSource(assetFileDescriptor.fileDescriptor, assetFileDescriptor.startOffset, assetFileDescriptor.length)
            assetFileDescriptor.close()
        }
        player.prepareAsync()
        player.setOnPreparedListener(this)
        released = false
        player.isLooping = true
        mediaPlayer = player
        // A recycled page whose surface already exists gets no new onSurfaceTextureAvailable.
        binding.videoView.surfaceTexture?.let {
            player.setSurface(Surface(it))
            surfaceReady = true
        }
    }

    override fun bind(data: TutorialEnum, vararg args: Any?) {
        // Binding the same video path again does nothing, so the running player and its text stay
        // as they are.
        if (data.video == videoPath) return
        videoPath = data.video
        binding.pagerTitle.setText(data.title)
        binding.pagerMsg.setText(data.msg)
        loadVideo()
    }

    override fun onPrepared(mp: MediaPlayer?) {
        mediaPlayer.start()
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        if (released) {
            if (videoPath == null) return
            loadVideo()
            mediaPlayer.setSurface(Surface(surface))
        } else if (!surfaceReady) {
            mediaPlayer.setSurface(Surface(surface))
        }
        surfaceReady = true
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        releasePlayer()
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
    }

    fun releasePlayer() {
        // A preparing or paused player is released too; only a playing one needs stopping first.
        if (!released) {
            if (mediaPlayer.isPlaying) mediaPlayer.stop()
            mediaPlayer.release()
            released = true
            surfaceReady = false
        }
    }
}
