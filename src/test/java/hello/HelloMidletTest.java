package hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/** Runs HelloMidlet in MicroEmulator, headless, and presses its commands as the emulator does. */
public class HelloMidletTest {

    HelloMidlet midlet;

    @Before
    public void launch() throws InterruptedException {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "hello.HelloMidlet"});
        midlet = (HelloMidlet) MIDletBridge.getCurrentMIDlet();
        await(() -> display().getCurrent() != null);
    }

    /** The emulator shows screens on its own thread: waits up to ten seconds for what a step does. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(done.getAsBoolean());
    }

    DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    List<Command> commands() {
        List<Command> commands = new ArrayList<Command>();
        for (Object ui : display().getCurrentUI().getCommandsUI()) {
            commands.add(((CommandUI) ui).getCommand());
        }
        return commands;
    }

    List<String> labels() {
        List<String> labels = new ArrayList<String>();
        for (Command command : commands()) {
            labels.add(command.getLabel());
        }
        return labels;
    }

    void press(String label) {
        Displayable current = display().getCurrent();
        display().commandAction(commands().get(labels().indexOf(label)), current);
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
    public void startShowsCanvasAndBackReturnsToForm() throws InterruptedException {
        Displayable form = display().getCurrent();
        press("Start");
        await(() -> display().getCurrent() == midlet.myCanvas);
        assertEquals(Arrays.asList("Exit", "Back"), labels());
        press("Back");
        await(() -> display().getCurrent() == form);
    }

    @Test
    public void exitEndsMidletOnFormAndOnCanvas() throws InterruptedException {
        press("Exit");
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        launch();
        press("Start");
        await(() -> display().getCurrent() == midlet.myCanvas);
        press("Exit");
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
