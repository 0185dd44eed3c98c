/*
 * Timer task that calls requestRepaint on its stored ScriptCanvas whenever the timer runs it.
 */
package unnamed;

import java.util.TimerTask;

public final class RefreshTask extends TimerTask {
	public ScriptCanvas engine;

	public RefreshTask(ScriptCanvas engine) {
		this.engine = engine;
	}

	public final void run() {
		engine.requestRepaint();
	}
}
