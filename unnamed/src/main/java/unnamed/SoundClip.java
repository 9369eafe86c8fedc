/*
 * Plays a sound held as bytes through a javax.sound Clip. With null data, it opens 800 unsigned
 * 8-bit samples of 0x80, the midpoint that means silence, which at 8000 Hz lasts 0.1 s. Any
 * failure while decoding or opening is printed and leaves clip null, so play, loop and stop then
 * do nothing.
 */
package unnamed;

import java.applet.AudioClip;
import java.io.ByteArrayInputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

/**
 * A sound loaded into memory. Without data (the sound file is missing) it is a short silent
 * placeholder; without a sound device it stays silent.
 */
public class SoundClip implements AudioClip {
    /** A tenth of a second of silence: 8 kHz, 8 bit, mono. */
    private static final AudioFormat SILENCE_FORMAT = new AudioFormat(8000f, 8, 1, false, false);

    private Clip clip;

    public SoundClip (byte[] data) {
        try {
            AudioInputStream inputStream;
            if (data == null) {
                byte[] silence = new byte[800];
                java.util.Arrays.fill(silence, (byte) 0x80);
                inputStream = new AudioInputStream(new ByteArrayInputStream(silence), SILENCE_FORMAT, silence.length);
            } else {
                inputStream = AudioSystem.getAudioInputStream(new ByteArrayInputStream(data));
            }
            // The clip is stored only after open succeeds, so a half-opened clip never becomes
            // visible to the other methods.
            Clip opened = AudioSystem.getClip();
            opened.open(inputStream);
            clip = opened;
        } catch (Exception e) {
            e.printStackTrace ();
        }
    }

    @Override
    public void loop() {
        try {
            if (clip != null) {
                // Repeats up to 10000 more times rather than looping without end.
                clip.loop(10000);
            }
        } catch (ClipException e) {
            return;
        }
    }

    @Override
    public void play() {
        try {
            if (clip != null) {
                // Rewinding first makes every play start from the beginning, even after a previous
                // play was stopped partway.
                clip.setFramePosition(0);
                clip.start();
            }
        } catch (ClipException e) {
            return;
        }
    }

    @Override
    public void stop() {
        try {
            if (clip != null) {
                clip.stop();
            }
        } catch (ClipException e) {
            return;
        }
    }
}
