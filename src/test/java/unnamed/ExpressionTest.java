/*
 * Runs typed scripts in the emulated editor and checks that each result or error message is
 * written back into its own line.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExpressionTest {

	@Test
	public void precedenceSignsBuiltinsAndTheDemoRestriction() {
		Emulator emulator = new Emulator();
		// Traces: 2+3*4 is 14. -(1+2)^2 is -9, because a sign before '(' negates the whole power.
		// abs(0-5)*sign(2)-2^-1 is 5*1-0.5, which is 4.5.
		emulator.type("x=2+3*4\nx:=\ny=-(1+2)^2\ny:=\nz=abs(0-5)*sign(2)-2^-1\nz:=\nw=sin(1)");
		assertEquals("Error", emulator.run());
		assertEquals("x=2+3*4\nx:=14.0\ny=-(1+2)^2\ny:=-9.0\nz=abs(0-5)*sign(2)-2^-1\nz:=4.5\n"
				+ "w=sin(1)'function 'sin' is available only in the full version'", emulator.text());
	}

	@Test
	public void syntaxErrorIsWrittenInTheLine() {
		Emulator emulator = new Emulator();
		emulator.type("v=3)");
		assertEquals("Error", emulator.run());
		assertEquals("v=3)'syntax error", emulator.text());
	}
}
