/*
 * Adapts ExoPlayer to the Jzvd player view. The view drives it through prepare, start, pause,
 * seekTo and release, and the ExoPlayer listener callbacks are turned into the view's
 * MediaPlayer-style events. Only one player exists at a time: each prepare replaces it and
 * releasePlayer tears it down, while a repeating main-thread task reports buffering. The video
 * texture is saved the first time it becomes available, so a recreated view can reuse it instead
 * of preparing again.
 */
package com.qi.wyt.mingshi.vedioplayer

import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.view.Surface
import cn.jzvd.JZMediaInterface
import cn.jzvd.Jzvd
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.video.VideoSize

/**
 * The players' media engine on ExoPlayer. The player runs on the main thread and reports its
 * state back to the Jzvd view that owns it.
 */
class JZMediaExo(jzvd: Jzvd) : JZMediaInterface(jzvd), Player.Listener {
    private var player: SimpleExoPlayer? = null
    /**
     * False until the first STATE_READY after a prepare, so that the first READY means prepared
     * and later ones mean buffering has ended.
     */
    private var prepared = false
    private val bufferUpdate = object : Runnable {
        override fun run() {
            val current = player ?: return
            jzvd.setBufferProgress(current.bufferedPercentage)
            // Reschedules itself every 300 ms and stops once player is null; releasePlayer also
            // removes it.
            handler.postDelayed(this, 300)
        }
    }

    override fun prepare() {
        // Drops any earlier player and its buffer task first, so calling prepare again never
        // leaves two players reporting to the view.
        releasePlayer()
        handler = Handler(Looper.getMainLooper())
        prepared = false
        val exoPlayer = SimpleExoPlayer.Builder(jzvd.context).build()
        player = exoPlayer
        exoPlayer.addListener(this)
        // A looping data source repeats its one item, so STATE_ENDED and onAutoCompletion never
        // come for it.
        exoPlayer.repeatMode = if (jzvd.jzDataSource.looping) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
        exoPlayer.setMediaItem(MediaItem.fromUri(jzvd.jzDataSource.currentUrl.toString()))
        // With no saved texture, the player starts without a video surface until setSurface gives
        // it one.
        SAVED_SURFACE?.let { exoPlayer.setVideoSurface(Surface(it)) }
        exoPlayer.prepare()
        exoPlayer.playWhenReady = true
        handler.post(bufferUpdate)
    }

    override fun start() {
        player?.playWhenReady = true
    }

    override fun pause() {
        player?.playWhenReady = false
    }

    override fun isPlaying(): Boolean = player?.isPlaying ?: false

    override fun seekTo(time: Long) {
        player?.seekTo(time)
    }

    override fun release() {
        releasePlayer()
        // Clearing the saved texture makes the next onSurfaceTextureAvailable prepare a new player
        // instead of reattaching the old texture.
        SAVED_SURFACE = null
    }

    private fun releasePlayer() {
        val current = player ?: return
        handler.removeCallbacks(bufferUpdate)
        current.removeListener(this)
        current.release()
        player = null
    }

    override fun getCurrentPosition(): Long = player?.currentPosition ?: 0

    override fun getDuration(): Long = player?.duration ?: 0

    override fun setVolume(leftVolume: Float, rightVolume: Float) {
        // ExoPlayer has a single volume, so the two channels are averaged: 1.0 and 0.0 give 0.5.
        player?.volume = (leftVolume + rightVolume) / 2
    }

    override fun setSpeed(speed: Float) {
        player?.setPlaybackParameters(PlaybackParameters(speed))
    }

    override fun setSurface(surface: Surface?) {
        player?.setVideoSurface(surface)
    }

    override fun onPlaybackStateChanged(state: Int) {
        when (state) {
            Player.STATE_BUFFERING -> jzvd.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0)
            // STATE_READY also comes after each rebuffer, which is why the prepared flag is
            // needed.
            Player.STATE_READY -> if (!prepared) {
                prepared = true
                jzvd.onPrepared()
            } else {
                jzvd.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0)
            }
            Player.STATE_ENDED -> jzvd.onAutoCompletion()
        }
    }

    override fun onPlayerError(error: ExoPlaybackException) {
        jzvd.onError(error.type, 0)
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        // The width is scaled by the pixel aspect ratio so that non-square pixels display
        // correctly: 720 wide at ratio 1.5 reports 1080.
        jzvd.onVideoSizeChanged((videoSize.width * videoSize.pixelWidthHeightRatio).toInt(), videoSize.height)
    }

    override fun onPositionDiscontinuity(oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int) {
        // Only seeks count; discontinuities for repeats or other reasons are not reported.
        if (reason == Player.DISCONTINUITY_REASON_SEEK) {
            jzvd.onSeekComplete()
        }
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        // The first texture is kept and a player is prepared on it. A later one comes from a new
        // TextureView, which is given the saved texture so the running video keeps drawing without
        // another prepare.
        if (SAVED_SURFACE == null) {
            SAVED_SURFACE = surface
            prepare()
        } else {
            jzvd.textureView.setSurfaceTexture(SAVED_SURFACE!!)
        }
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

    /**
     * Returning false stops the TextureView from releasing the texture, so the saved one stays
     * usable after the view goes away.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean = false

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
}
