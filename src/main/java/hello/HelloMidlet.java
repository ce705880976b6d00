/*
 * Runs a MIDlet that shows a greeting form with Start and Exit commands. Start switches to the
 * canvas and launches a background thread that records five seconds from the audio capture device.
 * The thread reports progress and errors through the canvas text, stores the recorded bytes in
 * recordedSoundArray and passes them to the canvas. It then shows a count of sampled bytes near
 * the top of the signed byte range. commandAction routes each command by the screen that sent it,
 * and the lazy getters build each form, item and command once.
 */
package hello;

import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.RecordControl;
import javax.microedition.midlet.MIDlet;

public class HelloMidlet extends MIDlet implements CommandListener {

    private Form helloForm;
    private StringItem helloStringItem;
    private Command exitCommand;
    private Command start;
    private Command back;
    public HelloCanvas myCanvas;
    byte[] recordedSoundArray;
    private void initialize() {
        getDisplay().setCurrent(get_helloForm());
        myCanvas = new HelloCanvas();
    }
    
    public void commandAction(Command command, Displayable displayable) {
        // The form sends Exit and Start, and the canvas sends Back and Exit; the same exitCommand
        // instance is added to both screens, so each check also compares the source screen.
        if (displayable == helloForm) {
            if (command == exitCommand) {
                exitMIDlet();
            }
        }
        if (displayable == helloForm) {
            if (command == start) {
                // Pressing Start again re-adds the same commands, which MIDP treats as no effect.
                myCanvas.addCommand(get_exitCommand());
                myCanvas.addCommand(get_backCommand());
                myCanvas.setCommandListener(this);
                getDisplay().setCurrent(myCanvas);
                // Recording sleeps for five seconds, so it runs on its own thread to keep
                // commandAction from blocking the UI event thread.
                fir f = new fir(this);
                f.start();
                myCanvas.repaint();
            }
        }
        if (displayable == myCanvas){
            if(command == back){
                getDisplay().setCurrent(helloForm);
            }
            if(command == exitCommand){
                exitMIDlet();
            }
        }
        
    }

  /**
   * Returnare display
   */
    public Display getDisplay() {
        return Display.getDisplay(this);
    }
    
  /**
   * Terminare MIDlet
   */
    public void exitMIDlet() {
        // destroyApp is called directly because the system does not call it after notifyDestroyed.
        getDisplay().setCurrent(null);
        destroyApp(true);
        notifyDestroyed();
    }

  /**
   * Returneaza helloForm
   */
    public Form get_helloForm() {
        if (helloForm == null) {
            helloForm = new Form(null, new Item[] {get_helloStringItem()});
            helloForm.addCommand(get_exitCommand());
            helloForm.setCommandListener(this);
            helloForm.addCommand(get_startCommand());
        }
        return helloForm;
    }

  /**
   * Returneaza helloStringItem
   */
    public StringItem get_helloStringItem() {
        if (helloStringItem == null) {
            helloStringItem = new StringItem("Hello", "Hello, World!");
        }
        return helloStringItem;
    }

  /** 
   * Returnare exitCommand
   */
    public Command get_exitCommand() {
        if (exitCommand == null) {
            exitCommand = new Command("Exit", Command.EXIT, 1);
        }
        return exitCommand;
    }
    
    public Command get_startCommand(){
      if(start == null){
        start = new Command("Start", Command.SCREEN, 1);  
      }
      return start;
    }
    
    public Command get_backCommand(){
      if(back == null){
        back = new Command("Back", Command.BACK, 2);  
      }
      return back;
    }

  /**
   * Startup the MIDlet
   */
    public void startApp() {
        initialize();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * Holds the MIDlet so it can write the recording into recordedSoundArray and update myCanvas
     * from outside the UI thread.
     */
    static class fir extends Thread {
        private final HelloMidlet midlet;
        public fir(HelloMidlet midlet) {
            this.midlet = midlet;
        }

        public void run() {
            recordSound();
        }

        // Inregistreaza 5 secunde de sunet si afiseaza forma de unda
        public void recordSound(){
          Player player1=null;
          try {
              player1=Manager.createPlayer("capture://audio");
              player1.realize();
              midlet.myCanvas.setText("Recording...");
              midlet.myCanvas.repaint();
          } catch (Exception ex) {
              midlet.myCanvas.setText("Eroare creare player1");
              midlet.myCanvas.repaint();
              // Stops here because every later step needs a realized player.
              return;
          }
          RecordControl rc = (RecordControl)player1.getControl("RecordControl");
          ByteArrayOutputStream output = new ByteArrayOutputStream();
          // The stream must be set before startRecord so the captured data has somewhere to go.
          rc.setRecordStream(output);
          rc.startRecord();
          try {
              player1.start();
          } catch (Exception ex) {
              midlet.myCanvas.setText("Eroare pornire player1");
              midlet.myCanvas.repaint();
          }
          
          // Capture continues during this sleep, so it sets the recording length at about 5000 ms.
          try {
              Thread.sleep(5000); //interval de 1 sec = 1000
          }catch (Exception e){
              midlet.myCanvas.setText("Eroare sleep");
              midlet.myCanvas.repaint();
          }
          
          try {
              // commit ends the recording and writes the data into output, which must happen
              // before toByteArray reads it.
              rc.commit();
          } catch (Exception ex) {
              midlet.myCanvas.setText("Eroare oprire inregistrare");
              midlet.myCanvas.repaint();
          }
          midlet.recordedSoundArray = output.toByteArray();
              
          player1.close();
          midlet.myCanvas.setBytes(midlet.recordedSoundArray);
          int nr=0;
          // Checks every tenth byte and counts those at 126 or 127. For example, with 25 bytes the
          // loop checks indexes 0 and 10; with 10 or fewer bytes it checks none and nr stays 0.
          for(int i=0;i<midlet.recordedSoundArray.length-10;i=i+10){
              if(127-midlet.recordedSoundArray[i]<=1)
                  nr++;
          }
          // setText switches the canvas back to text mode, so this repaint shows the count rather
          // than the waveform.
          midlet.myCanvas.setText("nr="+Integer.toString(nr));
          midlet.myCanvas.repaint();
        }
    }
    
}
