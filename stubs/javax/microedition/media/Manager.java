/*
 * Stand-in for the phone's javax.microedition.media.Manager, put before MicroEmulator's (whose
 * createPlayer(String) returns null). It serves "capture://audio" alone, with the microphone
 * stand-in Microphone, while the system property capture.audio names the sound file it hears.
 */
package javax.microedition.media;

import java.io.IOException;

public final class Manager {

    public static Player createPlayer(String locator) throws IOException, MediaException {
        String sound = System.getProperty("capture.audio");
        if (!"capture://audio".equals(locator) || sound == null) {
            throw new MediaException("No player for " + locator);
        }
        return new Microphone(sound);
    }
}
