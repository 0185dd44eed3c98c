/*
 * Drives the editor through the emulated keypad and checks the text buffer, caret and status after
 * each edit. Emulator.type and Emulator.key press and release keys and wait for the effect, so
 * each assertion sees a settled screen. As the expected strings show, the buffer holds the text
 * between a leading '\t' and a closing '\f', with '\r' between lines.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;
import org.microemu.device.impl.DeviceDisplayImpl;

public class EditTest {

	@Test
	public void keysTypeATwoLineScript() {
		Emulator emulator = new Emulator();
		emulator.key(50);
		emulator.key(50);
		// 'a' is in the text but pending: the caret moves only when the timer commits it
		assertEquals("a", emulator.text());
		assertEquals(0, emulator.canvas.cursorIndex);
		emulator.type("=3 \na:=");
		// Ten characters: '\t', "a=3 " with its trailing space kept, '\r', "a:=", then the closing
		// '\f'.
		assertEquals("\ta=3 \ra:=\f", new String(emulator.canvas.textBuffer, 0, 10));
	}

	@Test
	public void clearAndCaretMovesEditTheRightPlace() {
		Emulator emulator = new Emulator();
		emulator.type("adg\nadg");
		// Up (-1) puts the caret at the end of the first line, so '#' appends '=' there.
		emulator.key(-1);
		emulator.key(35);
		assertEquals("adg=\nadg", emulator.text());
		// Down, left, left, then clear: the caret lands after the second line's 'a', and clear
		// removes that 'a'.
		for (int code : new int[] {-2, -3, -3, -8}) {
			emulator.key(code);
		}
		assertEquals("adg=\ndg", emulator.text());
		// down on the last line keeps the caret, also after it started at the line's start
		for (int code : new int[] {-2, -4, -2, 42}) {
			emulator.key(code);
		}
		assertEquals("adg=\nd g", emulator.text());
		for (int code : new int[] {-3, -3, -8}) {
			emulator.key(code);
		}
		assertEquals("adg=d g", emulator.text());
	}

	@Test
	public void lineBreakAfterEvalMarksTheScriptNotEvaluated() {
		Emulator emulator = new Emulator();
		ScriptCanvas canvas = emulator.canvas;
		emulator.type("a=3");
		emulator.key(-7);
		// Right soft (-7) starts a run, which ends asynchronously, so the test polls the status
		// label instead of asserting at once.
		Emulator.waitFor(() -> "Eval.".equals(canvas.statusLabels[canvas.currentStatusIndex]), 5000);
		// Fire inserts a line break, and any edit after a run sets the status back to not
		// evaluated.
		emulator.key(-5);
		assertEquals("N.Eval.", canvas.statusLabels[canvas.currentStatusIndex]);
	}

	@Test
	public void lastCharacterIsTypedAndTheKeyPastTheLimitIsDropped() {
		Emulator emulator = new Emulator();
		ScriptCanvas canvas = emulator.canvas;
		// The buffer is filled on the event thread through callSerially, so the fill cannot race
		// with key handling. Indices 1 to 1999 take 1999 characters, a '\r' at every twentieth,
		// and '\f' sits at 2000.
		Display.getDisplay(emulator.midlet).callSerially(() -> {
			for (int i = 1; i < 2000; i++) {
				canvas.textBuffer[i] = i % 20 == 0 ? '\r' : 'x';
			}
			canvas.textBuffer[2000] = '\f';
		});
		emulator.type("b");
		String full = emulator.text();
		// Typing "b" brings the text to 2000 characters, the most the buffer takes, with the caret
		// just after the 'b'.
		assertEquals(2000, full.length());
		assertTrue(full.startsWith("bxx"));
		assertEquals(1, canvas.cursorIndex);
		// A letter, '#' and fire past the limit are all dropped: no multi-tap character stays
		// pending (blinkState 0) and the text is unchanged.
		emulator.key(50);
		emulator.key(35);
		emulator.key(-5);
		assertEquals(0, canvas.blinkState);
		assertEquals(full, emulator.text());
	}

	@Test
	public void joiningLongLinesKeepsTheCaretOnScreen() {
		Emulator emulator = new Emulator();
		emulator.type("12345678901234567890\n1234567890123456789012345678901234567890");
		// Forty lefts from the end of the 40-character line reach its start; clear then joins it
		// to the 20-character line above.
		for (int i = 0; i < 40; i++) {
			emulator.key(-3);
		}
		emulator.key(-8);
		int x = emulator.canvas.cursorX;
		// After the join the caret sits at column 20 of a 60-character line, and its x must still
		// fall within the canvas width.
		assertTrue("caret x " + x, x > 0 && x <= emulator.canvas.getWidth());
		// '*' types a space at the join point, proving the caret is between the two former lines.
		emulator.key(42);
		assertEquals("12345678901234567890 1234567890123456789012345678901234567890", emulator.text());
	}

	@Test
	public void twoArrowsAtOnceLeaveNoRepeatTickerBehind() throws InterruptedException {
		Emulator emulator = new Emulator();
		emulator.type("12345678");
		DisplayAccess keys = MIDletBridge.getMIDletAccess().getDisplayAccess();
		// Left and right held together, five times over, must cancel out without leaving a repeat
		// running. The caret stays at 8, the end of "12345678".
		for (int i = 0; i < 5; i++) {
			keys.keyPressed(-3);
			emulator.settle();
			keys.keyPressed(-4);
			emulator.settle();
			keys.keyReleased(-4);
			keys.keyReleased(-3);
			emulator.settle();
		}
		// a short press moves once; the hold repeat starts only after a second
		keys.keyPressed(-3);
		Thread.sleep(400);
		keys.keyReleased(-3);
		emulator.settle();
		// The 400 ms hold stays below the repeat delay, so one left move gives 7.
		assertEquals(7, emulator.canvas.cursorIndex);
	}

	@Test
	public void redrawBelowAnEmptyFirstLineKeepsEachLineOnItsRow() {
		Emulator emulator = new Emulator();
		// Eleven lines, the first empty, enough to scroll the first one off the screen.
		emulator.type("\n=\n=\n=\n=\n=\n=\n=\n=\n=\n=");
		// the empty first line has scrolled off; closing the menu repaints the whole text
		emulator.key(-6);
		emulator.key(-7);
		MutableImage screen = ((DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage();
		int[] topRow = new int[176 * 17];
		// Reads a 176-by-17 pixel block starting at marginTop. At least one non-white pixel means
		// a text line was drawn on the top row.
		screen.getRGB(topRow, 0, 176, 0, emulator.canvas.marginTop, 176, 17);
		assertTrue("top row blank", java.util.Arrays.stream(topRow).anyMatch(p -> (p & 0xFFFFFF) != 0xFFFFFF));
	}
}
