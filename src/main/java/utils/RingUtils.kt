/*
 * Plays short bundled sound assets, with an optional vibration, for app events. Each sound is
 * gated by the "vibrate_open" and "ring_open" preferences, both treated as on when unset. All
 * start methods share the single mediaPlayer field and release the previous player before creating
 * a new one, so at most one player is held at a time. Most start methods go through stopRing,
 * which also cancels vibration; startBtnRing goes through stopBtnRing, which leaves vibration
 * running. Errors in the start methods are caught and logged rather than thrown.
 */
package utils

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Vibrator

import com.zm.common.BaseApplication
import com.zm.common.Kue

import configs.preferences

import timber.log.Timber

object RingUtils {

    /**
     * Tag under which caught exceptions from the start methods are logged.
     */
    private var TAG = "RingUtils"

    /**
     * The most recently created player. Each start method replaces it, and the stop methods
     * release it and set it back to null.
     */
    var mediaPlayer: MediaPlayer? = null

    /**
     * 开始播放震动和音频
     */
    fun startRing() {
        try {
            // Releasing the old player first means overwriting mediaPlayer below never drops a
            // player that still holds native resources.
            stopRing()
            // Vibration needs both the preference and a ringer mode other than silent, so vibrate
            // mode and normal mode both vibrate.
            if (Kue.kue.preferences.getBoolean("vibrate_open", true)) {
                val ringModel =
                        BaseApplication.app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                if (ringModel.ringerMode != AudioManager.RINGER_MODE_SILENT) {
                    VibrationController.vibrate(300)
                }
            }
            if (Kue.kue.preferences.getBoolean("ring_open", true)) {
                val player = MediaPlayer()
                // openFd gives a descriptor plus an offset and length into the packaged file. All
                // three must be passed to setDataSource so only this asset is read.
                val afd = BaseApplication.app.assets.openFd("GetGold.mp3");
                player.setDataSource(
                        afd.fileDescriptor, afd.startOffset, afd.length
                )
                // The stream type has to be set before prepare() to take effect, and it ties
                // playback volume to the ring volume.
                player.setAudioStreamType(AudioManager.STREAM_RING);
                player.isLooping = false;
                mediaPlayer = player
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // an OnCompletionListener.
                mediaPlayer?.setOnErrorListener { mp, what, extra ->
                    Timber.tag("MediaError").d("what = $what mp = $mp extra = $extra")
                    true
                }

                // prepare() is synchronous and blocks the calling thread until the asset is ready.
                // If it throws, the catch below logs the error, and the unprepared player stays in
                // mediaPlayer until the next stop call releases it.
                mediaPlayer!!.apply {
                    prepare();
                    start();
                }
            }
        } catch (e: Throwable) {
            // Any Throwable is caught, including a missing asset or an IllegalStateException, so a
            // sound failure never reaches the caller.
            Timber.tag(TAG).e(e);
        }
    }
    /**
     * 开始播放震动和音频
     */
    fun startShoesAddition() {
        try {
            // Follows the same sequence as startRing with a different asset.
            stopRing()
            if (Kue.kue.preferences.getBoolean("vibrate_open", true)) {
                val ringModel =
                        BaseApplication.app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                if (ringModel.ringerMode != AudioManager.RINGER_MODE_SILENT) {
                    VibrationController.vibrate(300)
                }
            }
            if (Kue.kue.preferences.getBoolean("ring_open", true)) {
                val player = MediaPlayer()
                val afd = BaseApplication.app.assets.openFd("ShoeAddition.mp3");
                player.setDataSource(
                        afd.fileDescriptor, afd.startOffset, afd.length
                )
                player.setAudioStreamType(AudioManager.STREAM_RING);
                player.isLooping = false;
                mediaPlayer = player
                mediaPlayer?.setOnErrorListener { mp, what, extra ->
                    Timber.tag("MediaError").d("what = $what mp = $mp extra = $extra")
                    true
                }

                mediaPlayer!!.apply {
                    prepare();
                    start();
                }
            }
        } catch (e: Throwable) {
            Timber.tag(TAG).e(e);
        }
    }
    /**
     * 开始播放震动和音频
     */
    fun startOperate() {
        try {
            // Follows the same sequence as startRing, except the ring stream is set through
            // AudioAttributes with a legacy stream type instead of setAudioStreamType.
            stopRing()
            if (Kue.kue.preferences.getBoolean("vibrate_open", true)) {
                val ringModel =
                        BaseApplication.app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                if (ringModel.ringerMode != AudioManager.RINGER_MODE_SILENT) {
                    VibrationController.vibrate(300)
                }
            }
            if (Kue.kue.preferences.getBoolean("ring_open", true)) {
                val player = MediaPlayer()
                val afd = BaseApplication.app.assets.openFd("OperateDialog.mp3");
                player.setDataSource(
                        afd.fileDescriptor, afd.startOffset, afd.length
                )
                val audioAttributes =
                        AudioAttributes.Builder()
                                .setLegacyStreamType(AudioManager.STREAM_RING)
                                .build()
                player.setAudioAttributes(audioAttributes);
                player.isLooping = false;
                mediaPlayer = player
                mediaPlayer?.setOnErrorListener { mp, what, extra ->
                    Timber.tag("MediaError").d("what = $what mp = $mp extra = $extra")
                    true
                }

                mediaPlayer!!.apply {
                    prepare();
                    start();
                }
            }
        } catch (e: Throwable) {
            Timber.tag(TAG).e(e);
        }
    }

    /**
     * 开始播放震动和音频
     */
    fun startActivitiesClick() {
        try {
            // Follows the same sequence as startRing with a different asset.
            stopRing()
            if (Kue.kue.preferences.getBoolean("vibrate_open", true)) {
                val ringModel =
                        BaseApplication.app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                if (ringModel.ringerMode != AudioManager.RINGER_MODE_SILENT) {
                    VibrationController.vibrate(300)
                }
            }
            if (Kue.kue.preferences.getBoolean("ring_open", true)) {
                val player = MediaPlayer()
                val afd = BaseApplication.app.assets.openFd("ActivitiesClick.mp3");
                player.setDataSource(
                        afd.fileDescriptor, afd.startOffset, afd.length
                )
                player.setAudioStreamType(AudioManager.STREAM_RING);
                player.isLooping = false;
                mediaPlayer = player
                mediaPlayer?.setOnErrorListener { mp, what, extra ->
                    Timber.tag("MediaError").d("what = $what mp = $mp extra = $extra")
                    true
                }

                mediaPlayer!!.apply {
                    prepare();
                    start();
                }
            }
        } catch (e: Throwable) {
            Timber.tag(TAG).e(e);
        }
    }
    /**
     * 开始播放音频
     */
    fun startBtnRing() {
        try {
            // stopBtnRing releases the previous player but does not cancel vibration, so a
            // vibration started by another method keeps running. This method itself never
            // vibrates.
            stopBtnRing()
            if (Kue.kue.preferences.getBoolean("ring_open", true)) {
                val player = MediaPlayer()
                val afd = BaseApplication.app.assets.openFd("Psychonauts_new.mp3");
                player.setDataSource(
                        afd.fileDescriptor, afd.startOffset, afd.length
                )
                player.setAudioStreamType(AudioManager.STREAM_RING);
                player.isLooping = false;
                mediaPlayer = player
                mediaPlayer?.setOnErrorListener { mp, what, extra ->
                    Timber.tag("MediaError").d("what = $what mp = $mp extra = $extra")
                    true
                }

                mediaPlayer!!.apply {
                    prepare();
                    start();
                }
            }
        } catch (e: Throwable) {
            Timber.tag(TAG).e(e);
        }
    }

    /**
     * 使手机震动
     */
    fun startVibrate() {
        // Stops any sound before vibrating. Unlike the other methods it calls Vibrator directly
        // for 200 ms, ignores ringer mode and has no try/catch.
        stopRing()
        if (Kue.kue.preferences.getBoolean("vibrate_open", true)) {
            var vibrator =
                    BaseApplication.app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // hasVibrator() guards devices without vibration hardware, where the call would do
            // nothing.
            if (vibrator.hasVibrator()) {
                vibrator.vibrate(200)
            }
        }
    }

    /**
     * Cancels vibration and releases the shared player, swallowing any exception silently. It is
     * safe to call when nothing is playing, because a null player skips straight past.
     */
    fun stopRing() {
        try {
            VibrationController.cancel()
            if (mediaPlayer != null) {
                if (mediaPlayer!!.isPlaying) {
                    mediaPlayer?.stop();
                    mediaPlayer?.reset();
                    mediaPlayer?.release();
                }
                mediaPlayer?.stop();
                mediaPlayer?.reset();
                mediaPlayer?.release();
                // Clearing the field makes the next start method build a fresh player instead of
                // reusing a released one.
                mediaPlayer = null
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * Releases the shared player like stopRing, but leaves any running vibration untouched.
     */
    fun stopBtnRing() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer!!.isPlaying) {
                    mediaPlayer?.stop();
                    mediaPlayer?.reset();
                    mediaPlayer?.release();
                }
                mediaPlayer?.stop();
                mediaPlayer?.reset();
                mediaPlayer?.release();
                mediaPlayer = null
            }
        } catch (e: Throwable) {
        }
    }
}
