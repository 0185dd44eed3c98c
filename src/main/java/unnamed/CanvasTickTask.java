/*
 * TimerTask that forwards each tick to the ScriptCanvas's tickKeyHold method; the timer that
 * schedules it decides the rate.
 */
package unnamed;

import java.util.TimerTask;

public final class CanvasTickTask extends TimerTask {

	public ScriptCanvas canvas;

	public CanvasTickTask(ScriptCanvas drawingCanvas) {
		this.canvas = drawingCanvas;
	}

	public final void run() {
		canvas.tickKeyHold();
	}

}
