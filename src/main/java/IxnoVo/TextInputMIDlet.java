/*
 * MIDlet entry point that builds the script canvas in full-screen mode, shows it on start, and
 * drives it with a timer that runs a RefreshTask every 500 ms. destroyApp and quit both cancel
 * that timer before the application ends.
 */
package IxnoVo;

import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.RefreshTask;
import unnamed.ScriptCanvas;

public class TextInputMIDlet extends MIDlet {

	public ScriptCanvas mainCanvas;
	public java.util.Timer repaintTimer;
	public Display display;

	public TextInputMIDlet() {
		display = Display.getDisplay(this);
		mainCanvas = new ScriptCanvas(this);
		mainCanvas.setFullScreenMode(true);
		repaintTimer = new Timer();
		// The first run comes after 500 ms and then every 500 ms; pauseApp does not stop it.
		repaintTimer.scheduleAtFixedRate(new RefreshTask(mainCanvas),500,500);
	}

	public void startApp() throws MIDletStateChangeException {
		mainCanvas.show();
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		repaintTimer.cancel();
		display.setCurrent(null);
	}



	public void commandAction(Command c, Displayable s) {
		
	}

	/**
	 * Calling cancel again inside destroyApp has no further effect, since a cancelled
	 * java.util.Timer ignores later cancel calls.
	 */
	public final void quit() {
		repaintTimer.cancel();
		destroyApp(true);
		notifyDestroyed();
	}
}
