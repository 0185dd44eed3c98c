package unnamed;

import IxnoVo.TextInputMIDlet;

import java.util.Hashtable;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

// Editor canvas: parses function definitions, substitutes calls and drives evaluation and plotting.
public final class MathCanvas extends Canvas implements CommandListener {
    public Display display;
    public Timer timer;
    public Timer drawTimer;
    public int lastRow;
    public boolean active = false;
    public boolean dirty = false;
    public String text;
    public int lineNo;
    public char delimiterChar;
    public int rowHeight;
    public String infoText;
    public RecordStore recordStore;
    public int currentRow;
    public int currentColumn;
    public double result;
    public boolean hasExtraArgs;
    public double originX;
    public boolean plotDone;
    public double xStart;
    public double leftOperand;
    public double accumulator;
    public double[] coefficients;
    public int callDepth;
    public boolean drawErrors;
    public boolean fullRedraw;
    public boolean cursorVisible;
    public double lastValue;
    public int lineHeight2;
    public int charWidth;
    public boolean insertMode;
    public boolean shiftMode;
    public boolean changed2;
    public boolean menuShown;
    public char[] currentLine2;
    public char[] bufferH;
    public char[] functionName;
    public char[] codeBuffer;
    public int minRow;
    public int closeParen;
    private TextInputMIDlet midlet;
    public Font font;
    public int bufferSize2;
    public char[] outputBuffer;
    public String programText;
    public char[] headerBuffer;
    public char[] exprBuffer;
    public String bodyText;
    public String callErrorText;
    public char[] argBuffer;
    public char[] declBuffer;
    public String bodyText2;
    public char[] errorBuffer;
    public String errorText;
    public char[] bodyBuffer;
    public String errorText2;
    public int buttonHeight;
    public int bannerY;
    public int exprLength;
    public int functionStart;
    public int dragStartX;
    public boolean hasFailed;
    public int marginLeft;
    public int marginTop;
    public int lineHeight;
    public int blinkState;
    public char spaceChar;
    public char argSeparator;
    public char[] textBuffer;
    public char[] tempBuffer;
    public char[] argChars;
    private boolean caretDrawn;
    public int scanIndex;
    public int sourceIndex;
    public int extractCounter;
    public int rowCount;
    public Hashtable cache;

    private void parseInput(final Graphics g) {
        // Build plot(lower,upper,function) from the input lines
        if (blinkState == 1) {
            caretDrawn = true;
            handleKeyInput(g);
        }
        int i, k, l;

        outputBuffer = new char[bufferSize2];

        outputBuffer[0] = 'p';
        outputBuffer[1] = 'l';
        outputBuffer[2] = 'o';
        outputBuffer[3] = 't';
        outputBuffer[4] = '(';
        k = 5;
        // find end of input
        i = 0;
        // 13 separates lines and 12 ends the buffer. The name, with optional arguments after
        // argSeparator, is on the first line from index 1; the last two lines are the lower and
        // upper bounds.
        while (bufferH[i] != 12) {
            i++;
        }
        // find start of the last line
        i--;
        while (bufferH[i] != 13) {
            i--;
        }
        // find start of the line before it
        i--;
        while (bufferH[i] != 13) {
            i--;
        }

        // Step from the 13 onto the first character of the lower-bound line.
        i++;
        // Parse lower bound
        while (bufferH[i] != 13) {
            // Bounds accept only digits, '.', '-' and '+' (ASCII 46, 45, 43); anything else aborts
            // with an error before any evaluation.
            if (bufferH[i] < 48 || bufferH[i] > 57) {
                if (bufferH[i] != 46 && bufferH[i] != 45 && bufferH[i] != 43) {
                    this.errorText = "Error Input Values";
                    showError(g);
                    return;
                }
            }
            outputBuffer[k++] = bufferH[i++];
        }
        outputBuffer[k++] = ',';
        // Parse upper bound
        i++;
        while (bufferH[i] != 12) {
            if (bufferH[i] < 48 || bufferH[i] > 57) {
                if (bufferH[i] != 46 && bufferH[i] != 45 && bufferH[i] != 43) {
                    this.errorText = "Error Input Values";
                    showError(g);
                    return;
                }
            }

            outputBuffer[k++] = bufferH[i++];
        }
        outputBuffer[k++] = ',';
        i = 1;
        l = 0;
        exprLength = 0;
        while (bufferH[i] != 13 && bufferH[i] != this.argSeparator) {
            outputBuffer[k++] = bufferH[i];
            declBuffer[l] = bufferH[i];
            headerBuffer[l] = bufferH[i];
            exprLength++;
            i++;
            l++;
        }
        // Both buffers hold the name '\n'-terminated, the form that findGlobalDefinition and
        // matchSignature scan.
        declBuffer[l] = '\n';
        headerBuffer[l] = '\n';
        // Check if function exists
        if (!findGlobalDefinition()) {
            this.errorText = "Function does not exist";
            showError(g);
            return;
        }
        argBuffer[0] = '\n';
        hasExtraArgs = false;
        if (bufferH[i] == this.argSeparator) {
            i++;
            int m = 0;
            while (bufferH[i] != 13) {
                argBuffer[m] = bufferH[i];
                m++;
                i++;
            }
            // argBuffer stays a lone '\n' when the first line has no argSeparator.
            argBuffer[m] = '\n';
            hasExtraArgs = true;
        }
        // The result has the form "plot(0,10,f)\t"; evaluate looks for the '\t' to find the end of
        // the expression.
        outputBuffer[k++] = ')';
        outputBuffer[k++] = '\t';
        declBuffer[l] = '\n';

        programText = new String(outputBuffer);
        // Evaluate expression
        evaluate(g);
    }

    private void plotFunction(Graphics g, PlotExpression exp) {
        xStart = exp.start.evaluate(cache);
        leftOperand = exp.end.evaluate(cache);

        if (exp.step != null) {
            accumulator = exp.step.evaluate(cache);
        } else {
            // Without an explicit step the range is split into 200 intervals, whatever its sign.
            accumulator = (leftOperand - xStart) / 200.0;
        }
        // The sample count is range over step plus one: 0..10 with the default step 0.05 gives
        // 201. An empty range gives 0/0, NaN casts to 0, sz is 1 and nothing is plotted. A zero
        // step on a nonzero range casts Infinity to Integer.MAX_VALUE, the +1 wraps negative and
        // the plot is skipped too.
        int sz = (int) ((leftOperand - xStart) / accumulator) + 1;
        if (sz < 2) {
            return;
        }
        coefficients = new double[sz];
        startPlot(g);
    }

    //Draw function expressions
    private void drawExpressions(final Graphics g) {
        copyCurrentLine();
        changed2 = false;
        // hasNextCall rescans from the '=' on every call, so this loop moves on only because
        // drawSubstitutedLine rewrites codeBuffer and removes the call it found.
        while (hasNextCall()) {
            copyToken();
            //Check if function exists in list
            if (extractFunction(g)) {
                // Draw entire line with transformed expression
                drawSubstitutedLine(g);
                changed2 = true;
            } else {
                callErrorText = "  'Function does not exist";
                reportError();
                hasFailed = true;
            }
        }
        // currentLine2 is overwritten only when at least one call was substituted.
        if (changed2) {
            restoreLine();
        }
    }

    //Plot function
    private void startPlot(final Graphics g) {
        if (extractFunction(g)) {
            // Check if expression called by other expression. If so, replace.
            drawExpressions(g);
            if (hasFailed) {
                return;
            }
            rowCount = coefficients.length;
            callDepth = 0;
            // rowCount holds the number of samples; xStart, leftOperand and coefficients are
            // passed to the progress canvas.
            new PlotProgressCanvas(midlet, xStart, leftOperand, coefficients);
        } else {
            callErrorText = "  'Function does not exist";
            reportError();
            hasFailed = true;
        }
    }

    private boolean isTokenStart(int j) {
        while (textBuffer[j] != 13 && textBuffer[j] != '\t' && textBuffer[j] != this.delimiterChar) {
            j--;
        }
        // This is not the beginning of a token. Reject.
        if (textBuffer[j] == this.delimiterChar) {
            return false;
        }

        return true;
    }

    private boolean matchSignature(final Graphics g) {
        boolean isMatch = false;
        int funcLength = exprLength + 1;
        char[] funcName2 = new char[bufferSize2];
        // Copy function header
        int i = 0;
        while (declBuffer[i] != '\n') {
            funcName2[i] = declBuffer[i];
            i++;
        }
        funcName2[i] = '(';
        i++;
        funcName2[i] = '\n';
        i = 1;
        int l = 0;
        int k = 0;

        while (textBuffer[i] != 12 && funcName2[l] != '\n') {
            // Jump any spaces
            while (textBuffer[i] == this.spaceChar) {
                i++;
            }
            //If match, scan entire function name
            if (textBuffer[i] == funcName2[l]) {
                // Reject if not beginning of a token
                if (isTokenStart(i)) {
                    isMatch = true;
                    l++;
                    k++;
                } else {
                    isMatch = false;
                    l = 0;
                    i -= k;
                    k = 0;
                }
            } else {
                isMatch = false;
                l = 0;
                i -= k;
                k = 0;
            }
            i++;
        }

        i--;
        // k counts matched characters of "name(", so a full match needs k == exprLength + 1; i has
        // been stepped back onto the '(' just matched.
        if (isMatch == true && funcName2[l] == '\n' && k == funcLength) {
            functionStart = i - funcLength + 1;
            closeParen = i;
            int testIndex = functionStart;
            while (textBuffer[testIndex] != '(') {
                testIndex++;
            }
            // Test whether function header okay
            if (parseFunctionHeader(testIndex)) return false;
            return true;
        }
        return false;
    }

    private boolean extractFunction(final Graphics g) {
        if (matchSignature(g)) {
            int l = 0;
            extractCounter = 0;
            // Extract expression
            while (textBuffer[functionStart] != 13 && textBuffer[functionStart] != 12 && textBuffer[functionStart] != this.argSeparator) {
                currentLine2[l] = textBuffer[functionStart];
                functionStart++;
                l++;
            }
            currentLine2[l] = '\n';
            return true;
        }
        return false;
    }

    private void parseSignature() {
        // Parse x(a,b) -> a,b
        int i = 0;
        while (currentLine2[i] != '(') {
            i++;
        }
        i++;
        exprLength = 0;
        int l = 0;
        while (currentLine2[i] != ')') {
            if (currentLine2[i] != this.spaceChar) {
                // Spaces are dropped, so "f(a, b)=a+b" gives declBuffer "a,b", exprLength 3 and
                // bodyText "a+b". The line must contain '(', ')' and '='.
                declBuffer[l] = currentLine2[i];
                exprLength++;
                l++;
            }
            i++;
        }
        declBuffer[l] = '\n';
        bodyText2 = new String(declBuffer);

        // Take the body after '='
        int j = 0;
        while (currentLine2[j] != '=') {
            j++;
        }
        j++;
        int m = 0;
        while (currentLine2[j] != '\n') {
            exprBuffer[m] = currentLine2[j];
            j++;
            m++;
        }
        exprBuffer[m] = '\n';
        bodyText = new String(exprBuffer);
    }

    //Replace the call at functionStart with the argument text
    private void substituteArgs() {
        scanIndex = 0;
        while (scanIndex < functionStart) {
            tempBuffer[scanIndex] = bodyText.charAt(scanIndex);
            scanIndex++;
        }
        sourceIndex = 0;
        while (argChars[sourceIndex] != 13) {
            tempBuffer[scanIndex] = argChars[sourceIndex];
            scanIndex++;
            sourceIndex++;
        }
        // This replaces exprLength characters at functionStart with argChars (ended by 13); e.g.
        // bodyText "a+b", functionStart 0, exprLength 1 and argChars "2" give "2+b".
        sourceIndex = functionStart + exprLength;
        while (bodyText.charAt(sourceIndex) != '\n') {
            tempBuffer[scanIndex] = bodyText.charAt(sourceIndex);
            scanIndex++;
            sourceIndex++;
        }
        tempBuffer[scanIndex] = 13;
        scanIndex = 0;
        while (tempBuffer[scanIndex] != 13) {
            exprBuffer[scanIndex] = tempBuffer[scanIndex];
            scanIndex++;
        }
        exprBuffer[scanIndex] = '\n';
        bodyText = new String(exprBuffer);
    }

    private void evaluateDefinitions(final Graphics g) {
        // closeParen is reset so hasMoreSubstitutions searches from the start of the new body.
        closeParen = 0;

        parseSignature();

        // Replace every remaining function call in the body
        while (hasMoreSubstitutions(closeParen)) {
            substituteArgs();
        }

        parseBody(g);
        if (hasFailed) {
            return;
        }
    }

    public final void formatDefinition(final Graphics g) {
        closeParen = 0;
        parseSignature();
        while (hasMoreSubstitutions(closeParen)) {
            substituteArgs();
        }

        outputBuffer = new char[bufferSize2];
        int i = 0;
        int l = 0;
        while (this.bodyText2.charAt(i) != '\n') {
            outputBuffer[l] = bodyText2.charAt(i);
            i++;
            l++;
        }
        outputBuffer[l] = '=';
        l++;
        for (int j = 0; bodyText.charAt(j) != '\n'; j++) {
            outputBuffer[l] = bodyText.charAt(j);
            l++;
        }
        // The output is the parameter text, '=', the substituted body, then the '\t' end marker
        // evaluate expects, e.g. "a,b=2+b\t".
        outputBuffer[l] = '\t';
        programText = new String(outputBuffer);
    }

    private boolean hasNextCall() {
        int i = 0;
        // Go to expression after =
        while (codeBuffer[i] != '=') {
            i++;
        }
        // Look for function calls after the '='. When encountered, see whether function exists
        while (codeBuffer[i] != '\n') {
            // Seek function call
            while (codeBuffer[i] != '(' && codeBuffer[i] != '\n') {
                i++;
            }

            // Found function call
            if (codeBuffer[i] == '(') {
                // Walk back from the '(' over the name
                int start = i;
                --start;
                // Only digits and lowercase letters form names; a '(' preceded by anything else is
                // grouping and is skipped.
                if ((codeBuffer[start] >= '0' && codeBuffer[start] <= '9') || (codeBuffer[start] >= 'a' && codeBuffer[start] <= 'z')) {
                    // Get beginning of function name
                    while ((codeBuffer[start] >= '0' && codeBuffer[start] <= '9') || (codeBuffer[start] >= 'a' && codeBuffer[start] <= 'z')) {
                        start--;
                    }

                    start++;
                    //Extract token
                    extractToken(start);
                    new String(functionName);

                    // Names known to the parser are not user functions
                    String s1 = "";
                    for (int ljk = 0; functionName[ljk] != '\n'; ljk++) {
                        s1 = s1 + functionName[ljk];
                    }
                    // Names registered in ExpressionParser.functions are left to the parser; only
                    // other names count as calls needing substitution.
                    if ((Integer) ExpressionParser.functions.get(s1) == null) {
                        return true;
                    }
                }
                i++;
            }
        }
        return false;
    }

    private void extractToken(int i) {
        int pos = i;
        minRow = pos;
        int len = 0;
        charWidth = 1;
        while (codeBuffer[pos] != '(') {
            if (codeBuffer[pos] != this.spaceChar) {
                functionName[len] = codeBuffer[pos];
                // charWidth ends as the name length plus one, spaces not counted; minRow keeps the
                // index where the name starts, for drawSubstitutedLine.
                charWidth++;
                len++;
            }
            pos++;
        }
        functionName[len] = '\n';
    }

    private void copyToken() {
        int l = 0;
        while (functionName[l] != '\n') {
            // Copied into declBuffer so matchSignature searches the text for this name.
            declBuffer[l] = functionName[l];
            l++;
        }
        declBuffer[l] = '\n';
    }

    private void copyCurrentLine() {
        int l = 0;
        while (currentLine2[l] != '\n') {
            codeBuffer[l] = currentLine2[l];
            l++;
        }
        codeBuffer[l] = '\n';
    }

    private void drawSubstitutedLine(final Graphics g) {
        scanIndex = 0;
        while (currentLine2[scanIndex] != '\n') {
            // Anchor 20 is Graphics.TOP | Graphics.LEFT; dragStartX advances by each character's
            // width so the line is drawn left to right at y 0.
            g.drawChar(currentLine2[scanIndex], dragStartX, 0, 20);
            dragStartX += font.charWidth(currentLine2[scanIndex]);
            scanIndex++;
        }

        int i = 0;
        while (currentLine2[i] != '=') {
            i++;
        }
        i++;
        this.lineHeight2 = i;
        // Substitute function call with function definition expression in parentheses
        int l;
        for (l = 0; l < minRow; l++) {
            tempBuffer[l] = codeBuffer[l];
        }
        // The body is wrapped in parentheses to keep its precedence, e.g. codeBuffer "h(x)=g(x)*3"
        // with currentLine2 "g(y)=y+1" becomes "h(x)=(y+1)*3", not y+1*3.
        tempBuffer[l] = '(';
        l++;
        for (i = this.lineHeight2; currentLine2[i] != '\n'; i++, l++) {
            tempBuffer[l] = currentLine2[i];
        }
        tempBuffer[l] = ')';
        l++;
        // The first ')' after the name closes the call, so the arguments are dropped and the whole
        // call text is replaced by "(body)"; a ')' nested inside the arguments ends the call
        // early.
        for (i = minRow; codeBuffer[i] != ')'; i++) {
        }

        // Found closing brace, copy to end
        for (i++; codeBuffer[i] != '\n'; i++, l++) {
            tempBuffer[l] = codeBuffer[i];
        }
        tempBuffer[l] = '\n';
        for (i = 0; tempBuffer[i] != '\n'; i++) {
            codeBuffer[i] = tempBuffer[i];
        }
        codeBuffer[i] = '\n';
    }

    private void restoreLine() {
        int l = 0;
        while (codeBuffer[l] != '\n') {
            currentLine2[l] = codeBuffer[l];
            l++;
        }
        currentLine2[l] = '\n';
    }

    //Evaluate numerical expression
    public final void evaluate(final Graphics g) {
        try {
            // Find end of expression
            scanIndex = 0;
            // programText must contain a '\t'; the parser is given the length up to it.
            while (programText.charAt(scanIndex) != '\t') {
                scanIndex++;
            }

            buttonHeight = scanIndex;

            final ExpressionParser parser = new ExpressionParser(programText, buttonHeight, 0);
            final Expression exp = parser.parse(midlet);
            try {
                lastValue = exp.evaluate(cache);
                if (exp instanceof PlotExpression) {
                    // Cleared before plotting, so an AppError raised while plotting is stored in
                    // errorText without being drawn.
                    drawErrors = false;
                    plotFunction(g, (PlotExpression) exp);
                    plotDone = true;
                    return;

                }
                // A NaN result returns without touching bodyBuffer, so the previous output stays.
                if (Double.isNaN(lastValue)) {
                    return;
                }
                result = parser.parsedValue;
                if (!Double.isNaN(result)) {
                    // bodyBuffer gets the value's text followed by '\n', e.g. 2.5 gives "2.5" and
                    // bannerY 3; it needs room for length plus one chars.
                    this.errorText2 = Double.toString(lastValue);
                    bannerY = this.errorText2.length();
                    this.errorText2.getChars(0, bannerY, this.bodyBuffer, 0);
                    this.bodyBuffer[bannerY] = '\n';
                    return;
                }
                {
                    lastValue = result;
                    this.errorText2 = "'not a number'";
                    bannerY = this.errorText2.length();
                    this.errorText2.getChars(0, bannerY, this.bodyBuffer, 0);
                    this.bodyBuffer[bannerY] = '\n';
                    return;
                }
            } catch (final AppError d1) {
                if (drawErrors) {
                    this.errorText = d1.getMessage();
                    this.showError(g);
                    return;
                }
                {
                    this.errorText = d1.getMessage();
                    this.clearErrorState();
                    return;
                }
            }
        } catch (final AppError d2) {
            if (drawErrors) {
                this.errorText = d2.getMessage();
                this.showError(g);
                return;
            }
            {
                this.errorText = d2.getMessage();
                this.clearErrorState();
                return;
            }
        }

    }

    private void showError(final Graphics g) {
        clearErrorState();
        // hasFailed is cleared once the error is shown, so callers checking it afterwards see
        // false.
        hasFailed = false;
        int localInt = 0;
        int leftX = marginLeft;
        int leftY = marginTop + (7 * font.getHeight());
        // The row seven lines below marginTop is blanked in white before the message is drawn in
        // red from errorBuffer.
        g.setColor(0xFFFFFF);
        g.fillRect(leftX, leftY, this.getWidth(), font.getHeight());
        g.setColor(0xFF0000);
        while (errorBuffer[localInt] != '\n') {
            g.drawChar(errorBuffer[localInt], leftX, leftY, Graphics.LEFT | Graphics.TOP);
            leftX += font.charWidth(errorBuffer[localInt]);
            localInt++;
        }
    }

}
