/*
 * Timer task that calls markTextChanged on the ScriptCanvas stored at construction, each time the
 * timer runs it.
 */
package unnamed;

import java.util.TimerTask;

public final class ComputeTask extends TimerTask {
	public ScriptCanvas engine;

	public ComputeTask(ScriptCanvas engine) {
		this.engine = engine;
	}

	public final void run() {
		engine.markTextChanged();
	}
}
