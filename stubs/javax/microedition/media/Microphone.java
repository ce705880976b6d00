/*
 * Stand-in for the phone's microphone, a device: a capture Player that is its own RecordControl.
 * What it hears is the file it is given; commit writes that file's bytes to the record stream as
 * the capture's encoded bytes. The Player members that HelloMidlet never calls do nothing.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.media.control.RecordControl;

class Microphone implements Player, RecordControl {

    private final String sound;
    private OutputStream stream;

    Microphone(String sound) {
        this.sound = sound;
    }

    public Control getControl(String type) {
        return "RecordControl".equals(type) ? this : null;
    }

    public void setRecordStream(OutputStream stream) {
        this.stream = stream;
    }

    /**
     * commit writes the whole file at once and startRecord does nothing. A JSR-135 RecordControl
     * records the capture from startRecord until commit instead.
     */
    public void commit() throws IOException {
        stream.write(Files.readAllBytes(Paths.get(sound)));
    }

    public void startRecord() {
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    public void realize() {
    }

    public void prefetch() {
    }

    public void start() {
    }

    public void stop() {
    }

    public void deallocate() {
    }

    public void close() {
    }

    public long setMediaTime(long now) {
        return 0;
    }

    public long getMediaTime() {
        return 0;
    }

    public int getState() {
        return REALIZED;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        return "audio/x-wav";
    }

    public void setLoopCount(int count) {
    }

    public void addPlayerListener(PlayerListener listener) {
    }

    public void removePlayerListener(PlayerListener listener) {
    }
}
