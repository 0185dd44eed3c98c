/*
 * Checks the editor's state right after start-up and one complete type-and-run cycle through the
 * emulated keypad.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class StartTest {

	@Test
	public void startShowsAnEmptyEditorNotYetEvaluated() {
		Emulator emulator = new Emulator();
		ScriptCanvas canvas = emulator.canvas;
		assertEquals(canvas, Display.getDisplay(emulator.midlet).getCurrent());
		assertEquals("", emulator.text());
		assertEquals("N.Eval.", canvas.statusLabels[canvas.currentStatusIndex]);
	}

	@Test
	public void typedScriptRunsAndWritesTheResult() {
		Emulator emulator = new Emulator();
		emulator.type("a=3\na:=");
		assertEquals("a=3\na:=", emulator.text());
		emulator.key(-7);
		// The run finishes asynchronously; the "Eval." status shows that the result "3.0" has been
		// written after "a:=".
		Emulator.waitFor(() -> "Eval.".equals(emulator.canvas.statusLabels[emulator.canvas.currentStatusIndex]), 5000);
		assertEquals("a=3\na:=3.0", emulator.text());
	}
}
