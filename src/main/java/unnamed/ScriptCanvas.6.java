package unnamed;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Text editor canvas for scripts. It also draws the plot form, the demo list and the menu bars,
 * and loads records from the record store. It keeps cursor, scroll and mode state in shared
 * fields, so the draw helpers depend on which fields were set before them.
 */
public final class ScriptCanvas
   extends Canvas
   implements CommandListener {

   public Display display;
   public Timer animTimer;
   public Timer blinkTimer;
   public Timer blinkTimer2;
   public boolean frozen = false;
   public int firstVisibleIndex;
   public boolean demoDirty = false;
   public int selectedY;
   public int listX;
   public boolean redrawAll = false;
   public int demoStartY;
   public boolean helpShown = false;
   public boolean loading;
   public int recordId;
   public char completeMarkChar;
   public String[] demoNames;
   public int demoCount;
   public int demoIndex;
   public int visibleRows;
   public int listRows;
   public RecordStore recordStore;
   public String assignToken;
   public boolean calculating;
   public boolean editing;
   public boolean errorFlag;
   public boolean graphShown;
   public boolean editorShown;
   public boolean savePosition;
   public boolean evalRequested;
   public boolean changed;
   public boolean alertShown;
   public boolean errorShown;

   //-- Graph labels

   public static final String[] graphLabels = new String[] {
           "Function's Name: ", "Min X: ", "Max X: " };
   public boolean animating;
   public boolean inHelp;
   public boolean inList;
   public String[] recordTexts;
   public char[] bufferF;
   public char[] bufferG;
   public char[] bufferH;
   public int savedCursorX;
   public int savedCursorY;
   public int savedIndex;
   public boolean inSettings;
   public boolean settingsChanged;
   public boolean selecting;
   public int lineStart;
   public Font font;
   public boolean fontChanged;
   public int drawMode;
   public int coefIndex;
   public int leftPadding;
   public int leftPadding2;
   public int bottomPadding;
   public int buttonWidth;
   public int buttonHeight;
   public int exprLength;
   public int functionStart;
   public int leftMargin;
   public int indentStep;
   public int columnX;
   public int axisY;
   public int dragStartX;
   public int cursorX;
   public int anchorX;
   public int anchorLine;
   public int animTarget;
   public int cursorY;
   public int currentStatusIndex;
   public int lineCount;
   public int marginLeft;
   public int marginTop;
   public int bottomY;
   public int lineOffset;
   public int chunkIndex;
   public int statusIndex;
   public int columnCount;
   public int grayLevel;
   public int caretGray;
   public int frameCount;
   public int callDepth;
   public int blinkState;
   public char colonChar;
   public char spaceChar;
   public char argSeparator;

   //-- Fonts

   public static final int[] fontStyles;
   public static final int[] fontSizes;
   public static final int[] fontFaces;
   public int fontStyleIndex;
   public int fontSizeIndex;
   public int faceIndex;
   public int cursorIndex;
   /**
    * Each text buffer opens with '\t' and ends each line with '\r'. The text ends with '\f'. The
    * scans stop only at these marks, so a buffer without them is read past its end.
    */
   public char textBuffer[];
   public int recordMode;
   public String[] storeNames;
   public boolean hasMenuFocus;
   private boolean caretOn;
   private boolean caretDrawn;
   public boolean skipCaret;
   public int depthCount;
   public int scanIndex;
   public int copyIndex;
   public int lineEndIndex;
   public int drawX;
   public int drawY;
   public int colWidth;
   public int prevCursorX;
   public int prevCursorIndex;
   public int baseY;

   //-----------------------------
   private void drawMenuBackBar(Graphics g) {
    //-- Draw i.e MenuBar

    g.setColor(0xFF0000);
    // The bar is one font height tall and sits directly above baseY.
    g.fillRect(0, baseY-font.getHeight(), getWidth(), font.getHeight());
    g.setColor(0);
    g.drawString("Menu", marginLeft, baseY-font.getHeight(), Graphics.TOP|Graphics.LEFT);
    g.setColor(0);
    // "Back" is right-aligned by subtracting its own width from the screen width.
    g.drawString("Back", getWidth()-font.stringWidth("Back"), baseY-font.getHeight(), Graphics.TOP|Graphics.LEFT);
   }

   //-----------------------------
   private void drawMenuEvalBar(Graphics g) {

    g.setColor(0xFF0000);
    g.fillRect(0, baseY-font.getHeight(), getWidth(), font.getHeight());
    fontStyleIndex = 0;
    fontSizeIndex = 1;
    faceIndex = 2;
    // Replaces the shared font, so later drawing keeps using it. It is set before "Eval" is
    // measured so the label fits at the right edge.
    font = Font.getFont(fontFaces[fontStyleIndex], fontStyles[fontSizeIndex], fontSizes[faceIndex]);
    g.setFont(font);
    g.setColor(0);
    g.drawString("Menu", marginLeft, baseY-font.getHeight(), Graphics.TOP|Graphics.LEFT);
    g.setColor(0);
    g.drawString("Eval", getWidth()-font.stringWidth("Eval"), baseY-font.getHeight(), Graphics.TOP|Graphics.LEFT);
   }

   //-----------------------------------------
   //      drawRunText

   /**
    * Repaints the rest of the caret line from the text buffer
    */
   private void drawRunText(Graphics g) {
       // Clears from the caret to the right edge of the row. It then paints the caret character
       // and redraws the rest of the line up to '\r' or '\f'.
       g.setColor(255, 255, 255);
       g.fillRect(cursorX, cursorY,
                  getWidth(), font.getHeight());
       drawCaret(g);
       g.setColor(0, 0, 0);
       drawX += font.charWidth(textBuffer[lineEndIndex]);
       lineEndIndex++;
       while (textBuffer[lineEndIndex] != '\r' && textBuffer[lineEndIndex] != '\f') 
       {
           pickColor(g);
           g.drawChar(textBuffer[lineEndIndex], drawX, cursorY, Graphics.TOP|Graphics.LEFT);
           drawX += font.charWidth(textBuffer[lineEndIndex]);
           lineEndIndex++;
       }
   }

   //-----------------------------------------
   //      drawRunG

   /**
    * Repaints the rest of the caret line from bufferG
    */
   private void drawRunG(Graphics g) {
       g.setColor(255, 255, 255);
       g.fillRect(cursorX, cursorY,
                  getWidth(), font.getHeight());
       drawCaret(g);
       drawX += font.charWidth(bufferG[lineEndIndex]);
       lineEndIndex++;
       while (bufferG[lineEndIndex] != '\r' && bufferG[lineEndIndex] != '\f') 
       {
           g.setColor(0);
           g.drawChar(bufferG[lineEndIndex], drawX, cursorY, Graphics.TOP|Graphics.LEFT);
           drawX += font.charWidth(bufferG[lineEndIndex]);
           lineEndIndex++;
       }
   }

   //-----------------------------------------
   //      drawRunF

   /**
    * Repaints the rest of the caret line from bufferF
    */
   private void drawRunF(Graphics g) {
       g.setColor(255, 255, 255);
       g.fillRect(cursorX, cursorY,
                  getWidth(), font.getHeight());
       drawCaret(g);
       drawX += font.charWidth(bufferF[lineEndIndex]);
       lineEndIndex++;
       while (bufferF[lineEndIndex] != '\r' && bufferF[lineEndIndex] != '\f') 
       {
           g.setColor(0);
           g.drawChar(bufferF[lineEndIndex], drawX, cursorY, Graphics.TOP|Graphics.LEFT);
           drawX += font.charWidth(bufferF[lineEndIndex]);
           lineEndIndex++;
       }
   }

   //-----------------------------------------
   //      drawRunH

   /**
    * Repaints the rest of the caret line from bufferH
    */
   private void drawRunH(Graphics g) {
       g.setColor(255, 255, 255);
       g.fillRect(cursorX, cursorY,
                  getWidth(), font.getHeight());
       drawCaret(g);
       drawX += font.charWidth(bufferH[lineEndIndex]);
       lineEndIndex++;
       while (bufferH[lineEndIndex] != '\r' && bufferH[lineEndIndex] != '\f') 
       {
           g.setColor(0);
           g.drawChar(bufferH[lineEndIndex], drawX, cursorY, Graphics.TOP|Graphics.LEFT);
           drawX += font.charWidth(bufferH[lineEndIndex]);
           lineEndIndex++;
       }
   }

   //-----------------------------------------
   //      redrawFromTop Proc

   private void redrawFromTop(Graphics g) {
       drawY = cursorY;

       //-- Walk back to the first line visible on the screen

       while (drawY >= marginTop && textBuffer[lineEndIndex] != '\t') {
           // Each outer pass moves back one line and one font height. The loop stops once the row
           // would be above marginTop or the buffer start is reached.
           while (textBuffer[lineEndIndex] != '\r'
                  && textBuffer[lineEndIndex] != '\t') {
               lineEndIndex--;
           }

           drawY -= font.getHeight();
           if (textBuffer[lineEndIndex] != '\t') 
               lineEndIndex--;
      }

      // At '\t' the first character is one step ahead. Otherwise the index sits on the last
      // character before a '\r', so it needs two steps to reach the first visible line.
      if (textBuffer[lineEndIndex] == '\t') {
          lineEndIndex++;
      } else {
          lineEndIndex++;
          lineEndIndex++;
      }

      drawY = marginTop;

      //-- Scan change lines from TOP to BOT ...

      while (drawY <= bottomY && textBuffer[lineEndIndex] != '\f') {

          drawX = leftMargin;

          // Draw all characters in current line

          while (textBuffer[lineEndIndex] != '\r'
                 && textBuffer[lineEndIndex] != '\f') {
              pickColor(g); 
              g.drawChar(textBuffer[lineEndIndex], drawX, drawY, Graphics.TOP|Graphics.LEFT);

              // On the caret's row and column, a colon or space is stepped over rather than
              // highlighted, so the caret lands after it.
              if (drawY == cursorY && lineEndIndex == columnCount) {
               if (textBuffer[lineEndIndex]!=colonChar && textBuffer[lineEndIndex]!=spaceChar) {
                drawCaret(g);
               } else {
                caretDrawn = false;
                blinkState = 0;
                callDepth = 0;
                cursorIndex++;
                cursorX += font.charWidth(textBuffer[lineEndIndex]);
               }
               cursorX = drawX;

               // Remembers where the caret line was drawn. The wrapRun and drawChunk methods
               // restart from this point.
               anchorLine = cursorY;
               anchorX = cursorX;

               if (textBuffer[lineEndIndex]==colonChar || textBuffer[lineEndIndex]==spaceChar) {
                cursorX += font.charWidth(
                textBuffer[lineEndIndex]);
               }

              }

              drawX += font.charWidth(textBuffer[lineEndIndex]);
              lineEndIndex++;
             }

             // Line ends are skipped but '\f' is not, so the outer loop stops at the end of text.
             if (textBuffer[lineEndIndex] != '\f') { // Not EOF sentinel
                 lineEndIndex++;
             }

             drawY += font.getHeight();
       }

       //-- End of Scan lines

   }

   //-----------------------------------------
   //      wrapRunH Proc

   private void wrapRunH(Graphics g) {

          drawY = anchorLine;
          drawX = anchorX;
          lineEndIndex = columnCount;
          colWidth = lineEndIndex;

          copyIndex = cursorY;

          animTarget = cursorX + 
          font.charWidth(bufferH[lineEndIndex]);

          // When the character under the caret would pass the right edge, nothing is redrawn.
          if (animTarget > getWidth())
              return;

          drawRunH(g);
   }

   //-----------------------------------------
   //      wrapRunG Proc

   private void wrapRunG(Graphics g) {

          drawY = anchorLine;
          drawX = anchorX;
          lineEndIndex = columnCount;
          colWidth = lineEndIndex;

          copyIndex = cursorY;

          animTarget = cursorX + 
          font.charWidth(bufferG[lineEndIndex]);

          if (animTarget > getWidth())
              return;

          drawRunG(g);
   }

   //-----------------------------------------
   //      wrapRunF Proc

   private void wrapRunF(Graphics g) {

          drawY = anchorLine;
          drawX = anchorX;
          lineEndIndex = columnCount;
          colWidth = lineEndIndex;

          copyIndex = cursorY;

          animTarget = cursorX + 
          font.charWidth(bufferF[lineEndIndex]);

          if (animTarget > getWidth())
              return;

          drawRunF(g);
   }

   // Draw changed char from caret
   // Repaint chars after caret

    private void drawChunk(Graphics g) {

          drawY = anchorLine;
          drawX = anchorX; 
          lineEndIndex = columnCount; 
          colWidth = lineEndIndex;

          copyIndex=cursorY;

          // Case we change to new line
          if (textBuffer[lineEndIndex] == '\r') {
              // A '\r' under the caret means a line break was typed. The prefix of the line before
              // it is measured to set leftPadding for the new line.
              scanIndex = lineEndIndex - 1;
              leftPadding = prefixLength(scanIndex);
              insertNewLine(g);
              return;
          }

          animTarget = cursorX + 
          font.charWidth(
          textBuffer[lineEndIndex]);

          // A pending status item is drawn once, and coefIndex is then reset from
          // currentStatusIndex.
          if (coefIndex != 0) {
              currentStatusIndex = 0;
              drawMode = 0;
              drawStatusItem(g, coefIndex, currentStatusIndex, drawMode);
              coefIndex = currentStatusIndex;
          }

          // Line no longer fits: scroll horizontally and repaint
          if (animTarget > getWidth()) {
              // Scrolls the view left by one indentStep and redraws everything. The next caret
              // paint is suppressed because the full redraw handles the caret itself.
              skipCaret = true;
              leftMargin -= indentStep;
              clearViewport(g);
              redrawFromTop(g);
              return;
          }

          drawRunText(g);
    }

//--

    private void drawCaret(Graphics g) {

       // Paint the char in its plain color and step past it
       if (caretDrawn==true) {
           // While caretDrawn is set, this repaints the caret cell as a plain character and moves
           // the caret one character right, instead of drawing the caret.
           if (changed) {
               g.setColor(0);
               g.drawChar(bufferH[lineEndIndex], cursorX, cursorY, Graphics.TOP|Graphics.LEFT);
           } else {
               if (alertShown) {
                   g.setColor(0);
                   g.drawChar(bufferF[lineEndIndex], cursorX, cursorY, Graphics.TOP|Graphics.LEFT);
               } else {
                   if (errorShown) {
                       g.setColor(0);
                       g.drawChar(bufferG[lineEndIndex], cursorX, cursorY, Graphics.TOP|Graphics.LEFT);
                   } else {
                       pickColor(g);
                       g.drawChar(textBuffer[lineEndIndex], cursorX, cursorY, Graphics.TOP|Graphics.LEFT);
                   }
               }
           }
 
           caretDrawn = false;  
           blinkState = 0;
           callDepth = 0;
           cursorIndex++;
           if (changed) {
               cursorX += font.charWidth(
               bufferH[lineEndIndex]);
           } else {
               if (alertShown) {
                   cursorX += font.charWidth(
                   bufferF[lineEndIndex]);
               } else {
                   if (errorShown) {
                      cursorX += font.charWidth(
                      bufferG[lineEndIndex]);
                   } else {
                      cursorX += font.charWidth(
                      textBuffer[lineEndIndex]);
                   }
               }
           }
           return; 
       }
 
       // Check if not paint caret 
       if (skipCaret==true) {
           // skipCaret suppresses a single caret paint and then clears itself. drawChunk uses it
           // before a full redraw.
           skipCaret=false;
           return; 
       }

       // Paint gray caret + char
       g.setGrayScale(grayLevel);
       // Every branch picks its buffer the same way: changed uses bufferH, then alertShown uses
       // bufferF, then errorShown uses bufferG, and otherwise textBuffer. All three blocks in this
       // method must keep that order.
       if (changed) {
           g.fillRect(cursorX, cursorY,
           font.charWidth(bufferH[lineEndIndex]), font.getHeight());
       } else {
           if (alertShown) {
               g.fillRect(cursorX, cursorY,
               font.charWidth(bufferF[lineEndIndex]), font.getHeight());
           } else {
               if (errorShown) {
                  g.fillRect(cursorX, cursorY,
                  font.charWidth(bufferG[lineEndIndex]), font.getHeight());
               } else {
                  g.fillRect(cursorX, cursorY,
                  font.charWidth(textBuffer[lineEndIndex]), font.getHeight());
               }
           }
       }

       g.setColor(caretGray, caretGray, caretGray);
       if (changed) {
           g.drawChar(bufferH[lineEndIndex], cursorX, cursorY, Graphics.TOP|Graphics.LEFT);
       } else {
           if (alertShown) {
               g.drawChar(bufferF[lineEndIndex], cursorX, cursorY, Graphics.TOP|Graphics.LEFT);
           } else {
               if (errorShown) {
                  g.drawChar(bufferG[lineEndIndex], cursorX, cursorY, Graphics.TOP|Graphics.LEFT);
               } else {
                  g.drawChar(textBuffer[lineEndIndex], cursorX, cursorY, Graphics.TOP|Graphics.LEFT);
               }
           }
       }

       // Restores the frameCount gray as the current color after the caret is painted.
       g.setColor(frameCount, frameCount, frameCount);

    }

//---

    private void pickColor(Graphics g) {

        // Complete sign (green)
        scanIndex = lineEndIndex;
        // Scans back from the drawn character to the nearest mark or line boundary. A completion
        // mark found first makes the whole remainder green.
        while (textBuffer[scanIndex]!=completeMarkChar
           && textBuffer[scanIndex]!='\r'
           && textBuffer[scanIndex]!='\t'
           && textBuffer[scanIndex]!=argSeparator
           && textBuffer[scanIndex]!=':') {
               scanIndex--;
        }
        if (textBuffer[scanIndex]==completeMarkChar) {
            g.setColor(0x00FF00);
            return;
        }

        // Assign sign (blue)
        if (textBuffer[scanIndex]==':') {
            // A ':' followed only by spaces and then '=' colours the text after it blue. Here 255
            // is 0x0000FF.
            scanIndex++;
            while (textBuffer[scanIndex] == spaceChar)
                scanIndex++;
            if (textBuffer[scanIndex] == '=') {
                g.setColor(255);
                return;
            }
        }

        // Token char before the position on this line (red)
        scanIndex = lineEndIndex;
        // Only the first character of assignToken is matched, and it must exist. A token character
        // anywhere on the same line, before or after this one, makes the character red.
        while (textBuffer[scanIndex]!=assignToken.charAt(0)
           && textBuffer[scanIndex]!='\r'
           && textBuffer[scanIndex]!='\t') {
               scanIndex--; 
        }
        if (textBuffer[scanIndex]==assignToken.charAt(0)) { 
            g.setColor(255, 0, 0);
            return;
        }

        // Token char after the position on this line (red)
        scanIndex = lineEndIndex;
        while (textBuffer[scanIndex]!=assignToken.charAt(0)
           && textBuffer[scanIndex]!='\r'
           && textBuffer[scanIndex]!='\f') {
               scanIndex++; 
        }
        if (textBuffer[scanIndex]==assignToken.charAt(0)) {
            g.setColor(0xFF0000);
            return;
        }

        // No rule matched, so the character is drawn in black. pickColor also overwrites scanIndex
        // for its callers.
        g.setColor(0);

    }

//---

    private void layoutLines(Graphics g, Font myfont) {
        int k;
        // From current position goback to tab or ret 
        for (k = cursorIndex; textBuffer[k] != '\t'
               && textBuffer[k] != '\r'; k--) {
        }

        k++;

        colWidth = k;
        leftMargin = marginLeft;
        drawX = leftMargin;
        // Shift the left margin until the whole line fits
        while (textBuffer[colWidth] != '\r'
               && textBuffer[colWidth] != '\f') {
            drawX += myfont.charWidth(textBuffer[colWidth]);
            if (drawX > getWidth()) {
                leftMargin -= indentStep;
                drawX = leftMargin;
                colWidth = k;
                continue;
            }
            colWidth++;
        }

        // Clear screen and repaint 
        // Set the cursor to curr position
        lineStart = k;
        // The caret goes to the pixel just after the last character of the line.
        cursorX = drawX;
        clearViewport(g);
        drawTextForward(g);
        // After the redraw the caret line is placed on the top row.
        cursorY = marginTop;
    }

//--

    // Up and Down arrows 

    //
    private void moveCursorUp(Graphics g, Font myfont) {
        lineStart = cursorIndex;
        lineStart++;
        leftMargin = marginLeft;
        columnX = leftMargin;
        clearViewport(g);
        drawTextBackward(g);
        // At the end of text the view is redrawn but the caret does not move.
        if (textBuffer[cursorIndex] == '\f')
            return;
        cursorX = leftMargin;
        if (textBuffer[cursorIndex] != '\r') 
            cursorX += myfont.charWidth(textBuffer[lineStart]);
        cursorY -= myfont.getHeight();
    }

    //
    private void moveCursorDown(Graphics g, Font myfont) {

        // The drawn caret line is erased before moving so that no stale bar is left on the old
        // row.
        if (caretOn == true) {
            toggleCaret(g);
        }

        int start = cursorIndex;
        prevCursorX = cursorX;
        prevCursorIndex = start;

        // Starting on a '\r' steps onto the next line. hasMenuFocus records that step so it can be
        // undone on the last line.
        if (textBuffer[start] == '\r') {
            cursorIndex++;
            hasMenuFocus = true;
        }

        int i;
        for (i = cursorIndex; textBuffer[i] != '\f'
              && textBuffer[i] != '\r'; i++) {
        }

        // Return if at last line
        if (textBuffer[i] == '\f') {
            if (hasMenuFocus==true)
                cursorIndex--;
            return;
        }

        hasMenuFocus = false;

        cursorIndex = i;
        cursorIndex++;
        lineStart = cursorIndex;
        int lineBegin = lineStart;
        columnX = leftMargin;

        //-- Try next line

        cursorY += myfont.getHeight();
        // Moving past bottomY redraws the view and keeps the caret on the bottom row.
        if (cursorY > bottomY) {
            clearViewport(g);
            drawTextBackward(g);
            cursorY -= myfont.getHeight();
        }

        // Step each char until the previous cursor X is reached
        cursorIndex = lineBegin;
        // Walks the new line until it reaches the old caret column or the line end. The step back
        // below selects the last character passed.
        while (textBuffer[cursorIndex] != '\r' 
           && columnX < cursorX
           && textBuffer[cursorIndex] != '\f') {
            columnX += myfont.charWidth(textBuffer[cursorIndex]);
            cursorIndex++;
        }

        cursorX = columnX;
        if (columnX >= marginLeft) {
            cursorX = columnX;
            cursorIndex--;
            return;
        }

        // Restore the previous position
        cursorY -= myfont.getHeight();
        // Returns to the saved position when the new column lands left of marginLeft.
        cursorX = prevCursorX;
        cursorIndex = prevCursorIndex;
    }

//---

    //
    private void moveCursorBack(Graphics g, Font myfont) {

        if (caretOn == true) {
            toggleCaret(g);
        }

        prevCursorX = cursorX;
        prevCursorIndex = cursorIndex; 
        int i;
        for (i = cursorIndex; textBuffer[i] != '\t'
               && textBuffer[i] != '\r'; i--) {
        }

        cursorIndex = i;

        // With no line above, the caret goes to the left margin. A horizontally scrolled view is
        // reset and the line end is redrawn.
        if (textBuffer[cursorIndex] == '\t') {
            cursorX = marginLeft;
            if (leftMargin!=marginLeft) {
                leftMargin = marginLeft;
                colWidth = cursorIndex;
                drawY = cursorY;
                drawLineEnd(g);
            }
            return;
        }

        // Steps from the '\r' onto the last character of the line above.
        cursorIndex--;

        int lineBegin;
        for (lineBegin = cursorIndex; textBuffer[lineBegin] != '\t'
               && textBuffer[lineBegin] != '\r'; lineBegin--) {
        }
        lineBegin++;

        lineStart = lineBegin;
        columnX = leftMargin;
        
        //-- Try previous line

        cursorY -= myfont.getHeight();
        // Moving above marginTop redraws the view forward and pins the caret to the top row.
        if (cursorY < marginTop) {
            clearViewport(g);
            drawTextForward(g);
            cursorY = marginTop;
        }

        // Step each character until the previous cursor X is reached
        cursorIndex = lineBegin;
        while (columnX < cursorX && textBuffer[cursorIndex] != '\r') {
            columnX += myfont.charWidth(textBuffer[cursorIndex]);
            cursorIndex++;
        }
        cursorX = columnX;

        if (columnX >= marginLeft) {
            cursorX = columnX;
            cursorIndex--;
            return;
        }

        // Restore the previous position
        cursorY += myfont.getHeight();
        cursorX = prevCursorX;
        cursorIndex = prevCursorIndex;
    }

    //-----------------------------------------
    //      measureFromCaret Proc.

    private void measureFromCaret(Font myfont) {
        // cursorX becomes marginLeft plus the width of the line start through the caret character.
        // For example, widths 5, 6 and 7 with the caret on the third give marginLeft + 18. The
        // caret also moves up one row.
        scanIndex = cursorIndex;
        cursorX = marginLeft;
        while (textBuffer[scanIndex] != '\t'
             && textBuffer[scanIndex] != '\r') {
            cursorX += myfont.charWidth(textBuffer[scanIndex]);
            scanIndex--;
        }
        cursorY -= myfont.getHeight();
    }

    //
    private void stopBlink(Graphics g) {

       // If caret is painted
       if (blinkState == 1) {

          // caretDrawn is held true only for this handleKeyInput call, then cleared.
          caretDrawn=true;
          handleKeyInput(g); 

          blinkState = 0;
          callDepth = 0;

          // A cancelled java.util.Timer cannot schedule again, so a new animTimer is needed before
          // the next blink.
          animTimer.cancel();

          caretDrawn=false;
       }

    }

    //-----------------------------
    private void toggleCaret(Graphics g) {

        // While any of these states is active, caretOn keeps its value and nothing is drawn.
        if (blinkState == 1)
            return;

        if (errorFlag == true)
            return;

        if (inHelp == true) 
            return;

        if (inList == true) 
            return;

        if (frozen)
            return;

        //-- Erase the caret line when shown, draw it in black otherwise

        if (caretOn) {
           g.setColor(255, 255, 255);
           // A one-pixel bar just left of the caret, inset 2 pixels at the top and 4 at the
           // bottom. Drawing it in white erases it and drawing it in black shows it, and caretOn
           // records which one is on screen.
           g.drawLine(cursorX-1, 
                      cursorY+2, 
                      cursorX-1, 
                      cursorY+font.getHeight()-4);
           caretOn = !caretOn;
           return;
        }
        g.setColor(0, 0, 0);
        g.drawLine(cursorX-1, 
                   cursorY+2, 
                   cursorX-1, 
                   cursorY+font.getHeight()-4);
        caretOn = !caretOn;

    }

  private void drawPlotScreen(Graphics g) {
   
      // titlebar
      g.setGrayScale(255);
      g.fillRect(0, 0, getWidth(), depthCount + marginTop);

      g.setColor(0xD3DCFF);
      g.fillRect(0, 0, getWidth(), marginTop - 2);
      drawBackButton(g);

      // plot screen title
      fontStyleIndex = 0;
      fontSizeIndex = 1;
      faceIndex = 1;
      // The font is set before the labels are measured, so the input boxes and caret line up with
      // the labels as drawn.
      font = Font.getFont(fontFaces[fontStyleIndex], fontStyles[fontSizeIndex], fontSizes[faceIndex]);
      g.setFont(font);
      g.setColor(0);
      g.drawString("Plot", 0, 0, Graphics.TOP|Graphics.LEFT);

      evalRequested = false;

      // draw 3 plot screen labels
      g.setColor(0);
      // The three labels sit on rows 1, 3 and 5 below marginTop, with a blank row between them.
      // Their boxes reach past the right edge and are clipped.
      g.drawString(graphLabels[0], marginLeft, marginTop + 1 * font.getHeight(), Graphics.TOP|Graphics.LEFT);
      g.setColor(255);
      g.drawRect(marginLeft + font.stringWidth(graphLabels[0]) - 2, marginTop + 1 * font.getHeight() - 1, getWidth(), font.getHeight() + 1);
      g.setColor(0);
      g.drawString(graphLabels[1], marginLeft, marginTop + 3 * font.getHeight(), Graphics.TOP|Graphics.LEFT);
      g.setColor(255);
      g.drawRect(marginLeft + font.stringWidth(graphLabels[1]) - 2, marginTop + 3 * font.getHeight() - 1, getWidth(), font.getHeight() + 1);
      g.setColor(0);
      g.drawString(graphLabels[2], marginLeft, marginTop + 5 * font.getHeight(), Graphics.TOP|Graphics.LEFT);
      g.setColor(255);
      g.drawRect(marginLeft + font.stringWidth(graphLabels[2]) - 2, marginTop + 5 * font.getHeight() - 1, getWidth(), font.getHeight() + 1);

      cursorX = marginLeft + font.stringWidth(graphLabels[0]);
      cursorY = marginTop + font.getHeight();
      cursorIndex = 0;
      // Resets bufferH to the buffer start, two empty lines and the end of text. Setting changed
      // routes caret drawing to bufferH.
      bufferH[0] = '\t';
      bufferH[1] = '\r';
      bufferH[2] = '\r';
      bufferH[3] = '\f';

      changed = true;
  }

    // Leaves any special screen mode and saves the cursor position when asked
    private void leaveModes() {
        // If any mode flag is set, all of them are cleared together.
        if (errorFlag || changed || alertShown || inHelp || inSettings
                || graphShown || inList || errorShown || helpShown) {
            graphShown = false;
            helpShown = false;
            errorFlag = false;
            changed = false;
            alertShown = false;
            errorShown = false;
            inSettings = false;
            settingsChanged = false;
            inList = false;
            inHelp = false;
        }
        // savePosition is a one-shot request that is cleared once the caret has been saved.
        if (savePosition) {
            savedCursorX = cursorX;
            savedCursorY = cursorY;
            savedIndex = cursorIndex;
            savePosition = false;
        }
    }

  private void drawDemoScreen(Graphics g) {

      // titlebar
      g.setGrayScale(255);
      g.fillRect(0, 0, getWidth(), depthCount + marginTop);

      g.setColor(0xD3DCFF);
      g.fillRect(0, 0, getWidth(), marginTop - 2);
      drawBackButton(g);

      fontStyleIndex = 0;
      fontSizeIndex = 1;
      faceIndex = 1;
      font = Font.getFont(fontFaces[fontStyleIndex], fontStyles[fontSizeIndex], fontSizes[faceIndex]);
      g.setFont(font);
      g.setColor(0);
      g.drawString("Demos", 0, 0, Graphics.TOP|Graphics.LEFT);

      // The list uses every row except three. For example, baseY 200 and font height 20 give 7
      // rows, so demoStartY is 200 - 20 - 140 = 40 and the list ends one row above the bar at
      // baseY.
      visibleRows = baseY / font.getHeight() - 3;
      demoStartY = baseY - font.getHeight() - visibleRows * font.getHeight();
      selectedY = demoStartY;
      listX = marginLeft;
      firstVisibleIndex = 0;
      demoIndex = 0;
      drawDemoList(g, firstVisibleIndex, demoIndex, demoStartY, selectedY);
      editorShown = false;
      inList = true;
  }

    private void drawDemoList(Graphics g, int firstIndex, int selected, int top, int highlightY) {
        g.setColor(0xD3DCFF);
        // The background covers listRows rows, which can differ from the number of names drawn.
        g.fillRect(0, top - 1, getWidth(), listRows * font.getHeight() + 1);
        g.setColor(255);
        int y = top;
        // Clamping to demoCount keeps the loop inside demoNames. The clamp is stored, so
        // visibleRows stays reduced afterwards. firstIndex plus visibleRows must not exceed the
        // array length.
        if (visibleRows > demoCount) {
            visibleRows = demoCount;
        }
        copyIndex = 1;
        scanIndex = firstIndex;
        while (copyIndex <= visibleRows) {
            g.drawString(demoNames[scanIndex], marginLeft, y, Graphics.TOP|Graphics.LEFT);
            y += font.getHeight();
            scanIndex++;
            copyIndex++;
        }

        // Highlight the selected entry
        g.setColor(0x00FF00);
        // The highlight is drawn last so that it covers the selected name's row.
        g.fillRect(marginLeft, highlightY, getWidth(), font.getHeight());
        g.setColor(0xFFFFFF);
        g.drawString(demoNames[selected], marginLeft, highlightY, Graphics.TOP|Graphics.LEFT);
    }

    //--------------------
    private void enumerateRecords(Graphics g) {
        // recordMode is -10 for every redrawRecord call and is restored afterwards. It is reset
        // after each record, so each one starts from the same mode.
        int savedMode = recordMode;
        RecordEnumeration enumeration = null;
        try {
            // Null filter and comparator return every record in no defined order. Passing false
            // gives a fixed snapshot.
            enumeration = recordStore.enumerateRecords(null, null, false);
        } catch (RecordStoreNotOpenException ex) {
        }
        recordMode = -10;
        while (enumeration.hasNextElement()) {
            try {
                recordId = enumeration.nextRecordId();
                redrawRecord(g, recordId);
                // A record whose id became invalid is skipped.
                recordMode = -10;
            } catch (InvalidRecordIDException ex) {
            }
        }
        loading = false;
        recordMode = savedMode;
        // Releases the enumeration's resources.
        enumeration.destroy();
    }

    //--------------------
    private void refreshRecords(Graphics g) {
        recordStore = null;
        calculating = true;

        // The four record texts are cleared before loading so that no text from a previous store
        // remains.
        recordTexts[0] = "";
        recordTexts[1] = "";
        recordTexts[2] = "";
        recordTexts[3] = "";

        // Passing true creates the store if it is absent. Any failure leaves recordStore null.
        try {
            // Locate Script Storage.
            recordStore = RecordStore.openRecordStore(storeNames[0], true);
        } 
        catch (Exception ex) {
        }

        enumerateRecords(g);

        try {
            if (recordStore != null) {
                recordStore.closeRecordStore();
            }
        } 
        catch (Exception ex) {
        }
        // calculating stays true for the whole load and close.
        calculating = false;
        drawOpenScreen(g);
    }

}
