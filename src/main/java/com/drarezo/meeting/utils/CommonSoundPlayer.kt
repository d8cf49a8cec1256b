/*
 * Plays the meeting's sounds: the phone's ringtone for an incoming invitation, once or looped,
 * until stop. One player per process.
 */
package com.drarezo.meeting.utils

import android.content.Context
import android.media.AudioAttributes
import android.media.Ringtone
import android.media.RingtoneManager

/**
 * The constructor is private, so every instance comes from instance(), which keeps one player and
 * gives it the application context.
 */
class CommonSoundPlayer private constructor(private val context: Context) {

    /**
     * Each constant carries a RingtoneManager type; play() looks up the device's default sound for
     * that type.
     */
    enum class RingerTypeEnum(val ringtoneType: Int) {
        RING(RingtoneManager.TYPE_RINGTONE)
    }

    /**
     * The ringtone now sounding, or null when nothing plays; play() and stop() change it only
     * under the object's lock.
     */
    private var playing: Ringtone? = null

    @Synchronized
    fun play(type: RingerTypeEnum, loop: Boolean) {
        // The earlier ringtone is stopped first, so a second play() never leaves an old sound
        // running with no reference left to stop it.
        stop()
        // getRingtone can return null; then apply is skipped, playing stays null and nothing
        // sounds.
        playing = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(type.ringtoneType))?.apply {
            audioAttributes = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build()
            isLooping = loop
            play()
        }
    }

    @Synchronized
    fun stop() {
        playing?.stop()
        playing = null
    }

    companion object {
        private var player: CommonSoundPlayer? = null

        @JvmStatic
        @Synchronized
        fun instance(context: Context): CommonSoundPlayer {
            // The application context is taken, so the static player holds no Activity; whichever
            // context comes first, later calls get the same player.
            return player ?: CommonSoundPlayer(context.applicationContext).also { player = it }
        }
    }
}
