package unnamed;

import IxnoVo.TextInputMIDlet;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class ScriptCanvas extends Canvas implements CommandListener {
    public Display display;
    public Timer timer;
    public Timer timer2;
    public boolean fontChangePending = false;
    public boolean refreshPending = false;
    public boolean redrawAll = false;
    public int stepCount;
    public boolean active = false;
    public boolean started = false;
    public boolean paused = false;
    public int recordId;
    public String storeName;
    public RecordStore fileStore;
    public boolean saving = false;
    public boolean listShown = false;
    public boolean loading = false;
    public int recordCount;
    public boolean scrolling;
    public char[] keyBuffer = new char[13];
    public int keyIndex;
    public String fileName;
    public String fileText;
    public int selection;
    public char completeMarkChar;
    public String[] fileNames;
    public int itemCount;
    public boolean editing;
    public int page;
    public String header;
    public short fontSize;
    public int[] addressStack;
    public boolean autoSolve;
    public boolean confirmed;
    public int iterations;
    public int errorCode;
    public int cursorLine;
    public String assignToken;
    public boolean busy;
    public double leftValue;
    public double rightValue;
    public int historyIndex;
    public boolean menuShown;
    public boolean dialogShown;
    public boolean textChanged;
    public int cursor;
    public double firstValue;
    public double secondValue;
    public boolean messageShown;
    public boolean pickerShown;
    public boolean promptShown;
    public boolean detailShown;
    public double lastValue;
    public boolean inputReady;
    public boolean boldMode;
    public int jumpTarget;
    public boolean keyHandled;
    public boolean confirmShown;
    public boolean infoShown;
    public char[] currentLine2;
    public char[] functionName;
    public int savedCursorX;
    public int savedDrawY;
    public int savedCursorIndex;
    public boolean selectShown;
    public boolean promptPending;
    public int closeParen;
    private TextInputMIDlet midlet;
    public Font font;
    public int bufferSize2;
    public char[] outputBuffer;
    public boolean hasDecimal;
    public String assignment;
    public char[] leftOperand2;
    public char[] headerBuffer;
    public char[] exprBuffer;
    public String bodyText;
    public String errorMessage;
    public char[] declBuffer;
    public String bodyText2;
    public char[] errorBuffer;
    public char[] bodyBuffer;
    public int drawMode;
    public int coefIndex;
    public int blockStart;
    public int valueStart;
    public int leftPadding;
    public int currentLine;
    public int leftMargin;
    public int indent;
    public int cursorX;
    public boolean hasFailed;
    public boolean evaluating;
    public int drawY;
    public int currentStatusIndex;
    public int marginLeft;
    public int rowCount;
    public int columnCount;
    public int topRow;
    public int visibleRows;
    public int blinkState;
    public int scrollOffset;
    public char spaceChar;
    public char argSeparator;
    public int cursorIndex;
    public char[] textBuffer;
    public char[] tempBuffer;
    public char[] argChars;
    public char[] charClassMap;
    public char[] defsTemp;
    private boolean caretOn;
    private boolean caretDrawn;
    public boolean cursorMoved;
    public int scanIndex;
    public int copyIndex;
    public int lineEndIndex;
    public int measureX;
    public int cursorY;
    public int lastCursorIndex;
    public int lineHeight;
    public int baseY;

    // closes any open overlay and restores the saved cursor position
    private void closeOverlays() {
        if (menuShown || pickerShown || promptShown || confirmShown || selectShown || dialogShown || infoShown
                || detailShown || listShown) {
            dialogShown = false;
            listShown = false;
            menuShown = false;
            pickerShown = false;
            promptShown = false;
            detailShown = false;
            selectShown = false;
            promptPending = false;
            infoShown = false;
            confirmShown = false;
            cursorX = savedCursorX;
            drawY = savedDrawY;
            cursorIndex = savedCursorIndex;
        }
        cursorMoved = true;
        textChanged = true;
    }

    private void goToMenu() {
        display.setCurrent(midlet.mainScreen);
        closeOverlays();
        ((Canvas) this).repaint();
    }

    private void drawMessage(Graphics g, String msg) {
        g.setColor(13884671);
        g.fillRect((getWidth() - font.stringWidth(msg)) / 2, baseY / 2, font.stringWidth(msg), font.getHeight());
        g.setColor(255);
        g.drawRect((getWidth() - font.stringWidth(msg)) / 2, baseY / 2, font.stringWidth(msg), font.getHeight());
        g.setColor(255);
        g.drawString(msg, (getWidth() - font.stringWidth(msg)) / 2, baseY / 2, 20);
    }

    private void showEvaluatePrompt(Graphics g) {
        drawMessage(g, "Evaluate first");
        timer2 = new Timer();
        timer2.schedule(new UpdateTask(this), 1000L);
    }

    // removes the text after position up to the end of its line or the next separator
    private void cutLine(int position) {
        this.lineEndIndex = position;
        copyIndex = 0;
        scanIndex = this.lineEndIndex;
        scanIndex = 0;
        while (textBuffer[scanIndex] != '\f' && scanIndex <= this.lineEndIndex) {
            tempBuffer[copyIndex] = textBuffer[scanIndex];
            copyIndex++;
            scanIndex++;
        }
        scanIndex = scanIndex;
        while (textBuffer[scanIndex] != '\f' && textBuffer[scanIndex] != '\r' && textBuffer[scanIndex] != argSeparator) {
            scanIndex++;
        }
        scanIndex = scanIndex;
        while (textBuffer[scanIndex] != '\f') {
            tempBuffer[copyIndex] = textBuffer[scanIndex];
            copyIndex++;
            scanIndex++;
        }
        tempBuffer[copyIndex] = '\f';
        copyIndex = 0;
        scanIndex = 0;
        copyIndex = copyIndex;
        while (tempBuffer[copyIndex] != '\f') {
            textBuffer[scanIndex] = tempBuffer[copyIndex];
            scanIndex++;
            copyIndex++;
        }
        textBuffer[scanIndex] = '\f';
    }

    private void runProgram(Graphics g) {
        fontSize = 0;
        addressStack = new int[20];
        if (caretOn) {
            toggleCaret(g);
        }
        if (blinkState == 1) {
            caretDrawn = true;
            handleKeyInput(g);
        }
        autoSolve = true;
        // clear old results written after "name: ="
        int pos = 1;
        while (textBuffer[pos] != '\f') {
            for (; textBuffer[pos] != ':' && textBuffer[pos] != '\f'; pos++) {}
            if (textBuffer[pos] == ':') {
                pos++;
                for (; textBuffer[pos] == spaceChar; pos++) {}
                if (textBuffer[pos] == '=') {
                    iterations = countLinesUpTo(cursorIndex);
                    cursorLine = countLinesUpTo(pos);
                    if (iterations == cursorLine) {
                        if (cursorIndex > pos) {
                            errorCode = lineLengthBefore(pos);
                        } else {
                            errorCode = lineLengthBefore(cursorIndex);
                        }
                    } else {
                        errorCode = lineLengthBefore(cursorIndex);
                    }
                    cutLine(pos);
                    if (cursorIndex > pos) {
                        cursorIndex = lineStartOf(iterations) + errorCode;
                    }
                }
            }
        }
        leftPadding = 1;
        iterations = countLinesUpTo(cursorIndex);
        errorCode = lineLengthBefore(cursorIndex);
        if (findAssignment(leftPadding)) {
            checkAssignmentEnd(leftPadding);
        }
        currentLine = leftPadding;
        scanStatements(g, leftPadding);
        if (hasFailed) {
            autoSolve = false;
            replaceLine(g, leftPadding);
            hasFailed = false;
            cursorIndex = lineStartOf(iterations) + errorCode;
            drawCurrentLine(g);
            return;
        }
        prepareEvaluation(g);
        cursorLine = leftPadding;
        evaluating = true;
        new WaitCanvas(midlet, iterations, errorCode, cursorLine);
    }

    public final void showInput() {
        display.setCurrent(this);
        fontChangePending = true;
        ((Canvas) this).repaint();
    }

    public final void showResultScreen() {
        display.setCurrent(this);
        redrawAll = true;
        evaluating = false;
        ((Canvas) this).repaint();
    }

    private void drawCurrentLine(Graphics g) {
        int lineBegin;
        for (lineBegin = lineStartOf(iterations); textBuffer[lineBegin] != '\r' && textBuffer[lineBegin] != '\t'; lineBegin--) {}
        lineBegin++;
        int length = 0;
        while (textBuffer[lineBegin] != '\r' && textBuffer[lineBegin] != '\f') {
            lineBegin++;
            length++;
        }
        // keep the column inside the line
        if (errorCode > length) {
            errorCode = length;
        }
        this.cursorIndex = lineStartOf(iterations) + errorCode;
        int start;
        for (start = this.cursorIndex; textBuffer[start] != '\r' && textBuffer[start] != '\t'; start--) {}
        start++;
        leftMargin = marginLeft;
        // scroll left until the cursor fits on screen
        boolean searching = true;
        while (searching) {
            int pos = start;
            measureX = leftMargin;
            boolean fits = true;
            while (pos <= this.cursorIndex && fits) {
                measureX += font.charWidth(textBuffer[pos]);
                if (measureX > getWidth()) {
                    leftMargin -= indent;
                    fits = false;
                    continue;
                }
                pos++;
            }
            if (fits) {
                searching = false;
            }
        }
        cursorX = measureX;
        lastCursorIndex = this.cursorIndex;
        cursorY = drawY;
        layoutLine(g);
        drawStatusLine(g);
        if (active) {
            active = false;
            return;
        }
        if (!autoSolve) {
            currentStatusIndex = 2;
            drawMode = 0;
            drawStatusItem(g, coefIndex, currentStatusIndex, drawMode);
            coefIndex = currentStatusIndex;
            return;
        }
        if (coefIndex == 1) {
            return;
        }
        currentStatusIndex = 1;
        drawMode = 1;
        drawStatusItem(g, coefIndex, currentStatusIndex, drawMode);
        coefIndex = currentStatusIndex;
    }

    // appends the error text to the end of the line holding start
    public final void replaceLine(Graphics g, int start) {
        int count = countChars();
        int end;
        for (end = start; textBuffer[end] != '\r' && textBuffer[end] != '\f'; end++) {}
        char terminator = textBuffer[end];
        end--;
        int lastKept = end;
        int pos = 0;
        copyIndex = 0;
        for (; pos <= lastKept; pos++) {
            tempBuffer[copyIndex] = textBuffer[pos];
            copyIndex++;
        }
        int msg = 0;
        while (errorBuffer[msg] != '\n') {
            if (count >= 1998) {
                return;
            }
            count++;
            tempBuffer[copyIndex] = errorBuffer[msg];
            msg++;
            copyIndex++;
        }
        tempBuffer[copyIndex] = terminator;
        cursorIndex = copyIndex;
        copyIndex++;
        int scan;
        for (scan = start; textBuffer[scan] != '\r' && textBuffer[scan] != '\f'; scan++) {}
        int rest;
        if (textBuffer[scan] == '\r') {
            rest = lastKept + 2;
        } else {
            rest = lastKept + 1;
            cursorIndex = 0;
            cursorX = marginLeft;
        }
        for (; textBuffer[rest] != '\f'; rest++) {
            tempBuffer[copyIndex] = textBuffer[rest];
            copyIndex++;
        }
        tempBuffer[copyIndex] = '\f';
        int out;
        for (out = 0; tempBuffer[out] != '\f'; out++) {
            textBuffer[out] = tempBuffer[out];
        }
        textBuffer[out] = '\f';
        layoutLine(g);
    }

    // number of characters between the line start and index
    private int lineLengthBefore(int index) {
        int pos = 0;
        int skipped = 0;
        for (; pos <= index; pos++) {}
        pos--;
        int length = 0;
        while (textBuffer[pos] != '\r' && textBuffer[pos] != '\t') {
            pos--;
            length++;
        }
        return length;
    }

    private int countLinesUpTo(int end) {
        int lines = 0;
        for (int pos = 0; pos <= end; pos++) {
            if (textBuffer[pos] == '\r') {
                lines++;
            }
        }
        return lines;
    }

    // index of the line break that precedes the given line
    private int lineStartOf(int lineNumber) {
        int pos = 0;
        int lines = 0;
        while (lines < lineNumber) {
            if (textBuffer[pos] == '\r') {
                lines++;
            }
            pos++;
        }
        if (--pos < 0) {
            pos = 0;
        }
        return pos;
    }

    public final boolean findAssignment(int start) {
        int pos;
        for (pos = start; textBuffer[pos] != assignToken.charAt(0) && textBuffer[pos] != '\r'
                && textBuffer[pos] != '\f'; pos++) {}
        if (textBuffer[pos] == assignToken.charAt(0)) {
            historyIndex = pos;
            pos--;
            for (; textBuffer[pos] == spaceChar; pos--) {}
            historyIndex = pos;
            return true;
        }
        return false;
    }

    public final void checkAssignmentEnd(int start) {
        int pos;
        for (pos = start; pos <= historyIndex && textBuffer[pos] != '\r' && textBuffer[pos] != '\f'; pos++) {}
        pos--;
        if (pos == historyIndex) {
            removeAssignment(historyIndex);
        }
    }

    public final void scanStatements(Graphics g, int start) {
        busy = false;
        inputReady = false;
        boldMode = false;
        currentLine = start;
        parseStatement(g, currentLine);
        if (evaluating && (inputReady || boldMode)) {
            leftPadding = jumpTarget;
            boldMode = false;
            inputReady = false;
            busy = true;
            return;
        }
        if (hasDecimal) {
            hasDecimal = false;
            return;
        }
        if (hasFailed) {
            return;
        }
        int pos = this.cursor;
        while (textBuffer[pos] != completeMarkChar && textBuffer[pos] != '\r' && textBuffer[pos] != '\f') {
            for (pos = this.cursor; textBuffer[pos] != completeMarkChar && textBuffer[pos] != '\r'
                    && textBuffer[pos] != argSeparator && textBuffer[pos] != '\f'
                    && textBuffer[pos] != '{' && textBuffer[pos] != '}'; pos++) {}
            if (textBuffer[pos] == '{' || textBuffer[pos] == '}') {
                pos++;
            }
            currentLine = pos;
            if (textBuffer[pos] != completeMarkChar && textBuffer[pos] != '\r' && textBuffer[pos] != '\f') {
                parseStatement(g, currentLine);
                if (evaluating && (inputReady || boldMode)) {
                    leftPadding = jumpTarget;
                    boldMode = false;
                    inputReady = false;
                    busy = true;
                    return;
                }
                if (hasFailed) {
                    return;
                }
                if (hasDecimal) {
                    hasDecimal = false;
                    return;
                }
            }
        }
    }

    // drops the text after the '=' up to the line end or the next separator
    private void replaceAfterEquals(int start) {
        for (; textBuffer[start] != '='; start++) {}
        int out;
        for (out = 0; out <= start; out++) {
            tempBuffer[out] = textBuffer[out];
        }
        lineEndIndex = out;
        for (; textBuffer[start] != '\r' && textBuffer[start] != '\f' && textBuffer[start] != argSeparator; start++) {}
        for (; textBuffer[start] != '\f'; start++) {
            tempBuffer[out] = textBuffer[start];
            out++;
        }
        tempBuffer[out] = '\f';
        int pos;
        for (pos = 0; tempBuffer[pos] != '\f'; pos++) {
            textBuffer[pos] = tempBuffer[pos];
        }
        textBuffer[pos] = '\f';
    }

    private boolean findMatchingDefinition(Graphics g) {
        boolean found = false;
        int pos = 1;
        boolean searching = true;
        while (searching) {
            for (; textBuffer[pos] != ':' && textBuffer[pos] != '\f'; pos++) {}
            if (textBuffer[pos] == '\f') {
                searching = false;
            } else if (matchesFunctionName(pos)) {
                searching = false;
                found = true;
            }
            pos++;
        }
        if (found) {
            return true;
        }
        return false;
    }

    // compares the name before the colon with functionName; on a match jumpTarget points past it
    private boolean matchesFunctionName(int colonIndex) {
        for (; textBuffer[colonIndex] != '\r' && textBuffer[colonIndex] != '\t'; colonIndex--) {}
        colonIndex++;
        for (; textBuffer[colonIndex] == spaceChar; colonIndex++) {}
        boolean matching = true;
        int nameStart = colonIndex;
        int nameLength;
        for (nameLength = 0; functionName[nameLength] != '\n'; nameLength++) {}
        int expected = nameLength;
        int length = 0;
        for (; textBuffer[colonIndex] != ':' && textBuffer[colonIndex] != spaceChar; colonIndex++) {
            length++;
        }
        if (length != expected) {
            return false;
        }
        int matched = 0;
        while (textBuffer[nameStart] != ':' && matching && textBuffer[nameStart] != spaceChar) {
            if (functionName[matched] != textBuffer[nameStart]) {
                matching = false;
                continue;
            }
            nameStart++;
            matched++;
        }
        if (expected != matched) {
            return false;
        }
        nameStart++;
        jumpTarget = nameStart;
        return true;
    }

    private void parseBody(Graphics g) {
        while (hasMoreTokens(closeParen)) {
            if (isBlockCall()) {
                advanceToken();
                continue;
            }
            if (!findLocalDefinition()) {
                errorMessage = " not defined";
                formatError();
                return;
            }
            resolveCall();
        }
        expandSubscripts(g);
        if (hasFailed) {
            return;
        }
        declBuffer[0] = 'v';
        declBuffer[1] = 'a';
        declBuffer[2] = '\n';
        bodyText2 = new String(declBuffer);
        appendResultLine(g);
    }

    // reads the text up to the matching ')' which must be followed by '{'
    private void readArguments(int pos) {
        int depth = 1;
        int out = 0;
        while (true) {
            if (textBuffer[pos] != ')' && textBuffer[pos] != '(' && textBuffer[pos] != '\r' && textBuffer[pos] != '\f') {
                exprBuffer[out] = textBuffer[pos];
                pos++;
                out++;
                continue;
            }
            if (textBuffer[pos] == '\r' || textBuffer[pos] == '\f') {
                errorMessage = "  ')' expected";
                reportError();
                hasFailed = true;
                return;
            }
            if (textBuffer[pos] == '(') {
                exprBuffer[out] = textBuffer[pos];
                out++;
                depth++;
            } else {
                if (--depth == 0) {
                    pos++;
                    for (; textBuffer[pos] == spaceChar; pos++) {}
                    if (textBuffer[pos] == '{') {
                        exprBuffer[out] = '\n';
                        bodyText = new String(exprBuffer);
                        return;
                    }
                    errorMessage = "  '{' expected";
                    reportError();
                    hasFailed = true;
                    return;
                }
                exprBuffer[out] = textBuffer[pos];
                out++;
            }
            pos++;
        }
    }

    private void evaluateOperands(Graphics g, int pos, char op) {
        for (; textBuffer[pos] != '('; pos++) {}
        pos++;
        int out = 0;
        while (textBuffer[pos] != op) {
            exprBuffer[out] = textBuffer[pos];
            pos++;
            out++;
        }
        pos++;
        // skip the second character of a two-character operator
        if (textBuffer[pos] == '=') {
            pos++;
        }
        exprBuffer[out] = '\n';
        bodyText = new String(exprBuffer);
        parseBody(g);
        if (hasFailed) {
            return;
        }
        leftValue = lastValue;
        exprBuffer = new char[bufferSize2];
        readArguments(pos);
        if (hasFailed) {
            return;
        }
        parseBody(g);
        if (hasFailed) {
            return;
        }
        rightValue = lastValue;
    }

    private void skipBlock(int pos) {
        if (editing) {
            editing = false;
            return;
        }
        pos++;
        skipToBlockEnd(pos);
    }

    private void handleIf(Graphics g, int pos) {
        int start = pos;
        for (; textBuffer[pos] != '{' && textBuffer[pos] != '\r' && textBuffer[pos] != '\f'; pos++) {}
        if (textBuffer[pos] == '{') {
            int blockBegin = pos + 1;
            int opIndex;
            for (opIndex = start; textBuffer[opIndex] != '>' && textBuffer[opIndex] != '<' && textBuffer[opIndex] != '!'
                    && textBuffer[opIndex] != '\r' && textBuffer[opIndex] != '\f'
                    && textBuffer[opIndex] != '='; opIndex++) {}
            if (textBuffer[opIndex] == '>') {
                if (textBuffer[opIndex + 1] == '=') {
                    evaluateOperands(g, start, '>');
                    if (hasFailed) {
                        return;
                    }
                    if (!(leftValue > rightValue) && leftValue != rightValue) {
                        skipToBlockEnd(blockBegin);
                        editing = true;
                        return;
                    }
                    editing = false;
                    return;
                }
                evaluateOperands(g, start, '>');
                if (hasFailed) {
                    return;
                }
                if (leftValue > rightValue) {
                    editing = false;
                    return;
                }
                skipToBlockEnd(blockBegin);
                editing = true;
                return;
            }
            if (textBuffer[opIndex] == '<') {
                if (textBuffer[opIndex + 1] == '=') {
                    evaluateOperands(g, start, '<');
                    if (hasFailed) {
                        return;
                    }
                    if (!(leftValue < rightValue) && leftValue != rightValue) {
                        skipToBlockEnd(blockBegin);
                        editing = true;
                        return;
                    }
                    editing = false;
                    return;
                }
                evaluateOperands(g, start, '<');
                if (hasFailed) {
                    return;
                }
                if (leftValue < rightValue) {
                    editing = false;
                    return;
                }
                skipToBlockEnd(blockBegin);
                editing = true;
                return;
            }
            if (textBuffer[opIndex] == '!') {
                if (textBuffer[opIndex + 1] == '=') {
                    evaluateOperands(g, start, '!');
                    if (hasFailed) {
                        return;
                    }
                    if (leftValue == rightValue) {
                        skipToBlockEnd(blockBegin);
                        editing = true;
                        return;
                    }
                    editing = false;
                    return;
                }
            } else if (textBuffer[opIndex] == '=') {
                evaluateOperands(g, start, '=');
                if (hasFailed) {
                    return;
                }
                if (leftValue == rightValue) {
                    editing = false;
                    return;
                }
                skipToBlockEnd(blockBegin);
                editing = true;
                return;
            }
        } else {
            errorMessage = "  '{' expected";
            reportError();
            hasFailed = true;
        }
    }

    // moves cursor to the '}' that closes the block, which must end on the same line
    private void skipToBlockEnd(int pos) {
        int depth = 1;
        while (true) {
            if (textBuffer[pos] != '}' && textBuffer[pos] != '{' && textBuffer[pos] != '\r' && textBuffer[pos] != '\f') {
                pos++;
                continue;
            }
            if (textBuffer[pos] == '\r' || textBuffer[pos] == '\f') {
                errorMessage = "  '}' expected";
                reportError();
                hasFailed = true;
                return;
            }
            if (textBuffer[pos] == '{') {
                depth++;
            } else if (--depth == 0) {
                this.cursor = pos;
                return;
            }
            pos++;
        }
    }

    private void callFunction(Graphics g, int start) {
        if (parseFunctionHeader(start)) {
            if (evaluating) {
                replaceAfterEquals(start);
            }
            if (extractFunction(g)) {
                evaluateDefinitions(g);
                if (hasFailed) {
                    return;
                }
                int pos;
                for (pos = 0; bodyBuffer[pos] != '\n'; pos++) {
                    argChars[pos] = bodyBuffer[pos];
                }
                argChars[pos] = '\r';
                if (evaluating) {
                    spliceProgram();
                }
                return;
            }
            errorMessage = "  'Function does not exist";
            reportError();
            hasFailed = true;
            return;
        }
        processLine(g, start);
    }

    private void loadDefinition(Graphics g, int pos) {
        pos--;
        for (; textBuffer[pos] != '\t' && textBuffer[pos] != '\r' && textBuffer[pos] != argSeparator; pos--) {}
        pos++;
        bodyText2 = findHead(pos, findHeadEnd(pos));
        scanIndex = 0;
        copyIndex = 0;
        while (bodyText2.charAt(scanIndex) != '\n') {
            currentLine2[copyIndex] = bodyText2.charAt(scanIndex);
            scanIndex++;
            copyIndex++;
        }
        currentLine2[copyIndex] = '\n';
        copyIndex = 0;
        while (currentLine2[copyIndex] != '=') {
            copyIndex++;
        }
        copyIndex++;
        scanIndex = 0;
        // the text after '=' is the value to store
        while (currentLine2[copyIndex] != '\n') {
            leftOperand2[scanIndex] = currentLine2[copyIndex];
            scanIndex++;
            copyIndex++;
        }
        leftOperand2[scanIndex] = '\n';
        int length = header.length();
        header.getChars(0, length, headerBuffer, 0);
        headerBuffer[length] = '\n';
    }

    private void processLine(Graphics g, int start) {
        argChars[0] = '\u0001';
        argChars[1] = '\r';
        loadDefinition(g, start);
        closeParen = 0;
        parseSignature();
        while (hasMoreDefs(closeParen)) {
            substituteArgs();
        }
        while (hasMoreTokens(closeParen)) {
            if (isBlockCall()) {
                advanceToken();
                continue;
            }
            if (!findLocalDefinition()) {
                errorMessage = " not defined";
                formatError();
                return;
            }
            resolveCall();
        }
        expandSubscripts(g);
        if (hasFailed) {
            return;
        }
        scanIndex = 0;
        copyIndex = 0;
        while (currentLine2[scanIndex] != '\n') {
            outputBuffer[copyIndex] = currentLine2[scanIndex];
            scanIndex++;
            copyIndex++;
        }
        outputBuffer[copyIndex] = '\t';
        assignment = new String(outputBuffer);
        evaluate(g);
        if (hasFailed) {
            return;
        }
        checkFunctionCalls(g);
        if (hasFailed) {
            return;
        }
        writeResult(g);
    }

    // stores "name=value" in the definitions, replacing the value of an existing entry
    private void writeResult(Graphics g) {
        if (findGlobalDefinition()) {
            scanIndex = blockStart;
            while (charClassMap[scanIndex] != '=') {
                scanIndex++;
            }
            scanIndex++;
            valueStart = scanIndex;
            copyIndex = scanIndex;
            while (charClassMap[copyIndex] != '\r' && charClassMap[copyIndex] != '\f') {
                copyIndex++;
            }
            scanIndex = copyIndex;
            copyIndex = 0;
            while (charClassMap[scanIndex] != '\f') {
                defsTemp[copyIndex] = charClassMap[scanIndex];
                copyIndex++;
                scanIndex++;
            }
            defsTemp[copyIndex] = '\f';
            scanIndex = valueStart;
            copyIndex = 0;
            while (leftOperand2[copyIndex] != '\n') {
                charClassMap[scanIndex] = leftOperand2[copyIndex];
                copyIndex++;
                scanIndex++;
            }
            copyIndex = 0;
            while (defsTemp[copyIndex] != '\f') {
                charClassMap[scanIndex] = defsTemp[copyIndex];
                copyIndex++;
                scanIndex++;
            }
            charClassMap[scanIndex] = '\f';
            return;
        }
        scanIndex = 0;
        while (charClassMap[scanIndex] != '\f') {
            scanIndex++;
        }
        copyIndex = 0;
        while (headerBuffer[copyIndex] != '\n') {
            charClassMap[scanIndex] = headerBuffer[copyIndex];
            scanIndex++;
            copyIndex++;
        }
        charClassMap[scanIndex] = '=';
        scanIndex++;
        copyIndex = 0;
        while (leftOperand2[copyIndex] != '\n') {
            charClassMap[scanIndex] = leftOperand2[copyIndex];
            copyIndex++;
            scanIndex++;
        }
        charClassMap[scanIndex] = '\r';
        scanIndex++;
        charClassMap[scanIndex] = '\f';
    }
}
