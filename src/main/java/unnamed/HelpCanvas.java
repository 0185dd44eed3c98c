/*
 * Full-screen help page that shows operators, statements, built-in functions and constants as
 * scrollable two-column text. Each helpLines entry holds a label, an optional '\r' before the
 * second-column text, and a closing '\t'; drawLines walks those characters from scrollOffset down
 * to textBottom. Keys -1 and -2 change scrollOffset and start a HelpScrollTask timer, which calls
 * autoScroll every 100 ms to repeat while the key is held. keyReleased stops that timer, and paint
 * steps scrollOffset back into 0 to maxScroll - 1. Key -7 returns to the script canvas's input
 * screen.
 */
package unnamed;

import IxnoVo.TextInputMIDlet;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class HelpCanvas
extends Canvas
implements CommandListener
{

    public TextInputMIDlet midlet;
    /**
     * lineIndex, textX and textY are scratch positions that each drawLines call resets.
     */
    private int lineIndex;
    private int textX;
    private int textY;
    /**
     * Counts HelpScrollTask ticks since the last key press; autoScroll acts when it reaches 8.
     */
    public int repeatCount = 0;
    /**
     * Set by key presses and auto-repeat so the next paint draws the text an extra time before the
     * header; cleared by paint and keyReleased.
     */
    public boolean redrawText = false;
    public int leftMargin;
    public int lineHeight;
    /**
     * Holds the last key pressed or released; autoScroll reads it to pick the direction.
     */
    public int lastKey;
    /**
     * Exclusive upper bound for scrollOffset: lineCount - 3 = 45, so the last allowed offset, 44,
     * still shows the final four entries.
     */
    public int maxScroll;
    /**
     * Index of the first entry drawn; a key press can push it one step outside 0..maxScroll-1
     * until paint steps it back.
     */
    public int scrollOffset;
    private short linesPerPage;
    public Timer scrollTimer;
    /**
     * Height cleared before text is drawn: the screen height minus two font heights and a quarter
     * font height.
     */
    public int helpAreaHeight;
    /**
     * Lowest y at which a new text row may begin.
     */
    public int textBottom;

    /**
     * Must match the number of entries filled in the constructor, because drawLines reads
     * helpLines up to lineCount - 1 and a null entry would throw NullPointerException.
     */
    public int lineCount = 48;

    public String helpLines[] = new String[lineCount];

    public Font font;

    /**
     * Lookup tables indexed by styleIndex, sizeIndex and faceIndex whenever a font is built.
     */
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
    /**
     * True until the first paint, which draws the full background, the title bar and the Back
     * strip; later paints leave that strip alone.
     */
    public boolean headerPending = true;

    public HelpCanvas(TextInputMIDlet m) {
        midlet = m;
        setFullScreenMode(true);
        // Each entry has a label, then '\r' and the second-column text if there is one, then the
        // '\t' terminator that drawLines requires.
        helpLines[0] = "MathPro 1.4 Demo\t";
        helpLines[1] = "Made by Demo Soft\t";
        helpLines[2] = "www.vendor.example\t";
        helpLines[3] = " \t";
        helpLines[4] = "Arithmetic Operators:\t";
        helpLines[5] = "Addition\r+\t";
        helpLines[6] = "Substraction\r-\t";
        helpLines[7] = "Multiplication\r*\t";
        helpLines[8] = "Division\r/\t";
        helpLines[9] = "Power\r^\t";
        helpLines[10] = "  \t";
        helpLines[11] = "Relational Operators:\t";
        helpLines[12] = "Less or Equal\r<=\t";
        helpLines[13] = "More or Equal\r>=\t";
        helpLines[14] = "Less Than\r<\t";
        helpLines[15] = "Greater Than\r>\t";
        helpLines[16] = "Not Equal\r!=\t";
        helpLines[17] = "Equal\r=\t";
        helpLines[18] = "  \t";
        helpLines[19] = "MathPro Statements:\t";
        helpLines[20] = "jump\rgoto\t";
        helpLines[21] = "begin\r{\t";
        helpLines[22] = "end\r}\t";
        helpLines[23] = "if\rif()\t";
        helpLines[24] = "loop\rrepeat\t";
        helpLines[25] = "  \t";
        helpLines[26] = "Built in Functions:\t";
        helpLines[27] = "Sine\rsin(x)\t";
        helpLines[28] = "Cosine\rcos(x)\t";
        helpLines[29] = "Tangent\rtan(x)\t";
        helpLines[30] = "Arc Sine\rasin(x)\t";
        helpLines[31] = "Arc Cosine\racos(x)\t";
        helpLines[32] = "Arc Tangent\ratan(x)\t";
        helpLines[33] = "Hyperb.Sine\rsinh(x)\t";
        helpLines[34] = "Hyperb.Cosine\rcosh(x)\t";
        helpLines[35] = "Hyperb.Tangant\rtanh(x)\t";
        helpLines[36] = "Natural Log.\rln(x)\t";
        helpLines[37] = "Decimal Log.\rlog(x)\t";
        helpLines[38] = "Exponential\rexp(x)\t";
        helpLines[39] = "Absolute Value\rabs(x)\t";
        helpLines[40] = "Square root\rsqrt(x)\t";
        helpLines[41] = "Floor function\rfloor(x)\t";
        helpLines[42] = "Ceil function\rceil(x)\t";
        helpLines[43] = "returns the sign\rsign(x)\t";
        helpLines[44] = "  \t";
        helpLines[45] = "Constants:\t";
        helpLines[46] = "pi=3.141592653589793238\t";
        helpLines[47] = "e=2.71828182845904512\t";

        scrollOffset = 0;
        // Layout is measured with the medium bold system font.
        font = Font.getFont(fontFaces[faceIndex], fontStyles[styleIndex], fontSizes[sizeIndex]);
        maxScroll = lineCount - 3;
        lineHeight = font.getHeight();
        int height = getHeight();
        // Example for a 320-pixel screen and a 16-pixel font: linesPerPage is 20, textBottom is
        // 18*16 - 4 = 284, and helpAreaHeight is 320 - 32 - 4 = 284.
        linesPerPage = (short)(height / font.getHeight());
        textBottom = (linesPerPage - 2) * font.getHeight() - font.getHeight() / 4;
        helpAreaHeight = height - 2 * font.getHeight() - font.getHeight() / 4;
        // Constructing the canvas makes it the current screen straight away.
        Display.getDisplay(midlet).setCurrent(this);
    }

    public final void paint(Graphics graphics) {
        if (headerPending) {
            graphics.setGrayScale(255);
	    // The header pass paints white from the top down to the script canvas's baseY.
	    graphics.fillRect(0, 0, getWidth(), midlet.mainCanvas.baseY);

            graphics.setColor(0xd3dcff);
            graphics.fillRect(0, 0, getWidth(), lineHeight - 2);

            faceIndex = 0;
            styleIndex = 1;
            sizeIndex = 2;
            font = Font.getFont(fontFaces[faceIndex], fontStyles[styleIndex], fontSizes[sizeIndex]);
            graphics.setFont(font);

            graphics.setColor(0xff0000);
	    // A red strip just above baseY holds the right-aligned Back label in large bold.
	    graphics.fillRect(0,midlet.mainCanvas.baseY - font.getHeight(), getWidth(), font.getHeight());

            graphics.setColor(0x000000);
	    graphics.drawString("Back", getWidth() - font.stringWidth("Back"),midlet.mainCanvas.baseY - font.getHeight() , Graphics.TOP|Graphics.LEFT);

            faceIndex = 0;
            styleIndex = 1;
            sizeIndex = 1;
            font = Font.getFont(fontFaces[faceIndex], fontStyles[styleIndex], fontSizes[sizeIndex]);
            graphics.setFont(font);

            graphics.setColor(0x000000);
	    graphics.drawString("Help", 0, 0, Graphics.TOP|Graphics.LEFT);
            faceIndex = 0;
            styleIndex = 1;
            sizeIndex = 2;
            // Leaves the font field at large bold for the drawing that follows in this paint.
            font = Font.getFont(fontFaces[faceIndex], fontStyles[styleIndex], fontSizes[sizeIndex]);
            graphics.setFont(font);
            headerPending = false;
        }

	graphics.setFont(font);
	// An offset out of range is stepped back by one, and this paint draws nothing; for example, an
	// offset of -1 from pressing up at the top becomes 0.
	if (scrollOffset < 0) {
            scrollOffset++;
            return;
        }
        if (scrollOffset >= maxScroll) {
            scrollOffset--;
            return;
        }
	// When a key has changed the offset, the text is drawn here and then again after drawHeader.
	if (redrawText) {
            drawLines(graphics);
            redrawText = false;
        }
	// drawHeader sets both the font field and the Graphics to medium bold, so the text below is
	// measured and drawn in that font.
	drawHeader(graphics);
	drawLines(graphics);
    }
    private void drawHeader(Graphics graphics) {
        graphics.setGrayScale(255);
	// Clears from the title bar down to textBottom before the title is redrawn.
	graphics.fillRect(0, lineHeight, getWidth(), textBottom);
        graphics.setColor(0xd3dcff);
	graphics.fillRect(0, 0, getWidth(), lineHeight);
        faceIndex = 0;
        styleIndex = 1;
        sizeIndex = 1;
        font = Font.getFont(fontFaces[faceIndex], fontStyles[styleIndex], fontSizes[sizeIndex]);
        graphics.setFont(font);
        graphics.setColor(0x000000);
        graphics.drawString("Help", 0, 0, Graphics.TOP|Graphics.LEFT);
    }
    private void clearTextArea(Graphics graphics) {
        graphics.setGrayScale(255);
	graphics.fillRect(0, lineHeight, getWidth(), helpAreaHeight);
    }
    private void drawLines(Graphics graphics) {
        clearTextArea(graphics);
	// Drawing starts just below the title bar and stops once a row would begin past textBottom or
	// the list runs out.
	lineIndex = scrollOffset;
	textY = lineHeight;
	textX = leftMargin + 2;
	while ((textY <= textBottom) && (lineIndex < lineCount) && (lineIndex >= 0)) {
            // The first three entries are drawn in blue.
            if (lineIndex >= 0 && lineIndex < 3){
		graphics.setColor(0, 0, 255);
            } else {
                graphics.setColor(0, 0, 0);
            }
            // text after '\r' is drawn in a second column, '\t' ends the line
            boolean inDescription = false;
	    textX = leftMargin + 2;
            // The second column always starts ten widths of 'W' from the left edge, whatever the
            // label's length.
            int descriptionX = (10 * font.charWidth('W'));
            // The loop stops at '\t'; an entry without one runs past its end and throws
            // StringIndexOutOfBoundsException.
            for(int charIndex = 0; helpLines[lineIndex].charAt(charIndex) != '\t'; charIndex++) {
                // The '\r' itself is never drawn; it only moves the characters after it into the
                // second column.
                if (helpLines[lineIndex].charAt(charIndex) == '\r') {
                    inDescription = true;
                    continue;
                }
                if (inDescription) {
		    graphics.drawChar(helpLines[lineIndex].charAt(charIndex), descriptionX, textY, Graphics.TOP | Graphics.LEFT);
                    descriptionX += font.charWidth(helpLines[lineIndex].charAt(charIndex));
                } else {
                    graphics.drawChar(helpLines[lineIndex].charAt(charIndex), textX, textY, Graphics.TOP | Graphics.LEFT);
                    textX += font.charWidth(helpLines[lineIndex].charAt(charIndex));
                }
            }
            // Each entry takes exactly one font-height row, whatever its width.
            textY += font.getHeight();
            lineIndex++;
        }
    }

    public final void hideNotify() {
    }

    public final synchronized void keyPressed(int keyCode) {
        lastKey = keyCode;
        // A second press before the release must not leave the old repeat timer running.
        if (scrollTimer != null) {
            scrollTimer.cancel();
        }
        // Key -2 moves one entry further down the list and key -1 moves one entry back. Both start
        // a fresh repeat timer with a 100 ms first delay and a 100 ms period.
        switch (keyCode) {
            case -2:
                scrollTimer = new Timer();
                scrollTimer.scheduleAtFixedRate(new HelpScrollTask(this), 100L, 100L);
                scrollOffset++;
                redrawText = true;
                repeatCount = 0;
                repaint();
            return;

            case -1:
                scrollTimer = new Timer();
		scrollTimer.scheduleAtFixedRate(new HelpScrollTask(this), 100L, 100L);
		scrollOffset--;
		redrawText = true;
                repeatCount = 0;
                repaint();
            return;

            // Key -7 leaves help and shows the script canvas's input screen.
            case -7:
                if (scrollTimer != null)
                    scrollTimer.cancel();
		midlet.mainCanvas.showInput();
            return;

            default:
            return;
        }
    }

    public final void commandAction(Command c, Displayable s) {
        
    }

    /**
     * Runs on the timer thread and is synchronized with the key handlers, which share repeatCount,
     * lastKey and scrollOffset.
     */
    public final synchronized void autoScroll() {
        repeatCount++;
        // Tick 8, about 800 ms after the press, scrolls once. Setting the count back to 7 makes
        // every later tick reach 8 again, so a held key scrolls every 100 ms after that delay.
        if (repeatCount == 8) {
            redrawText = true;
            repeatCount--;
            // Any other key code in lastKey leaves the offset unchanged.
            switch (lastKey) {
                case -2:
                    scrollOffset++;
                    repaint();
		break;

                case -1:
                    scrollOffset--;
                    repaint();
                break;

            }
        }
    }

    public final synchronized void keyReleased(int keyCode) {
        lastKey = keyCode;
        if (scrollTimer != null) {
            scrollTimer.cancel();
        }
        // Cleared so that the repaint after the release draws the text only once.
        redrawText = false;
        repaint();
    }

}
