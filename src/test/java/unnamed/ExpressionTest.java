package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class ExpressionTest {

	private static String run(Emulator emulator) {
		ScriptCanvas canvas = emulator.canvas;
		emulator.key(-7);
		Emulator.waitFor(() -> Display.getDisplay(emulator.midlet).getCurrent() == canvas && canvas.currentStatusIndex != 0, 20000);
		emulator.settle();
		return canvas.commands[canvas.currentStatusIndex];
	}

	@Test
	public void precedenceSignsBuiltinsAndTheDemoRestriction() {
		Emulator emulator = new Emulator();
		emulator.type("x=2+3*4\nx:=\ny=-(1+2)^2\ny:=\nz=abs(0-5)*sign(2)-2^-1\nz:=\nw=sin(1)");
		assertEquals("Error", run(emulator));
		assertEquals("x=2+3*4\nx:=14.0\ny=-(1+2)^2\ny:=-9.0\nz=abs(0-5)*sign(2)-2^-1\nz:=4.5\n"
				+ "w=sin(1)'function 'sin' is available only in the full version'", emulator.text());
	}

	@Test
	public void syntaxErrorIsWrittenInTheLine() {
		Emulator emulator = new Emulator();
		emulator.type("v=3)");
		assertEquals("Error", run(emulator));
		assertEquals("v=3)'syntax error", emulator.text());
	}
}
