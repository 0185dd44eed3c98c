/*
 * Timer task that calls cancelMessage on the stored ScriptCanvas each time it is run.
 */
package unnamed;

import java.util.TimerTask;

public final class UpdateTask extends TimerTask {
	public ScriptCanvas updater;

	public UpdateTask(ScriptCanvas updater) {
		this.updater = updater;
	}

	public final void run() {
		updater.cancelMessage();
	}
}
