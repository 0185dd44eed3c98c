package unnamed;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Editing and redrawing of the text buffer, and drawing of the file menu.
public final class ScriptCanvas
        extends Canvas
        implements CommandListener {
	public Display display;
	public Timer animTimer;
	public Timer blinkTimer;
	
	public boolean activated = false;
	public boolean frozen = false;
	public int demoIndex;
	public int cursorX2;
	public int caretPos;
	public boolean active = false;
	public boolean pendingRedraw = false;
	public boolean cursorBlink = false;
	public int demoStartY;
	public boolean inParens = false;
	public boolean dirty = false;
	public boolean inHelp = false;
	public boolean ready;
	public char completeMarkChar;
	public String[] fileNames;
	public String[] fileLabels;
	public int maxLength;
	public int cellIndex;
	public int charIndex;
	public String assignToken;
	public boolean helpShown;
	public int historyIndex;
	public boolean changed;
	public boolean alertShown;
	public boolean errorShown;
	public boolean boldMode;
	public boolean decimal;
	public boolean animating;
	public boolean listShown;
	public boolean menuVisible;
	public boolean numberMode;
	public boolean overwriteMode;
	public boolean promptShown;
	/**
	 * Edited in place of textBuffer while the matching flag is set, and kept in the same
	 * '\f'-terminated layout.
	 */
	public char[] alertBuffer;
	public char[] errorBuffer;
	public char[] changedBuffer;
	public boolean quitting;
	public boolean resultShown;
	public int lineStart;
	public Font font;
	public char currentChar;
	public int leftPadding;
	public int exprLength;
	public int exprStart;
	public int leftMargin;
	public int indentStep;
	public int caretX;
	public int dragStartX;
	public int chunkIndex;
	public int cursorX;
	public int anchorX;
	public int anchorLine;
	public int animTarget;
	public boolean hasFailed;
	public int cursorY;
	public int savedCursorX;
	public int cursorCol;
	public int marginLeft;
	public int marginTop;
	public int gridRight;
	public int bottomY;
	public int assignPos;
	public int axisY;
	public int savedIndex;
	public int tempIndex;
	public int columnCount;
	public int textGray;
	public int callDepth;
	public int blinkState;
	public char colonChar;
	public char spaceChar;
	public char argSeparator;
	public int cursorIndex;
	// Text starts after '\t', lines are split by '\r' and the text ends with '\f'
	public char[] textBuffer;
	/**
	 * Scratch copy of a buffer tail during edits, ended by '\f'. clearTempBuffer touches 2002
	 * entries.
	 */
	public char[] tempBuffer;
	private boolean caretDrawn;
	public boolean autoRepeat;
	/**
	 * scanIndex, copyIndex, lineEndIndex, writeIndex, drawX, drawY, colWidth and lineHeight are
	 * scratch positions shared by the methods below. colWidth and lineHeight hold buffer indices,
	 * and each call may overwrite any of them.
	 */
	public int scanIndex;
	public int copyIndex;
	public int lineEndIndex;
	public int writeIndex;
	public int drawX;
	public int drawY;
	public int colWidth;
	public int lineHeight;
	public int lineEnd;
	public int baseY;

	/**
	 * Deletion bounded by historyIndex. The forward scan stops at historyIndex + 1 even inside a
	 * line.
	 */
	private void deleteCurrentLine() {
        int start = 0;
        int end;
        for (end = this.findLineEnd(this.cursorIndex); end <= this.historyIndex && this.textBuffer[end] != '\r' && this.textBuffer[end] != '\f'; end++) {
        }
        end--;
        if (end == this.historyIndex) {
            this.clampHistory(this.historyIndex);
            for (start = this.historyIndex; this.textBuffer[start] != '\r' && this.textBuffer[start] != '\t'; start--) {
            }
            start++;
        }
        // The cursor may not pass historyIndex. It is pulled back to historyIndex and cursorX is
        // rebuilt from marginLeft plus the widths of start through historyIndex.
        if (this.cursorIndex > this.historyIndex) {
            this.cursorIndex = this.historyIndex;
            this.cursorX = this.marginLeft;
            for (; start <= this.historyIndex; start++) {
                this.cursorX += this.font.charWidth(this.textBuffer[start]);
            }
        } else {
            if (this.pendingRedraw) {
                this.pendingRedraw = false;
                return;
            }
            // Remove the character at the cursor by copying through the temp buffer
            this.cursorIndex--;
            int dst;
            for (dst = 0; dst <= this.cursorIndex; dst++) {
                this.tempBuffer[dst] = this.textBuffer[dst];
            }
            for (int src = dst + 1; this.textBuffer[src] != '\f'; src++) {
                this.tempBuffer[dst] = this.textBuffer[src];
                dst++;
            }
            this.tempBuffer[dst] = '\f';
            int i;
            for (i = 0; this.tempBuffer[i] != '\f'; i++) {
                this.textBuffer[i] = this.tempBuffer[i];
            }
            this.textBuffer[i] = '\f';
        }
    }

    /**
     * Looks on the cursor's line for the first character equal to assignToken.charAt(0). On a hit,
     * historyIndex becomes the last non-space character before it and the result is true. With no
     * hit, historyIndex is left as it was.
     */
    private boolean findNextMarker() {
        int pos;
        for (pos = this.cursorIndex; this.textBuffer[pos] != '\r' && this.textBuffer[pos] != '\t'; pos--) {
        }
        pos++;
        for (; this.textBuffer[pos] != this.assignToken.charAt(0) && this.textBuffer[pos] != '\r' && this.textBuffer[pos] != '\f'; pos++) {
        }
        if (this.textBuffer[pos] == this.assignToken.charAt(0)) {
            this.historyIndex = pos;
            pos--;
            for (; this.textBuffer[pos] == this.spaceChar; pos--) {
            }
            this.historyIndex = pos;
            return true;
        }
        return false;
    }

    /**
     * Picks the color for the character at colWidth, with the first match winning.
     * completeMarkChar earlier on the line, before argSeparator or ':', gives green. A ':'
     * followed by '=' after spaces gives blue. assignToken's first character anywhere on the line,
     * behind or ahead, gives red. Anything else is black. scanIndex is overwritten.
     */
    public final void setLineColor(Graphics graphics) {
        this.scanIndex = this.colWidth;
        while (this.textBuffer[this.scanIndex] != this.completeMarkChar && this.textBuffer[this.scanIndex] != '\r' && this.textBuffer[this.scanIndex] != '\t' && this.textBuffer[this.scanIndex] != this.argSeparator && this.textBuffer[this.scanIndex] != ':') {
            this.scanIndex--;
        }
        if (this.textBuffer[this.scanIndex] == this.completeMarkChar) {
            graphics.setColor(65280);
            return;
        }
        if (this.textBuffer[this.scanIndex] == ':') {
            this.scanIndex++;
            while (this.textBuffer[this.scanIndex] == this.spaceChar) {
                this.scanIndex++;
            }
            if (this.textBuffer[this.scanIndex] == '=') {
                graphics.setColor(255);
                return;
            }
        }
        // A ':' not followed by '=' falls through to the assignment checks.
        this.scanIndex = this.colWidth;
        while (this.textBuffer[this.scanIndex] != this.assignToken.charAt(0) && this.textBuffer[this.scanIndex] != '\r' && this.textBuffer[this.scanIndex] != '\t') {
            this.scanIndex--;
        }
        if (this.textBuffer[this.scanIndex] == this.assignToken.charAt(0)) {
            graphics.setColor(255, 0, 0);
            return;
        }
        this.scanIndex = this.colWidth;
        while (this.textBuffer[this.scanIndex] != this.assignToken.charAt(0) && this.textBuffer[this.scanIndex] != '\r' && this.textBuffer[this.scanIndex] != '\f') {
            this.scanIndex++;
        }
        if (this.textBuffer[this.scanIndex] == this.assignToken.charAt(0)) {
            graphics.setColor(16711680);
            return;
        }
        graphics.setColor(0);
    }

    private void wrapCurrentLine(Graphics graphics) {
        this.cursorX = this.leftMargin;
        this.cursorIndex--;
        // Deletes the character at the old cursorIndex. The tail from lineEnd + 1 through '\f' is
        // copied into tempBuffer and written back one place to the left. For "\tabc\f" with
        // cursorIndex 2, the result is "\tac\f" and cursorIndex becomes 1.
        this.lineEnd = this.cursorIndex + 1;
        this.anchorX = this.cursorX;
        this.anchorLine = this.cursorY;
        this.copyIndex = this.lineEnd + 1;
        this.lineEndIndex = 0;
        this.drawX = this.anchorX;
        while (this.textBuffer[this.copyIndex] != '\f') {
            this.tempBuffer[this.lineEndIndex] = this.textBuffer[this.copyIndex];
            this.lineEndIndex++;
            this.copyIndex++;
        }
        this.tempBuffer[this.lineEndIndex] = this.textBuffer[this.copyIndex];
        this.drawX = this.anchorX;
        this.writeIndex = this.lineEnd - 1;
        this.lineEndIndex = 0;
        while (this.tempBuffer[this.lineEndIndex] != '\f') {
            this.writeIndex++;
            this.textBuffer[this.writeIndex] = this.tempBuffer[this.lineEndIndex];
            this.lineEndIndex++;
        }
        this.writeIndex++;
        this.textBuffer[this.writeIndex] = '\f';
        this.colWidth = this.cursorIndex;
        while (this.textBuffer[this.colWidth] != '\t' && this.textBuffer[this.colWidth] != '\r') {
            this.colWidth--;
        }
        this.colWidth++;
        this.scanIndex = this.colWidth;
        this.leftMargin = this.marginLeft;
        this.drawX = this.leftMargin;
        // Finds the horizontal scroll that lets the whole line fit. Each time the right edge
        // passes getWidth(), leftMargin drops by indentStep and measuring restarts from the line
        // start. Example: marginLeft 2, indentStep 20, width 176 and a 210-pixel line give
        // leftMargin -38, because 2 and -18 overflow. indentStep must be positive or this never
        // ends.
        while (this.textBuffer[this.colWidth] != '\r' && this.textBuffer[this.colWidth] != '\f') {
            this.drawX += this.font.charWidth(this.textBuffer[this.colWidth]);
            if (this.drawX > this.getWidth()) {
                this.leftMargin -= this.indentStep;
                this.drawX = this.leftMargin;
                this.colWidth = this.scanIndex;
                continue;
            }
            this.colWidth++;
        }
        this.colWidth--;
        this.cursorX = this.drawX;
        this.drawY = this.cursorY;
        this.clearViewport(graphics);
        graphics.setColor(0, 0, 0);
        // Walks back one line per font height from the cursor row to find the buffer line that
        // lands at marginTop. The loop leaves colWidth one character before the '\r' ahead of that
        // line, hence the +2. If the text starts on screen it stops on '\t', hence the +1.
        while (this.drawY >= this.marginTop && this.textBuffer[this.colWidth] != '\t') {
            while (this.textBuffer[this.colWidth] != '\r' && this.textBuffer[this.colWidth] != '\t') {
                this.colWidth--;
            }
            this.drawY -= this.font.getHeight();
            if (this.textBuffer[this.colWidth] == '\t') {
                continue;
            }
            this.colWidth--;
        }
        if (this.textBuffer[this.colWidth] == '\t') {
            this.colWidth++;
        } else {
            this.colWidth++;
            this.colWidth++;
        }
        this.drawY = this.marginTop;
        // Repaints every visible row with the same leftMargin, so all lines scroll sideways
        // together. cursorX picks up the right edge of the character at cursorIndex.
        while (this.drawY <= this.bottomY && this.textBuffer[this.colWidth] != '\f') {
            this.drawX = this.leftMargin;
            while (this.textBuffer[this.colWidth] != '\r' && this.textBuffer[this.colWidth] != '\f') {
                this.setLineColor(graphics);
                // 20 is Graphics.TOP | Graphics.LEFT, so drawY is the top of the row.
                graphics.drawChar(this.textBuffer[this.colWidth], this.drawX, this.drawY, 20);
                this.drawX += this.font.charWidth(this.textBuffer[this.colWidth]);
                if (this.colWidth == this.cursorIndex) {
                    this.cursorX = this.drawX;
                }
                this.colWidth++;
            }
            if (this.textBuffer[this.colWidth] == '\f') {
                continue;
            }
            this.colWidth++;
            this.drawY += this.font.getHeight();
        }
        // A cursor on '\r' sits at the start of a row, so the scroll offset does not apply to it.
        if (this.textBuffer[this.cursorIndex] == '\r') {
            this.cursorX = this.marginLeft;
        }
    }

    private void applyFont(Graphics graphics, Font font) {
        int start = this.cursorIndex;
        // Starts one before the cursor so that a cursor on the line's own '\r' still finds this
        // line's start. cursorY is set to marginTop afterwards.
        start--;
        for (; this.textBuffer[start] != '\t' && this.textBuffer[start] != '\r'; start--) {
        }
        start++;
        this.clearViewport(graphics);
        this.lineStart = start;
        this.drawTextForward(graphics);
        this.cursorIndex--;
        this.measureFromCaret(font);
        this.cursorY = this.marginTop;
    }

    private void rewrapLine(Graphics graphics) {
        // A deleted '\r' has no width on screen, so cursorX only moves back for a visible
        // character.
        if (this.textBuffer[this.cursorIndex] != '\r') {
            this.cursorX -= this.font.charWidth(this.textBuffer[this.cursorIndex]);
        }
        this.cursorIndex--;
        this.lineEnd = this.cursorIndex + 1;
        this.anchorX = this.cursorX;
        this.anchorLine = this.cursorY;
        // Must run before the shift below, because it paints white over the glyphs that are still
        // in the buffer, starting at the deleted character. After the shift, drawHighlightedLines
        // redraws from the same spot.
        this.fillLineBackground(graphics);
        this.copyIndex = this.lineEnd + 1;
        this.lineEndIndex = 0;
        this.drawX = this.anchorX;
        while (this.textBuffer[this.copyIndex] != '\f') {
            this.tempBuffer[this.lineEndIndex] = this.textBuffer[this.copyIndex];
            this.lineEndIndex++;
            this.copyIndex++;
        }
        this.tempBuffer[this.lineEndIndex] = this.textBuffer[this.copyIndex];
        this.drawX = this.anchorX;
        this.writeIndex = this.lineEnd - 1;
        this.lineEndIndex = 0;
        while (this.tempBuffer[this.lineEndIndex] != '\f') {
            this.writeIndex++;
            this.textBuffer[this.writeIndex] = this.tempBuffer[this.lineEndIndex];
            this.lineEndIndex++;
        }
        this.writeIndex++;
        this.textBuffer[this.writeIndex] = '\f';
        this.drawHighlightedLines(graphics, this.lineEnd);
        if (this.autoRepeat) {
            this.applyFont(graphics, this.font);
            this.autoRepeat = false;
        }
    }

    private void indentLine(Graphics graphics) {
        this.cursorIndex--;
        this.lineEnd = this.cursorIndex + 1;
        this.anchorX = this.cursorX;
        this.anchorLine = this.cursorY;
        this.copyIndex = this.lineEnd + 1;
        this.lineEndIndex = 0;
        this.drawX = this.anchorX;
        while (this.textBuffer[this.copyIndex] != '\f') {
            this.tempBuffer[this.lineEndIndex] = this.textBuffer[this.copyIndex];
            this.lineEndIndex++;
            this.copyIndex++;
        }
        this.tempBuffer[this.lineEndIndex] = this.textBuffer[this.copyIndex];
        this.drawX = this.anchorX;
        this.writeIndex = this.lineEnd - 1;
        this.lineEndIndex = 0;
        while (this.tempBuffer[this.lineEndIndex] != '\f') {
            this.writeIndex++;
            this.textBuffer[this.writeIndex] = this.tempBuffer[this.lineEndIndex];
            this.lineEndIndex++;
        }
        this.writeIndex++;
        this.textBuffer[this.writeIndex] = '\f';
        this.colWidth = this.cursorIndex;
        this.drawY = this.cursorY;
        // Scrolls the view one indentStep to the right, then repaints it the same way as
        // wrapCurrentLine.
        this.leftMargin += this.indentStep;
        this.clearViewport(graphics);
        while (this.drawY >= this.marginTop && this.textBuffer[this.colWidth] != '\t') {
            while (this.textBuffer[this.colWidth] != '\r' && this.textBuffer[this.colWidth] != '\t') {
                this.colWidth--;
            }
            this.drawY -= this.font.getHeight();
            if (this.textBuffer[this.colWidth] == '\t') {
                continue;
            }
            this.colWidth--;
        }
        if (this.textBuffer[this.colWidth] == '\t') {
            this.colWidth++;
        } else {
            this.colWidth++;
            this.colWidth++;
        }
        this.drawY = this.marginTop;
        while (this.drawY <= this.bottomY && this.textBuffer[this.colWidth] != '\f') {
            this.drawX = this.leftMargin;
            while (this.textBuffer[this.colWidth] != '\r' && this.textBuffer[this.colWidth] != '\f') {
                this.setLineColor(graphics);
                graphics.drawChar(this.textBuffer[this.colWidth], this.drawX, this.drawY, 20);
                this.drawX += this.font.charWidth(this.textBuffer[this.colWidth]);
                if (this.colWidth == this.cursorIndex) {
                    this.cursorX = this.drawX;
                }
                this.colWidth++;
            }
            if (this.textBuffer[this.colWidth] == '\f') {
                continue;
            }
            this.colWidth++;
            this.drawY += this.font.getHeight();
        }
    }

    private void wrapLineIfNeeded(Graphics graphics) {
        this.cursorIndex--;
        this.lineEnd = this.cursorIndex + 1;
        this.anchorX = this.cursorX;
        this.anchorLine = this.cursorY;
        this.copyIndex = this.lineEnd + 1;
        this.lineEndIndex = 0;
        this.drawX = this.anchorX;
        while (this.textBuffer[this.copyIndex] != '\f') {
            this.tempBuffer[this.lineEndIndex] = this.textBuffer[this.copyIndex];
            this.lineEndIndex++;
            this.copyIndex++;
        }
        this.tempBuffer[this.lineEndIndex] = this.textBuffer[this.copyIndex];
        this.drawX = this.anchorX;
        this.writeIndex = this.lineEnd - 1;
        this.lineEndIndex = 0;
        while (this.tempBuffer[this.lineEndIndex] != '\f') {
            this.writeIndex++;
            this.textBuffer[this.writeIndex] = this.tempBuffer[this.lineEndIndex];
            this.lineEndIndex++;
        }
        this.writeIndex++;
        this.textBuffer[this.writeIndex] = '\f';
        this.colWidth = this.cursorIndex;
        while (this.textBuffer[this.colWidth] != '\t' && this.textBuffer[this.colWidth] != '\r') {
            this.colWidth--;
        }
        this.colWidth++;
        this.scanIndex = this.colWidth;
        this.leftMargin = this.marginLeft;
        this.drawX = this.leftMargin;
        while (this.textBuffer[this.colWidth] != '\r' && this.textBuffer[this.colWidth] != '\f') {
            this.drawX += this.font.charWidth(this.textBuffer[this.colWidth]);
            if (this.drawX > this.getWidth()) {
                this.leftMargin -= this.indentStep;
                this.drawX = this.leftMargin;
                this.colWidth = this.scanIndex;
                continue;
            }
            this.colWidth++;
        }
        // Repaints only when the line still needs a sideways scroll. A line that fits at
        // marginLeft is not redrawn here.
        if (this.leftMargin != this.marginLeft) {
            this.colWidth--;
            this.cursorX = this.drawX;
            this.drawY = this.cursorY;
            this.clearViewport(graphics);
            graphics.setColor(0, 0, 0);
            while (this.drawY >= this.marginTop && this.textBuffer[this.colWidth] != '\t') {
                while (this.textBuffer[this.colWidth] != '\r' && this.textBuffer[this.colWidth] != '\t') {
                    this.colWidth--;
                }
                this.drawY -= this.font.getHeight();
                if (this.textBuffer[this.colWidth] == '\t') {
                    continue;
                }
                this.colWidth--;
            }
            if (this.textBuffer[this.colWidth] == '\t') {
                this.colWidth++;
            } else {
                this.colWidth++;
                this.colWidth++;
            }
            this.drawY = this.marginTop;
            while (this.drawY <= this.bottomY && this.textBuffer[this.colWidth] != '\f') {
                this.drawX = this.leftMargin;
                while (this.textBuffer[this.colWidth] != '\r' && this.textBuffer[this.colWidth] != '\f') {
                    this.setLineColor(graphics);
                    graphics.drawChar(this.textBuffer[this.colWidth], this.drawX, this.drawY, 20);
                    this.drawX += this.font.charWidth(this.textBuffer[this.colWidth]);
                    if (this.colWidth == this.cursorIndex) {
                        this.cursorX = this.drawX;
                    }
                    this.colWidth++;
                }
                if (this.textBuffer[this.colWidth] == '\f') {
                    continue;
                }
                this.colWidth++;
                this.drawY += this.font.getHeight();
            }
        }
    }

    private void drawTailLines(Graphics graphics, int start) {
        graphics.setColor(0, 0, 0);
        this.drawY = this.cursorY;
        this.drawX = this.leftMargin;
        this.colWidth = start;
        this.lineEndIndex = this.colWidth;
        while (this.textBuffer[this.lineEndIndex] != '\f' && this.textBuffer[this.lineEndIndex] != '\r') {
            this.setCharColor(graphics);
            graphics.drawChar(this.textBuffer[this.lineEndIndex], this.drawX, this.drawY, 20);
            this.drawX += this.font.charWidth(this.textBuffer[this.lineEndIndex]);
            this.lineEndIndex++;
        }
        this.drawY -= this.font.getHeight();
        graphics.setColor(0, 0, 0);
        // start is the first character of its line, so minus 2 steps over the '\r' to the last
        // character of the line above. For an empty line above it lands on a '\r' and draws
        // nothing.
        this.colWidth -= 2;
        while (this.drawY >= this.marginTop) {
            this.drawX = this.leftMargin;
            this.lineHeight = this.colWidth;
            while (this.textBuffer[this.lineHeight] != '\t' && this.textBuffer[this.lineHeight] != '\r') {
                this.lineHeight--;
            }
            this.colWidth = this.lineHeight - 1;
            this.lineHeight++;
            this.lineEndIndex = this.lineHeight;
            while (this.textBuffer[this.lineEndIndex] != '\f' && this.textBuffer[this.lineEndIndex] != '\r') {
                this.setCharColor(graphics);
                graphics.drawChar(this.textBuffer[this.lineEndIndex], this.drawX, this.drawY, 20);
                this.drawX += this.font.charWidth(this.textBuffer[this.lineEndIndex]);
                this.lineEndIndex++;
            }
            this.drawY -= this.font.getHeight();
            this.lineHeight = this.colWidth;
        }
    }

    private void fillLineBackground(Graphics graphics) {
        this.drawY = this.anchorLine;
        this.drawX = this.anchorX;
        this.lineEndIndex = this.lineEnd;
        // Only the cells of existing glyphs are whitened, one charWidth by getHeight box each.
        // Rows after the first restart at leftMargin.
        while (this.textBuffer[this.lineEndIndex] != '\f' && this.drawY <= this.bottomY) {
            while (this.textBuffer[this.lineEndIndex] != '\f' && this.textBuffer[this.lineEndIndex] != '\r') {
                graphics.setColor(255, 255, 255);
                graphics.fillRect(this.drawX, this.drawY, this.font.charWidth(this.textBuffer[this.lineEndIndex]), this.font.getHeight());
                this.drawX += this.font.charWidth(this.textBuffer[this.lineEndIndex]);
                this.lineEndIndex++;
            }
            if (this.textBuffer[this.lineEndIndex] == '\f') {
                return;
            }
            this.drawX = this.leftMargin;
            this.lineEndIndex++;
            this.drawY += this.font.getHeight();
        }
    }

    private void drawHighlightedLines(Graphics graphics, int start) {
        graphics.setColor(0, 0, 0);
        this.drawY = this.anchorLine;
        this.drawX = this.anchorX;
        this.lineEndIndex = start;
        while (this.textBuffer[this.lineEndIndex] != '\f' && this.drawY <= this.bottomY) {
            graphics.setColor(this.textGray, this.textGray, this.textGray);
            while (this.textBuffer[this.lineEndIndex] != '\f' && this.textBuffer[this.lineEndIndex] != '\r') {
                this.setCharColor(graphics);
                graphics.drawChar(this.textBuffer[this.lineEndIndex], this.drawX, this.drawY, 20);
                this.drawX += this.font.charWidth(this.textBuffer[this.lineEndIndex]);
                // caretX grows by 10 for each character drawn and each row crossed. Drawing
                // "ab\rc" adds 40.
                this.caretX += 10;
                this.lineEndIndex++;
            }
            if (this.textBuffer[this.lineEndIndex] == '\f') {
                return;
            }
            this.drawX = this.leftMargin;
            this.lineEndIndex++;
            this.drawY += this.font.getHeight();
            this.caretX += 10;
        }
    }

    private void clearTempBuffer() {
        this.lineEndIndex = 0;
        // Fills indices 0 through 2001 with the digit '0', so tempBuffer needs at least 2002
        // entries.
        while (this.lineEndIndex < 2002) {
            this.tempBuffer[this.lineEndIndex] = '0';
            this.lineEndIndex++;
        }
    }

    private void handleKeyInput(Graphics graphics) {
        if (this.frozen) {
            return;
        }
        if (!this.alertShown && !this.errorShown) {
            if (!this.activated && this.inHelp) {
                this.showAlert(graphics);
                this.dirty = true;
                if (this.alertShown) {
                    this.goToMenu();
                }
                return;
            }
            if (!this.changed) {
                if (this.currentChar != '\r') {
                    // pendingRedraw is true only while redrawWrappedLine runs. deleteCurrentLine
                    // clears it and skips its deletion.
                    this.pendingRedraw = true;
                    this.redrawWrappedLine(graphics);
                    this.pendingRedraw = false;
                }
                // The key is dropped once currentLength() is 2001 or more, before anything is
                // inserted.
                if (this.currentLength() >= 2001) {
                    return;
                }
                this.repaintRun(graphics);
            }
        }

        // colonChar, spaceChar and '\r' end a chunk. They reset blinkState to 0 and move the
        // anchor to the cursor. Any other key saves the anchor only when blinkState is 0.
        if (this.currentChar != this.colonChar && this.currentChar != this.spaceChar && this.currentChar != '\r') {
            if (this.blinkState == 0) {
                this.savedIndex = this.cursorIndex;
                this.anchorX = this.cursorX;
                this.anchorLine = this.cursorY;
                this.clearTempBuffer();
                this.caretDrawn = false;
            }
        } else {
            this.blinkState = 0;
            this.caretDrawn = true;
            this.anchorX = this.cursorX;
            this.anchorLine = this.cursorY;
            this.clearTempBuffer();
        }
        // With blinkState 1 the edit is applied at the saved anchor, not at the current cursor.
        if (this.blinkState == 1) {
            this.cursorIndex = this.savedIndex;
            this.cursorX = this.anchorX;
            this.cursorY = this.anchorLine;
        }
        if (this.blinkState == 1 && this.caretDrawn) {
            this.commitEdit(graphics);
            this.blinkState = 0;
            this.caretDrawn = false;
            return;
        }
        // When dragStartX still equals chunkIndex, tempBuffer from the last key is reused as it
        // stands. Line 669 records dragStartX for this check.
        if (this.blinkState == 1 && this.dragStartX == this.chunkIndex) {
            this.commitEdit(graphics);
            return;
        }
        // Builds tempBuffer as the typed character followed by everything after the cursor through
        // '\f'. commitEdit then writes it back at lineEnd. Example: "\tab\f" with cursorIndex 1
        // and key 'x' becomes "\taxb\f". The source buffer is picked in the same order commitEdit
        // writes: changed, then alert, then error, then text.
        this.scanIndex = this.cursorIndex;
        ++this.scanIndex;
        this.lineEnd = this.scanIndex;
        this.tempBuffer[0] = this.currentChar;
        this.lineEndIndex = 1;
        if (this.changed) {
            while (this.changedBuffer[this.scanIndex] != '\f') {
                this.tempBuffer[this.lineEndIndex] = this.changedBuffer[this.scanIndex];
                ++this.lineEndIndex;
                ++this.scanIndex;
            }
            this.tempBuffer[this.lineEndIndex] = this.changedBuffer[this.scanIndex];
        } else if (this.alertShown) {
            while (this.alertBuffer[this.scanIndex] != '\f') {
                this.tempBuffer[this.lineEndIndex] = this.alertBuffer[this.scanIndex];
                ++this.lineEndIndex;
                ++this.scanIndex;
            }
            this.tempBuffer[this.lineEndIndex] = this.alertBuffer[this.scanIndex];
        } else if (this.errorShown) {
            while (this.errorBuffer[this.scanIndex] != '\f') {
                this.tempBuffer[this.lineEndIndex] = this.errorBuffer[this.scanIndex];
                ++this.lineEndIndex;
                ++this.scanIndex;
            }
            this.tempBuffer[this.lineEndIndex] = this.errorBuffer[this.scanIndex];
        } else { //Moving into temp buffer
            while (this.textBuffer[this.scanIndex] != '\f') {
                this.tempBuffer[this.lineEndIndex] = this.textBuffer[this.scanIndex];
                ++this.lineEndIndex;
                ++this.scanIndex;
            }
            this.tempBuffer[this.lineEndIndex] = this.textBuffer[this.scanIndex];
        }
        this.commitEdit(graphics);
        this.chunkIndex = this.dragStartX;
    }

    private void commitEdit(Graphics graphics) {
        this.drawX = this.anchorX;
        this.writeIndex = this.lineEnd;
        this.tempBuffer[0] = this.currentChar;
        this.lineEndIndex = 0;
        // A typed '\r' is written straight into textBuffer at lineEnd, and copying resumes from
        // tempBuffer[1].
        if (this.tempBuffer[0] == '\r') {
            ++this.cursorIndex;
            this.drawX = 0;
            this.lineEndIndex = 1;
            this.textBuffer[this.writeIndex] = '\r';
            this.writeIndex++;
            this.columnCount = this.lineEnd;
        }
        while (this.tempBuffer[this.lineEndIndex] != '\f') {
            if (this.tempBuffer[this.lineEndIndex] == '\r') {
                if (this.changed) {
                    this.changedBuffer[this.writeIndex] = '\r';
                    this.drawX = 0;
                } else {
                    this.textBuffer[this.writeIndex] = '\r';
                    this.drawX = 0;
                }
            } else if (this.changed) {
                this.changedBuffer[this.writeIndex] = this.tempBuffer[this.lineEndIndex];
            } else if (this.alertShown) {
                this.alertBuffer[this.writeIndex] = this.tempBuffer[this.lineEndIndex];
            } else if (this.errorShown) {
                this.errorBuffer[this.writeIndex] = this.tempBuffer[this.lineEndIndex];
            } else {
                this.textBuffer[this.writeIndex] = this.tempBuffer[this.lineEndIndex];
            }
            // columnCount takes the buffer index of the first character written.
            if (this.lineEndIndex == 0) {
                this.columnCount = this.writeIndex;
            }
            this.writeIndex++;
            this.lineEndIndex++;
        }
        if (this.changed) {
            this.changedBuffer[this.writeIndex] = '\f';
        } else if (this.alertShown) {
            this.alertBuffer[this.writeIndex] = '\f';
        } else if (this.errorShown) {
            this.errorBuffer[this.writeIndex] = '\f';
        } else {
            this.textBuffer[this.writeIndex] = '\f';
        }
        // The redraw goes to the same buffer that received the write: changed first, then alert,
        // then error, otherwise drawChunk.
        if (this.changed) {
            this.redrawChangedBuffer(graphics);
            return;
        }
        if (this.alertShown) {
            this.redrawAlertBuffer(graphics);
            return;
        }
        if (this.errorShown) {
            this.redrawErrorBuffer(graphics);
            return;
        }
        this.drawChunk(graphics);
    }

    private void insertNewLine(Graphics graphics) {
        this.savedCursorX = this.cursorX;
        this.cursorCol = this.cursorY;
        this.cursorX = this.marginLeft;
        this.cursorY += this.font.getHeight();
        this.caretDrawn = false;
        this.blinkState = 0;
        this.callDepth = 0;
        this.leftMargin = this.marginLeft;
        // Past bottomY the cursor stays on the last row and the screen scrolls one line. The view
        // is cleared and redrawn upward from the first character of the new line. When hasFailed
        // is set, replaceLine runs first and one more line is skipped.
        if (this.cursorY > this.bottomY) {
            this.cursorX = this.marginLeft;
            this.cursorY -= this.font.getHeight();
            this.drawX = this.cursorX;
            this.drawY = this.cursorY;
            this.clearViewport(graphics);
            this.colWidth = this.lineEndIndex;
            this.tempIndex = this.lineEndIndex + 1;
            if (this.hasFailed) {
                this.replaceLine(graphics, this.leftPadding);
                while (this.textBuffer[this.tempIndex] != '\r' && this.textBuffer[this.tempIndex] != '\f') {
                    this.tempIndex++;
                }
                this.tempIndex++;
                this.hasFailed = false;
            }
            this.drawTailLines(graphics, this.tempIndex);
            return;
        }
        this.animTarget = this.drawY;
        this.colWidth = this.lineEndIndex;
        // lineEndIndex is taken as the '\r' that ends the previous line. The width loop starts one
        // before it, and the redraw loop's first step drops a row on it.
        this.colWidth--;
        this.drawX = this.marginLeft;
        while (this.textBuffer[this.colWidth] != '\r' && this.textBuffer[this.colWidth] != '\t') {
            this.drawX += this.font.charWidth(this.textBuffer[this.colWidth]);
            this.colWidth--;
        }
        this.colWidth++;
        // A previous line wider than gridRight may have been drawn scrolled, so the whole view is
        // repainted at marginLeft.
        if (this.drawX > this.gridRight) {
            this.clearViewport(graphics);
            this.colWidth = this.lineEndIndex;
            this.drawY = this.cursorY;
            while (this.drawY >= this.marginTop && this.textBuffer[this.colWidth] != '\t') {
                while (this.textBuffer[this.colWidth] != '\r' && this.textBuffer[this.colWidth] != '\t') {
                    this.colWidth--;
                }
                this.drawY -= this.font.getHeight();
                if (this.textBuffer[this.colWidth] == '\t') {
                    continue;
                }
                this.colWidth--;
            }
            if (this.textBuffer[this.colWidth] == '\t') {
                this.colWidth++;
            } else {
                this.colWidth++;
                this.colWidth++;
            }
            this.drawY = this.marginTop;
            while (this.drawY <= this.bottomY && this.textBuffer[this.colWidth] != '\f') {
                this.drawX = this.marginLeft;
                while (this.textBuffer[this.colWidth] != '\r' && this.textBuffer[this.colWidth] != '\f') {
                    this.setLineColor(graphics);
                    graphics.drawChar(this.textBuffer[this.colWidth], this.drawX, this.drawY, 20);
                    this.drawX += this.font.charWidth(this.textBuffer[this.colWidth]);
                    this.colWidth++;
                }
                if (this.textBuffer[this.colWidth] == '\f') {
                    continue;
                }
                this.colWidth++;
                this.drawY += this.font.getHeight();
            }
            this.drawPendingLines(graphics, this.leftPadding);
            return;
        }
        // 16777215 is white. It clears the old row from anchorX, then every full row below, before
        // the tail is redrawn from savedCursorX.
        graphics.setColor(16777215);
        graphics.fillRect(this.anchorX, this.animTarget, this.getWidth(), this.font.getHeight());
        graphics.setColor(16777215);
        this.drawX = this.marginLeft;
        this.animTarget += this.font.getHeight();
        while (this.animTarget <= this.bottomY) {
            graphics.fillRect(this.drawX, this.animTarget, this.getWidth(), this.font.getHeight());
            this.animTarget += this.font.getHeight();
        }
        this.drawX = this.savedCursorX;
        while (this.textBuffer[this.lineEndIndex] != '\f') {
            if (this.textBuffer[this.lineEndIndex] == '\r') {
                this.drawX = this.marginLeft;
                this.drawY += this.font.getHeight();
            } else {
                this.setCharColor(graphics);
                graphics.drawChar(this.textBuffer[this.lineEndIndex], this.drawX, this.drawY, 20);
                this.drawX += this.font.charWidth(this.textBuffer[this.lineEndIndex]);
            }
            if (this.drawY > this.bottomY) {
                this.drawPendingLines(graphics, this.leftPadding);
                return;
            }
            this.lineEndIndex++;
        }
        this.drawPendingLines(graphics, this.leftPadding);
    }

    private void drawErrorText(Graphics graphics, int index, int y) {
        int n;
        for (n = index; this.textBuffer[n] != '\r' && this.textBuffer[n] != '\t'; --n) {
        }
        ++n;
        this.drawX = this.marginLeft;
        graphics.setColor(255, 0, 0);
        while (this.textBuffer[n] != '\r' && this.textBuffer[n] != '\f') {
            graphics.drawChar(this.textBuffer[n], this.drawX, y, 20);
            this.drawX += this.font.charWidth(this.textBuffer[n]);
            ++n;
        }
    }

    private void drawPendingLines(Graphics graphics, int index) {
        // Runs once per failure, since hasFailed is cleared here.
        if (this.hasFailed) {
            this.replaceLine(graphics, index);
            this.drawErrorText(graphics, index, this.cursorCol);
            this.hasFailed = false;
        }
    }

    private void layoutMenu(Graphics graphics) {
        // Rows fitting in two thirds of baseY, less one; dividing by 3 first truncates. Example:
        // baseY 208 and font height 16 give 7 rows. demoStartY is then 208 - 16 - 112 = 80, which
        // leaves one row free above baseY.
        this.charIndex = this.baseY / 3 * 2 / this.font.getHeight() - 1;
        this.demoStartY = this.baseY - this.font.getHeight() - this.charIndex * this.font.getHeight();
        this.cursorX2 = this.demoStartY;
        this.caretPos = this.marginLeft;
        this.demoIndex = 0;
        this.cellIndex = 0;
        this.prepareMenu(graphics);
        this.drawMenu(graphics, this.demoIndex, this.cellIndex, this.demoStartY, this.cursorX2);
    }

    private void drawMenu(Graphics graphics, int firstItem, int selectedItem, int top, int selectedY) {
        graphics.setColor(13884671);
        graphics.fillRect(0, top - 1, this.font.stringWidth("Activate") + 2 * this.font.charWidth('W'), this.charIndex * this.font.getHeight() + 1);
        graphics.setColor(255);
        graphics.drawRect(0, top - 1, this.font.stringWidth("Activate") + 2 * this.font.charWidth('W'), this.charIndex * this.font.getHeight() + 1);
        graphics.setColor(255);
        int y = top;
        // Limits the rows drawn to maxLength, after the panel has been sized.
        if (this.charIndex > this.maxLength) {
            this.charIndex = this.maxLength;
        }
        this.copyIndex = 1;
        this.scanIndex = firstItem;
        // Reads items firstItem through firstItem + charIndex - 1, so fileNames or fileLabels must
        // hold that many entries.
        while (this.copyIndex <= this.charIndex) {
            if (this.activated) {
                graphics.drawString(this.fileLabels[this.scanIndex], this.marginLeft, y, 20);
            } else {
                graphics.drawString(this.fileNames[this.scanIndex], this.marginLeft, y, 20);
            }
            y += this.font.getHeight();
            this.scanIndex++;
            this.copyIndex++;
        }
        graphics.setColor(65280);
        // The green bar is 4 pixels narrower than the panel. selectedY is a pixel row and
        // selectedItem an index, so the caller keeps the two in step.
        graphics.fillRect(this.marginLeft, selectedY, this.font.stringWidth("Activate") + 2 * this.font.charWidth('W') - 4, this.font.getHeight());
        graphics.setColor(16777215);
        if (this.activated) {
            graphics.drawString(this.fileLabels[selectedItem], this.marginLeft, selectedY, 20);
            return;
        }
        graphics.drawString(this.fileNames[selectedItem], this.marginLeft, selectedY, 20);
    }
}
