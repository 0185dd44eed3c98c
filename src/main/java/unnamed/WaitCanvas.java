package unnamed;

import IxnoVo.TextInputMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//Wait screen that steps through the script statements while showing an animated sand clock.
//It works on the ScriptCanvas of the midlet.
public final class WaitCanvas extends Canvas implements CommandListener, Runnable {
	public TextInputMIDlet midlet;
	public boolean initPending = true;
	public Thread thread;
	public boolean finished = false;
	public int messageWidth;
	public int waitWidth;
	public int textX;
	public boolean cancelled = false;
	public boolean redrawPending = false;
	public int fontFaceIndex;
	public int fontStyleIndex;
	public int fontSizeIndex;
	public String messageText = "Please";
	public String waitText = "wait...";
	public int currentIndex;
	public char tabChar = '\t';
	public char formFeedChar = '\f';
	public char carriageReturnChar = '\r';
	public int savedIndex;
	public int index;
	private Image sandImage = null;
	private int frameCount = 5;
	private int frameWidth;
	private int frameHeight;
	private int frameIndex;
	private int imageX;
	private int imageY;
	private int startX;
	private int startY;

//This is middle window for script canvas that show while the system is executing.
	public WaitCanvas(TextInputMIDlet midlet, int fromIndex, int stateIndex, int startIndex) {
		this.midlet = midlet;
		setFullScreenMode(true);

		// Stepping starts at the script position the main canvas passes as startIndex.
		index = startIndex;
		Display.getDisplay(midlet).setCurrent(this);
		// The worker thread only requests repaints; each paint executes at most one statement, so
		// the script runs inside paint.
		thread = new Thread(this);
		thread.start();
	}

	//runs the statement at index once.
	private void executeStep(Graphics graphics) {
		currentIndex = index;
		midlet.mainCanvas.statementStart = index;
		// The body runs exactly once, because the loop condition is always false.
		do {
			savedIndex = index;

			//scan current statement is assignment or not
			if (midlet.mainCanvas.findMessageMark(currentIndex)) {
				midlet.mainCanvas.clearLineMessage(currentIndex);
			}
			midlet.mainCanvas.evaluating = true;
			midlet.mainCanvas.scanStatements(graphics, currentIndex);
			// jumpPending means the statement asked for a jump to jumpTarget. If the target is not at a
			// line end, the next paint must execute it directly instead of first scanning to the
			// next line, so redrawPending is set.
			if (midlet.mainCanvas.jumpPending) {
				index = midlet.mainCanvas.jumpTarget;
				midlet.mainCanvas.jumpPending = false;
				currentIndex = index;
				if (midlet.mainCanvas.textBuffer[index] != carriageReturnChar) {
					redrawPending = true;
				}
			} else {
				index = savedIndex;
			}
		} while (
				false 
			);

		// A failed statement ends the run. runSucceeded is switched off, the line is rewritten and
		// finished stops the worker loop.
		if (midlet.mainCanvas.hasFailed) {
			midlet.mainCanvas.runSucceeded = false;
			midlet.mainCanvas.replaceLine(graphics, currentIndex);
			midlet.mainCanvas.hasFailed = false;
			finished = true;
		}
	}

	private void drawStatusBar(Graphics graphics) {
		graphics.setColor(16711680);
		graphics.fillRect(0, midlet.mainCanvas.baseY - midlet.mainCanvas.font.getHeight(), getWidth(), midlet.mainCanvas.font.getHeight());
	
		graphics.setGrayScale(255);
		graphics.fillRect(0, midlet.mainCanvas.marginTop, getWidth(), midlet.mainCanvas.textAreaHeight);
		graphics.setColor(13884671);
		graphics.fillRect(0, 0, getWidth(), midlet.mainCanvas.marginTop);

		fontFaceIndex = 0;
		fontStyleIndex = 1;
		fontSizeIndex = 0;
		midlet.mainCanvas.font = Font.getFont(ScriptCanvas.fontFaces[fontFaceIndex], ScriptCanvas.fontStyles[fontStyleIndex], ScriptCanvas.fontSizes[fontSizeIndex]);
		graphics.setFont(midlet.mainCanvas.font);
		graphics.setColor(15790080);
		graphics.fillRect(0, 5, midlet.mainCanvas.stringWidth("Status:") + midlet.mainCanvas.stringWidth(midlet.mainCanvas.statusLabels[midlet.mainCanvas.currentStatusIndex]), midlet.mainCanvas.font.getHeight() - 3);

		graphics.setColor(255);
		graphics.drawString("Status:", 0, 4, Graphics.TOP | Graphics.LEFT);

		fontFaceIndex = 0;
		fontStyleIndex = 1;
		fontSizeIndex = 0;
		midlet.mainCanvas.font = Font.getFont(ScriptCanvas.fontFaces[fontFaceIndex], ScriptCanvas.fontStyles[fontStyleIndex], ScriptCanvas.fontSizes[fontSizeIndex]);
		graphics.setFont(midlet.mainCanvas.font);
		graphics.setColor(15790080);
		graphics.fillRect(
				midlet.mainCanvas.stringWidth("Status:"), 
				5, 
				midlet.mainCanvas.stringWidth(midlet.mainCanvas.statusLabels[midlet.mainCanvas.currentStatusIndex]), 
				midlet.mainCanvas.font.getHeight() - 3
		);
		graphics.setColor(midlet.mainCanvas.colors[midlet.mainCanvas.drawMode]);
		graphics.drawString(midlet.mainCanvas.statusLabels[midlet.mainCanvas.currentStatusIndex], midlet.mainCanvas.stringWidth("Status:"), 4, Graphics.TOP | Graphics.LEFT);

		int textIndex = midlet.mainCanvas.cursorIndex;
		int scanY = midlet.mainCanvas.cursorY;

		fontFaceIndex = 0;
		fontStyleIndex = 1;
		fontSizeIndex = 2;
		midlet.mainCanvas.font = Font.getFont(ScriptCanvas.fontFaces[fontFaceIndex], ScriptCanvas.fontStyles[fontStyleIndex], ScriptCanvas.fontSizes[fontSizeIndex]);
		graphics.setFont(midlet.mainCanvas.font);
		
		//walk back from the cursor to the first line visible at the top
		while (scanY >= midlet.mainCanvas.marginTop && midlet.mainCanvas.textBuffer[textIndex] != tabChar) {
			while (midlet.mainCanvas.textBuffer[textIndex] != carriageReturnChar &&
					midlet.mainCanvas.textBuffer[textIndex] != tabChar) {
				textIndex--;
			}
			scanY -= midlet.mainCanvas.font.getHeight();
			if (midlet.mainCanvas.textBuffer[textIndex] != tabChar) {
				textIndex--;
			}
		}

		// After stopping at a '\r', the outer step has left textIndex one before it, so two steps
		// reach the line's first character. At '\t' one step is enough.
		if (midlet.mainCanvas.textBuffer[textIndex] == tabChar) {
			textIndex++;
		} else {
			textIndex += 2;
		}

		int lineX;
		for (int lineY = midlet.mainCanvas.marginTop; lineY <= midlet.mainCanvas.bottomY && midlet.mainCanvas.textBuffer[textIndex] != formFeedChar; lineY += midlet.mainCanvas.font.getHeight()) {
			lineX = midlet.mainCanvas.leftMargin;
			while (midlet.mainCanvas.textBuffer[textIndex] != carriageReturnChar && midlet.mainCanvas.textBuffer[textIndex] != formFeedChar) {
				// drawIndex receives the character's buffer position before the colour is chosen.
				midlet.mainCanvas.drawIndex = textIndex;
				midlet.mainCanvas.setLineColor(graphics);
				graphics.drawChar(midlet.mainCanvas.textBuffer[textIndex], lineX, lineY, Graphics.TOP | Graphics.LEFT);
				lineX += midlet.mainCanvas.font.charWidth(midlet.mainCanvas.textBuffer[textIndex]);
				textIndex++;
			}
			if (midlet.mainCanvas.textBuffer[textIndex] != formFeedChar) {
				textIndex++;
			}
		}
//right command label creation.
		graphics.setColor(0);
		graphics.drawString("Cancel", getWidth() - midlet.mainCanvas.font.stringWidth("Cancel"), midlet.mainCanvas.baseY - midlet.mainCanvas.font.getHeight(), Graphics.TOP | Graphics.LEFT);

		graphics.setColor(13884671);
		// The message box is one line high and leaves a frameWidth gap between the two words for
		// the sand clock.
		graphics.fillRect(textX, midlet.mainCanvas.baseY / 2, messageWidth + waitWidth + frameWidth, midlet.mainCanvas.font.getHeight());

		graphics.setColor(255);
		graphics.drawRect(textX, midlet.mainCanvas.baseY / 2, messageWidth + waitWidth + frameWidth, midlet.mainCanvas.font.getHeight());

		graphics.drawString(messageText, textX, midlet.mainCanvas.baseY / 2, Graphics.TOP | Graphics.LEFT);
		graphics.drawString(waitText, textX + frameWidth + messageWidth, midlet.mainCanvas.baseY / 2, Graphics.TOP | Graphics.LEFT);
	}

	//override paint() of Canvas class
	public final void paint(Graphics graphics) {
		// Layout needs a Graphics to measure fonts, so it runs on the first paint only.
		if (initPending) {
			initLayout(graphics);
			drawStatusBar(graphics);
			initPending = false;
		}
		if (!finished) {
			if (cancelled) {
				return;
			}
			// After a jump, the statement at index runs as it is. Returning here also skips the
			// clock frame for this paint.
			if (redrawPending) {
				redrawPending = false;
				executeStep(graphics);
				return;
			}
			index = index;
			// Advance to the next line end. '\r' means another statement follows and '\f' means
			// the text is done.
			while (midlet.mainCanvas.textBuffer[index] != formFeedChar && midlet.mainCanvas.textBuffer[index] != carriageReturnChar) {
				index++;
			}
			if (midlet.mainCanvas.textBuffer[index] == carriageReturnChar) {
				index++;
				executeStep(graphics);
			} else {
				finished = true;
			}

			if (sandImage != null) {
				graphics.setClip(startX, startY, frameWidth, frameHeight);
				graphics.drawImage(sandImage, imageX, imageY, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	public final void hideNotify() {
		thread = null;
	}

//override keypressed() of Canvas class
	public final synchronized  void keyPressed(int keyCode) {
		// -7 is the key under the "Cancel" label drawn at the bottom right.
		switch (keyCode) {
			case -7:
				cancelled = true;
				break;
		}
	}

	private void initLayout(Graphics graphics) {
		fontFaceIndex = 0;
		fontStyleIndex = 1;
		fontSizeIndex = 2;
		midlet.mainCanvas.font = Font.getFont(ScriptCanvas.fontFaces[fontFaceIndex], ScriptCanvas.fontStyles[fontStyleIndex], ScriptCanvas.fontSizes[fontSizeIndex]);
		graphics.setFont(midlet.mainCanvas.font);
		messageWidth = midlet.mainCanvas.font.stringWidth(messageText);
		waitWidth = midlet.mainCanvas.font.stringWidth(waitText);

		// The strip holds frameCount frames side by side. If loading fails, sandImage stays null,
		// frameWidth stays 0 and no clock is drawn.
		if (sandImage == null) {
			try {
				sandImage = Image.createImage("/SandClockFrames5.png");
				frameHeight = sandImage.getHeight();
				frameWidth = sandImage.getWidth() / frameCount;
				// Centres the frame on the text line. For example, baseY 200, frameHeight 20 and
				// font height 14 give 100 - 10 + 7 = 97.
				startY = midlet.mainCanvas.baseY / 2 - frameHeight / 2 + midlet.mainCanvas.font.getHeight() / 2;
				imageY = startY;
			} catch (Exception exception) {
			}
			frameIndex = 0;
		}
		// Centres the message, the gap and the wait text. Width 240 with widths 40, 50 and 30
		// gives textX 60 and startX 100.
		textX = (getWidth() - (messageWidth + waitWidth + frameWidth)) / 2;
		startX = textX + messageWidth;
		imageX = startX;
	}

	//shift the image left so the next frame shows through the clip
	private void advanceFrame() {
		// With frameWidth 30 and startX 100, imageX runs 100, 70, 40, 10, -20, then returns to
		// 100.
		if (frameIndex == frameCount - 1) {
			imageX = startX;
			imageY = startY;
		} else {
			imageX -= frameWidth;
		}
		frameIndex = (frameIndex + 1) % frameCount;
	}

	public final void run() {
		// Runs until the text is exhausted, a statement fails or the user cancels. Each repaint
		// request waits for its paint, so the next request never races the host's paint queue.
		while (!finished && !cancelled) {
			repaint();
			serviceRepaints();
			advanceFrame();
		}
		// The result screen is shown in every case; a cancel also sets runCancelled first.
		if (cancelled) {
			midlet.mainCanvas.runCancelled = true;
		}
		midlet.mainCanvas.showResultScreen();
	}

	public final void commandAction(Command command, Displayable displayable) {
	}

}
