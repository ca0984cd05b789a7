/*
 * Static helper that mutes or restores other audio by taking or giving up audio focus.
 */
package app.bridanix.com.gansuyunshiapp.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * 类名: MediaUtils
 */

public class MediaUtils {
    /**
     * Throwing here keeps the class static-only.
     */
    private MediaUtils(){
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 静音处理
     * @param context 上下文
     * @param muteFlag 是否静音标识
     * @return 是否处理成功
     */
    public static boolean muteAudioFocus(Context context, boolean muteFlag) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        boolean result = false;
        if (muteFlag) {
            // Requests transient focus on the music stream with no listener; other apps holding
            // focus receive a transient loss.
            int code = am.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            result = (code == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        } else {
            // The null listener matches the null used when focus was requested.
            int code = am.abandonAudioFocus(null);
            result = (code == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        }
        return result;
    }
}
