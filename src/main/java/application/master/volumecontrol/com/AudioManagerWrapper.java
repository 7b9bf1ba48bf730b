/*
 * Sets a stream's volume through AudioManager, with the system sound when the prefs ask for it,
 * and retries once if the volume read back differs.
 */
package application.master.volumecontrol.com;

import android.media.AudioManager;

import application.master.volumecontrol.com.data.VolumePrefs;

public class AudioManagerWrapper {
    private final AudioManager audioManager;
    private final VolumePrefs volumePref;

    public AudioManagerWrapper(AudioManager audioManager, VolumePrefs volumePref) {
        this.audioManager = audioManager;
        this.volumePref = volumePref;
    }

    public void setStreamVolume(int streamType, int value) {
        int flag = 0;
        if (volumePref != null && volumePref.isPlaySoundOnUpdate()) {
            flag = AudioManager.FLAG_PLAY_SOUND;
        }
        audioManager.setStreamVolume(streamType, value, flag);
        // Reading the volume back catches a request the system did not apply; the second try shows
        // the volume panel instead of playing the sound.
        if (audioManager.getStreamVolume(streamType) != value) {
            audioManager.setStreamVolume(streamType, value, AudioManager.FLAG_SHOW_UI);// Try again
        }
    }
}
