/*
 * Exercises the Plot form end to end: run a script, open menu item 4, enter a function name and
 * two bounds, then check the GraphCanvas values or the form's error text. The form is reached only
 * after a successful run, which eval confirms by waiting for the "Eval." status. Each plot call
 * builds a new Emulator and stores it in the field, so the helpers act on that instance.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;

public class PlotTest {

	private Emulator emulator;

	private Displayable current() {
		return Display.getDisplay(emulator.midlet).getCurrent();
	}

	private void menuPlot() {
		emulator.key(-6);
		// Four downs from the top of the menu reach entry 4, Plot.
		for (int i = 0; i < 4; i++) {
			emulator.key(-2);
		}
		emulator.key(-5);
	}

	/** Types and runs the script, then opens the Plot form (menu item 4) and fills its three lines. */
	private void plot(String script, String name, String min, String max) {
		emulator = new Emulator();
		emulator.type(script);
		eval();
		menuPlot();
		assertTrue(emulator.canvas.inPlotForm);
		emulator.type(name);
		// Down moves from the name line to the lower bound, then to the upper bound; fire submits
		// the form.
		emulator.key(-2);
		emulator.type(min);
		emulator.key(-2);
		emulator.type(max);
		emulator.key(-5);
	}

	private void eval() {
		emulator.key(-7);
		Emulator.waitFor(() -> "Eval.".equals(emulator.canvas.statusLabels[emulator.canvas.currentStatusIndex]), 5000);
	}

	private GraphCanvas graph() {
		Emulator.waitFor(() -> current() instanceof GraphCanvas, 5000);
		return (GraphCanvas) current();
	}

	@Test
	public void plotsTheFunctionAndGoesBackToTheEditor() {
		plot("f(x)=x*x", "f", "0", "2");
		GraphCanvas graph = graph();
		// Without a step the range is cut into 200 intervals, giving 201 samples. From 0 to 2 that
		// is a step of 0.01, so sample 100 is x=1, where x*x is 1, and sample 200 is x=2, where it
		// is 4.
		assertEquals(201, graph.values.length);
		assertEquals(0, graph.values[0], 1e-9);
		assertEquals(1, graph.values[100], 1e-9);
		assertEquals(4, graph.values[200], 1e-9);
		// maxValue equals the entered bound 2, not the largest sampled value 4.
		assertEquals(2, graph.maxValue, 0);
		emulator.key(-7);
		Emulator.waitFor(() -> current() == emulator.canvas, 5000);
		assertEquals("f(x)=x*x", emulator.text());
	}

	@Test
	public void aFunctionDefinedThroughAnotherRunsAndPlots() {
		plot("f(x)=x*x\nh(x)=f(x)+1\nh(2)=", "h", "0", "2");
		// h(2) is f(2)+1, which is 5. The plot's samples at x=0, 1 and 2 are therefore 1, 2 and 5.
		assertTrue(emulator.text().endsWith("\nh(2)=5.0"));
		GraphCanvas graph = graph();
		assertEquals(1, graph.values[0], 1e-9);
		assertEquals(2, graph.values[100], 1e-9);
		assertEquals(5, graph.values[200], 1e-9);
	}

	@Test
	public void plotBeforeARunAsksToEvaluateFirst() {
		emulator = new Emulator();
		menuPlot();
		// Before any run the form does not open; a timed message appears instead.
		assertFalse(emulator.canvas.inPlotForm);
		assertNotNull(emulator.canvas.messageTimer);
	}

	@Test
	public void badBoundThenUnknownNameAreShownOnTheForm() {
		plot("f(x)=x*x", "g", "0", "2a");
		// "2a" is not a number, so the bounds are rejected before the name is looked up.
		assertEquals("Error Input Values\n", emulator.canvas.errorText);
		// Clear shortens "2a" to "2"; the resubmit then fails on the unknown name "g" and stays on
		// the form.
		emulator.key(-8);
		emulator.key(-5);
		assertEquals("Function does not exist\n", emulator.canvas.errorText);
		assertEquals(emulator.canvas, current());
		// Two ups reach the name line, right and clear remove the 'g', and typing "f" names the
		// defined function.
		emulator.key(-1);
		emulator.key(-1);
		emulator.key(-4);
		emulator.key(-8);
		emulator.type("f");
		emulator.key(-5);
		assertEquals(4, graph().values[200], 1e-9);
	}

	@Test
	public void failedEvaluationsOfAPlotLeaveNoErrorBehind() {
		// an empty bound fails in the parser; x^0.5 fails for every x below 0
		plot("f(x)=x^0.5", "f", "", "2");
		assertEquals(emulator.canvas, current());
		emulator.key(-1);
		// The lower bound becomes -1, so part of the range evaluates x^0.5 for negative x.
		emulator.type("-1");
		emulator.key(-5);
		graph();
		emulator.key(-7);
		Emulator.waitFor(() -> current() == emulator.canvas, 5000);
		emulator.key(-7);
		// The second right soft starts a run; the test waits until it has finished before reading
		// the status.
		Emulator.waitFor(() -> current() == emulator.canvas && !emulator.canvas.evaluating, 5000);
		emulator.settle();
		assertEquals("f(x)=x^0.5", emulator.text());
		// The failed plot evaluations leave no error text in the script, and the run still reports
		// "Eval.".
		assertEquals("Eval.", emulator.canvas.statusLabels[emulator.canvas.currentStatusIndex]);
	}

	@Test
	public void aCallThePlotCannotFindEndsWithAnError() {
		// the run knows g, but the plot's lookup does not take a definition after ';'
		plot("a=1;g(x)=x\nh(x)=g(x)+1", "h", "0", "2");
		// The message arrives after the plot attempt, with two leading spaces, hence the wait.
		Emulator.waitFor(() -> "  'Function does not exist\n".equals(emulator.canvas.errorText), 5000);
		assertEquals(emulator.canvas, current());
	}
}
