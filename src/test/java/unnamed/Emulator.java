package unnamed;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.Assert;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import IxnoVo.TextInputMIDlet;

/**
 * Runs the real MIDlet in MicroEmulator, headless and in this JVM, with clean in-memory record
 * stores. Keys go through the emulator's event thread, so wait for their effect with waitFor.
 */
public class Emulator {

	public final TextInputMIDlet midlet;
	public final ScriptCanvas canvas;

	/** Starts a new MIDlet and waits until its canvas has started. */
	public Emulator() {
		this(false);
	}

	/** With again, starts the MIDlet once more in the running emulator, which keeps its record stores. */
	public Emulator(boolean again) {
		if (again) {
			((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		} else {
			Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "IxnoVo.TextInputMIDlet"});
		}
		MIDlet m = MIDletBridge.getCurrentMIDlet();
		// A MIDlet that fails to start leaves the emulator's own Launcher current (the cause is in the log).
		Assert.assertTrue("MIDlet did not start: " + m, m instanceof TextInputMIDlet);
		midlet = (TextInputMIDlet) m;
		waitFor(() -> Display.getDisplay(midlet).getCurrent() == midlet.mainCanvas, 5000);
		canvas = midlet.mainCanvas;
		// the first paint lays out the screen, the second runs the start-up loader
		waitFor(() -> canvas.isPaused && !canvas.pendingAction, 5000);
	}

	/** Presses and releases a key as the phone's keypad does (codes: see HOST.md), once painted. */
	public void key(int code) {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(code);
		settle();
		display.keyReleased(code);
		settle();
	}

	/** Presses Eval, waits until the editor is back with a new status, and returns that status. */
	public String run() {
		key(-7);
		waitFor(() -> Display.getDisplay(midlet).getCurrent() == canvas && canvas.currentStatusIndex != 0, 20000);
		settle();
		return canvas.statusLabels[canvas.currentStatusIndex];
	}

	/** Waits until the events queued so far and the repaints they asked for have run. */
	public void settle() {
		boolean[] done = {false};
		Display display = Display.getDisplay(midlet);
		display.callSerially(() -> display.callSerially(() -> done[0] = true));
		waitFor(() -> done[0], 2000);
	}

	/** Types text with the multi-tap keys; '=' is '#', ' ' is '*', '\n' is fire. */
	public void type(String text) {
		int previous = -1;
		for (char ch : text.toCharArray()) {
			int digit = -1;
			int presses = 0;
			for (int i = 0; i < 10 && digit < 0; i++) {
				presses = ScriptCanvas.keyLabels[i].indexOf(ch);
				digit = presses >= 0 ? i : -1;
			}
			if (digit == previous || digit < 0) {
				waitFor(() -> canvas.blinkState == 0, 3000);
			}
			if (digit < 0) {
				key(ch == '=' ? 35 : ch == ' ' ? 42 : -5);
			}
			for (int i = 0; i <= presses; i++) {
				key(48 + digit);
			}
			previous = digit;
		}
		waitFor(() -> canvas.blinkState == 0, 3000);
	}

	/** The editor text, lines joined with '\n'. */
	public String text() {
		return text(canvas.textBuffer);
	}

	/** A '\t'...'\f' buffer as text, lines joined with '\n'. */
	public static String text(char[] buffer) {
		StringBuilder b = new StringBuilder();
		for (int i = 1; buffer[i] != '\f'; i++) {
			b.append(buffer[i] == '\r' ? '\n' : buffer[i]);
		}
		return b.toString();
	}

	/** Polls cond every 10 ms; fails the test if it is not true within ms milliseconds. */
	public static void waitFor(BooleanSupplier cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				Assert.fail("condition not reached within " + ms + " ms");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
