/*
 * Starts HelloMidlet in a headless MicroEmulator before every test and drives it through the
 * emulator's DisplayAccess. display() reads the screen being shown, labels() lists its commands in
 * order, and press() fires one of them by label. Screens change on the emulator's thread, so every
 * step that changes one is followed by await, which polls until the expected screen or canvas text
 * appears. The system property capture.audio, read by the media Manager, decides whether Start
 * finds a microphone. A test that sets it, or that sets the uncaught-exception handler, restores
 * it in a finally block.
 */
package hello;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/** Runs HelloMidlet in MicroEmulator, headless, and presses its commands as the emulator does. */
public class HelloMidletTest {

    /**
     * Every launch reassigns this, so after launch() inside a test it points at the new instance.
     */
    HelloMidlet midlet;

    @Before
    public void launch() throws InterruptedException {
        // Set before the emulator starts, so that AWT, once loaded, runs without a display.
        System.setProperty("java.awt.headless", "true");
        // The cast on the next line succeeds only if HelloMidlet comes from this test's own class
        // loader. Headless.main returns while the first screen may still be pending, which is why
        // the await below is needed.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "hello.HelloMidlet"});
        midlet = (HelloMidlet) MIDletBridge.getCurrentMIDlet();
        await(() -> display().getCurrent() != null);
    }

    /** The emulator shows screens on its own thread: waits up to ten seconds for what a step does. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each 100 ms sleep, so one that is already true costs
        // nothing. A hundred tries make up the ten seconds.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        // Fails the test if the condition is still false after the last try.
        assertTrue(done.getAsBoolean());
    }

    DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /**
     * Labels come in the order of the current screen's command UIs, which is the same order press
     * indexes into.
     */
    List<String> labels() {
        List<String> labels = new ArrayList<String>();
        for (Object ui : display().getCurrentUI().getCommandsUI()) {
            labels.add(((CommandUI) ui).getCommand().getLabel());
        }
        return labels;
    }

    void press(String label) {
        // The first command with that label is used. An unknown label gives index -1, and get then
        // throws.
        Object ui = display().getCurrentUI().getCommandsUI().get(labels().indexOf(label));
        display().commandAction(((CommandUI) ui).getCommand(), display().getCurrent());
    }

    @Test
    public void launchShowsHelloFormWithExitAndStart() {
        Form form = (Form) display().getCurrent();
        assertEquals(1, form.size());
        StringItem item = (StringItem) form.get(0);
        assertEquals("Hello", item.getLabel());
        assertEquals("Hello, World!", item.getText());
        assertEquals(Arrays.asList("Exit", "Start"), labels());
    }

    @Test
    public void startWithoutMicrophoneShowsErrorAndBackReturnsToForm() throws InterruptedException {
        Displayable form = display().getCurrent();
        List<Throwable> uncaught = new ArrayList<Throwable>();
        // Collects errors from the MIDlet's threads, which would otherwise only be printed, so
        // that the test can fail on them.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> uncaught.add(error));
        try {
            press("Start");
            await(() -> display().getCurrent() == midlet.myCanvas);
            assertEquals(Arrays.asList("Exit", "Back"), labels());
            // capture.audio is unset here, so the media Manager throws and the canvas shows this
            // message.
            await(() -> midlet.myCanvas.text.equals("Eroare creare player1"));
            // Waits for the HelloMidlet.fir threads alive at this moment to end, so that any
            // exception they throw has reached the list before it is checked.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread instanceof HelloMidlet.fir) {
                    thread.join();
                }
            }
        } finally {
            // Restores the default handler so that later tests don't collect into this list.
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
        assertEquals(Arrays.asList(), uncaught);
        assertEquals("Eroare creare player1", midlet.myCanvas.text);
        press("Back");
        await(() -> display().getCurrent() == form);
    }

    @Test
    public void startRecordsFiveSecondsAndCountsEveryTenthByteAt126Or127() throws Exception {
        // Only bytes 0, 10, 20 and 30 sit on the tenth positions. Byte 5 is off them and byte 20
        // holds 125, so neither of them may count.
        byte[] sound = new byte[40];
        sound[0] = 127;
        sound[5] = 127;
        sound[10] = 126;
        sound[20] = 125;
        sound[30] = 127;
        File file = File.createTempFile("capture", ".wav");
        file.deleteOnExit();
        Files.write(file.toPath(), sound);
        // Makes Manager hand out a capture player that records this file. It is cleared in finally
        // so that other tests start without one.
        System.setProperty("capture.audio", file.getPath());
        try {
            long started = System.currentTimeMillis();
            press("Start");
            await(() -> midlet.myCanvas.text.equals("Recording..."));
            await(() -> midlet.myCanvas.text.startsWith("nr="));
            // The result must take at least the five seconds of recording.
            assertTrue(System.currentTimeMillis() - started >= 5000);
        } finally {
            System.clearProperty("capture.audio");
        }
        assertEquals("nr=2", midlet.myCanvas.text);
        // The file's bytes reach both the MIDlet and its canvas unchanged.
        assertArrayEquals(sound, midlet.recordedSoundArray);
        assertArrayEquals(sound, midlet.myCanvas.bytes);
    }

    @Test
    public void exitEndsMidletOnFormAndOnCanvas() throws InterruptedException {
        // On the form, Exit must end the MIDlet, so the bridge no longer returns this instance.
        press("Exit");
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        // Starts a fresh emulator and MIDlet, reassigning midlet, so that Exit is tested from the
        // canvas too.
        launch();
        press("Start");
        await(() -> display().getCurrent() == midlet.myCanvas);
        press("Exit");
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    /** Paints the canvas into an image of its size; returns its pixels, white as 0 and red as 1. */
    static int[] paint(HelloCanvas canvas) {
        int width = canvas.getWidth();
        Image image = Image.createImage(width, canvas.getHeight());
        canvas.paint(image.getGraphics());
        // The pixels are row-major with scan length width, so pixel (x, y) is rgb[y * width + x].
        int[] rgb = new int[width * canvas.getHeight()];
        image.getRGB(rgb, 0, width, 0, 0, width, canvas.getHeight());
        for (int i = 0; i < rgb.length; i++) {
            // Drops the alpha byte before the colours are compared.
            int color = rgb[i] & 0xFFFFFF;
            // Any colour other than white and red keeps its value, so an assert for 0 or 1 catches
            // it.
            rgb[i] = color == 0xFFFFFF ? 0 : color == 0xFF0000 ? 1 : color;
        }
        return rgb;
    }

    @Test
    public void paintDrawsCentredTextOrQuarterScaleWaveformWhicheverSetterRanLast() {
        HelloCanvas canvas = midlet.myCanvas;
        int width = canvas.getWidth();
        int middle = canvas.getHeight() / 2;
        Font font = Font.getDefaultFont();
        // The text box is centred: left and top are each half of the space the string leaves.
        int left = (width - font.stringWidth("Hello")) / 2;
        int top = (canvas.getHeight() - font.getHeight()) / 2;

        // setText runs last here, so the canvas must paint the text and not the bytes.
        canvas.setBytes(new byte[] {-128, -128, 0, 0});
        canvas.setText("Hello");
        int[] text = paint(canvas);
        int red = 0;
        for (int i = 0; i < text.length; i++) {
            int x = i % width - left;
            int y = i / width - top;
            boolean inText = x >= 0 && x < font.stringWidth("Hello") && y >= 0 && y < font.getHeight();
            red += text[i] == 1 ? 1 : 0;
            // Every pixel outside the text box must stay white.
            assertTrue("pixel " + x + "," + y + " of the text", inText || text[i] == 0);
        }
        // At least one red pixel shows that the text was drawn at all.
        assertTrue(red > 0);

        canvas.setText("Hello");
        // Now setBytes runs last, so the waveform is painted instead.
        canvas.setBytes(new byte[] {-128, -128, 0, 0});
        int[] wave = paint(canvas);
        // At quarter scale, -128 / 4 = -32, so bytes 0 and 1 plot at middle - 32 in columns 0 and
        // 1. The pixel below column 0 stays white.
        assertEquals(1, wave[(middle - 32) * width]);
        assertEquals(1, wave[(middle - 32) * width + 1]);
        assertEquals(0, wave[(middle - 31) * width]);
        // Byte 3 has the value 0, so it lies on the middle row.
        assertEquals(1, wave[middle * width + 3]);
        for (int i = 0; i < wave.length; i++) {
            // The waveform takes one column per byte, so four bytes draw nothing to the right of
            // column 3.
            assertTrue(wave[i] == 0 || i % width <= 3);
        }
    }
}
