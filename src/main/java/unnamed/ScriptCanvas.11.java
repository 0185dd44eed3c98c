package unnamed;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Text lives in char arrays marked by control characters. '\t' marks the start of a buffer, '\r'
 * ends a line or a definition entry, '\f' ends the buffer's contents, and '\n' ends single-line
 * scratch buffers such as bodyText, declBuffer, bodyBuffer and exprBuffer. Every scan below stops
 * only on these, so each buffer must carry its terminator.
 */
public final class ScriptCanvas extends Canvas implements CommandListener {
    public Display display;
    public Timer blinkTimer2;
    public boolean screenChanged = false;
    public boolean exiting = false;
    public RecordStore fileStore;
    public boolean initialized = false;
    public boolean fullRedraw = false;
    public boolean ready;
    public char[] displayChars2 = new char[13];
    public int[] licenseFlags = {0, 0, 0};
    public String statusText;
    public int selection;
    public int scrollOffset;
    public int menuCount;
    public String[] menuItems;
    public int screenId;
    public int menuPosition;
    public RecordStore recordStore;
    public boolean busy;
    public int screenWidth;
    public int screenHeight;
    public boolean calculating;
    public boolean showResult;
    public boolean editing;
    public boolean inputMode;
    public boolean resultMode;
    public boolean helpShown;
    public boolean graphMode;
    public boolean tableMode;
    public boolean drawAxes;
    public boolean dragging;
    public boolean solving;
    public double lastResult;
    public int degreeLimit;
    public boolean helpMode;
    public boolean menuMode;
    public String[] argumentStack;
    public char[] bufferF;
    public int pivotIndex;
    public boolean cursorVisible;
    public int closeParen;
    public Font font;
    public int bufferSize2;
    public char[] exprBuffer;
    public String bodyText;
    public char[] declBuffer;
    public String bodyText2;
    public char[] labelChars;
    public String labelText;
    public char[] bodyBuffer;
    public int labelLength;
    public int blockStart;
    public int valueStart;
    public int bottomPadding;
    public int termLength;
    public int bannerY;
    public int functionStart;
    public int leftMargin;
    public boolean labelIndented;
    public boolean isAssignment;
    public boolean evaluating;
    public int marginTop;
    public int bottomY;
    public int rightMargin;
    public char colonChar;
    public char spaceChar;
    public char argSeparator;
    public int cursorIndex;
    public char[] textBuffer;
    public char[] tempBuffer;
    public int labelIndex;
    public char[] errorBuffer2;
    public char[] line1Chars;
    public char[] line2Chars;
    public char[] coefBuffer;
    public String[] storeNames;
    public String matrixTitle;
    public String lineText;
    public String page2Text;
    public String detTitle;
    public String configText;
    public char[] displayChars;
    public char[] argChars;
    public char[] charClassMap;
    public char[] boundBuffer;
    public char[] defsVariable;
    public char[] bracketChars;
    public char[] defsTemp;
    public int scanIndex;
    public int copyIndex;
    public int lineEndIndex;
    public int writeIndex;
    public int drawX;
    public int drawY;
    public int colWidth;
    public int markIndex;
    public int matchIndex;
    public int startIndex;
    public int endIndex;
    public int stepCount;

    // Reads a run of lowercase letters and digits starting at p; degreeLimit receives the end position.
    private String readWord(final int p) {
        String value = "";
        int t = p;
        while (bodyText.charAt(t) != '\n' && bodyText.charAt(t) >= 'a' && bodyText.charAt(t) <= 'z'
                || bodyText.charAt(t) != '\n' && bodyText.charAt(t) >= '0' && bodyText.charAt(t) <= '9') {
            value += bodyText.charAt(t);
            t++;
        }
        this.degreeLimit = t;
        return value;
    }

    /**
     * Finds the first lowercase word in bodyText, scanning from index 0, that stands as a term. It
     * copies the word into declBuffer with a '\n' terminator and sets termLength and bannerY to
     * its length; functionStart gets its index. Returns false when the line holds no such word.
     * helpShown serves as the loop flag.
     */
    private boolean matchTerm(final int start) {
        this.helpShown = true;
        String candidate = "";
        int j = 0;
        while (this.helpShown) {
            if (bodyText.charAt(j) == '\n') {
                this.helpShown = false;
            } else if (bodyText.charAt(j) == 'e') {
                if (j > 0 && bodyText.charAt(j - 1) >= '0' && bodyText.charAt(j - 1) <= '9') {
                    this.helpShown = true;
                    candidate = "";
                } else {
                    final String prefix = candidate + 'e';
                    j++;
                    final String rest = this.readWord(j);
                    candidate = prefix + rest;
                    if (candidate.equals("e")) {
                        this.helpShown = true;
                        candidate = "";
                    } else {
                        // Steps back onto the 'e' so the word start is recorded; the j++ at the
                        // loop end moves past it again.
                        j--;
                        this.functionStart = j;
                        this.helpShown = false;
                    }
                }
            } else if (bodyText.charAt(j) >= 'a' && bodyText.charAt(j) <= 'z') {
                this.helpShown = false;
                this.functionStart = j;
                final String prefix = candidate + bodyText.charAt(j);
                j++;
                final String rest = this.readWord(j);
                candidate = prefix + rest;
                // Skips spaces after the word. It counts only when followed by + - * / ) ] or the
                // line end, so "ab(" or "ab 2" is passed over and the search goes on.
                for (j = this.degreeLimit; bodyText.charAt(j) == this.spaceChar; j++) {
                }
                if (bodyText.charAt(j) != '+' && bodyText.charAt(j) != '-' && bodyText.charAt(j) != '*' && bodyText.charAt(j) != '/' && bodyText.charAt(j) != ')' && bodyText.charAt(j) != ']' && bodyText.charAt(j) != '\n') {
                    this.helpShown = true;
                    candidate = "";
                }
            } else {
                this.helpShown = true;
            }
            j++;
        }
        if (candidate.equals("")) {
            return false;
        }
        this.termLength = candidate.length();
        // findPattern and the rebuild methods use bannerY as the term length.
        this.bannerY = this.termLength;
        candidate.getChars(0, this.termLength, this.declBuffer, 0);
        this.declBuffer[this.termLength] = '\n';
        return true;
    }

    /**
     * Searches bodyText from start for the word held in declBuffer. On a mismatch the scan backs
     * up by the matched count, so the next attempt begins one past the previous start. Only the
     * first occurrence is judged: if a lowercase letter or digit follows it, the result is false,
     * so with "x" the text "x2+x\n" gives false. On success functionStart is the first and
     * closeParen the last index of the match.
     */
    private boolean findPattern(final int start) {
        int i = start;
        boolean open = false;
        int j = 0;
        int matched = 0;
        while (bodyText.charAt(i) != '\n' && this.declBuffer[j] != '\n') {
            if (bodyText.charAt(i) == this.declBuffer[j]) {
                open = true;
                j++;
                matched++;
            } else {
                open = false;
                j = 0;
                i -= matched;
                matched = 0;
            }
            i++;
        }
        i--;
        if (!open || this.declBuffer[j] != '\n' || matched != this.bannerY) {
            return false;
        }
        if ((bodyText.charAt(i + 1) < '0' || bodyText.charAt(i + 1) > '9') && (bodyText.charAt(i + 1) < 'a' || bodyText.charAt(i + 1) > 'z')) {
            this.functionStart = i - this.bannerY + 1;
            this.closeParen = i;
            return true;
        }
        return false;
    }

    /**
     * Looks up the entry named by declBuffer in displayChars, laid out as "\tname=value\r...\f".
     * Any mismatch skips to the next '\r', so a name matches only at the start of an entry, and a
     * full match counts only when colonChar follows it. On success blockStart is the entry's first
     * index.
     */
    private boolean matchBlock() {
        boolean success = false;
        this.scanIndex = 1;
        this.matchIndex = 0;
        while (this.displayChars[this.scanIndex] != '\f' && this.declBuffer[this.matchIndex] != '\n') {
            if (this.displayChars[this.scanIndex] == this.declBuffer[this.matchIndex]) {
                success = true;
                this.matchIndex++;
            } else {
                success = false;
            }
            if (!success) {
                while (this.displayChars[this.scanIndex] != '\r' && this.displayChars[this.scanIndex] != '\f' && this.scanIndex <= this.bufferSize2) {
                    this.scanIndex++;
                }
                if (this.displayChars[this.scanIndex] == '\f') {
                    return false;
                }
                this.matchIndex = 0;
            }
            if (success && this.declBuffer[this.matchIndex] == '\n' && this.displayChars[this.scanIndex] != '\f' && this.displayChars[this.scanIndex + 1] != this.colonChar) {
                while (this.displayChars[this.scanIndex] != '\r' && this.displayChars[this.scanIndex] != '\f' && this.scanIndex <= this.bufferSize2) {
                    this.scanIndex++;
                }
                if (this.displayChars[this.scanIndex] == '\f') {
                    return false;
                }
                this.matchIndex = 0;
                success = false;
            }
            this.scanIndex++;
        }
        this.scanIndex--;
        if (success && this.declBuffer[this.matchIndex] == '\n') {
            // Walks back to the '\t' or '\r' before the entry, then steps onto its first
            // character.
            while (this.displayChars[this.scanIndex] != '\t' && this.displayChars[this.scanIndex] != '\r') {
                this.scanIndex--;
            }
            this.scanIndex++;
            this.blockStart = this.scanIndex;
            return true;
        }
        return false;
    }

    /**
     * Replaces the bannerY characters at functionStart in bodyText with the value of the entry at
     * blockStart. For example, "2*ab+1\n" with functionStart 2, bannerY 2 and entry "ab=3\r" gives
     * "2*3+1\n". bodyText spans all of exprBuffer, so readers must stop at the first '\n'.
     */
    private void rebuildDisplayBody() {
        this.tempBuffer = new char[2002];
        this.scanIndex = this.blockStart;
        while (this.displayChars[this.scanIndex] != '=') {
            this.scanIndex++;
        }
        this.scanIndex++;
        this.valueStart = this.scanIndex;
        this.scanIndex = 0;
        this.copyIndex = this.valueStart;
        while (this.displayChars[this.copyIndex] != '\r' && this.displayChars[this.copyIndex] != '\f') {
            this.argChars[this.scanIndex] = this.displayChars[this.copyIndex];
            this.scanIndex++;
            this.copyIndex++;
        }
        this.argChars[this.scanIndex] = '\r';
        this.scanIndex = 0;
        while (this.scanIndex < this.functionStart) {
            this.tempBuffer[this.scanIndex] = this.bodyText.charAt(this.scanIndex);
            this.scanIndex++;
        }
        this.copyIndex = 0;
        while (this.argChars[this.copyIndex] != '\r') {
            this.tempBuffer[this.scanIndex] = this.argChars[this.copyIndex];
            this.scanIndex++;
            this.copyIndex++;
        }
        this.copyIndex = this.functionStart + this.bannerY;
        while (this.bodyText.charAt(this.copyIndex) != '\n') {
            this.tempBuffer[this.scanIndex] = this.bodyText.charAt(this.copyIndex);
            this.scanIndex++;
            this.copyIndex++;
        }
        this.tempBuffer[this.scanIndex] = '\r';
        this.scanIndex = 0;
        while (this.tempBuffer[this.scanIndex] != '\r') {
            this.exprBuffer[this.scanIndex] = this.tempBuffer[this.scanIndex];
            this.scanIndex++;
        }
        this.exprBuffer[this.scanIndex] = '\n';
        this.bodyText = new String(this.exprBuffer);
    }

    /**
     * Same substitution as rebuildDisplayBody, reading the entry from boundBuffer. tempBuffer is
     * not allocated here.
     */
    private void rebuildBoundBody() {
        this.scanIndex = this.blockStart;
        while (this.boundBuffer[this.scanIndex] != '=') {
            this.scanIndex++;
        }
        this.scanIndex++;
        this.valueStart = this.scanIndex;
        this.scanIndex = 0;
        this.copyIndex = this.valueStart;
        while (this.boundBuffer[this.copyIndex] != '\r' && this.boundBuffer[this.copyIndex] != '\f') {
            this.argChars[this.scanIndex] = this.boundBuffer[this.copyIndex];
            this.scanIndex++;
            this.copyIndex++;
        }
        this.argChars[this.scanIndex] = '\r';
        this.scanIndex = 0;
        while (this.scanIndex < this.functionStart) {
            this.tempBuffer[this.scanIndex] = this.bodyText.charAt(this.scanIndex);
            this.scanIndex++;
        }
        this.copyIndex = 0;
        while (this.argChars[this.copyIndex] != '\r') {
            this.tempBuffer[this.scanIndex] = this.argChars[this.copyIndex];
            this.scanIndex++;
            this.copyIndex++;
        }
        this.copyIndex = this.functionStart + this.bannerY;
        while (this.bodyText.charAt(this.copyIndex) != '\n') {
            this.tempBuffer[this.scanIndex] = this.bodyText.charAt(this.copyIndex);
            this.scanIndex++;
            this.copyIndex++;
        }
        this.tempBuffer[this.scanIndex] = '\r';
        this.scanIndex = 0;
        while (this.tempBuffer[this.scanIndex] != '\r') {
            this.exprBuffer[this.scanIndex] = this.tempBuffer[this.scanIndex];
            this.scanIndex++;
        }
        this.exprBuffer[this.scanIndex] = '\n';
        this.bodyText = new String(this.exprBuffer);
    }

    /**
     * Rebuilds textBuffer from its first lineEndIndex+1 characters, then argChars, then the old
     * text from the next '\f', '\r' or argSeparator on. This replaces the rest of the current
     * field. After 1998 copied characters the tail is cut and '\f' closes the buffer.
     */
    private void spliceText(final Graphics g) {
        this.copyIndex = 0;
        this.scanIndex = this.lineEndIndex;
        int count = 0;
        this.scanIndex = 0;
        while (this.textBuffer[this.scanIndex] != '\f' && this.scanIndex <= this.lineEndIndex) {
            if (count < 1998) {
                this.tempBuffer[this.copyIndex] = this.textBuffer[this.scanIndex];
                count++;
            }
            this.copyIndex++;
            this.scanIndex++;
        }
        this.colWidth = 0;
        while (this.argChars[this.colWidth] != '\r') {
            if (count < 1998) {
                this.tempBuffer[this.copyIndex] = this.argChars[this.colWidth];
                count++;
            }
            this.copyIndex++;
            this.colWidth++;
        }
        // Drops the old rest of the field but keeps its separator.
        while (this.textBuffer[this.scanIndex] != '\f' && this.textBuffer[this.scanIndex] != '\r' && this.textBuffer[this.scanIndex] != this.argSeparator) {
            this.scanIndex++;
        }
        while (this.textBuffer[this.scanIndex] != '\f') {
            if (count >= 1998) {
                this.tempBuffer[this.copyIndex] = '\f';
                copyTempToText(g);
                return;
            }
            this.tempBuffer[this.copyIndex] = this.textBuffer[this.scanIndex];
            count++;
            this.copyIndex++;
            this.scanIndex++;
        }
        this.tempBuffer[this.copyIndex] = '\f';
        copyTempToText(g);
    }

    private void copyTempToText(final Graphics g) {
        this.copyIndex = 0;
        this.scanIndex = 0;
        while (this.tempBuffer[this.copyIndex] != '\f') {
            this.textBuffer[this.scanIndex] = this.tempBuffer[this.copyIndex];
            this.scanIndex++;
            this.copyIndex++;
        }
        this.textBuffer[this.scanIndex] = '\f';
        refreshDisplay(g);
    }

    // Prefixes the label text with three spaces.
    private void indentLabel() {
        // labelText must not contain '\n', the terminator here. labelChars and defsTemp need room
        // for its length plus four.
        this.labelLength = this.labelText.length();
        this.labelText.getChars(0, this.labelLength, this.labelChars, 0);
        this.labelChars[this.labelLength] = '\n';
        this.copyIndex = 3;
        this.scanIndex = 0;
        while (this.labelChars[this.scanIndex] != '\n') {
            this.defsTemp[this.copyIndex] = this.labelChars[this.scanIndex];
            this.scanIndex++;
            this.copyIndex++;
        }
        this.defsTemp[this.copyIndex] = '\n';
        this.defsTemp[0] = ' ';
        this.defsTemp[1] = ' ';
        this.defsTemp[2] = ' ';
        this.scanIndex = 0;
        while (this.defsTemp[this.scanIndex] != '\n') {
            this.labelChars[this.scanIndex] = this.defsTemp[this.scanIndex];
            this.scanIndex++;
        }
        this.labelChars[this.scanIndex] = '\n';
        this.labelIndented = true;
    }

    /**
     * Inserts argChars at lineEndIndex and shifts the rest of textBuffer, including '\f'.
     * cursorIndex ends just past the insert: "abcd\f" with lineEndIndex 2 and argChars "XY\r"
     * gives "abXYcd\f" and cursorIndex 4.
     */
    private void replaceLineText(final Graphics g) {
        this.cursorIndex = this.lineEndIndex;
        this.copyIndex = 0;
        while (this.argChars[this.copyIndex] != '\r') {
            this.cursorIndex++;
            this.tempBuffer[this.copyIndex] = this.argChars[this.copyIndex];
            this.copyIndex++;
        }
        this.scanIndex = this.lineEndIndex;
        while (this.textBuffer[this.scanIndex] != '\f') {
            this.tempBuffer[this.copyIndex] = this.textBuffer[this.scanIndex];
            this.copyIndex++;
            this.scanIndex++;
        }
        this.tempBuffer[this.copyIndex] = this.textBuffer[this.scanIndex];
        this.copyIndex = 0;
        this.scanIndex = this.lineEndIndex;
        int count = this.lineEndIndex;
        while (this.tempBuffer[this.copyIndex] != '\f') {
            if (count < 1998) {
                this.textBuffer[this.scanIndex] = this.tempBuffer[this.copyIndex];
                count++;
            }
            this.scanIndex++;
            this.copyIndex++;
        }
        this.textBuffer[this.scanIndex] = '\f';
        refreshDisplay(g);
    }

    /**
     * Copies the field at bottomPadding, spaces dropped, into exprBuffer and bodyText, stopping at
     * '\r', '\f', argSeparator or '}'. Returns true when the field holds anything besides digits,
     * '.', '+', '-' and 'e': "3.5e-2" gives false, "2*x" gives true.
     */
    private boolean scanNumber() {
        this.scanIndex = this.bottomPadding;
        this.copyIndex = 0;
        this.isAssignment = false;
        while (this.textBuffer[this.scanIndex] != '\r' && this.textBuffer[this.scanIndex] != '\f' && this.textBuffer[this.scanIndex] != this.argSeparator && this.textBuffer[this.scanIndex] != '}') {
            if (this.textBuffer[this.scanIndex] != this.spaceChar) {
                if ((this.textBuffer[this.scanIndex] < '0' || this.textBuffer[this.scanIndex] > '9') && this.textBuffer[this.scanIndex] != '.' && this.textBuffer[this.scanIndex] != '+' && this.textBuffer[this.scanIndex] != '-' && this.textBuffer[this.scanIndex] != 'e') {
                    this.isAssignment = true;
                } else if ((this.textBuffer[this.scanIndex] == '+' || this.textBuffer[this.scanIndex] == '-') && this.textBuffer[this.scanIndex - 1] != '=') {
                    this.cursorVisible = true;
                }
                this.exprBuffer[this.copyIndex] = this.textBuffer[this.scanIndex];
                this.copyIndex++;
            }
            this.scanIndex++;
        }
        this.exprBuffer[this.copyIndex] = '\n';
        this.bodyText = new String(this.exprBuffer);
        if (this.cursorVisible && this.isAssignment) {
            this.cursorVisible = false;
        }
        return this.isAssignment;
    }

    /**
     * Copies textBuffer[l..m], both ends included and spaces dropped, into declBuffer with a '\n'
     * terminator: "a=b c+d" with l 2 and m 5 gives "bc+". The returned String spans all of
     * declBuffer.
     */
    private String sliceText(final int l, final int m) {
        this.matchIndex = 0;
        this.writeIndex = l;
        while (this.writeIndex <= m) {
            if (this.textBuffer[this.writeIndex] != this.spaceChar) {
                this.declBuffer[this.matchIndex] = this.textBuffer[this.writeIndex];
                this.matchIndex++;
            }
            this.writeIndex++;
        }
        this.declBuffer[this.matchIndex] = '\n';
        this.bodyText2 = new String(this.declBuffer);
        return this.bodyText2;
    }

    /**
     * Stores bodyBuffer as the value of the name in declBuffer. An existing entry gets its value
     * overwritten, and the text from its '\r' on is moved back from defsTemp: "\tab=3\rc=4\r\f"
     * with ab set to "10" becomes "\tab=10\rc=4\r\f". A new name is appended as "name=value\r"
     * followed by '\f'. All entries must fit the 4000 chars allocated in initBuffers.
     */
    private void updateDefinition(final Graphics g) {
        if (matchBlock()) {
            this.scanIndex = this.blockStart;
            while (this.displayChars[this.scanIndex] != '=') {
                this.scanIndex++;
            }
            this.scanIndex++;
            this.valueStart = this.scanIndex;
            this.copyIndex = this.scanIndex;
            while (this.displayChars[this.copyIndex] != '\r' && this.displayChars[this.copyIndex] != '\f') {
                this.copyIndex++;
            }
            this.scanIndex = this.copyIndex;
            this.copyIndex = 0;
            while (this.displayChars[this.scanIndex] != '\f') {
                this.defsTemp[this.copyIndex] = this.displayChars[this.scanIndex];
                this.copyIndex++;
                this.scanIndex++;
            }
            this.defsTemp[this.copyIndex] = '\f';
            this.scanIndex = this.valueStart;
            this.copyIndex = 0;
            while (this.bodyBuffer[this.copyIndex] != '\n') {
                this.displayChars[this.scanIndex] = this.bodyBuffer[this.copyIndex];
                this.copyIndex++;
                this.scanIndex++;
            }
            this.copyIndex = 0;
            while (this.defsTemp[this.copyIndex] != '\f') {
                this.displayChars[this.scanIndex] = this.defsTemp[this.copyIndex];
                this.copyIndex++;
                this.scanIndex++;
            }
            this.displayChars[this.scanIndex] = '\f';
            return;
        }
        this.scanIndex = 0;
        while (this.displayChars[this.scanIndex] != '\f') {
            this.scanIndex++;
        }
        this.copyIndex = 0;
        while (this.declBuffer[this.copyIndex] != '\n') {
            this.displayChars[this.scanIndex] = this.declBuffer[this.copyIndex];
            this.scanIndex++;
            this.copyIndex++;
        }
        this.displayChars[this.scanIndex] = '=';
        this.scanIndex++;
        this.copyIndex = 0;
        while (this.bodyBuffer[this.copyIndex] != '\n') {
            this.displayChars[this.scanIndex] = this.bodyBuffer[this.copyIndex];
            this.copyIndex++;
            this.scanIndex++;
        }
        this.displayChars[this.scanIndex] = '\r';
        this.scanIndex++;
        this.displayChars[this.scanIndex] = '\f';
    }

    /**
     * Each table starts as "\t\f". The '\t' stops backward scans such as the one in matchBlock,
     * and the '\f' means the list is empty. Reallocating drops every stored definition.
     */
    private void initBuffers() {
        // Leaves the tables untouched when textBuffer has '\f' in its second slot.
        if (this.textBuffer[1] == '\f') {
            return;
        }
        this.displayChars = new char[4000];
        this.displayChars[0] = '\t';
        this.displayChars[1] = '\f';
        this.boundBuffer = new char[4000];
        this.boundBuffer[0] = '\t';
        this.boundBuffer[1] = '\f';
        this.defsVariable = new char[4000];
        this.defsVariable[0] = '\t';
        this.defsVariable[1] = '\f';
        this.bracketChars = new char[4000];
        this.bracketChars[0] = '\t';
        this.bracketChars[1] = '\f';
        this.charClassMap = new char[4000];
        this.charClassMap[0] = '\t';
        this.charClassMap[1] = '\f';
        this.evaluating = true;
        repaint();
    }

    private void paintText(final Graphics g) {
        clearViewport(g);
        // Walk back to the first line that fits above the top margin.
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
        // The walk stopped either on the '\t' start marker, one step before the first line, or
        // just before a '\r', two steps before the next line.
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
                setLineColor(g);
                // Anchor 20 is Graphics.TOP | Graphics.LEFT, so drawY is the top of the line.
                g.drawChar(this.textBuffer[this.colWidth], this.drawX, this.drawY, 20);
                this.drawX += this.font.charWidth(this.textBuffer[this.colWidth]);
                this.colWidth++;
            }
            if (this.textBuffer[this.colWidth] == '\f') {
                continue;
            }
            this.colWidth++;
            this.drawY += this.font.getHeight();
        }
    }

    private void requestInputRedraw() {
        clearModes();
        // The flag is set after clearModes, so that call cannot reset it before repaint.
        this.drawAxes = true;
        repaint();
    }

    private void requestResultRedraw() {
        clearModes();
        this.dragging = true;
        repaint();
    }

    /**
     * Counts characters before '\f'; textBuffer must contain one.
     */
    private int textLength() {
        int k = 0;
        while (this.textBuffer[k] != '\f') {
            k++;
        }
        return k;
    }

    private void appendLabel(int k) {
        int i = 1;
        while (this.bufferF[i] != '\f') {
            if (this.labelIndex == 0) {
                this.errorBuffer2[k] = this.bufferF[i];
            } else if (this.labelIndex == 1) {
                this.line1Chars[k] = this.bufferF[i];
            } else if (this.labelIndex == 2) {
                this.line2Chars[k] = this.bufferF[i];
            } else if (this.labelIndex == 3) {
                this.coefBuffer[k] = this.bufferF[i];
            }
            i++;
            k++;
        }
        if (this.labelIndex == 0) {
            this.errorBuffer2[k] = '\t';
            k++;
            this.errorBuffer2[k] = '0';
        } else if (this.labelIndex == 1) {
            this.line1Chars[k] = '\t';
            k++;
            this.line1Chars[k] = '1';
        } else if (this.labelIndex == 2) {
            this.line2Chars[k] = '\t';
            k++;
            this.line2Chars[k] = '2';
        } else if (this.labelIndex == 3) {
            this.coefBuffer[k] = '\t';
            k++;
            this.coefBuffer[k] = '3';
        }
    }

    /**
     * Serialises the text into the slot for labelIndex (0 errorBuffer2, 1 line1Chars, 2
     * line2Chars, 3 coefBuffer) as "<length><text>\f\t<bufferF>\t<labelIndex>". For text "ab",
     * bufferF "x" and labelIndex 1 this gives "2ab\f\tx\t1". An empty bufferF is first filled from
     * argumentStack[labelIndex]; if that is empty too, the part after the second '\t' is left out.
     */
    private void buildLabel() {
        this.pivotIndex = this.textLength();
        final String rowText = Integer.toString(this.pivotIndex);
        int j = 0;
        int k = 0;
        for (k = 0; k < rowText.length(); k++) {
            if (this.labelIndex == 0) {
                this.errorBuffer2[j] = rowText.charAt(k);
            } else if (this.labelIndex == 1) {
                this.line1Chars[j] = rowText.charAt(k);
            } else if (this.labelIndex == 2) {
                this.line2Chars[j] = rowText.charAt(k);
            } else if (this.labelIndex == 3) {
                this.coefBuffer[j] = rowText.charAt(k);
            }
            j++;
        }
        k = 0;
        while (this.textBuffer[k] != '\f') {
            if (this.labelIndex == 0) {
                this.errorBuffer2[j] = this.textBuffer[k];
            } else if (this.labelIndex == 1) {
                this.line1Chars[j] = this.textBuffer[k];
            } else if (this.labelIndex == 2) {
                this.line2Chars[j] = this.textBuffer[k];
            } else if (this.labelIndex == 3) {
                this.coefBuffer[j] = this.textBuffer[k];
            }
            this.pivotIndex++;
            k++;
            j++;
        }
        if (this.labelIndex == 0) {
            this.errorBuffer2[j] = '\f';
        } else if (this.labelIndex == 1) {
            this.line1Chars[j] = '\f';
        } else if (this.labelIndex == 2) {
            this.line2Chars[j] = '\f';
        } else if (this.labelIndex == 3) {
            this.coefBuffer[j] = '\f';
        }
        j++;
        if (this.labelIndex == 0) {
            this.errorBuffer2[j] = '\t';
        } else if (this.labelIndex == 1) {
            this.line1Chars[j] = '\t';
        } else if (this.labelIndex == 2) {
            this.line2Chars[j] = '\t';
        } else if (this.labelIndex == 3) {
            this.coefBuffer[j] = '\t';
        }
        j++;
        if (this.bufferF[1] != '\f') {
            appendLabel(j);
            return;
        }
        int src = 0;
        int dst = 1;
        if (this.argumentStack[this.labelIndex].length() != 0) {
            for (; src < this.argumentStack[this.labelIndex].length(); src++) {
                this.bufferF[dst] = this.argumentStack[this.labelIndex].charAt(src);
                dst++;
            }
            this.bufferF[dst] = '\f';
            appendLabel(j);
        }
    }

    private void saveLabel(final Graphics g) {
        buildLabel();
        if (this.labelIndex == 0) {
            // The String spans the whole slot array, including characters left after the last one
            // written.
            this.matrixTitle = new String(this.errorBuffer2);
        } else if (this.labelIndex == 1) {
            this.lineText = new String(this.line1Chars);
        } else if (this.labelIndex == 2) {
            this.page2Text = new String(this.line2Chars);
        } else if (this.labelIndex == 3) {
            this.detTitle = new String(this.coefBuffer);
        }
        saveRecord(g);
    }

    /**
     * Finds the stored record whose parse sets labelIndex equal to the current one. labelIndex is
     * set to -10 before each load, so a record that leaves it unset cannot match. On a match ready
     * is true and menuCount holds the record id; otherwise ready is false. Either way labelIndex
     * ends at its value on entry.
     */
    private void loadRecords(final Graphics g) {
        final int k = this.labelIndex;
        RecordEnumeration renum = null;
        try {
            renum = this.recordStore.enumerateRecords((RecordFilter) null, (RecordComparator) null, false);
        } catch (RecordStoreNotOpenException _ex) {
        }
        this.labelIndex = -10;
        while (renum.hasNextElement()) {
            try {
                this.menuCount = renum.nextRecordId();
                loadRecord(g, this.menuCount);
                if (this.labelIndex != k) {
                    this.labelIndex = -10;
                    continue;
                }
                this.ready = true;
                renum.destroy();
                return;
            } catch (final InvalidRecordIDException _ex) {
            }
        }
        this.ready = false;
        this.labelIndex = k;
        renum.destroy();
    }

    /**
     * Writes the slot string for labelIndex to the store named storeNames[0]. It replaces the
     * record found by loadRecords or adds a new one. With calculating false and showResult true,
     * loadRecord only parses during the search and leaves the slot strings as they are. Failures
     * are swallowed and the store is closed.
     */
    private void saveRecord(final Graphics g) {
        this.menuCount = 0;
        this.ready = false;
        this.recordStore = null;
        try {
            this.recordStore = RecordStore.openRecordStore(this.storeNames[0], true);
            this.calculating = false;
            this.showResult = true;
            loadRecords(g);
            this.showResult = false;
            byte[] rec = new byte[0];
            if (this.labelIndex == 0) {
                // getBytes uses the platform default encoding, the same one new String(rec) uses
                // in loadRecord.
                rec = this.matrixTitle.getBytes();
            } else if (this.labelIndex == 1) {
                rec = this.lineText.getBytes();
            } else if (this.labelIndex == 2) {
                rec = this.page2Text.getBytes();
            } else if (this.labelIndex == 3) {
                rec = this.detTitle.getBytes();
            }
            if (this.ready) {
                this.recordStore.setRecord(this.menuCount, rec, 0, rec.length);
            } else {
                this.recordStore.addRecord(rec, 0, rec.length);
            }
        } catch (final Exception ex) {
        }
        try {
            if (this.recordStore != null) {
                this.recordStore.closeRecordStore();
            }
        } catch (final Exception _ex) {
        }
    }

    /**
     * Runs UpdateTask once, 1000 ms later, on a new Timer.
     */
    private void showTrialOver(final Graphics g) {
        drawMessage(g, "Trial is over");
        this.blinkTimer2 = new Timer();
        this.blinkTimer2.schedule(new UpdateTask(this), 1000L);
        this.fullRedraw = true;
    }

    private void showScreenSeven() {
        this.screenId = 7;
        this.screenChanged = true;
    }

    /**
     * Saves a 14-byte record as record 1 of "master". Byte 0 is the value capped at 127 (200
     * stores 127), bytes 1-3 are licenseFlags, and bytes 4-13 are displayChars2 up to '\n'.
     * displayChars2 must reach '\n' within 10 characters, or the copy overruns rec2 and nothing is
     * written.
     */
    private void saveMaster(final int val) {
        this.fileStore = null;
        try {
            int value = val;
            if (value > 127) {
                value = 127;
            }
            this.fileStore = RecordStore.openRecordStore("master", true);
            final byte[] rec2 = new byte[14];
            rec2[0] = (byte) value;
            rec2[1] = (byte) this.licenseFlags[0];
            rec2[2] = (byte) this.licenseFlags[1];
            rec2[3] = (byte) this.licenseFlags[2];
            int i = 0;
            int j = 4;
            while (this.displayChars2[i] != '\n') {
                rec2[j] = (byte) this.displayChars2[i];
                i++;
                j++;
            }
            final int numRecords = this.fileStore.getNumRecords();
            if (numRecords > 0) {
                this.fileStore.setRecord(1, rec2, 0, 14);
            } else {
                this.fileStore.addRecord(rec2, 0, 14);
            }
        } catch (final Exception ex) {
        } finally {
            try {
                this.fileStore.closeRecordStore();
            } catch (final Exception _ex) {
            }
        }
    }

    /**
     * Parses one record. When neither calculating nor showResult is set, it also stores the text
     * in the slot for labelIndex, and for a non-negative labelIndex passes it through readToken
     * and copyTokenToLine. Exceptions end the load silently.
     */
    private void loadRecord(final Graphics g, final int recordId) {
        try {
            final byte[] rec = this.recordStore.getRecord(recordId);
            this.configText = new String(rec);
            parseLabels();
            if (!this.calculating) {
                if (!this.showResult) {
                    if (this.labelIndex == 0) {
                        this.matrixTitle = new String(rec);
                    } else if (this.labelIndex == 1) {
                        this.lineText = new String(rec);
                    } else if (this.labelIndex == 2) {
                        this.page2Text = new String(rec);
                    } else if (this.labelIndex == 3) {
                        this.detTitle = new String(rec);
                    }
                }
            }
            if (!this.calculating) {
                if (!this.showResult) {
                    if (this.labelIndex >= 0) {
                        readToken();
                        copyTokenToLine();
                    }
                }
            }
        } catch (final Exception ex) {
        }
    }
}
