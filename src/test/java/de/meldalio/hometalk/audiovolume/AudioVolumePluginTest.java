/*
 * Checks, through Page, that AudioVolumePlugin's volumeUp and volumeDown answer a JSON object with
 * the stream type and its new level. Robolectric's AudioManager shadow caps the stream at 7.
 */
package de.meldalio.hometalk.audiovolume;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import de.meldalio.hometalk.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioVolumePluginTest {

    @Test
    public void volumeUpAndDownAnswerTheStreamsNewLevelAndStayAtItsLimit() throws Exception {
        Page page = new Page();
        AudioManager audioManager = (AudioManager) page.activity.getSystemService(Context.AUDIO_SERVICE);
        // Starting at 6 of 7 means the first volumeUp reaches the maximum. The second volumeUp
        // must then stay at 7, and volumeDown gives 6.
        shadowOf(audioManager).setStreamMaxVolume(7);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);

        // The argument "3" is the numeric value of AudioManager.STREAM_MUSIC, the stream set
        // above, and it comes back in the answer's type field.
        page.await(page.exec("AudioVolumePlugin", "volumeUp", "3", "0"), "{\"type\":\"3\",\"volume\":\"7\"}");
        page.await(page.exec("AudioVolumePlugin", "volumeUp", "3", "0"), "{\"type\":\"3\",\"volume\":\"7\"}");
        page.await(page.exec("AudioVolumePlugin", "volumeDown", "3", "0"), "{\"type\":\"3\",\"volume\":\"6\"}");
    }
}
