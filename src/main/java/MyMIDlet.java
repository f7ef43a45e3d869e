/*
 * The constructor stores the running instance in a static field and fetches its Display; each
 * startApp call builds a new PairGameCanvas and shows it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MyMIDlet extends MIDlet {

    public Display display;

    public static MyMIDlet instance = null;

    public PairGameCanvas canvas = null;

    public MyMIDlet() {
        MyMIDlet.instance = this;
        this.display = Display.getDisplay(this);
    }


    public void startApp() {
        canvas = new PairGameCanvas(this);
        display.setCurrent(canvas);
    }

    public void pauseApp() {

    }

    public void destroyApp(boolean unconditional) {

    }
}
