/*
 * Progress screen that fills a results array by running the script once per x value, then opens a
 * GraphCanvas with the range and the results. The constructor makes the canvas current and starts
 * a worker thread whose run loop keeps requesting repaints. Each paint after the first writes
 * currentValue into the script canvas's argChars, evaluates the script, stores lastValue at
 * pointIndex and advances x by xStep. Key -7 clears running, which sends the worker back to the
 * input screen instead of the graph.
 */
package unnamed;

import IxnoVo.TextInputMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class PlotProgressCanvas
extends Canvas
implements CommandListener, Runnable
{

    public TextInputMIDlet midlet;
    public ScriptCanvas mainCanvas;
    public boolean headerPending = true;
    private short linesPerPage;
    public int lineHeight;
    public int bottomY;
    public double startValue;
    public double endValue;
    /**
     * Output array supplied by the caller; its length sets pointCount, with one entry per x step.
     */
    public double values[];
    public Font font;
    public static final int fontStyles[] = {
        Font.STYLE_PLAIN,
        Font.STYLE_BOLD,
        Font.STYLE_ITALIC
    };
    public static final int fontSizes[] = {
        Font.SIZE_SMALL,
        Font.SIZE_MEDIUM,
        Font.SIZE_LARGE
    };
    public static final int fontFaces[] = {
        Font.FACE_SYSTEM,
        Font.FACE_MONOSPACE,
        Font.FACE_PROPORTIONAL
    };
    public int faceIndex = 0;
    public int styleIndex = 1;
    public int sizeIndex = 1;
    public double currentValue;
    public int valueTextLength;
    public String valueText;
    public int bufferSize = 43;
    public int pointCount;
    /**
     * Written in paint on the event thread and read by the worker in run, so it is volatile.
     */
    public volatile int pointIndex;
    public int centerY;
    public int percent;
    /**
     * Cleared by key -7 on the event thread to stop the worker.
     */
    public volatile boolean running;
    public Thread worker;

    public PlotProgressCanvas(TextInputMIDlet m, double startVal, double endVal, double results[]) {
        midlet = m;
        mainCanvas = mainCanvas;
        setFullScreenMode(true);
        startValue = startVal;
        endValue = endVal;
        values = results;
        getWidth();
        Display.getDisplay(midlet).setCurrent(this);
        faceIndex = 0;
        styleIndex = 1;
        sizeIndex = 1;
        font = Font.getFont(fontFaces[faceIndex], fontStyles[styleIndex], fontSizes[sizeIndex]);
        lineHeight = font.getHeight();
        linesPerPage = (short)(getHeight() / font.getHeight());
        bottomY = (linesPerPage - 2) * font.getHeight();
        pointCount = values.length;
        pointIndex = 0;
        currentValue = startValue;
        running = true;
        // The thread starts during construction, so every field that run and paint read must be
        // set before this line.
        worker = new Thread(this);
        worker.start();
    }

    public final void paint(Graphics graphics) {
        // The first paint only draws the title, the Cancel strip and the wait message and
        // evaluates nothing, so point 0 is computed on the second paint.
        if(headerPending) {
            graphics.setGrayScale(255);
	    graphics.fillRect(0,0,getWidth(), midlet.mainCanvas.baseY);
            graphics.setColor(0xd3dcff);
	    graphics.fillRect(0,0,getWidth(), lineHeight - 2);
            faceIndex = 0;
            styleIndex = 1;
            sizeIndex = 2;
            font = Font.getFont(fontFaces[faceIndex], fontStyles[styleIndex], fontSizes[sizeIndex]);
            graphics.setFont(font);
            graphics.setColor(0xff0000);
	    graphics.fillRect(0,midlet.mainCanvas.baseY - font.getHeight(), getWidth(), font.getHeight());
            graphics.setColor(0x000000);
	    graphics.drawString("Cancel", getWidth() - font.stringWidth("Cancel"),midlet.mainCanvas.baseY - font.getHeight() , Graphics.TOP|Graphics.LEFT);
            faceIndex = 0;
            styleIndex = 1;
            sizeIndex = 1;
            font = Font.getFont(fontFaces[faceIndex], fontStyles[styleIndex], fontSizes[sizeIndex]);
            graphics.setFont(font);
            graphics.setColor(0,0,0);
	    graphics.drawString("Plot", 0, 0, Graphics.TOP|Graphics.LEFT);
            graphics.setColor(255);
	    graphics.drawString("   Please wait...", 0, midlet.mainCanvas.baseY / 2 - font.getHeight(), Graphics.TOP|Graphics.LEFT);
            faceIndex = 0;
            styleIndex = 1;
            sizeIndex = 2;
            font = Font.getFont(fontFaces[faceIndex], fontStyles[styleIndex], fontSizes[sizeIndex]);
            graphics.setFont(font);
            headerPending = false;
            return;
        }
        // evaluates the script for the current x value and stores the result
	valueText = Double.toString(currentValue);
	valueTextLength = valueText.length();
        // argChars must hold the number text plus the '\r' terminator; Double.toString can give
        // text as long as -1.2345678901234567E-10.
        valueText.getChars(0, valueTextLength, midlet.mainCanvas.argChars, 0);
        midlet.mainCanvas.argChars[valueTextLength] = '\r';
        // formatDefinition runs before evaluate for every point, and both receive this paint's
        // Graphics.
        midlet.mainCanvas.formatDefinition(graphics);
        midlet.mainCanvas.evaluate(graphics);
        if(pointIndex < pointCount)
            values[pointIndex] = midlet.mainCanvas.lastValue;
        // Example: 21 of 43 points gives 48%, and on a 240-pixel-wide screen the bar fills 48 *
        // 202 / 100 = 96 pixels of the 202-pixel frame.
        percent = (pointIndex * 100) / pointCount;
        centerY = midlet.mainCanvas.baseY / 2;
        graphics.setColor(0xffffff);
	graphics.fillRect(16, centerY - 3, getWidth(), 25);
        graphics.setColor(0x0000ff);
	graphics.drawRect(18, centerY - 1, getWidth() - 38, 20);
        graphics.setColor(0xd3dcff);
	graphics.fillRect(19, centerY, (percent * (getWidth() - 38)) / 100, 19);

	pointIndex++;
	// After each evaluation, x advances by the main canvas's xStep.
	currentValue += midlet.mainCanvas.xStep;
    }

    public final synchronized void keyPressed(int keyCode) {
        switch (keyCode) {
            // Only key -7 is handled; it stops the worker, which then returns to the input screen.
            case -7:
                running = false;
            return;
        }
    }

    public final void commandAction(Command c, Displayable s) {
        
    }

    /**
     * Repaints on becoming visible only while the header has not yet been drawn.
     */
    public final void showNotify() {
        if(headerPending)
            repaint();
    }

    /**
     * Requests repaints until cancelled or until every point is done. A repaint still queued after
     * the last point can take pointIndex past pointCount, so the graph opens once it has reached it.
     */
    public final void run() {
        // Spins without sleeping, issuing repaint requests until paint moves pointIndex to
        // pointCount or running is cleared.
        do {
            if(!running || pointIndex >= pointCount)
                break;
	    repaint();
        } while(true);
        // Cancel takes priority: if running was cleared, the input screen is shown even when every
        // point is done.
        if(!running) {
            midlet.mainCanvas.showInput();
            return;
        }
	if(pointIndex >= pointCount)
            new GraphCanvas(midlet, startValue, endValue, values);
    }

}
