package unnamed;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class ScriptCanvas extends Canvas
    implements CommandListener
{

    // Looks up searchName in functionTable; entries end with '\r', the table ends with '\f'.
    // On a match blockStart is set to the start of the matching entry.
    private boolean findGlobalDefinition()
    {
        boolean flag = false;
        // Index 0 is never compared. It is the position the backward walk at the end can stop on
        // for the first entry.
        scanIndex = 1;
        lineEnd = 0;
        do
        {
            if(functionTable[scanIndex] == '\f' || searchName[lineEnd] == '\n')
                break;
            if(functionTable[scanIndex] == searchName[lineEnd])
            {
                flag = true;
                lineEnd++;
            } else
            {
                flag = false;
            }
            if(!flag)
            {
                for(; functionTable[scanIndex] != '\r' && functionTable[scanIndex] != '\f' && scanIndex <= bufferSize2; scanIndex++) { }
                if(functionTable[scanIndex] == '\f')
                    return false;
                lineEnd = 0;
            }
            // A full match counts only when the next table character is colonChar; otherwise the
            // name was only a prefix of a longer entry name, so the rest of that entry is skipped.
            if(flag && searchName[lineEnd] == '\n' && functionTable[scanIndex] != '\f' && functionTable[scanIndex + 1] != colonChar)
            {
                for(; functionTable[scanIndex] != '\r' && functionTable[scanIndex] != '\f' && scanIndex <= bufferSize2; scanIndex++) { }
                if(functionTable[scanIndex] == '\f')
                    return false;
                lineEnd = 0;
                flag = false;
            }
            scanIndex++;
        } while(true);
        // The loop's final increment left scanIndex one past the last matched character, so step
        // back onto it before walking to the entry start.
        scanIndex--;
        if(flag && searchName[lineEnd] == '\n')
        {
            // An entry begins after a '\r' or a '\t'. The backward walk needs one of these before
            // the first entry, which is why matching starts at index 1.
            for(; functionTable[scanIndex] != '\t' && functionTable[scanIndex] != '\r';)
                scanIndex--;

            scanIndex++;
            blockStart = scanIndex;
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Reports the first call on the current line whose name is neither built in nor found in
     * functionTable, and sets hasFailed.
     */
    private void checkFunctionCalls(Graphics g)
    {
        boolean flag = true;
        copyCurrentLine();
        lastKey = 0;
        // The call scan begins at the line's '=', so the line must contain one.
        for(; codeBuffer[lastKey] != '='; lastKey++);
        while(hasUnknownCall(lastKey) && flag)
        {
            // calls to user-defined functions are accepted
            if(findFunctionDefinition())
                continue;
            errorMessage = "  'Function ";
            scanIndex = 0;
            for(; functionName[scanIndex] != '\n'; scanIndex++)
                errorMessage = errorMessage + functionName[scanIndex];

            errorMessage += " does not exist";
            reportError();
            hasFailed = true;
            // Only the first unknown function on a line is reported.
            flag = false;
        }
    }

    /**
     * Same search as findGlobalDefinition, but for functionName in functionTable. On a match
     * blockStart is the first character of the entry.
     */
    private boolean findFunctionDefinition()
    {
        boolean flag = false;
        scanIndex = 1;
        lineEnd = 0;
        do
        {
            if(functionTable[scanIndex] == '\f' || functionName[lineEnd] == '\n')
                break;
            if(functionTable[scanIndex] == functionName[lineEnd])
            {
                flag = true;
                lineEnd++;
            } else
            {
                flag = false;
            }
            if(!flag)
            {
                for(; functionTable[scanIndex] != '\r' && functionTable[scanIndex] != '\f' && scanIndex <= bufferSize2; scanIndex++) { }
                if(functionTable[scanIndex] == '\f')
                    return false;
                lineEnd = 0;
            }
            if(flag && functionName[lineEnd] == '\n' && functionTable[scanIndex] != '\f' && functionTable[scanIndex + 1] != colonChar)
            {
                for(; functionTable[scanIndex] != '\r' && functionTable[scanIndex] != '\f' && scanIndex <= bufferSize2; scanIndex++) { }
                if(functionTable[scanIndex] == '\f')
                    return false;
                lineEnd = 0;
                flag = false;
            }
            scanIndex++;
        } while(true);
        scanIndex--;
        if(flag && functionName[lineEnd] == '\n')
        {
            for(; functionTable[scanIndex] != '\t' && functionTable[scanIndex] != '\r';)
                scanIndex--;

            scanIndex++;
            blockStart = scanIndex;
            return true;
        } else
        {
            return false;
        }
    }

    // Returns true at the first call whose name is not a built-in function; lastKey is left after its '('.
    private boolean hasUnknownCall(int i)
    {
        while(codeBuffer[i] != '\n')
        {
            for(; codeBuffer[i] != '(' && codeBuffer[i] != '\n'; i++);
            if(codeBuffer[i] == '(')
            {
                // lastKey is set past this '(' so that a following call resumes after it and each
                // call is checked once.
                lastKey = i + 1;
                int j = i;
                j--;
                // A call name is made only of digits and lowercase letters. A '(' without such a
                // name in front of it, as in "(a+b)", is not a call.
                if(codeBuffer[j] >= '0' && codeBuffer[j] <= '9' || codeBuffer[j] >= 'a' && codeBuffer[j] <= 'z')
                {
                    for(; codeBuffer[j] >= '0' && codeBuffer[j] <= '9' || codeBuffer[j] >= 'a' && codeBuffer[j] <= 'z'; j--);
                    j++;
                    extractToken(j);
                    new String(functionName);
                    String s = "";
                    for(int k = 0; functionName[k] != '\n'; k++)
                        s = s + functionName[k];

                    Integer integer = (Integer)BuiltinFunctions.table.get(s);
                    if(integer == null)
                        return true;
                }
                // This steps past a built-in's '(' so the next search finds the following call.
                i++;
            }
        }
        return false;
    }

    private void assignGlobal(Graphics g)
    {
        scanIndex = blockStart;
        // blockStart must point at an entry of defsVariable, as set by the preceding lookup. The
        // value runs from after its '=' to the entry's '\r' or the table's '\f'.
        for(; defsVariable[scanIndex] != '='; scanIndex++);
        scanIndex++;
        valueStart = scanIndex;
        scanIndex = 0;
        for(copyIndex = valueStart; defsVariable[copyIndex] != '\r' && defsVariable[copyIndex] != '\f';)
        {
            argChars[scanIndex] = defsVariable[copyIndex];
            scanIndex++;
            copyIndex++;
        }

        argChars[scanIndex] = '\r';
        lineEndIndex = assignPos;
        storeAssignment(g);
    }

    private void assignLocal(Graphics g)
    {
        // blockStart must come from findLocalDefinition, so it points into boundBuffer.
        scanIndex = blockStart;
        for(; boundBuffer[scanIndex] != '='; scanIndex++);
        scanIndex++;
        valueStart = scanIndex;
        scanIndex = 0;
        for(copyIndex = valueStart; boundBuffer[copyIndex] != '\r' && boundBuffer[copyIndex] != '\f';)
        {
            argChars[scanIndex] = boundBuffer[copyIndex];
            scanIndex++;
            copyIndex++;
        }

        argChars[scanIndex] = '\r';
        lineEndIndex = assignPos;
        storeAssignment(g);
    }

    private void assignProcedure(Graphics g)
    {
        // blockStart must come from findProcDefinition, so it points into bracketChars.
        scanIndex = blockStart;
        for(; bracketChars[scanIndex] != '='; scanIndex++);
        scanIndex++;
        valueStart = scanIndex;
        scanIndex = 0;
        for(copyIndex = valueStart; bracketChars[copyIndex] != '\r' && bracketChars[copyIndex] != '\f';)
        {
            argChars[scanIndex] = bracketChars[copyIndex];
            scanIndex++;
            copyIndex++;
        }

        argChars[scanIndex] = '\r';
        lineEndIndex = assignPos;
        storeAssignment(g);
    }

    // Evaluates every subscript "[...]" or "[..., ...]" in bodyText and replaces the indexed element by its value.
    private void expandSubscripts(Graphics g)
    {
        int i = 0;
        while(bodyText.charAt(i) != '\n')
        {
            for(; bodyText.charAt(i) != '[' && bodyText.charAt(i) != '\n'; i++);
            if(bodyText.charAt(i) == '[')
            {
                bracketStart = i;
                outputBuffer[0] = 'v';
                outputBuffer[1] = 'a';
                outputBuffer[2] = '=';
                int j = 3;
                i++;
                while(bodyText.charAt(i) != ']' && bodyText.charAt(i) != ',' && bodyText.charAt(i) != '\n')
                {
                    outputBuffer[j] = bodyText.charAt(i);
                    i++;
                    j++;
                }
                outputBuffer[j] = '\t';
                if(bodyText.charAt(i) == '\n')
                {
                    errorMessage = "  ']' expected";
                    reportError();
                    hasFailed = true;
                    return;
                }
                assignment = new String(outputBuffer);
                evaluate(g);
                if(hasFailed)
                    return;
                spliceReplacementChecked(bracketStart);
                if(hasFailed)
                    return;
                int k;
                // After the splice, a ',' before the ']' means a second index follows, as in
                // "a[2,1+1]".
                for(k = bracketStart; bodyText.charAt(k) != ']' && bodyText.charAt(k) != ','; k++);
                if(bodyText.charAt(k) == ',')
                {
                    int commaPos = k;
                    outputBuffer[0] = 'v';
                    outputBuffer[1] = 'a';
                    outputBuffer[2] = '=';
                    int l = 3;
                    k++;
                    while(bodyText.charAt(k) != ']')
                    {
                        outputBuffer[l] = bodyText.charAt(k);
                        k++;
                        l++;
                    }
                    outputBuffer[l] = '\t';
                    assignment = new String(outputBuffer);
                    evaluate(g);
                    if(hasFailed)
                        return;
                    spliceReplacement(commaPos);
                }
                // When blockSkipped is set, bracketStart still points at the '['. The increment
                // below then steps past it, so the same bracket is not expanded again.
                if(!blockSkipped)
                {
                    resolveVariable(g, bracketStart);
                    if(hasFailed)
                        return;
                }
                // resolveVariable moved bracketStart to the start of the substituted value, so
                // scanning resumes there and any '[' in the rest of the line is still seen.
                i = bracketStart;
            }
            if(bodyText.charAt(i) != '\n')
                i++;
        }
    }

    /**
     * Replaces the text after position i, up to the next ']' or ',', with bodyBuffer. Position i
     * itself is kept. If the index evaluated to 2, "x=a[1+1]" becomes "x=a[2]".
     */
    private void spliceReplacement(int i)
    {
        copyIndex = 0;
        scanIndex = 0;
        while(copyIndex <= i) 
        {
            tempBuffer[scanIndex] = bodyText.charAt(copyIndex);
            scanIndex++;
            copyIndex++;
        }
        copyIndex = 0;
        while(bodyBuffer[copyIndex] != '\n') 
        {
            tempBuffer[scanIndex] = bodyBuffer[copyIndex];
            scanIndex++;
            copyIndex++;
        }
        // The old index text is dropped. Copying resumes at the ']' or ',' that closed it.
        for(copyIndex = i + 1; bodyText.charAt(copyIndex) != ']' && bodyText.charAt(copyIndex) != ',';)
            copyIndex++;

        for(; bodyText.charAt(copyIndex) != '\n';)
        {
            tempBuffer[scanIndex] = bodyText.charAt(copyIndex);
            scanIndex++;
            copyIndex++;
        }

        tempBuffer[scanIndex] = '\r';
        scanIndex = 0;
        lineBuffer = new char[bufferSize];
        for(; tempBuffer[scanIndex] != '\r'; scanIndex++)
            lineBuffer[scanIndex] = tempBuffer[scanIndex];

        lineBuffer[scanIndex] = '\n';
        bodyText = new String(lineBuffer);
        copyIndex = i + 1;
        while(bodyText.charAt(copyIndex) != ']') 
            copyIndex++;
    }

    private void resolveVariable(Graphics g, int i)
    {
        int j = i;
        headerBuffer = new char[bufferSize];
        // Walk back from the '[' to the operator, '(', '{' or argSeparator in front of the name.
        // If none is found, the name starts at index 0.
        for(; j >= 0 && bodyText.charAt(j) != '=' && bodyText.charAt(j) != '+' && bodyText.charAt(j) != '-' && bodyText.charAt(j) != '/' && bodyText.charAt(j) != '*' && bodyText.charAt(j) != '(' && bodyText.charAt(j) != '{' && bodyText.charAt(j) != argSeparator;)
            j--;

        functionStart = j + 1;
        scanIndex = j + 1;
        copyIndex = 0;
        while(bodyText.charAt(scanIndex) != ']') 
        {
            // Spaces are dropped so that "a[ 2 ]" and "a[2]" produce the same lookup key.
            if(bodyText.charAt(scanIndex) != spaceChar)
            {
                headerBuffer[copyIndex] = bodyText.charAt(scanIndex);
                copyIndex++;
            }
            scanIndex++;
        }
        // lenEnd is the first character after the ']'. substituteValue copies the rest of the line
        // from there.
        lenEnd = scanIndex + 1;
        // expandSubscripts resumes scanning from bracketStart once the value has been substituted.
        bracketStart = functionStart;
        headerBuffer[copyIndex] = ']';
        copyIndex++;
        headerBuffer[copyIndex] = '\n';
        if(findProcDefinition())
            substituteValue();
        else
        {
            errorMessage = " is not defined";
            reportMessage(g, currentLine);
            hasFailed = true;
        }
    }

    /**
     * Replaces the text from functionStart to lenEnd with the value of the bracketChars entry at
     * blockStart. If a[2] holds 7, "x=a[2]+1" becomes "x=7+1".
     */
    private void substituteValue()
    {
        scanIndex = blockStart;
        for(; bracketChars[scanIndex] != '='; scanIndex++);
        scanIndex++;
        valueStart = scanIndex;
        scanIndex = 0;
        for(copyIndex = valueStart; bracketChars[copyIndex] != '\r' && bracketChars[copyIndex] != '\f';)
        {
            argChars[scanIndex] = bracketChars[copyIndex];
            scanIndex++;
            copyIndex++;
        }

        argChars[scanIndex] = '\r';
        scanIndex = 0;
        while(scanIndex < functionStart) 
        {
            tempBuffer[scanIndex] = bodyText.charAt(scanIndex);
            scanIndex++;
        }
        copyIndex = 0;
        while(argChars[copyIndex] != '\r') 
        {
            tempBuffer[scanIndex] = argChars[copyIndex];
            scanIndex++;
            copyIndex++;
        }
        for(copyIndex = lenEnd; bodyText.charAt(copyIndex) != '\n';)
        {
            tempBuffer[scanIndex] = bodyText.charAt(copyIndex);
            scanIndex++;
            copyIndex++;
        }

        tempBuffer[scanIndex] = '\r';
        exprBuffer = new char[bufferSize];
        scanIndex = 0;
        for(; tempBuffer[scanIndex] != '\r'; scanIndex++)
            exprBuffer[scanIndex] = tempBuffer[scanIndex];

        exprBuffer[scanIndex] = '\n';
        bodyText = new String(exprBuffer);
    }

    /**
     * Same search over bracketChars, keyed by headerBuffer (for example "a[2]"). On a match
     * blockStart is the start of the entry.
     */
    private boolean findProcDefinition()
    {
        boolean flag = false;
        scanIndex = 1;
        lineEnd = 0;
        do
        {
            if(bracketChars[scanIndex] == '\f' || headerBuffer[lineEnd] == '\n')
                break;
            if(bracketChars[scanIndex] == headerBuffer[lineEnd])
            {
                flag = true;
                lineEnd++;
            } else
            {
                flag = false;
            }
            if(!flag)
            {
                for(; bracketChars[scanIndex] != '\r' && bracketChars[scanIndex] != '\f' && scanIndex <= bufferSize2; scanIndex++) { }
                if(bracketChars[scanIndex] == '\f')
                    return false;
                lineEnd = 0;
            }
            if(flag && headerBuffer[lineEnd] == '\n' && bracketChars[scanIndex] != '\f' && bracketChars[scanIndex + 1] != colonChar)
            {
                for(; bracketChars[scanIndex] != '\r' && bracketChars[scanIndex] != '\f' && scanIndex <= bufferSize2; scanIndex++) { }
                if(bracketChars[scanIndex] == '\f')
                    return false;
                lineEnd = 0;
                flag = false;
            }
            scanIndex++;
        } while(true);
        scanIndex--;
        if(flag && headerBuffer[lineEnd] == '\n')
        {
            for(; bracketChars[scanIndex] != '\t' && bracketChars[scanIndex] != '\r';)
                scanIndex--;

            scanIndex++;
            blockStart = scanIndex;
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Same splice as spliceReplacement, then checks that a ']' follows before any '[' or end of
     * line.
     */
    private void spliceReplacementChecked(int i)
    {
        copyIndex = 0;
        scanIndex = 0;
        while(copyIndex <= i) 
        {
            tempBuffer[scanIndex] = bodyText.charAt(copyIndex);
            scanIndex++;
            copyIndex++;
        }
        copyIndex = 0;
        while(bodyBuffer[copyIndex] != '\n') 
        {
            tempBuffer[scanIndex] = bodyBuffer[copyIndex];
            scanIndex++;
            copyIndex++;
        }
        for(copyIndex = i + 1; bodyText.charAt(copyIndex) != ']' && bodyText.charAt(copyIndex) != ',';)
            copyIndex++;

        for(; bodyText.charAt(copyIndex) != '\n';)
        {
            tempBuffer[scanIndex] = bodyText.charAt(copyIndex);
            scanIndex++;
            copyIndex++;
        }

        tempBuffer[scanIndex] = '\r';
        scanIndex = 0;
        lineBuffer = new char[bufferSize];
        for(; tempBuffer[scanIndex] != '\r'; scanIndex++)
            lineBuffer[scanIndex] = tempBuffer[scanIndex];

        lineBuffer[scanIndex] = '\n';
        bodyText = new String(lineBuffer);
        copyIndex = i + 1;
        // A ',' is passed over here, so "a[1,2]" is accepted, but a '[' inside the index is
        // rejected.
        while(bodyText.charAt(copyIndex) != ']' && bodyText.charAt(copyIndex) != '[' && bodyText.charAt(copyIndex) != '\n') 
            copyIndex++;
        if(bodyText.charAt(copyIndex) == '\n' || bodyText.charAt(copyIndex) == '[')
        {
            errorMessage = "  ']' expected";
            reportError();
            hasFailed = true;
        }
    }

    /**
     * Stores the current value under the first definition found for the name. Otherwise it reports
     * the name as not defined.
     */
    private void dispatchAssignment(Graphics g)
    {
        // The first lookup that matches wins. A function assignment comes first, then boundBuffer,
        // then bracketChars, then defsVariable, so a name in boundBuffer shadows one of the same
        // name further down.
        if(isFunctionAssign())
            replaceFunctionBody(g);
        else
        if(findLocalDefinition())
            assignLocal(g);
        else
        if(findProcDefinition())
            assignProcedure(g);
        else
        if(findVariable())
            assignGlobal(g);
        else
        {
            errorMessage = " is not defined";
            reportMessage(g, currentLine);
            hasFailed = true;
        }
    }

    private void processStatement(Graphics g, int i)
    {
        isAssignment = false;
        hasPrefix = false;
        // Nothing follows position i on this line, so the statement is handled as an assignment.
        if(textBuffer[i + 1] == '\r' || textBuffer[i + 1] == '\f')
        {
            dispatchAssignment(g);
        } else
        {
            if(hasSubscript())
            {
                closeParen = 0;
                while(hasMoreIndices(closeParen)) 
                    if(isFunctionAssign())
                    {
                        appendFunctionIndex();
                    } else
                    {
                        if(!findLocalDefinition())
                        {
                            errorMessage = " not defined";
                            formatError();
                            return;
                        }
                        appendVariableIndex();
                    }
                expandSubscripts(g);
                if(hasFailed)
                    return;
                evaluateLine(g);
                bodyText2 = formatLocation(currentLine, columnNumber);
                return;
            }
            isAssignment = false;
            if(isFunctionAssign())
            {
                // A function assignment copies its result only while evaluating. Any other
                // statement always copies it and sets hasPrefix.
                if(evaluating)
                {
                    appendResultCopy(g);
                    if(hasFailed)
                        return;
                    isAssignment = true;
                }
            } else
            {
                appendResultCopy(g);
                if(hasFailed)
                    return;
                hasPrefix = true;
            }
        }
    }

    /**
     * Same search over boundBuffer, keyed by headerBuffer. On a match blockStart is the start of
     * the entry.
     */
    private boolean findLocalDefinition()
    {
        boolean flag = false;
        scanIndex = 1;
        lineEnd = 0;
        do
        {
            if(boundBuffer[scanIndex] == '\f' || headerBuffer[lineEnd] == '\n')
                break;
            if(boundBuffer[scanIndex] == headerBuffer[lineEnd])
            {
                flag = true;
                lineEnd++;
            } else
            {
                flag = false;
            }
            if(!flag)
            {
                for(; boundBuffer[scanIndex] != '\r' && boundBuffer[scanIndex] != '\f' && scanIndex <= bufferSize2; scanIndex++) { }
                if(boundBuffer[scanIndex] == '\f')
                    return false;
                lineEnd = 0;
            }
            if(flag && headerBuffer[lineEnd] == '\n' && boundBuffer[scanIndex] != '\f' && boundBuffer[scanIndex + 1] != colonChar)
            {
                for(; boundBuffer[scanIndex] != '\r' && boundBuffer[scanIndex] != '\f' && scanIndex <= bufferSize2; scanIndex++) { }
                if(boundBuffer[scanIndex] == '\f')
                    return false;
                lineEnd = 0;
                flag = false;
            }
            scanIndex++;
        } while(true);
        scanIndex--;
        if(flag && headerBuffer[lineEnd] == '\n')
        {
            for(; boundBuffer[scanIndex] != '\t' && boundBuffer[scanIndex] != '\r';)
                scanIndex--;

            scanIndex++;
            blockStart = scanIndex;
            return true;
        } else
        {
            return false;
        }
    }

    // Replaces the value of an existing entry in boundBuffer, or appends "name=value" when there is none.
    private void updateDefinition(Graphics g)
    {
        if(findLocalDefinition())
        {
            scanIndex = blockStart;
            for(; boundBuffer[scanIndex] != '=';)
                scanIndex++;

            scanIndex++;
            valueStart = scanIndex;
            for(copyIndex = scanIndex; boundBuffer[copyIndex] != '\r' && boundBuffer[copyIndex] != '\f';)
                copyIndex++;

            // Save everything after the old value, through the '\f', so the new value can be
            // longer or shorter. For "x=5\r" replaced by "12", the following entries shift right
            // by one.
            scanIndex = copyIndex;
            copyIndex = 0;
            while(boundBuffer[scanIndex] != '\f') 
            {
                defsTemp[copyIndex] = boundBuffer[scanIndex];
                copyIndex++;
                scanIndex++;
            }
            defsTemp[copyIndex] = '\f';
            scanIndex = valueStart;
            copyIndex = 0;
            while(bodyBuffer[copyIndex] != '\n') 
            {
                boundBuffer[scanIndex] = bodyBuffer[copyIndex];
                copyIndex++;
                scanIndex++;
            }
            for(copyIndex = 0; defsTemp[copyIndex] != '\f';)
            {
                boundBuffer[scanIndex] = defsTemp[copyIndex];
                copyIndex++;
                scanIndex++;
            }

            boundBuffer[scanIndex] = '\f';
        } else
        {
            // No entry exists, so append "name=value\r" in place of the old '\f' and write a new
            // '\f' after it.
            for(scanIndex = 0; boundBuffer[scanIndex] != '\f';)
                scanIndex++;

            for(copyIndex = 0; headerBuffer[copyIndex] != '\n';)
            {
                boundBuffer[scanIndex] = headerBuffer[copyIndex];
                scanIndex++;
                copyIndex++;
            }

            boundBuffer[scanIndex] = '=';
            scanIndex++;
            for(copyIndex = 0; bodyBuffer[copyIndex] != '\n';)
            {
                boundBuffer[scanIndex] = bodyBuffer[copyIndex];
                copyIndex++;
                scanIndex++;
            }

            boundBuffer[scanIndex] = '\r';
            scanIndex++;
            boundBuffer[scanIndex] = '\f';
        }
    }

    // Checks that the parenthesis opened before position i is closed on the same line.
    private void skipArguments(int i)
    {
        // Depth starts at 1 because the caller has already passed the opening '('.
        int j = 1;
        boolean flag = true;
        while(flag)
        {
            for(; textBuffer[i] != ')' && textBuffer[i] != '(' && textBuffer[i] != '\r' && textBuffer[i] != '\f'; i++);
            if(textBuffer[i] == '\r' || textBuffer[i] == '\f')
            {
                errorMessage = "  ')' expected";
                reportError();
                hasFailed = true;
                return;
            }
            if(textBuffer[i] == '(')
                j++;
            else
            if(--j == 0)
                flag = false;
            i++;
        }
    }

    /**
     * Evaluates both sides of a comparison into leftValue and rightValue. It stops at the first
     * failure, with hasFailed set.
     */
    private void evaluateOperands2(Graphics g, int i, char c)
    {
        cursorBlink = false;
        if(textBuffer[i] == '(')
        {
            // skipArguments starts just inside the '(' and checks that the group closes on this
            // line. Its scan does not move i.
            i++;
            skipArguments(i);
            if(hasFailed)
                return;
            cursorBlink = true;
        }
        int j;
        // c is the operator evaluateCondition found on this line, so this copy stops at it.
        for(j = 0; textBuffer[i] != c;)
        {
            exprBuffer[j] = textBuffer[i];
            i++;
            j++;
        }

        i++;
        // This skips the second character of a two-character operator. For "a==b" the right
        // operand starts at "b", and for "a>=b" it starts after the '='.
        if(textBuffer[i] == '=')
            i++;
        exprBuffer[j] = '\n';
        bodyText = new String(exprBuffer);
        parseBody(g);
        if(hasFailed)
        {
            return;
        } else
        {
            leftValue = lastValue;
            // A fresh buffer means the backward search for ')' in copyOperandText sees only the
            // right operand's characters.
            exprBuffer = new char[bufferSize2];
            copyOperandText(i);
            if(hasFailed)
                return;
            parseBody(g);
            if(hasFailed)
                return;
            rightValue = lastValue;
            return;
        }
    }

    /**
     * The right operand runs to argSeparator or the end of the line.
     */
    private void copyOperandText(int i)
    {
        int j = 0;
        while(textBuffer[i] != argSeparator && textBuffer[i] != '\r' && textBuffer[i] != '\f') 
        {
            exprBuffer[j] = textBuffer[i];
            i++;
            j++;
        }
        // The operand began with '(', so cut the right operand at its last ')'. For "(x+1>y)" the
        // left text is "x+1" and the right text "y)" becomes "y".
        if(cursorBlink)
        {
            for(; exprBuffer[j] != ')'; j--);
            cursorBlink = false;
        }
        exprBuffer[j] = '\n';
        bodyText = new String(exprBuffer);
    }

    /**
     * Compares the two sides of the condition starting at i. When the condition holds, fontSize is
     * decremented. When it fails, jumpTarget is set from addressStack[fontSize] and boldMode is
     * set.
     */
    private void evaluateCondition(Graphics g, int i)
    {
        int j = i;
        // The first '>', '<', '!' or '=' decides the operator, so the left operand cannot contain
        // any of them. If none is found before the line ends, neither branch below runs.
        for(; textBuffer[i] != '>' && textBuffer[i] != '<' && textBuffer[i] != '!' && textBuffer[i] != '\r' && textBuffer[i] != '\f' && textBuffer[i] != '=';)
            i++;

        if(textBuffer[i] == '>')
            if(textBuffer[i + 1] == '=')
            {
                evaluateOperands2(g, j, '>');
                if(hasFailed)
                    return;
                if(leftValue > rightValue || leftValue == rightValue)
                    fontSize--;
                else
                {
                    jumpTarget = addressStack[fontSize];
                    boldMode = true;
                }
            } else
            {
                evaluateOperands2(g, j, '>');
                if(hasFailed)
                    return;
                if(leftValue > rightValue)
                    fontSize--;
                else
                {
                    jumpTarget = addressStack[fontSize];
                    boldMode = true;
                }
            }
        else
        if(textBuffer[i] == '<')
            if(textBuffer[i + 1] == '=')
            {
                evaluateOperands2(g, j, '<');
                if(hasFailed)
                    return;
                if(leftValue < rightValue || leftValue == rightValue)
                    fontSize--;
                else
                {
                    jumpTarget = addressStack[fontSize];
                    boldMode = true;
                }
            } else
            {
                evaluateOperands2(g, j, '<');
                if(hasFailed)
                    return;
                if(leftValue < rightValue)
                    fontSize--;
                else
                {
                    jumpTarget = addressStack[fontSize];
                    boldMode = true;
                }
            }
        else
        if(textBuffer[i] == '!')
        {
            // A '!' that is not followed by '=' leaves fontSize, jumpTarget and boldMode
            // unchanged.
            if(textBuffer[i + 1] == '=')
            {
                evaluateOperands2(g, j, '!');
                if(hasFailed)
                    return;
                if(leftValue != rightValue)
                    fontSize--;
                else
                {
                    jumpTarget = addressStack[fontSize];
                    boldMode = true;
                }
            }
        } else
        if(textBuffer[i] == '=')
        {
            evaluateOperands2(g, j, '=');
            if(hasFailed)
                return;
            if(leftValue == rightValue)
                fontSize--;
            else
            {
                jumpTarget = addressStack[fontSize];
                boldMode = true;
            }
        }
    }

    public Display display;
    public Timer timer;
    public int state;
    public boolean running = false;
    public boolean cursorBlink = false;
    public boolean charEditor = false;
    public boolean srcEditor = false;
    public boolean inParens = false;
    public boolean pendingAction = false;
    public String inputText = new String(initialChars);
    public int lineCount;
    public String displayText;
    public String statusText;
    public int cursorRow;
    public int cursorColumn;
    public int menuIndex;
    public int scrollOffset;
    public int lastKey;
    public short fontSize;
    public int addressStack[];
    public boolean quoteMode;
    public int repeatCount;
    public int stackDepth;
    public boolean hasPrefix;
    public boolean blockSkipped;
    public int lenEnd;
    public boolean verbose;
    public double leftValue;
    public double rightValue;
    public double resultValue;
    public double lastValue;
    public boolean boldMode;
    public int jumpTarget;
    public int bufferSize;
    public char lineBuffer[];
    public char functionName[];
    public char codeBuffer[];
    public int closeParen;
    public int bufferSize2;
    public char outputBuffer[];
    public String assignment;
    public int bracketStart;
    public char searchName[];
    public char exprBuffer[];
    public String bodyText;
    public String errorMessage;
    public char headerBuffer[];
    public String bodyText2;
    public char bodyBuffer[];
    public int blockStart;
    public int valueStart;
    public int currentLine;
    public int columnNumber;
    public int functionStart;
    public boolean hasFailed;
    public boolean isAssignment;
    public boolean evaluating;
    public int assignPos;
    public int caretPos;
    public int topLine;
    public char colonChar;
    public char spaceChar;
    public char argSeparator;
    public int keyCode;
    public int lastKeyCode;
    public int keyRepeat;
    public int charIndex;
    public char textBuffer[];
    public char tempBuffer[];
    public int tokenIndex;
    public char argChars[];
    public char functionTable[];
    public char boundBuffer[];
    public char defsVariable[];
    public char bracketChars[];
    public char defsTemp[];
    public int lineStart;
    public int scanIndex;
    public int copyIndex;
    public int lineEndIndex;
    public int markStart;
    public int markEnd;
    public int auxIndex;
    public int lineEnd;

}
