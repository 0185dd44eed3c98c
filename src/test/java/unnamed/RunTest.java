package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class RunTest {

	/** The number written after "name:=" on its own line. */
	private static double value(String text, String name) {
		int start = text.indexOf("\n" + name + ":=") + name.length() + 3;
		int end = text.indexOf('\n', start);
		return Double.parseDouble(text.substring(start, end < 0 ? text.length() : end));
	}

	@Test
	public void scriptWithLoopIfElseFunctionAndArrayWritesItsResults() {
		Emulator emulator = new Emulator();
		// a[i] on the left, f(i) inside an expression, i before '^' and ':', "}}else" after a nested
		// if, a[3]:= looked up as a[3.0]
		String script = "f(x)=x*x\ni=3\nrepeat\na[i]=f(i)\ni=i-1\nuntil i^2<4\nif(i<3){if(i<2){b=1}}else{b=2}\na[3]:=\n2*b:=";
		emulator.type(script);
		assertEquals("Eval.", emulator.run());
		assertEquals(script.replace("a[3]:=", "a[3]:=9.0") + "2.0", emulator.text());
	}

	@Test
	public void undefinedVariableMarksTheLineUntilTheNextRun() {
		Emulator emulator = new Emulator();
		emulator.type("y=2+z");
		assertEquals("Error", emulator.run());
		assertEquals("y=2+z   'Variable 'z' not defined", emulator.text());
		// the caret is back after "z": replace it by "1"
		emulator.key(-8);
		emulator.type("1");
		assertEquals("Eval.", emulator.run());
		assertEquals("y=2+1", emulator.text());
	}

	@Test
	public void gotoJumpsToItsLabelAndAMissingLabelStopsTheRun() {
		Emulator emulator = new Emulator();
		// x is never defined: "x:=" fails unless the first goto jumps over it
		emulator.type("goto a\nx:=\na:\ngoto b");
		assertEquals("Error", emulator.run());
		assertEquals("goto a\nx:=\na:\ngoto b  'Etiket does not exist", emulator.text());
	}

	@Test
	public void cancelOnThePleaseWaitScreenReturnsToTheEditor() {
		Emulator emulator = new Emulator();
		ScriptCanvas canvas = emulator.canvas;
		Display display = Display.getDisplay(emulator.midlet);
		emulator.type("repeat\nuntil 1<0");
		emulator.key(-7);
		Emulator.waitFor(() -> display.getCurrent() instanceof WaitCanvas, 5000);
		emulator.key(-7);
		Emulator.waitFor(() -> display.getCurrent() == canvas, 5000);
		emulator.settle();
		// no second run starts and the status stays as it was
		assertSame(canvas, display.getCurrent());
		assertEquals("N.Eval.", canvas.statusLabels[canvas.currentStatusIndex]);
		assertEquals("repeat\nuntil 1<0", emulator.text());
	}

	@Test
	public void demosRunToTheResultsTheirCommentsState() {
		Emulator emulator = new Emulator();
		double[][] expected = {{1.0}, {34560}, {1, 2, 4, 4}};
		String[][] names = {{"x"}, {"deter"}, {"x[1]", "x[2]", "x[3]", "x[4]"}};
		for (int demo = 0; demo < 3; demo++) {
			// menu, down to "Demos", fire, down to the entry, fire
			emulator.key(-6);
			for (int i = 0; i < 5; i++) {
				emulator.key(-2);
			}
			emulator.key(-5);
			for (int i = 0; i < demo; i++) {
				emulator.key(-2);
			}
			emulator.key(-5);
			assertEquals("Eval.", emulator.run());
			for (int i = 0; i < names[demo].length; i++) {
				assertEquals(names[demo][i], expected[demo][i], value(emulator.text(), names[demo][i]), 1e-3);
			}
		}
	}
}
