package unnamed;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text editor drawn on a Canvas. textBuffer is the scrollable multi-line area, and
 * firstLineBuffer, secondLineBuffer and thirdLineBuffer are separate fields. All of them use the
 * '\t', '\r' and '\f' markers, and input is multi-tap from the number keys.
 */
public final class ScriptCanvas extends Canvas implements CommandListener {
    public Display display;
    public Timer keyTimer;
    public Timer cursorTimer;
    public Timer repeatTimer;
    public boolean started = false;
    public boolean paused = false;
    public boolean textChanged = false;
    public boolean upperCase = false;
    public boolean numericMode = false;
    public boolean symbolMode = false;
    public boolean menuVisible = false;
    public boolean repaintRequested = false;
    public boolean editing;
    public int editMode;
    public int activeField;
    public int repeatCount;
    public boolean lineRedrawn;
    public boolean scrolling;
    public int screenWidth;
    public int screenHeight;
    public boolean insertMode;
    public boolean capsLock;
    public boolean sentenceCase;
    public boolean textFull;
    public boolean fieldFull;
    public boolean fullRedraw;
    public boolean fieldFocused;
    public boolean leftKeyHeld;
    public boolean rightKeyHeld;
    public boolean keyHeld;
    public char[] thirdLineBuffer;
    public char[] secondLineBuffer;
    public char[] firstLineBuffer;
    public Font font;
    public char lastKeyChar;
    public char pendingChar;
    public int keyDigit;
    public int lineStartX;
    public int scrollStep;
    public int visibleLines;
    public int cursorX;
    public int fieldRedrawX;
    public int fieldRedrawY;
    public int cursorY;
    public int leftMargin;
    public int topY;
    public int rightLimit;
    public int bottomY;
    public int lineCount;
    public int charCycleIndex;
    /**
     * 0 means no character is pending. 1 means pendingChar is shown but the same key may still
     * change it.
     */
    public int multiTapState;
    public int currentKeyCode;
    public char poundChar;
    public char starChar;
    /**
     * Indexed by key digit 0 to 9; each string lists the characters one key cycles through.
     */
    public static final String[] keyCharacters;
    /**
     * The cursor is drawn just after the character at cursorIndex, so cursorIndex is the '\t' slot
     * when the cursor is at the very start.
     */
    public int cursorIndex;
    // '\t' marks the start of the text, '\r' a line break and '\f' the end of the text
    public char[] textBuffer;
    /**
     * Holds the tail of a field while a character is removed, so it must fit the longest tail plus
     * its '\f'.
     */
    public char[] tempBuffer;
    private boolean cursorVisible;
    private boolean commitCharacter;
    public int lineStartIndex;
    public int sourceIndex;
    public int workIndex;
    public int destIndex;
    public int drawX;
    public int drawY;
    public int drawIndex;
    public int fieldRedrawStart;
    public int maxTextLength;

    // Multi-tap input: repeated presses of the same key cycle through its characters
    private void handleMultiTapKey(Graphics graphics, char keyChar) {
        if (multiTapState == 0) {
            // Key codes for '0' to '9' are 48 to 57, so this gives the digit that indexes
            // keyCharacters.
            keyDigit = currentKeyCode - 48;
            charCycleIndex = 0;
            pendingChar = keyCharacters[keyDigit].charAt(charCycleIndex);
            if (cursorVisible) {
                eraseCursor(graphics);
            }
            commitCharacter = false;
            drawPendingChar(graphics);
            multiTapState = 1;
            lastKeyChar = keyChar;
            return;
        }
        // A repeat of the same key while a character is pending advances to that key's next
        // character, wrapping to the first after the last.
        if (keyChar == lastKeyChar && multiTapState == 1) {
            charCycleIndex++;
            if (charCycleIndex >= keyCharacters[keyDigit].length()) {
                charCycleIndex = 0;
            }
            keyDigit = currentKeyCode - 48;
            pendingChar = keyCharacters[keyDigit].charAt(charCycleIndex);
            commitCharacter = false;
            drawPendingChar(graphics);
            return;
        }
        // A different key: the old pendingChar is drawn with commitCharacter set before it is
        // replaced, then the new key's first character becomes pending.
        commitCharacter = true;
        drawPendingChar(graphics);
        keyDigit = currentKeyCode - 48;
        charCycleIndex = 0;
        pendingChar = keyCharacters[keyDigit].charAt(charCycleIndex);
        if (cursorVisible) {
            eraseCursor(graphics);
        }
        commitCharacter = false;
        drawPendingChar(graphics);
        multiTapState = 1;
        lastKeyChar = keyChar;
    }

    private void insertSpecialChar(Graphics graphics, char keyChar) {
        char specialChar;
        // 35 is the key code of '#'; every other key reaching here is treated as '*'.
        if (currentKeyCode == 35) {
            specialChar = poundChar;
        } else {
            specialChar = starChar;
        }
        charCycleIndex = 0;
        // The pending multi-tap character is drawn with commitCharacter set before pendingChar is
        // overwritten by the special character.
        if (multiTapState == 1) {
            commitCharacter = true;
            drawPendingChar(graphics);
            pendingChar = specialChar;
            if (cursorVisible) {
                eraseCursor(graphics);
            }
            drawPendingChar(graphics);
            commitCharacter = false;
            return;
        }
        pendingChar = specialChar;
        if (cursorVisible) {
            eraseCursor(graphics);
        }
        drawPendingChar(graphics);
        commitCharacter = false;
    }

    /**
     * Called after the cursor has moved back across a '\r', so it now ends the previous line.
     */
    private void stepBackOverLineBreak(Graphics graphics) {
        if (cursorY == topY) {
            scrollTextUp(graphics, font);
            return;
        }
        drawIndex = cursorIndex;
        // The text starts with '\t', which stops this backward walk even on the first line.
        while (textBuffer[drawIndex] != '\t' && textBuffer[drawIndex] != '\r') {
            drawIndex--;
        }
        drawIndex++;
        lineStartIndex = drawIndex;
        lineStartX = leftMargin;
        drawX = lineStartX;
        // Shift the line left until its end fits on the screen
        while (textBuffer[drawIndex] != '\r' && textBuffer[drawIndex] != '\f') {
            drawX += font.charWidth(textBuffer[drawIndex]);
            if (drawX > getWidth()) {
                lineStartX -= scrollStep;
                drawX = lineStartX;
                drawIndex = lineStartIndex;
                continue;
            }
            drawIndex++;
        }
        // A shifted line needs a full redraw. drawIndex stops on the '\r' or '\f', so one step
        // back is the last character.
        if (lineStartX != leftMargin) {
            drawIndex--;
            cursorIndex = drawIndex;
            cursorX = drawX;
            cursorY -= font.getHeight();
            drawY = cursorY;
            redrawTextArea(graphics);
            return;
        }
        placeCursorAtLineEnd(font);
    }

    private void stepBackWithinLine(Graphics graphics) {
        // Without horizontal scrolling only cursorX moves, by the width of the character just
        // passed.
        if (lineStartX == leftMargin) {
            cursorX -= font.charWidth(textBuffer[cursorIndex + 1]);
            return;
        }
        drawX = cursorX - font.charWidth(textBuffer[cursorIndex]);
        if (drawX < leftMargin) {
            drawIndex = cursorIndex;
            drawY = cursorY;
            lineStartX += scrollStep;
            clearTextArea(graphics);
            graphics.setColor(0, 0, 0);
            // Walk back one line per font height until a line would sit above topY or the text
            // start is found.
            while (drawY >= topY && textBuffer[drawIndex] != '\t') {
                while (textBuffer[drawIndex] != '\r' && textBuffer[drawIndex] != '\t') {
                    drawIndex--;
                }
                drawY -= font.getHeight();
                if (textBuffer[drawIndex] == '\t') {
                    continue;
                }
                drawIndex--;
            }
            // After a '\r' the loop leaves drawIndex on the character before that '\r', so two
            // steps reach the first character of the top visible line. After '\t', one step does.
            if (textBuffer[drawIndex] == '\t') {
                drawIndex++;
            } else {
                drawIndex++;
                drawIndex++;
            }
            drawY = topY;
            while (drawY <= bottomY && textBuffer[drawIndex] != '\f') {
                drawX = lineStartX;
                while (textBuffer[drawIndex] != '\r' && textBuffer[drawIndex] != '\f') {
                    applyCharColor(graphics);
                    // 20 is Graphics.TOP | Graphics.LEFT, so drawY is the top edge of the
                    // character cell.
                    graphics.drawChar(textBuffer[drawIndex], drawX, drawY, 20);
                    drawX += font.charWidth(textBuffer[drawIndex]);
                    // The cursor position is recovered while drawing, because the shift changes
                    // every x on screen.
                    if (drawIndex == cursorIndex) {
                        cursorX = drawX;
                    }
                    drawIndex++;
                }
                if (textBuffer[drawIndex] == '\f') {
                    continue;
                }
                drawIndex++;
                drawY += font.getHeight();
            }
            return;
        }
        cursorX -= font.charWidth(textBuffer[cursorIndex + 1]);
    }

    /**
     * Called with cursorIndex on a '\r'; the cursor goes to the start of the next line.
     */
    private void stepForwardOverLineBreak(Graphics graphics) {
        cursorY += font.getHeight();
        if (cursorY > bottomY) {
            scrollTextDown(graphics, font);
            return;
        }
        // Any horizontal scroll is undone on the new line, which needs the whole area redrawn.
        if (lineStartX != leftMargin) {
            lineStartX = leftMargin;
            cursorX = lineStartX;
            drawIndex = cursorIndex;
            drawY = cursorY;
            redrawTextArea(graphics);
            return;
        }
        if (textBuffer[cursorIndex] == '\f') {
            return;
        }
        cursorX = lineStartX;
        if (textBuffer[cursorIndex] == '\r') {
            return;
        }
        cursorX += font.charWidth(textBuffer[lineStartIndex]);
    }

    /**
     * Used when the cursor would pass rightLimit. It shifts every visible line left by scrollStep
     * and redraws them from the top visible line.
     */
    private void scrollLineLeftAndRedraw(Graphics graphics) {
        lineStartX -= scrollStep;
        drawIndex = cursorIndex;
        drawY = cursorY;
        clearTextArea(graphics);
        while (drawY >= topY && textBuffer[drawIndex] != '\t') {
            while (textBuffer[drawIndex] != '\r' && textBuffer[drawIndex] != '\t') {
                drawIndex--;
            }
            drawY -= font.getHeight();
            if (textBuffer[drawIndex] == '\t') {
                continue;
            }
            drawIndex--;
        }
        if (textBuffer[drawIndex] == '\t') {
            drawIndex++;
        } else {
            drawIndex++;
            drawIndex++;
        }
        drawY = topY;
        while (drawY <= bottomY && textBuffer[drawIndex] != '\f') {
            drawX = lineStartX;
            while (textBuffer[drawIndex] != '\r' && textBuffer[drawIndex] != '\f') {
                applyCharColor(graphics);
                graphics.drawChar(textBuffer[drawIndex], drawX, drawY, 20);
                drawX += font.charWidth(textBuffer[drawIndex]);
                if (drawIndex == cursorIndex) {
                    cursorX = drawX;
                }
                drawIndex++;
            }
            if (textBuffer[drawIndex] == '\f') {
                continue;
            }
            drawIndex++;
            drawY += font.getHeight();
        }
    }

    /**
     * The line break goes through the same pending-character path, after any pending multi-tap
     * character is drawn with commitCharacter set.
     */
    private void insertLineBreak(Graphics graphics) {
        if (multiTapState == 1) {
            commitCharacter = true;
            drawPendingChar(graphics);
            pendingChar = '\r';
            if (cursorVisible) {
                eraseCursor(graphics);
            }
            drawPendingChar(graphics);
            commitCharacter = false;
            return;
        }
        pendingChar = '\r';
        if (cursorVisible) {
            eraseCursor(graphics);
        }
        drawPendingChar(graphics);
        commitCharacter = false;
    }

    private void moveFirstFieldCursorLeft(Graphics graphics) {
        if (multiTapState == 1) {
            commitPendingChar(graphics);
        }
        // The first field stops at '\r' as well as at '\t'; the other fields stop only at '\t'.
        if (firstLineBuffer[cursorIndex] != '\t' && firstLineBuffer[cursorIndex] != '\r') {
            if (cursorVisible) {
                eraseCursor(graphics);
            }
            cursorIndex--;
            cursorX -= font.charWidth(firstLineBuffer[cursorIndex + 1]);
            return;
        }
    }

    private void moveSecondFieldCursorLeft(Graphics graphics) {
        if (multiTapState == 1) {
            commitPendingChar(graphics);
        }
        if (secondLineBuffer[cursorIndex] == '\t') {
            return;
        }
        if (cursorVisible) {
            eraseCursor(graphics);
        }
        cursorIndex--;
        cursorX -= font.charWidth(secondLineBuffer[cursorIndex + 1]);
    }

    private void moveThirdFieldCursorLeft(Graphics graphics) {
        if (multiTapState == 1) {
            commitPendingChar(graphics);
        }
        if (thirdLineBuffer[cursorIndex] == '\t') {
            return;
        }
        if (cursorVisible) {
            eraseCursor(graphics);
        }
        cursorIndex--;
        cursorX -= font.charWidth(thirdLineBuffer[cursorIndex + 1]);
    }

    private void moveTextCursorLeft(Graphics graphics) {
        if (multiTapState == 1) {
            commitPendingChar(graphics);
        }
        if (textBuffer[cursorIndex] == '\t') {
            return;
        }
        if (cursorVisible) {
            eraseCursor(graphics);
        }
        cursorIndex--;
        if (textBuffer[cursorIndex + 1] == '\r') {
            stepBackOverLineBreak(graphics);
            return;
        }
        stepBackWithinLine(graphics);
    }

    private void moveFirstFieldCursorRight(Graphics graphics) {
        if (multiTapState == 1) {
            commitPendingChar(graphics);
        }
        // The cursor may not move onto the '\f' end marker or a '\r'.
        if (firstLineBuffer[cursorIndex + 1] != '\f' && firstLineBuffer[cursorIndex + 1] != '\r') {
            if (cursorVisible) {
                eraseCursor(graphics);
            }
            cursorIndex++;
            cursorX += font.charWidth(firstLineBuffer[cursorIndex]);
            return;
        }
    }

    private void moveSecondFieldCursorRight(Graphics graphics) {
        if (multiTapState == 1) {
            commitPendingChar(graphics);
        }
        if (secondLineBuffer[cursorIndex + 1] != '\f' && secondLineBuffer[cursorIndex + 1] != '\r') {
            if (cursorVisible) {
                eraseCursor(graphics);
            }
            cursorIndex++;
            cursorX += font.charWidth(secondLineBuffer[cursorIndex]);
            return;
        }
    }

    private void moveThirdFieldCursorRight(Graphics graphics) {
        if (multiTapState == 1) {
            commitPendingChar(graphics);
        }
        if (thirdLineBuffer[cursorIndex + 1] != '\f' && thirdLineBuffer[cursorIndex + 1] != '\r') {
            if (cursorVisible) {
                eraseCursor(graphics);
            }
            cursorIndex++;
            cursorX += font.charWidth(thirdLineBuffer[cursorIndex]);
            return;
        }
    }

    private void moveTextCursorRight(Graphics graphics) {
        if (multiTapState == 1) {
            commitPendingChar(graphics);
        }
        if (textBuffer[cursorIndex + 1] == '\f') {
            return;
        }
        if (cursorVisible) {
            eraseCursor(graphics);
        }
        cursorIndex++;
        if (textBuffer[cursorIndex] == '\r') {
            stepForwardOverLineBreak(graphics);
            return;
        }
        drawX = cursorX + font.charWidth(textBuffer[cursorIndex]);
        if (drawX > rightLimit) {
            scrollLineLeftAndRedraw(graphics);
            return;
        }
        cursorX += font.charWidth(textBuffer[cursorIndex]);
    }

    /**
     * Paints white (0xFFFFFF) over each character from fieldRedrawStart to the end of the field.
     * It must run before the buffer is shifted, since the widths come from the characters still
     * there.
     */
    private void eraseFirstFieldTail(Graphics graphics) {
        drawY = fieldRedrawY;
        drawX = fieldRedrawX;
        workIndex = fieldRedrawStart;
        graphics.setColor(16777215);
        while (firstLineBuffer[workIndex] != '\f' && firstLineBuffer[workIndex] != '\r') {
            graphics.fillRect(drawX, drawY, font.charWidth(firstLineBuffer[workIndex]), font.getHeight());
            drawX += font.charWidth(firstLineBuffer[workIndex]);
            workIndex++;
        }
    }

    private void eraseSecondFieldTail(Graphics graphics) {
        drawY = fieldRedrawY;
        drawX = fieldRedrawX;
        workIndex = fieldRedrawStart;
        graphics.setColor(16777215);
        while (secondLineBuffer[workIndex] != '\f' && secondLineBuffer[workIndex] != '\r') {
            graphics.fillRect(drawX, drawY, font.charWidth(secondLineBuffer[workIndex]), font.getHeight());
            drawX += font.charWidth(secondLineBuffer[workIndex]);
            workIndex++;
        }
    }

    private void eraseThirdFieldTail(Graphics graphics) {
        drawY = fieldRedrawY;
        drawX = fieldRedrawX;
        workIndex = fieldRedrawStart;
        graphics.setColor(16777215);
        while (thirdLineBuffer[workIndex] != '\f' && thirdLineBuffer[workIndex] != '\r') {
            graphics.fillRect(drawX, drawY, font.charWidth(thirdLineBuffer[workIndex]), font.getHeight());
            drawX += font.charWidth(thirdLineBuffer[workIndex]);
            workIndex++;
        }
    }

    /**
     * Draws in black from startIndex, starting at the fieldRedrawX and fieldRedrawY of the removed
     * character.
     */
    private void drawFirstFieldTail(Graphics graphics, int startIndex) {
        graphics.setColor(0);
        drawY = fieldRedrawY;
        drawX = fieldRedrawX;
        workIndex = startIndex;
        while (firstLineBuffer[workIndex] != '\f' && firstLineBuffer[workIndex] != '\r') {
            graphics.drawChar(firstLineBuffer[workIndex], drawX, drawY, 20);
            drawX += font.charWidth(firstLineBuffer[workIndex]);
            workIndex++;
        }
    }

    private void drawSecondFieldTail(Graphics graphics, int startIndex) {
        graphics.setColor(0);
        drawY = fieldRedrawY;
        drawX = fieldRedrawX;
        workIndex = startIndex;
        while (secondLineBuffer[workIndex] != '\f' && secondLineBuffer[workIndex] != '\r') {
            graphics.drawChar(secondLineBuffer[workIndex], drawX, drawY, 20);
            drawX += font.charWidth(secondLineBuffer[workIndex]);
            workIndex++;
        }
    }

    private void drawThirdFieldTail(Graphics graphics, int startIndex) {
        graphics.setColor(0);
        drawY = fieldRedrawY;
        drawX = fieldRedrawX;
        workIndex = startIndex;
        while (thirdLineBuffer[workIndex] != '\f' && thirdLineBuffer[workIndex] != '\r') {
            graphics.drawChar(thirdLineBuffer[workIndex], drawX, drawY, 20);
            drawX += font.charWidth(thirdLineBuffer[workIndex]);
            workIndex++;
        }
    }

    // Deletes the character before the cursor and redraws the rest of the field
    private void deleteFirstFieldChar(Graphics graphics) {
        if (multiTapState == 1) {
            commitPendingChar(graphics);
        }
        if (firstLineBuffer[cursorIndex] != '\t' && firstLineBuffer[cursorIndex] != '\r') {
            if (cursorVisible) {
                eraseCursor(graphics);
            }
            stopKeyTimer();
            // The removed character is the one at cursorIndex; cursorX moves back by its width
            // before the index changes. Example: "\tabc\f" with cursorIndex 2 ('b') gives
            // cursorIndex 1, fieldRedrawStart 2 and "\tac\f" after the shift.
            cursorX -= font.charWidth(firstLineBuffer[cursorIndex]);
            cursorIndex--;
            fieldRedrawStart = cursorIndex + 1;
            fieldRedrawX = cursorX;
            fieldRedrawY = cursorY;
            eraseFirstFieldTail(graphics);
            sourceIndex = fieldRedrawStart + 1;
            workIndex = 0;
            drawX = fieldRedrawX;
            // The tail is copied to tempBuffer with its '\f', then written back one slot earlier.
            // The '\f' written after it ends the shorter field.
            while (firstLineBuffer[sourceIndex] != '\f') {
                tempBuffer[workIndex] = firstLineBuffer[sourceIndex];
                workIndex++;
                sourceIndex++;
            }
            tempBuffer[workIndex] = firstLineBuffer[sourceIndex];
            drawX = fieldRedrawX;
            destIndex = fieldRedrawStart - 1;
            workIndex = 0;
            while (tempBuffer[workIndex] != '\f') {
                destIndex++;
                firstLineBuffer[destIndex] = tempBuffer[workIndex];
                workIndex++;
            }
            destIndex++;
            firstLineBuffer[destIndex] = '\f';
            drawFirstFieldTail(graphics, fieldRedrawStart);
            return;
        }
    }

    private void deleteSecondFieldChar(Graphics graphics) {
        if (multiTapState == 1) {
            commitPendingChar(graphics);
        }
        if (secondLineBuffer[cursorIndex] != '\t' && secondLineBuffer[cursorIndex] != '\r') {
            if (cursorVisible) {
                eraseCursor(graphics);
            }
            stopKeyTimer();
            cursorX -= font.charWidth(secondLineBuffer[cursorIndex]);
            cursorIndex--;
            fieldRedrawStart = cursorIndex + 1;
            fieldRedrawX = cursorX;
            fieldRedrawY = cursorY;
            eraseSecondFieldTail(graphics);
            sourceIndex = fieldRedrawStart + 1;
            workIndex = 0;
            drawX = fieldRedrawX;
            while (secondLineBuffer[sourceIndex] != '\f') {
                tempBuffer[workIndex] = secondLineBuffer[sourceIndex];
                workIndex++;
                sourceIndex++;
            }
            tempBuffer[workIndex] = secondLineBuffer[sourceIndex];
            drawX = fieldRedrawX;
            destIndex = fieldRedrawStart - 1;
            workIndex = 0;
            while (tempBuffer[workIndex] != '\f') {
                destIndex++;
                secondLineBuffer[destIndex] = tempBuffer[workIndex];
                workIndex++;
            }
            destIndex++;
            secondLineBuffer[destIndex] = '\f';
            drawSecondFieldTail(graphics, fieldRedrawStart);
            return;
        }
    }

    private void deleteThirdFieldChar(Graphics graphics) {
        if (multiTapState == 1) {
            commitPendingChar(graphics);
        }
        if (thirdLineBuffer[cursorIndex] != '\t' && thirdLineBuffer[cursorIndex] != '\r') {
            if (cursorVisible) {
                eraseCursor(graphics);
            }
            stopKeyTimer();
            cursorX -= font.charWidth(thirdLineBuffer[cursorIndex]);
            cursorIndex--;
            fieldRedrawStart = cursorIndex + 1;
            fieldRedrawX = cursorX;
            fieldRedrawY = cursorY;
            eraseThirdFieldTail(graphics);
            sourceIndex = fieldRedrawStart + 1;
            workIndex = 0;
            drawX = fieldRedrawX;
            while (thirdLineBuffer[sourceIndex] != '\f') {
                tempBuffer[workIndex] = thirdLineBuffer[sourceIndex];
                workIndex++;
                sourceIndex++;
            }
            tempBuffer[workIndex] = thirdLineBuffer[sourceIndex];
            drawX = fieldRedrawX;
            destIndex = fieldRedrawStart - 1;
            workIndex = 0;
            while (tempBuffer[workIndex] != '\f') {
                destIndex++;
                thirdLineBuffer[destIndex] = tempBuffer[workIndex];
                workIndex++;
            }
            destIndex++;
            thirdLineBuffer[destIndex] = '\f';
            drawThirdFieldTail(graphics, fieldRedrawStart);
            return;
        }
    }

    /**
     * Removes the character before the cursor, finds the horizontal offset at which the cursor
     * fits, and redraws. lineRedrawn tells the caller whether drawing is done.
     */
    private void realignCurrentLine(Graphics graphics) {
        lineRedrawn = false;
        if (removeCharBeforeCursor()) {
            updateTextLength();
            int lineStart;
            for (lineStart = this.cursorIndex; textBuffer[lineStart] != '\r' && textBuffer[lineStart] != '\t'; lineStart--) {}
            lineStart++;
            int firstIndex = lineStart;
            int startX = this.leftMargin;
            int searching = 1;
            // Find the horizontal offset at which the cursor fits on the screen
            while (searching != 0) {
                int index = lineStart;
                drawX = startX;
                int fits = 1;
                while (index <= this.cursorIndex && fits != 0) {
                    drawX += font.charWidth(textBuffer[index]);
                    if (drawX > getWidth()) {
                        startX -= scrollStep;
                        fits = 0;
                        continue;
                    }
                    index++;
                }
                if (fits != 0) {
                    searching = 0;
                }
            }
            cursorX = drawX;
            if (lineStartX != startX) {
                lineStartX = startX;
                drawIndex = this.cursorIndex;
                drawY = cursorY;
                redrawTextArea(graphics);
                lineRedrawn = true;
                return;
            }
            // With the offset unchanged, only the cursor's row is cleared across the full width
            // and redrawn.
            graphics.setColor(16777215);
            graphics.fillRect(0, cursorY, getWidth(), font.getHeight());
            drawX = lineStartX;
            drawIndex = firstIndex;
            while (textBuffer[drawIndex] != '\r' && textBuffer[drawIndex] != '\f') {
                applyCharColor(graphics);
                graphics.drawChar(textBuffer[drawIndex], drawX, cursorY, 20);
                drawX += font.charWidth(textBuffer[drawIndex]);
                drawIndex++;
            }
            lineRedrawn = true;
            return;
        }
    }

    private void deleteTextChar(Graphics graphics) {
        if (multiTapState == 1) {
            commitPendingChar(graphics);
        }
        // Nothing precedes the cursor at the '\t' start marker.
        if (textBuffer[cursorIndex] == '\t') {
            return;
        }
        if (cursorVisible) {
            eraseCursor(graphics);
        }
        stopKeyTimer();
        // Deleting a '\r' joins this line onto the previous one, so the cursor moves up to that
        // line's end.
        if (textBuffer[cursorIndex] == '\r') {
            cursorY -= font.getHeight();
            // If the line above is off screen, the cursor stays on topY and the view scrolls
            // instead.
            if (cursorY < topY) {
                cursorY = topY;
                scrollUpAfterDelete(graphics);
                return;
            }
            sourceIndex = cursorIndex - 1;
            cursorX = lineStartX;
            // cursorX is measured from the current offset and drawX from leftMargin. The unshifted
            // width decides whether the joined line's end lies past rightLimit.
            drawX = leftMargin;
            while (textBuffer[sourceIndex] != '\t' && textBuffer[sourceIndex] != '\r') {
                cursorX += font.charWidth(textBuffer[sourceIndex]);
                drawX += font.charWidth(textBuffer[sourceIndex]);
                sourceIndex--;
            }
            if (drawX > rightLimit) {
                scrollToLineEndAfterDelete(graphics);
                return;
            }
        } else {
            realignCurrentLine(graphics);
            // realignCurrentLine has already drawn the line, so nothing further is needed.
            if (lineRedrawn) {
                lineRedrawn = false;
                return;
            }
            drawX = cursorX - font.charWidth(textBuffer[cursorIndex]);
            if (drawX < leftMargin) {
                scrollLeftAfterDelete(graphics);
                return;
            }
        }
        redrawAfterDelete(graphics);
    }
}
