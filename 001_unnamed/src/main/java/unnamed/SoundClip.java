package unnamed;

import java.applet.AudioClip;
import java.io.ByteArrayInputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

public class SoundClip implements AudioClip {
    private Clip clip;

    public SoundClip (byte[] data) {
        // If opening the clip fails, the error is only printed and clip may stay null, so later
        // calls would dereference null.
        try {
            clip = AudioSystem.getClip();
            AudioInputStream inputStream = AudioSystem.getAudioInputStream(new ByteArrayInputStream(data));
            clip.open(inputStream);
        } catch (Exception e) {
            e.printStackTrace ();
        }
    }

    @Override
    public void loop() {
        try {
            // Looping 10000 times approximates an endless loop.
            clip.loop(10000);
        } catch (ClipException e) {
            return;
        }
    }

    @Override
    public void play() {
        try {
            clip.setFramePosition(0);
            clip.start();
        } catch (ClipException e) {
            return;
        }
    }

    @Override
    public void stop() {
        try {
            clip.stop();
        } catch (ClipException e) {
            return;
        }
    }
}
