package unnamed;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The main Canvas class
 */
public final class ScriptCanvas extends Canvas implements CommandListener {
    public Display display;
    public Timer animTimer;
    public Timer blinkTimer;
    public Timer blinkTimer2;
    public boolean activated = false;
    public boolean fontChangePending = false;
    public boolean frozen = false;
    public int demoIndex;
    public boolean redrawAll = false;
    public int cursorX2;
    public boolean busy = false;
    public boolean inParens = false;
    public String inputText;
    public boolean noError = false;
    public boolean demoDirty = false;
    public boolean fullRedraw = false;
    public String cipherKey = "menulist";
    public int[] licenseFlags = {0, 0, 0};
    public String displayText = new String(serialChars);
    public int delPos;
    public String textContent;
    public String remainderText;
    public String displayText2;
    public String savedText;
    public int regMatch;
    public int keyIndex;
    public int cipherMode;
    public String[] cipherTable;
    public char completeMarkChar;
    public int argCount;
    public boolean pendingAction;
    public RecordStore recordStore;
    public boolean dirty2;
    public String assignToken;
    public boolean calculating;
    public boolean Changed;
    public boolean barDrawn;
    public boolean errorFlag;
    public boolean editing2;
    public boolean openRequested;
    public boolean dragging;
    public boolean editorReset;
    public boolean autoScale;
    public boolean evalRequested;
    public boolean alertShown;
    public boolean inSaveScreen;
    public boolean errorShown;
    public boolean activationRequested;
    public boolean saveRequested;
    public boolean dirty;
    public boolean inOpenScreen;
    public boolean inList;
    public String[] argumentStack;
    public static final String[] fileSlotLabels;
    public static final String[] saveLabels;
    public char[] bufferF;
    public char[] bufferG;
    public boolean loadPending;
    public boolean pendingRedraw;
    public boolean auxFlag;
    public int lineStart;
    private short gridSpacing;
    public Font font;
    public String[] commands;
    public int[] colors;
    public int drawMode;
    public int coefIndex;
    public int leftMargin;
    public int anchorX;
    public int cursorX;
    public int anchorLine;
    public int animTarget;
    public int scrollOffset;
    public boolean evaluating;
    public int cursorY;
    public int currentStatusIndex;
    public int cursorRow;
    public int cursorCol;
    public int marginLeft;
    public int marginTop;
    public int gridRight;
    public int bottomY;
    public int assignPos;
    public int frameCount;
    public int axisY;
    public int savedIndex;
    public int columnCount;
    public int caretGray;
    public int drawX2;
    public int drawY2;
    public int keyCode;
    public char spaceChar;
    public char argSeparator;
    public static final int[] fontStyles;
    public static final int[] fontSizes;
    public static final int[] fontFaces;
    public int faceIndex;
    public int fontStyleIndex;
    public int fontSizeIndex;
    public int cursorIndex;
    public char[] textBuffer;
    public String[] storeNames;
    public char[] buffer2;
    public char[] charClassMap;
    public char[] boundBuffer;
    public char[] defsVariable;
    public char[] bracketChars;
    private boolean caretOn;
    public boolean adding;
    private boolean caretDrawn;
    private boolean isPaused;
    public boolean complete;
    public int depthCount;
    public int scanIndex;
    public int matchIndex;
    public int copyIndex;
    public int drawX;
    public int drawY;
    public int lineOffset;
    public int backIndex;
    public int lineHeight;
    public int lineCount;
    public int baseY;
    
    private void drawOpenScreen(final Graphics graphics) {
        graphics.setGrayScale(255);
        graphics.fillRect(0, 0, this.getWidth(), this.depthCount + this.marginTop);
        graphics.setColor(13884671);
        graphics.fillRect(0, 0, this.getWidth(), this.marginTop - 2);
        this.drawRightAlignedLabel(graphics);
        this.faceIndex = 0;
        this.fontStyleIndex = 1;
        this.fontSizeIndex = 1;
        this.font = Font.getFont(ScriptCanvas.fontFaces[this.faceIndex], ScriptCanvas.fontStyles[this.fontStyleIndex], ScriptCanvas.fontSizes[this.fontSizeIndex]);
        graphics.setFont(this.font);
        graphics.setColor(0);
        graphics.drawString("Open", 0, 0, 20);
        this.openRequested = false;
        this.inOpenScreen = true;
        graphics.setColor(0);
        graphics.drawString("File to Open:", this.marginLeft, this.marginTop + this.font.getHeight(), 20);
        graphics.drawLine(this.marginLeft, this.marginTop + 2 * this.font.getHeight(), this.marginLeft + this.font.stringWidth("File to Open:"), this.marginTop + 2 * this.font.getHeight());
        graphics.setColor(0);
        graphics.drawString(ScriptCanvas.fileSlotLabels[0], this.marginLeft, this.marginTop + 3 * this.font.getHeight(), 20);
        graphics.fillRect(this.marginLeft + this.font.stringWidth(ScriptCanvas.fileSlotLabels[0]), this.marginTop + 3 * this.font.getHeight(), this.getWidth(), this.font.getHeight());
        graphics.setColor(16777215);
        graphics.drawString(this.argumentStack[0], this.marginLeft + this.font.stringWidth(ScriptCanvas.fileSlotLabels[0]), this.marginTop + 3 * this.font.getHeight(), 20);
        graphics.setColor(0);
        graphics.drawString(ScriptCanvas.fileSlotLabels[1], this.marginLeft, this.marginTop + 5 * this.font.getHeight(), 20);
        graphics.setColor(255);
        graphics.drawString(this.argumentStack[1], this.marginLeft + this.font.stringWidth(ScriptCanvas.fileSlotLabels[1]), this.marginTop + 5 * this.font.getHeight(), 20);
        graphics.setColor(0);
        graphics.drawString(ScriptCanvas.fileSlotLabels[2], this.marginLeft, this.marginTop + 7 * this.font.getHeight(), 20);
        graphics.setColor(255);
        graphics.drawString(this.argumentStack[2], this.marginLeft + this.font.stringWidth(ScriptCanvas.fileSlotLabels[2]), this.marginTop + 7 * this.font.getHeight(), 20);
        graphics.setColor(0);
        graphics.drawString(ScriptCanvas.fileSlotLabels[3], this.marginLeft, this.marginTop + 9 * this.font.getHeight(), 20);
        graphics.setColor(255);
        graphics.drawString(this.argumentStack[3], this.marginLeft + this.font.stringWidth(ScriptCanvas.fileSlotLabels[3]), this.marginTop + 9 * this.font.getHeight(), 20);
        if (this.caretOn) {
            this.toggleCaret(graphics);
        }
        this.cursorY = this.marginTop + 3 * this.font.getHeight();
    }
    
    // Draws the bottom bar with a right-aligned "Back" label
    private void drawRightAlignedLabel(final Graphics graphics) {
        graphics.setColor(16711680);
        graphics.fillRect(0, this.baseY - this.font.getHeight(), this.getWidth(), this.font.getHeight());
        graphics.setColor(0);
        graphics.drawString("Back", this.getWidth() - this.font.stringWidth("Back"), this.baseY - this.font.getHeight(), 20);
    }
    
    private void drawActivationScreen(final Graphics graphics) {
        graphics.setGrayScale(255);
        graphics.fillRect(0, 0, this.getWidth(), this.depthCount + this.marginTop);
        graphics.setColor(13884671);
        graphics.fillRect(0, 0, this.getWidth(), this.marginTop - 2);
        this.drawRightAlignedLabel(graphics);
        this.faceIndex = 0;
        this.fontStyleIndex = 1;
        this.fontSizeIndex = 1;
        this.font = Font.getFont(ScriptCanvas.fontFaces[this.faceIndex], ScriptCanvas.fontStyles[this.fontStyleIndex], ScriptCanvas.fontSizes[this.fontSizeIndex]);
        graphics.setFont(this.font);
        graphics.setColor(0);
        graphics.drawString("Activation", 0, 0, 20);
        this.activationRequested = false;
        this.errorShown = true;
        graphics.setColor(0);
        graphics.drawString("Serial Number:", this.marginLeft, this.marginTop + this.font.getHeight(), 20);
        graphics.setColor(255);
        graphics.drawRect(this.marginLeft, this.marginTop + 2 * this.font.getHeight() - 1, this.getWidth(), this.font.getHeight() + 1);
        String string = "";
        for (int i = 0; i < 12; ++i) {
            string = new StringBuffer().append(string).append(this.displayText.charAt(i)).toString();
        }
        graphics.drawString(new StringBuffer().append(string).append("").toString(), this.marginLeft + 1, this.marginTop + 2 * this.font.getHeight() - 1, 20);
        graphics.setColor(0);
        graphics.drawString("Type Password", this.marginLeft, this.marginTop + 4 * this.font.getHeight(), 20);
        graphics.setColor(255);
        graphics.drawRect(this.marginLeft, this.marginTop + 5 * this.font.getHeight() - 1, this.getWidth(), this.font.getHeight() + 1);
    }
    
    private void drawSaveScreen(final Graphics graphics) {
        graphics.setGrayScale(255);
        graphics.fillRect(0, 0, this.getWidth(), this.depthCount + this.marginTop);
        graphics.setColor(13884671);
        graphics.fillRect(0, 0, this.getWidth(), this.marginTop - 2);
        this.drawRightAlignedLabel(graphics);
        this.faceIndex = 0;
        this.fontStyleIndex = 1;
        this.fontSizeIndex = 1;
        this.font = Font.getFont(ScriptCanvas.fontFaces[this.faceIndex], ScriptCanvas.fontStyles[this.fontStyleIndex], ScriptCanvas.fontSizes[this.fontSizeIndex]);
        graphics.setFont(this.font);
        graphics.setColor(0);
        graphics.drawString("Save", 0, 0, 20);
        this.saveRequested = false;
        this.inSaveScreen = true;
        graphics.setColor(0);
        graphics.drawString("File's Name:", this.marginLeft, this.marginTop + this.font.getHeight(), 20);
        graphics.setColor(255);
        graphics.drawRect(this.marginLeft + this.font.stringWidth("File's Name:") - 1, this.marginTop + this.font.getHeight() - 1, this.getWidth(), this.font.getHeight() + 1);
        graphics.setColor(0);
        graphics.drawString(ScriptCanvas.saveLabels[0], this.marginLeft, this.marginTop + 3 * this.font.getHeight(), 20);
        graphics.setColor(255);
        graphics.drawString(this.argumentStack[0], this.marginLeft + this.font.stringWidth(ScriptCanvas.saveLabels[0]), this.marginTop + 3 * this.font.getHeight(), 20);
        graphics.setColor(0);
        graphics.drawString(ScriptCanvas.saveLabels[1], this.marginLeft, this.marginTop + 5 * this.font.getHeight(), 20);
        graphics.setColor(255);
        graphics.drawString(this.argumentStack[1], this.marginLeft + this.font.stringWidth(ScriptCanvas.saveLabels[1]), this.marginTop + 5 * this.font.getHeight(), 20);
        graphics.setColor(0);
        graphics.drawString(ScriptCanvas.saveLabels[2], this.marginLeft, this.marginTop + 7 * this.font.getHeight(), 20);
        graphics.setColor(255);
        graphics.drawString(this.argumentStack[2], this.marginLeft + this.font.stringWidth(ScriptCanvas.saveLabels[2]), this.marginTop + 7 * this.font.getHeight(), 20);
        graphics.setColor(0);
        graphics.drawString(ScriptCanvas.saveLabels[3], this.marginLeft, this.marginTop + 9 * this.font.getHeight(), 20);
        graphics.setColor(255);
        graphics.drawString(this.argumentStack[3], this.marginLeft + this.font.stringWidth(ScriptCanvas.saveLabels[3]), this.marginTop + 9 * this.font.getHeight(), 20);
    }
    
    private void showActivationScreen(final Graphics graphics) {
        this.drawActivationScreen(graphics);
        this.cursorX = this.marginLeft + 2;
        this.cursorY = this.marginTop + 5 * this.font.getHeight();
        this.cursorIndex = 0;
        this.bufferG[0] = '\t';
        this.bufferG[1] = '\f';
    }
    
    private void loadFileList(final Graphics graphics) {
        this.recordStore = null;
        this.calculating = true;
        this.argumentStack[0] = "";
        this.argumentStack[1] = "";
        this.argumentStack[2] = "";
        this.argumentStack[3] = "";
        try {
            this.recordStore = RecordStore.openRecordStore(this.storeNames[0], true);
        }
        catch (Exception ex) {}
        this.enumerateRecords(graphics);
        try {
            if (this.recordStore != null) {
                this.recordStore.closeRecordStore();
            }
        }
        catch (Exception ex2) {}
        this.calculating = false;
        this.drawSaveScreen(graphics);
        this.cursorX = this.marginLeft + this.font.stringWidth("File's Name: ");
        this.cursorY = this.marginTop + this.font.getHeight();
        this.cursorIndex = 0;
        this.bufferF[0] = '\t';
        this.bufferF[1] = '\f';
    }
    
    public final void paint(final Graphics graphics) {
        graphics.setFont(this.font);
        if (this.fontChangePending) {
            this.faceIndex = 0;
            this.fontStyleIndex = 1;
            this.fontSizeIndex = 2;
            this.font = Font.getFont(ScriptCanvas.fontFaces[this.faceIndex], ScriptCanvas.fontStyles[this.fontStyleIndex], ScriptCanvas.fontSizes[this.fontSizeIndex]);
            graphics.setFont(this.font);
            this.drawResult(graphics);
            this.fontChangePending = false;
        }
        if (this.redrawAll) {
            this.redrawAll = false;
            this.drawMenuEvalBar(graphics);
            this.drawCurrentLine(graphics);
            return;
        }
        if (this.saveRequested) {
            this.loadFileList(graphics);
            return;
        }
        if (this.openRequested) {
            this.refreshRecords(graphics);
            return;
        }
        if (this.dragging) {
            this.drawDemosScreen(graphics);
            return;
        }
        if (this.editing2) {
            this.drawEditLines(graphics);
            this.drawResult(graphics);
            return;
        }
        if (this.demoDirty) {
            if (this.checkPassword()) {
                this.argCount = 7;
                this.licenseFlags[0] = 1;
                this.licenseFlags[1] = 0;
                this.licenseFlags[2] = 1;
                this.setState(4);
                this.activated = true;
                this.drawResult(graphics);
                this.inParens = true;
                this.inputText = "MathPro Activated";
            }
            else {
                this.drawResult(graphics);
                this.inParens = true;
                this.inputText = "Wrong Pasword";
            }
            this.demoDirty = false;
            return;
        }
        if (this.evaluating) {
            if (this.alertShown) {
                this.parseInput(graphics);
                this.autoScale = false;
            }
            else {
                this.runProgram(graphics);
            }
            this.evaluating = false;
            return;
        }
        if (this.autoScale) {
            this.parseInput(graphics);
            this.autoScale = false;
            return;
        }
        if (this.evalRequested) {
            this.prepareExample(graphics);
            return;
        }
        if (!this.alertShown && !this.inSaveScreen && !this.errorShown) {
            if (this.adding) {
                this.drawContent(graphics);
                this.adding = false;
            }
            else if (this.caretDrawn) {
                this.stopBlink(graphics);
            }
            this.toggleCaret(graphics);
            if (!this.isPaused) {
                // First paint: lay out the screen from the canvas size
                graphics.setClip(0, 0, this.getWidth(), this.getHeight());
                this.baseY = this.getHeight();
                this.gridSpacing = (short)(this.baseY / this.font.getHeight());
                this.bottomY = (this.gridSpacing - 2) * this.font.getHeight();
                this.depthCount = this.baseY - 2 * this.font.getHeight();
                this.drawStatusBar(graphics);
                this.drawMenuEvalBar(graphics);
                this.drawCaretLine(graphics);
                this.isPaused = true;
                return;
            }
            if (this.complete) {
                this.drawStatusBar(graphics);
                this.drawMenuEvalBar(graphics);
                this.drawCaretLine(graphics);
                this.lineOffset = this.cursorIndex;
                this.drawY = this.cursorY;
                this.complete = false;
                this.drawResultText(graphics);
                if (this.inParens) {
                    this.drawMessage(graphics, this.inputText);
                    (this.blinkTimer2 = new Timer()).schedule(new UpdateTask(this), 1500L);
                    this.inParens = false;
                }
                return;
            }
            if (this.loadPending) {
                if (!this.errorFlag && !this.alertShown) {
                    this.loadFromStore(graphics);
                    this.loadPending = false;
                    return;
                }
                this.loadPending = false;
                return;
            }
            if (this.pendingRedraw) {
                if (!this.errorFlag && !this.alertShown) {
                    this.drawPendingView(graphics);
                    this.pendingRedraw = false;
                    return;
                }
                this.pendingRedraw = false;
                return;
            }
        }
        else {
            if (this.adding) {
                this.drawContent(graphics);
                this.adding = false;
            }
            if (this.caretDrawn) {
                this.stopBlink(graphics);
            }
            if (this.alertShown) {
                this.toggleCaret(graphics);
            }
            if (this.errorShown) {
                this.toggleCaret(graphics);
            }
            if (this.inSaveScreen && this.dirty) {
                this.toggleCaret(graphics);
            }
        }
        if (this.pendingAction) {
            this.finishEdit();
            this.pendingAction = false;
            return;
        }
        if (this.dirty2) {
            this.dirty2 = false;
            this.drawMenuEvalBar(graphics);
            this.drawPlotScreen(graphics);
            return;
        }
        if (this.activationRequested) {
            this.showActivationScreen(graphics);
            return;
        }
    }
    
    private void encodeText(final String key, final String text, final int mode) {
        final int lastKeyIndex = key.length() - 1;
        this.regMatch = 0;
        this.keyIndex = 0;
        this.remainderText = "";
        this.displayText2 = "";
        this.savedText = "";
        this.encodeStep(key, text, lastKeyIndex, mode);
    }
    
    // Returns the row of the cipher table holding the character (36 if none) and records its column
    private int findCipherIndex(final char c) {
        int i = 0;
        while (i < 36) {
            if (this.cipherTable[i].charAt(0) != c && this.cipherTable[i].charAt(1) != c) {
                ++i;
                continue;
            }
            if (this.cipherTable[i].charAt(0) == c) {
                this.delPos = 0;
            }
            if (this.cipherTable[i].charAt(1) == c) {
                this.delPos = 1;
            }
            return i;
        }
        return i;
    }
    
    private boolean isCipherChar(final char c) {
        int n = 0;
        for (int i = 0; i < 36; ++i) {
            if (this.cipherTable[i].charAt(0) == c || this.cipherTable[i].charAt(1) == c) {
                n = 1;
            }
        }
        if (n == 1) {
            return true;
        }
        return false;
    }
    
    private static int wrapIndex(final int n) {
        if (n > 35) {
            return n - 36;
        }
        return n;
    }
    
    // Shifts one character of the text by the current key character, then continues with the next one
    private void encodeStep(final String key, final String text, final int lastKeyIndex, final int mode) {
        int shift = 0;
        if (this.isCipherChar(text.charAt(this.regMatch))) {
            if (this.isCipherChar(key.charAt(this.keyIndex))) {
                if (mode == 0) {
                    shift = this.findCipherIndex(key.charAt(this.keyIndex));
                }
                if (mode == 1) {
                    shift = 36 - this.findCipherIndex(key.charAt(this.keyIndex));
                }
            }
            else {
                shift = 0;
            }
            final int index = this.findCipherIndex(text.charAt(this.regMatch));
            this.displayText2 = new StringBuffer().append(this.displayText2).append(this.cipherTable[wrapIndex(index + shift)].charAt(this.delPos)).toString();
        }
        else {
            this.displayText2 = new StringBuffer().append(this.displayText2).append(text.charAt(this.regMatch)).toString();
        }
        this.remainderText = text.substring(this.regMatch + 1, text.length());
        this.savedText = new StringBuffer().append(this.displayText2).append(this.remainderText).toString();
        this.textContent = this.savedText;
        ++this.regMatch;
        if (this.keyIndex == lastKeyIndex) {
            this.keyIndex = 0;
        }
        else {
            ++this.keyIndex;
        }
        if (this.regMatch == text.length()) {
            this.textContent = new StringBuffer().append(this.textContent).append('\t').toString();
            return;
        }
        this.encodeStep(key, text, lastKeyIndex, mode);
    }
    
    private boolean checkPassword() {
        this.encodeText(this.cipherKey, this.displayText, this.cipherMode);
        this.scanIndex = 1;
        this.matchIndex = 0;
        while (this.textContent.charAt(this.matchIndex) != '\t') {
            ++this.matchIndex;
        }
        final int end = this.matchIndex;
        this.matchIndex = 0;
        while (this.matchIndex < end - 1) {
            if (this.bufferG[this.scanIndex] != this.textContent.charAt(this.matchIndex)) {
                return false;
            }
            ++this.matchIndex;
            ++this.scanIndex;
        }
        return true;
    }
    
    public final int stringWidth(final String s) {
        int n = 0;
        for (int i = 0; i < s.length(); ++i) {
            n += this.font.charWidth(s.charAt(i));
        }
        return n;
    }
    
    private void drawStatusBar(final Graphics graphics) {
        graphics.setGrayScale(255);
        graphics.fillRect(0, this.marginTop, this.getWidth(), this.depthCount);
        graphics.setColor(13884671);
        graphics.fillRect(0, 0, this.getWidth(), this.marginTop);
        this.faceIndex = 0;
        this.fontStyleIndex = 1;
        this.fontSizeIndex = 0;
        this.font = Font.getFont(ScriptCanvas.fontFaces[this.faceIndex], ScriptCanvas.fontStyles[this.fontStyleIndex], ScriptCanvas.fontSizes[this.fontSizeIndex]);
        graphics.setFont(this.font);
        graphics.setColor(15790080);
        graphics.fillRect(0, 3, this.stringWidth("Status:") + this.stringWidth(this.commands[this.currentStatusIndex]), this.font.getHeight());
        graphics.setColor(255);
        graphics.drawString("Status:", 0, 4, 20);
        this.drawStatusItem(graphics, this.coefIndex, this.currentStatusIndex, this.drawMode);
    }
    
    private void drawStatusItem(final Graphics graphics, final int n, final int n2, final int n3) {
        this.faceIndex = 0;
        this.fontStyleIndex = 1;
        this.fontSizeIndex = 0;
        this.font = Font.getFont(ScriptCanvas.fontFaces[this.faceIndex], ScriptCanvas.fontStyles[this.fontStyleIndex], ScriptCanvas.fontSizes[this.fontSizeIndex]);
        graphics.setFont(this.font);
        graphics.setColor(13884671);
        graphics.fillRect(this.stringWidth("Status:"), 3, this.stringWidth(this.commands[n]), this.font.getHeight());
        graphics.setColor(13884671);
        graphics.drawRect(0, 3, this.stringWidth("Status:") + this.stringWidth(this.commands[n]), this.font.getHeight());
        graphics.setColor(15790080);
        graphics.fillRect(this.stringWidth("Status:"), 3, this.stringWidth(this.commands[n2]), this.font.getHeight());
        graphics.setColor(this.colors[n3]);
        graphics.drawString(this.commands[n2], this.stringWidth("Status:"), 4, 20);
        this.faceIndex = 0;
        this.fontStyleIndex = 1;
        this.fontSizeIndex = 2;
        this.font = Font.getFont(ScriptCanvas.fontFaces[this.faceIndex], ScriptCanvas.fontStyles[this.fontStyleIndex], ScriptCanvas.fontSizes[this.fontSizeIndex]);
        graphics.setFont(this.font);
    }
    
    private void clearViewport(final Graphics graphics) {
        graphics.setGrayScale(255);
        graphics.fillRect(0, this.marginTop, this.getWidth(), this.depthCount);
    }
    
    private void drawTextForward(final Graphics graphics) {
        this.drawY = this.marginTop;
        this.drawX = this.leftMargin;
        this.copyIndex = this.lineStart;
        while (this.textBuffer[this.copyIndex] != '\f' && this.drawY <= this.bottomY) {
            this.copyIndex = this.copyIndex;
            while (this.textBuffer[this.copyIndex] != '\f' && this.textBuffer[this.copyIndex] != '\r') {
                this.setCharColor(graphics);
                graphics.drawChar(this.textBuffer[this.copyIndex], this.drawX, this.drawY, 20);
                this.drawX += this.font.charWidth(this.textBuffer[this.copyIndex]);
                ++this.copyIndex;
            }
            if (this.textBuffer[this.copyIndex] == '\f') {
                return;
            }
            this.drawX = this.leftMargin;
            ++this.copyIndex;
            this.drawY += this.font.getHeight();
        }
    }
    
    private void drawTextBackward(final Graphics graphics) {
        this.lineOffset = this.lineStart;
        this.drawY = this.cursorY - this.font.getHeight();
        this.drawX = this.leftMargin;
        this.copyIndex = this.lineOffset;
        while (this.textBuffer[this.copyIndex] != '\f' && this.textBuffer[this.copyIndex] != '\r') {
            this.setCharColor(graphics);
            graphics.drawChar(this.textBuffer[this.copyIndex], this.drawX, this.bottomY, 20);
            this.drawX += this.font.charWidth(this.textBuffer[this.copyIndex]);
            ++this.copyIndex;
        }
        this.drawY -= this.font.getHeight();
        this.lineOffset -= 2;
        while (this.drawY >= this.marginTop) {
            this.drawX = this.leftMargin;
            this.backIndex = this.lineOffset;
            while (this.textBuffer[this.backIndex] != '\t' && this.textBuffer[this.backIndex] != '\r') {
                --this.backIndex;
            }
            this.lineOffset = this.backIndex - 1;
            ++this.backIndex;
            this.copyIndex = this.backIndex;
            while (this.textBuffer[this.copyIndex] != '\f' && this.textBuffer[this.copyIndex] != '\r') {
                this.setCharColor(graphics);
                graphics.drawChar(this.textBuffer[this.copyIndex], this.drawX, this.drawY, 20);
                this.drawX += this.font.charWidth(this.textBuffer[this.copyIndex]);
                ++this.copyIndex;
            }
            this.drawY -= this.font.getHeight();
            this.backIndex = this.lineOffset;
        }
    }
    
    private void setCharColor(final Graphics graphics) {
        for (scanIndex = copyIndex; textBuffer[scanIndex] != completeMarkChar; --scanIndex) {
            if (textBuffer[scanIndex] == '\r') {
                break;
            }
            if (textBuffer[scanIndex] == '\t') {
                break;
            }
            if (textBuffer[scanIndex] == argSeparator) {
                break;
            }
            if (textBuffer[scanIndex] == ':') {
                break;
            }
        }
        if (textBuffer[scanIndex] == completeMarkChar) {
            graphics.setColor(65280);
            return;
        }
        if (textBuffer[scanIndex] == ':') {
            for (++scanIndex; textBuffer[scanIndex] == spaceChar; ++scanIndex) {}
            if (textBuffer[scanIndex] == '=') {
                graphics.setColor(255);
                return;
            }
        }
        for (scanIndex = copyIndex; textBuffer[scanIndex] != assignToken.charAt(0); --scanIndex) {
            if (textBuffer[scanIndex] == '\r') {
                break;
            }
            if (textBuffer[scanIndex] == '\t') {
                break;
            }
        }
        if (textBuffer[scanIndex] == assignToken.charAt(0)) {
            graphics.setColor(255, 0, 0);
            return;
        }
        for (scanIndex = copyIndex; textBuffer[scanIndex] != assignToken.charAt(0); ++scanIndex) {
            if (textBuffer[scanIndex] == '\r') {
                break;
            }
            if (textBuffer[scanIndex] == '\f') {
                break;
            }
        }
        if (textBuffer[scanIndex] == assignToken.charAt(0)) {
            graphics.setColor(16711680);
            return;
        }
        graphics.setColor(0);
    }
    
    public final void tickKeyHold() {
        if (++this.frameCount == 10) {
            this.adding = true;
            --this.frameCount;
            this.repaint();
        }
    }
    
    public final void requestRepaint() {
        this.repaint();
    }
    
    public final void cancelMessage() {
        if (this.blinkTimer2 != null) {
            this.blinkTimer2.cancel();
        }
        this.frozen = false;
        this.clearFlags();
        this.repaint();
    }
    
    public final synchronized void keyPressed(final int keyCode) {
        this.keyCode = keyCode;
        switch (this.keyCode) {
            case -4: {
                (this.blinkTimer = new Timer()).scheduleAtFixedRate(new CanvasTickTask(this), 100L, 100L);
                this.adding = true;
                this.frameCount = 0;
                this.repaint();
                return;
            }
            case -3: {
                (this.blinkTimer = new Timer()).scheduleAtFixedRate(new CanvasTickTask(this), 100L, 100L);
                this.adding = true;
                this.frameCount = 0;
                this.repaint();
                return;
            }
            case -2: {
                (this.blinkTimer = new Timer()).scheduleAtFixedRate(new CanvasTickTask(this), 100L, 100L);
                this.adding = true;
                this.frameCount = 0;
                this.repaint();
                return;
            }
            case -1: {
                (this.blinkTimer = new Timer()).scheduleAtFixedRate(new CanvasTickTask(this), 100L, 100L);
                this.adding = true;
                this.frameCount = 0;
                this.repaint();
                return;
            }
            default: {
                if (this.animTimer != null) {
                    this.animTimer.cancel();
                }
                (this.animTimer = new Timer()).schedule(new ComputeTask(this), 1000L);
                this.adding = true;
                this.repaint();
                return;
            }
        }
    }
    
    public final synchronized void keyReleased(final int keyCode) {
        this.keyCode = keyCode;
        this.frameCount = 20;
        if (this.blinkTimer != null) {
            this.blinkTimer.cancel();
        }
        this.adding = false;
        this.repaint();
    }
    
    public final synchronized void markTextChanged() {
        this.caretDrawn = true;
        this.repaint();
    }
    
    private void resetEditor(final Graphics graphics) {
        this.textBuffer = new char[2002];
        this.textBuffer[0] = '\t';
        this.textBuffer[1] = '\f';
        this.buffer2[0] = '\t';
        this.buffer2[1] = '\f';
        this.boundBuffer[0] = '\t';
        this.boundBuffer[1] = '\f';
        this.defsVariable[0] = '\t';
        this.defsVariable[1] = '\f';
        this.bracketChars[0] = '\t';
        this.bracketChars[1] = '\f';
        this.charClassMap[0] = '\t';
        this.charClassMap[1] = '\f';
        this.cursorX = this.marginLeft;
        this.cursorY = this.marginTop;
        this.cursorIndex = 0;
        if (this.errorFlag || this.alertShown || this.inSaveScreen || this.inOpenScreen || this.loadPending || this.editing2 || this.inList || this.errorShown || this.demoDirty) {
            this.editing2 = false;
            this.demoDirty = false;
            this.errorFlag = false;
            this.alertShown = false;
            this.inSaveScreen = false;
            this.errorShown = false;
            this.loadPending = false;
            this.pendingRedraw = false;
            this.inList = false;
            this.inOpenScreen = false;
        }
        this.frozen = false;
        this.drawMenuEvalBar(graphics);
        this.complete = true;
        this.editorReset = true;
        this.repaint();
    }
}
