/*
 * Full-screen canvas that plots an array of evenly spaced samples as a line graph. The constructor
 * stores the x-range bounds and samples and makes the canvas current at once. Each paint draws a
 * header and a "Back" bar, then sizes the plot from the main canvas's baseY. It finds the range of
 * the defined samples, places the axes and draws ticks through drawTicks. It then draws labels and
 * the curve, which breaks at NaN samples; when every defined sample is equal it draws one
 * horizontal line instead. Key -7 hands control back to the main canvas's input screen.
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

//this class createsCanvas to show graph of the result.
public final class GraphCanvas extends Canvas implements CommandListener {
	public ScriptCanvas engine;
	public TextInputMIDlet midlet;
	/**
	 * Samples spread evenly from x=19 across the width; NaN marks an undefined point.
	 */
	public double[] values;
	/**
	 * minValue and maxValue are the x-range bounds; they only place the vertical axis and the
	 * right-hand label.
	 */
	public double minValue;
	public double maxValue;
	/**
	 * width and height are recomputed on every paint.
	 */
	public int width;
	public int height;
	public int plotOffset = 43;
	public Font font;
	/**
	 * Lookup tables indexed by styleIndex, sizeIndex and faceIndex.
	 */
	public static final int[] STYLES = {Font.STYLE_PLAIN, Font.STYLE_BOLD, Font.STYLE_ITALIC};
	public static final int[] SIZES = {Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE};
	public static final int[] FACES = {Font.FACE_SYSTEM, Font.FACE_MONOSPACE, Font.FACE_PROPORTIONAL};
	public int faceIndex = 0;
	public int styleIndex = 1;
	public int sizeIndex = 1;

	
	public GraphCanvas(TextInputMIDlet midlet, double minValue, double maxValue, double[] values) {
		this.midlet = midlet;
		this.engine = engine;
		setFullScreenMode(true);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.values = values;
		Display.getDisplay(midlet).setCurrent(this);
		font = Font.getFont(FACES[faceIndex], STYLES[styleIndex], SIZES[sizeIndex]);
	}

	//draw tick marks on both axes
	private void drawTicks(Graphics graphics, int axisX, int axisY, int valueCount) {
		// Ticks go every tenth sample, on the curve's spacing, so 10 or fewer values give none.
		// For example, width 240 with 101 values puts sample 10 at 22 + 19 = 41.
		for (int sampleIndex = 10; sampleIndex < valueCount; sampleIndex += 10) {
			graphics.setColor(0);
			int tickOffset = sampleIndex * (width - 20) / (valueCount - 1);
			graphics.drawLine(tickOffset + 19, axisY - 2, tickOffset + 19, axisY + 2);
			// Ticks on the vertical axis are drawn only while they stay above the plot's bottom
			// edge at height - 19.
			if (tickOffset + 19 <= height - 19) {
				graphics.drawLine(axisX - 2, tickOffset + 19, axisX + 2, tickOffset + 19);
			}
		}
	}

	//override paint() of CAnvas class
	public final void paint(Graphics graphics) {
	
		// A large bold font is used for the bottom bar, which sits just above the main canvas's
		// baseY.
		faceIndex = 0;
		styleIndex = 1;
		sizeIndex = 2;
		font = Font.getFont(FACES[faceIndex], STYLES[styleIndex], SIZES[sizeIndex]);
		graphics.setFont(font);
		graphics.setColor(16711680);
		graphics.fillRect(0, midlet.mainCanvas.baseY - font.getHeight(), getWidth(), font.getHeight());
		graphics.setColor(0);
		graphics.drawString("Back", getWidth() - font.stringWidth("Back"), midlet.mainCanvas.baseY - font.getHeight(), Graphics.TOP | Graphics.LEFT);

		faceIndex = 0;
		styleIndex = 1;
		sizeIndex = 1;
		font = Font.getFont(FACES[faceIndex], STYLES[styleIndex], SIZES[sizeIndex]);
		graphics.setFont(font);
		graphics.setColor(13884671);
		graphics.fillRect(0, 0, getWidth(), midlet.mainCanvas.marginTop - 2);
		graphics.setColor(0);
		graphics.drawString("Resulted Graph", 0, 0, Graphics.TOP | Graphics.LEFT);

		width = getWidth();
		// The white plot area runs from y=19 down to height, and axes default to the left and
		// bottom edges.
		height = midlet.mainCanvas.baseY - 19;
		graphics.setColor(0xFFFFFF);
		graphics.fillRect(0, 19, width, height - 19);
		
		
		int axisX = 19;
		int axisY = height - 19;
		double maxY = 0.0D;
		double minY = 0.0D;

		//find the value range, skipping undefined points
		int first;
		// Leading NaNs are skipped; if every sample is NaN, both maxY and minY stay 0.
		for (first = 0; first < values.length && Double.isNaN(values[first]); first++);
		if (first < values.length) {
			maxY = minY = values[first];
		}
		// The pre-increment starts the scan just after the first defined sample.
		while (++first < values.length) {
			if (!Double.isNaN(values[first])) {
				if (values[first] > maxY) {
					maxY = values[first];
				}
				if (values[first] < minY) {
					minY = values[first];
				}
			}
		}

		// When the range straddles zero, the x-axis goes where zero falls: maxY 3, minY -1, height
		// 200 gives 0.75 * 213 = 159.
		if ((minY < 0.0D && maxY > 0.0D) || maxY == 0.0D) {
			axisY = (int)((maxY / (maxY - minY)) * (height + 13));
			if (axisY < 19) {
				axisY = 19;
			}
		} else if (minY == maxY) {
			// Flat data puts the x-axis at mid height.
			axisY = height / 2;
		}
		if (minValue < 0.0D && maxValue > 0.0D) {
			// Example: minValue -2, maxValue 6 and width 240 give 0.25 * 257 = 64.
			axisX = (int)((-minValue / (maxValue - minValue)) * (width + 17));
		}
		graphics.setColor(0);
		graphics.setStrokeStyle(Graphics.SOLID);
		graphics.drawLine(axisX, 19, axisX, height - 19);

		// This clamp comes after the vertical axis is drawn, so it only limits the horizontal axis
		// and what follows.
		if (axisY > height - 19) {
			axisY = height - 19;
		}
		if (minValue < 0.0D && maxValue > 0.0D) {
			graphics.drawLine(19, axisY, width, axisY);
		} else {
			graphics.drawLine(19, axisY, width, axisY);
		}

		// Arrowheads at the top of the vertical axis and the right end of the horizontal one.
		graphics.drawLine(axisX, 19, axisX - 1, 24);
		graphics.drawLine(axisX, 19, axisX + 1, 24);
		graphics.drawLine(width, axisY, width - 5, axisY - 1);
		graphics.drawLine(width, axisY, width - 5, axisY + 1);
		drawTicks(graphics, axisX, axisY, values.length);

		Font smallFont;
		(smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL)).getHeight();
		graphics.setColor(0);
		// labelY is only used for flat data: the upper quarter for non-negative values, the lower
		// quarter otherwise.
		int labelY = minY >= 0.0D ? height / 4 : (height * 3) / 4;

		if (axisY < (height - 8) || axisX > 8) {
			// If the x-axis is too close to the header, the maxValue label moves to the top right
			// of the plot.
			if (midlet.mainCanvas.marginTop > axisY - 2) {
				graphics.drawString(Double.toString(maxValue), width - font.stringWidth(Double.toString(maxValue)), 19, Graphics.TOP | Graphics.LEFT);
			} else {
				graphics.drawString(Double.toString(maxValue), width - 1, axisY - 2, Graphics.BOTTOM | Graphics.RIGHT);
			}
		}

		// Flat data also covers a single sample or all NaN, so the division by values.length - 1
		// below is never reached with one value.
		if (minY == maxY) {
			graphics.drawString("0", axisX + 2, axisY + 2, Graphics.BOTTOM | Graphics.LEFT);
			graphics.drawString(Double.toString(maxY), axisX + 2, labelY - 2, Graphics.BOTTOM | Graphics.LEFT);
			graphics.setColor(255);
			graphics.drawLine(0, labelY, width, labelY);
			return;
		}

		graphics.drawString(Double.toString(maxY), axisX + 3, 19, Graphics.TOP | Graphics.LEFT);
		graphics.drawString(Double.toString(minY), axisX + 3, height - 2, Graphics.BOTTOM | Graphics.LEFT);
		graphics.setColor(255);
		// Pixels per unit of value: height 200 with a range of 4 gives 150 / 4 = 37.5.
		double scale = (height - 50) / (maxY - minY);
		int prevY = 19;
		int prevX = 19;
		// With this reset the curve always starts at x=19, whatever the vertical axis position.
		if (minValue < 0.0D && maxValue > 0.0D) {
			axisX = 19;
		}
		// While newSegment is true, the next point starts a new segment instead of joining the previous
		// one.
		boolean newSegment = true;
		//undefined values break the curve
		for (int idx = 0; idx < values.length; idx++) {
			if (Double.isNaN(values[idx])) {
				newSegment = true;
				continue;
			}
			// Example: width 240, 101 values and index 50 give 50 * 220 / 100 + 19 = 129.
			int pointX = (idx * (width - 20)) / (values.length - 1) + axisX;
			// minY maps to height - 19 and maxY to 31, because the value span covers height - 50
			// pixels.
			int pointY = (height - 19) - (int)((values[idx] - minY) * scale);

			if (!newSegment) {
				graphics.drawLine(prevX, prevY, pointX, pointY);
			}

			prevX = pointX;
			prevY = pointY;
			newSegment = false;
		}
	}
	//keypressed() of canvas class
	public final synchronized void keyPressed(int keyCode) {
	
		switch (keyCode){
    	// Key code -7 is handled as the "Back" key and shows the main canvas's input; all other
    	// keys are ignored.
    	case -7:   		
        		midlet.mainCanvas.showInput();
        		break;   
		}
	}

	public final void commandAction(Command command, Displayable displayable) {
	}
}
