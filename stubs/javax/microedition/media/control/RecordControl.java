/*
 * Stand-in for JSR-135's javax.microedition.media.control.RecordControl, which MicroEmulator's
 * jars lack: only the members that HelloMidlet calls.
 */
package javax.microedition.media.control;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.Control;

/**
 * JSR-135 also declares stopRecord, reset and setRecordLocation here.
 */
public interface RecordControl extends Control {

    void setRecordStream(OutputStream stream);

    void startRecord();

    void commit() throws IOException;
}
