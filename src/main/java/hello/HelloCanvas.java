package hello;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class HelloCanvas extends Canvas{
  
    String text = "";
    byte [] bytes;
    /**
     * mod chooses what paint draws: false draws text centred, true draws the bytes as a waveform.
     * Whichever setter ran last wins.
     */
    boolean mod=false;
    
    public void setText(String text){
      this.text = text;
      mod = false;
    }
    
    /**
     * Each byte becomes one x pixel. Its value is divided by 4, so -128..127 maps to -32..31
     * pixels around mid-height.
     */
    public void setBytes(byte[] data){
        this.bytes = data;
        mod = true;
    }
    
    public void paint(Graphics g){
        // Retine lungimile de pe display
        int width = getWidth();
        int height = getHeight();
        // Seteaza culoarea (in format RGB)
        g.setColor(0xFFFFFF);
        // Deseneaza un dreptunghi full screen
        g.fillRect(0, 0, width, height);
        // Determina dimensiunile fontului
        Font font = g.getFont();
        int fontHeight = font.getHeight();
        // The text's pixel width is used to centre it. For example, width 240 and text 100 gives
        // x=70.
        int fontWidth = font.stringWidth(text);
        // Seteaza culoarea
        g.setColor(0xFF0000);
        // Seteaza fontul
        g.setFont(font);
        //desenam textul cu Left si Top
        if(!mod)
            g.drawString(text, (width-fontWidth)/2, (height-fontHeight)/2, Graphics.LEFT | Graphics.TOP);
        else{
            // forma de unda, scalata la 1/4 si centrata pe verticala
            for(int i=0;i<bytes.length-1;i++)
                g.drawLine(i, bytes[i]/4+height/2, i+1, bytes[i+1]/4+height/2);
        }    
    }
    
}
