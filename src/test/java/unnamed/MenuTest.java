package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The menu (not activated: 0 Activate, 1 New, 2 Open, 3 Save, 4 PLot, 5 Demos, 6 Help, 7 Exit). */
public class MenuTest {

	private final Emulator emulator = new Emulator();

	/** Left soft, down k times, fire. */
	private void menu(int k) {
		emulator.key(-6);
		for (int i = 0; i < k; i++) {
			emulator.key(-2);
		}
		emulator.key(-5);
	}

	@Test
	public void savedScriptComesBackFromItsSlotAfterNew() throws Exception {
		emulator.type("a=3\na:=");
		menu(3);
		emulator.type("t");
		emulator.key(-2);
		emulator.key(-5);
		assertEquals("a=3\na:=", emulator.text());
		assertEquals(1, RecordStore.openRecordStore("File1", false).getNumRecords());
		menu(1);
		assertEquals("", emulator.text());
		menu(2);
		assertEquals("t", emulator.canvas.fileSlotNames[0]);
		emulator.key(-5);
		assertEquals("a=3\na:=", emulator.text());
		assertEquals(0, emulator.canvas.cursorIndex);
	}

	@Test
	public void eachDemoEntryLoadsTheScriptItsLabelNames() {
		String[] captions = {"\"bissection method used\n\"to find solution of f(x)=0", "\"determinant of a square matrix",
				"\"newton raphson method\n\"used to search solutions of\"ploynom", "\"solve linear system\n\"ax=b"};
		emulator.type("ab");
		for (int k = 0; k < captions.length; k++) {
			menu(5);
			for (int i = 0; i < k; i++) {
				emulator.key(-2);
			}
			emulator.key(-5);
			assertTrue(emulator.canvas.demoNames[k] + ": " + emulator.text(), emulator.text().startsWith(captions[k]));
		}
		// the caret of the loaded script, not the one before it, is kept when the menu closes
		emulator.key(-6);
		emulator.key(-7);
		emulator.type("1");
		assertTrue(emulator.text().startsWith("1\"solve linear system"));
	}

	@Test
	public void helpScrollsAndBackReturnsToTheEditor() {
		emulator.type("a");
		menu(6);
		HelpCanvas help = (HelpCanvas) Display.getDisplay(emulator.midlet).getCurrent();
		emulator.key(-2);
		emulator.key(-2);
		emulator.key(-1);
		assertEquals(1, help.scrollOffset);
		emulator.key(-7);
		assertEquals(emulator.canvas, Display.getDisplay(emulator.midlet).getCurrent());
		assertEquals("a", emulator.text());
	}

	@Test
	public void openMenuTakesNoEditingKeysAndBackClosesIt() {
		emulator.type("ab");
		emulator.key(-6);
		emulator.key(-2);
		emulator.key(-2);
		emulator.key(-1);
		assertEquals(1, emulator.canvas.selectedIndex);
		emulator.key(-8);
		emulator.key(-3);
		emulator.key(-7);
		assertFalse(emulator.canvas.menuOpen);
		emulator.type("c");
		assertEquals("abc", emulator.text());
	}

	@Test
	public void exitEndsTheMidlet() {
		emulator.key(-6);
		for (int i = 0; i < 7; i++) {
			emulator.key(-2);
		}
		// not emulator.key: it waits for the display of a MIDlet that is gone
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(-5);
		// MicroEmulator (run without --quit) forgets a destroyed MIDlet and starts its launcher
		Emulator.waitFor(() -> MIDletBridge.getMIDletContext(emulator.midlet) == null, 2000);
	}
}
