/*
 * TimerTask that HelpCanvas.keyPressed schedules every 100 ms; each tick calls autoScroll to drive
 * held-key scrolling.
 */
package unnamed;

import java.util.TimerTask;

public final class HelpScrollTask extends TimerTask {

    public HelpCanvas canvas;

    public HelpScrollTask(HelpCanvas helpCanvas) {
        canvas = helpCanvas;
    }

    public final void run() {
        canvas.autoScroll();
    }
}
