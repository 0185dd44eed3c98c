/*
 * Checks the "master" record store that the MIDlet keeps across starts: the activation form, the
 * start count and the trial cap. Each test reads record 1 directly through RecordStore and
 * compares it with what the canvas shows. The second-start cases restart the MIDlet in the same
 * emulator so the store survives.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class LicenceTest {

	/** Record 1 of "master": byte 0 the start count, bytes 1-3 the licence flags, 4-13 the serial. */
	private static byte[] master() throws Exception {
		// Opened without creating it, because the MIDlet's start must already have written the
		// store.
		RecordStore store = RecordStore.openRecordStore("master", false);
		try {
			return store.getRecord(1);
		} finally {
			store.closeRecordStore();
		}
	}

	@Test
	public void activationFormShowsTheKeptSerialAndRefusesAWrongPassword() throws Exception {
		Emulator emulator = new Emulator();
		ScriptCanvas canvas = emulator.canvas;
		byte[] record = master();
		// Left soft then fire opens the first menu entry, "Activate", whose form shows the stored
		// serial.
		emulator.key(-6);
		emulator.key(-5);
		assertTrue(canvas.errorShown);
		// The serial is bytes 4 to 13 of the record, read as ISO-8859-1, and fills the form's
		// first ten characters.
		assertEquals(new String(record, 4, 10, "ISO-8859-1"), canvas.displayText.substring(0, 10));
		emulator.type("ad");
		// Left then clear removes the 'a', leaving "d" in the password buffer.
		emulator.key(-3);
		emulator.key(-8);
		assertEquals("d", Emulator.text(canvas.bufferG));
		emulator.key(-5);
		// Polls for the message, since the check ends after the key event; the text is matched
		// exactly as the canvas sets it.
		Emulator.waitFor(() -> "Wrong Pasword".equals(canvas.inputText), 2000);
		emulator.key(-6);
		// not activated: the menu keeps its 8 rows, "Activate" first, and the record its flags
		assertFalse(canvas.activated);
		assertEquals(8, canvas.maxLength);
		assertArrayEquals(record, master());
	}

	@Test
	public void secondStartKeepsTheSerialAndCountsTheStart() throws Exception {
		new Emulator();
		byte[] first = master();
		Emulator again = new Emulator(true);
		byte[] second = master();
		// Each start adds one to byte 0, while bytes 1 to 13, the flags and the serial, stay the
		// same.
		assertEquals(first[0] + 1, second[0]);
		assertArrayEquals(Arrays.copyOfRange(first, 1, 14), Arrays.copyOfRange(second, 1, 14));
		assertEquals(new String(first, 4, 10, "ISO-8859-1"), again.canvas.displayText.substring(0, 10));
		assertFalse(again.canvas.fullRedraw);
	}

	@Test
	public void typingIsRefusedOnceTheCountIsAtItsCap() throws Exception {
		new Emulator();
		byte[] record = master();
		// 127 is the largest value a Java byte holds, so one more start could not count up without
		// wrapping to -128.
		record[0] = 127;
		RecordStore store = RecordStore.openRecordStore("master", false);
		store.setRecord(1, record, 0, record.length);
		store.closeRecordStore();
		Emulator emulator = new Emulator(true);
		emulator.type("a");
		// With the count at its cap, the typed 'a' never reaches the buffer.
		assertEquals("", emulator.text());
		// "Trial is over" is up until its 1-s timer runs
		assertNotNull(emulator.canvas.messageTimer);
		// The restart left the count at 127, so it neither counted nor wrapped.
		assertEquals(127, master()[0]);
	}
}
