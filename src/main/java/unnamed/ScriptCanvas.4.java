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

/**
 * Editor canvas driven entirely by key codes in processKeyPress. Boolean flags choose which screen
 * a key acts on (menu, help form, demo list, alert form, graph form, error), checked in a fixed
 * order per key.
 */
public final class ScriptCanvas extends Canvas implements CommandListener
{
	public Display display;
	public Timer blinkTimer;
	public Timer blinkTimer2;
	public boolean activated = false;
	public boolean menuOpen = false;
	public int menuFirst;
	public boolean drawAxes = false;
	public int menuCursorY;
	public int menuX;
	public boolean autoScale = false;
	public int menuTopY;
	public boolean blockSkipped = false;
	public boolean inParens = false;
	public boolean errorAcknowledged = false;
	public boolean inHelp = false;
	public int chosenItem;
	public boolean busy;
	public String[] fileNames;
	public String[] fileLabels;
	public String[] demoNames;
	public int maxLength;
	public int demoCount;
	public int menuIndex;
	public int menuRows;
	public int scrollX;
	public int scrollY;
	public boolean frozen;
	public boolean locked;
	public boolean active;
	public boolean active2;
	public boolean errorFlag;
	public boolean alertFieldChosen;
	public boolean hasPrefix;
	public boolean hasSavedPos;
	public boolean savePositionPending;
	public boolean changeConfirmed;
	public boolean inputPaused;
	public boolean changed;
	public boolean alertShown;
	public boolean errorShown;
	/**
	 * One label per graph-buffer line, indexed by graphLineIndex().
	 */
	public static final String[] graphLabels = { "Function's Name: ", "Min X: ", "Max X: " };
	public boolean redrawAll;
	public boolean helpState;
	public boolean inList;
	public String[] fieldValues;
	public static final String[] fileSlotLabels;
	public static final String[] promptLabels;
	public char[] graphBuffer;
	public int savedCursorX;
	public int savedCursorY;
	public int savedCursorPos;
	public boolean slotChosen;
	public boolean listChosen;
	public boolean ready;
	private TextInputMIDlet midlet;
	public Font font;
	public int drawMode;
	public int cursorIndex;
	public int internal2;
	public int marginTop;
	public int cursorX;
	public int cursorY;
	public int currentStatusIndex;
	public int formX;
	public int formY;
	public int caretPos;
	public int marginLeft;
	public int blinkState;
	public int lastKey;
	public static final int[] fontStyles;
	public static final int[] fontSizes;
	public static final int[] fontFaces;
	public int faceIndex;
	public int fontStyleIndex;
	public int fontSizeIndex;
	public int cursorPos;
	/**
	 * Scans stop on '\t' or '\r' going back and on '\r' or '\f' going forward, with no bound
	 * checks, so these markers must be present.
	 */
	public char[] textBuffer;
	public char[] tempBuffer;
	public int fieldIndex;
	private boolean caretOn;
	public boolean editActive;
	public int screenHeight;

	private void processKeyPress(Graphics graphics) {
		// Positive codes are characters: digits, '#' (35) and '*' (42) are handled. None are taken
		// while the help form, list or error is up, or in the alert form off row 1.
		if(lastKey > 0) {
			if(helpState) {
				return;
			}
			if(inList) {
				return;
			}
			if(alertShown && !redrawAll) {
				return;
			}
			if(errorFlag) {
				return;
			}
			char c = (char) lastKey;
			internal2 = lastKey;
			if(c >= '0' && c <= '9') {
				keyPressedSpecialHelper(graphics, c);
				return;
			}
			if(lastKey == 35 || lastKey == 42) {
				collectDigits(graphics, c);
				return;
			}
		}
		// Negative codes are navigation keys, as the handlers called show. -1 to -4 move up, down,
		// left and right, -5 is fire, -6 opens the menu, -7 closes it or leaves an overlay, and -8
		// clears.
		if(lastKey < 0) {
			switch(lastKey) {
				case -8:
					if(helpState) {
						return;
					}
					if(inList) {
						return;
					}
					if(errorFlag) {
						return;
					}
					if(errorShown) {
						resetEditor(graphics);
						return;
					}
					if(alertShown && !redrawAll) {
						return;
					}
					if(alertShown) {
						animatedBasicB(graphics);
						return;
					}
					if(changed) {
						animatedBasicG(graphics);
						return;
					}
					// A non-zero status item is redrawn as item 0 in mode 0 before the edit.
					if(cursorIndex != 0) {
						currentStatusIndex = 0;
						drawMode = 0;
						drawStatusItem(graphics, cursorIndex, currentStatusIndex, drawMode);
						cursorIndex = currentStatusIndex;
					}
					handleEditCommand(graphics);
					// Drawn after the edit so the count matches the new length.
					drawCounter(graphics);
					return;
				case -7:
					if(!errorFlag && !changed && !alertShown && !helpState && !slotChosen && !alertFieldChosen && !inList && !errorShown && !errorAcknowledged) {
						if(menuOpen) {
							menuOpen = false;
							redrawEditor(graphics);
							// Restores the cursor saved when the menu opened.
							cursorX = savedCursorX;
							cursorY = savedCursorY;
							cursorPos = savedCursorPos;
							resumeEditing();
							return;
						}
						handleRightSoftKey();
						return;
					}
					// Leaving any overlay restores the editor font (face 0, style index 1, size
					// index 2), which other drawing and cursor math measure with.
					faceIndex = 0;
					fontStyleIndex = 1;
					fontSizeIndex = 2;
					font = Font.getFont(fontFaces[faceIndex], fontStyles[fontStyleIndex], fontSizes[fontSizeIndex]);
					graphics.setFont(font);
					returnToEditor(graphics);
					return;
				case -6:
					if(!errorFlag && !changed && !alertShown && !helpState && !slotChosen && !alertFieldChosen && !inList && !errorShown && !errorAcknowledged) {
						// The cursor is saved only while a save is pending, so reopening the menu
						// does not overwrite the earlier position.
						if(savePositionPending) {
							savedCursorX = cursorX;
							savedCursorY = cursorY;
							savedCursorPos = cursorPos;
							savePositionPending = false;
						}
						// The caret is hidden before the menu is drawn over the editor.
						if(caretOn) {
							hideCaret(graphics);
						}
						menuOpen = true;
						drawMenu(graphics);
						break;
					}
					return;
				case -5:
					if(menuOpen) {
						menuOpen = false;
						if(activated) {
							// Activated menu: indices 0 to 6 are help, clear, demos, save, open,
							// about and quit.
							switch(menuIndex) {
								case 0:
									showHelp(graphics);
									return;
								case 1:
									menuIndex = 0;
									clearFile();
									return;
								case 2:
									menuIndex = 0;
									openDemos();
									return;
								case 3:
									menuIndex = 0;
									saveFile();
									return;
								case 4:
									menuIndex = 0;
									openFile();
									return;
								case 5:
									menuIndex = 0;
									new AboutScreen(midlet);
									return;
								case 6:
									midlet.quit();
									break;
								default:
									break;
							}
						} else {
							// Without activation, item 0 is "Activate" and every other item sits
							// one index higher than in the activated menu.
							switch(menuIndex) {
								case 0:
									activate();
									return;
								case 1:
									showHelp(graphics);
									return;
								case 2:
									menuIndex = 0;
									clearFile();
									return;
								case 3:
									menuIndex = 0;
									openDemos();
									return;
								case 4:
									menuIndex = 0;
									saveFile();
									return;
								case 5:
									menuIndex = 0;
									openFile();
									return;
								case 6:
									menuIndex = 0;
									new AboutScreen(midlet);
									return;
								case 7:
									midlet.quit();
									break;
								default:
									break;
							}
						}
					}
					if(helpState) {
						// rows 3, 5 and 7 hold the first three fields, anything else is the last one
						int row = (cursorY - formY) / font.getHeight();
						if(row == 3) {
							fieldIndex = 0;
						} else if(row == 5) {
							fieldIndex = 1;
						} else if(row == 7) {
							fieldIndex = 2;
						} else {
							fieldIndex = 3;
						}
						if(fieldValues[fieldIndex] == "") {
							return;
						}
						slotChosen = true;
						repaint();
						return;
					}
					if(inList) {
						listChosen = true;
						chosenItem = menuIndex;
						repaint();
						return;
					}
					if(alertShown) {
						if(redrawAll) {
							return;
						}
						// Same mapping as the help form: rows 3, 5 and 7 give fields 0 to 2, any
						// other row gives field 3. Example: with a 16-pixel font and cursorY =
						// formY + 80, the row is 5 and the field 1.
						fieldIndex = (cursorY - formY) / font.getHeight();
						if(fieldIndex == 3) {
							fieldIndex = 0;
						} else if(fieldIndex == 5) {
							fieldIndex = 1;
						} else if(fieldIndex == 7) {
							fieldIndex = 2;
						} else {
							fieldIndex = 3;
						}
						alertFieldChosen = true;
						alertShown = false;
						repaint();
						return;
					}
					if(errorShown) {
						errorAcknowledged = true;
						errorShown = false;
						repaint();
						return;
					}
					// Dismissing an error also ends editing and returns to the saved cursor
					// position.
					if(errorFlag) {
						dismissError(graphics);
						errorFlag = false;
						editActive = false;
						cursorX = savedCursorX;
						cursorY = savedCursorY;
						cursorPos = savedCursorPos;
						returnToEditor(graphics);
						return;
					}
					if(changed) {
						editActive = false;
						changeConfirmed = true;
						repaint();
						return;
					}
					handleFireKey(graphics);
					return;
				case -4:
					if(helpState) {
						return;
					}
					if(inList) {
						return;
					}
					if(errorFlag) {
						return;
					}
					if(alertShown && !redrawAll) {
						return;
					}
					if(changed) {
						moveChangedCursorRight(graphics);
						return;
					}
					if(alertShown) {
						moveAlertCursorRight(graphics);
						return;
					}
					if(errorShown) {
						moveErrorCursorRight(graphics);
						return;
					}
					moveCursorRight(graphics);
					return;
				case -3:
					if(helpState) {
						return;
					}
					if(inList) {
						return;
					}
					if(errorFlag) {
						return;
					}
					if(alertShown && !redrawAll) {
						return;
					}
					if(changed) {
						moveChangedCursorLeft(graphics);
						return;
					}
					if(alertShown) {
						moveAlertCursorLeft(graphics);
						return;
					}
					if(errorShown) {
						moveErrorCursorLeft(graphics);
						return;
					}
					moveCursorLeft(graphics);
					return;
				case -2:
					if(menuOpen) {
						moveMenuDown(graphics);
						return;
					}
					if(errorShown) {
						return;
					}
					if(helpState) {
						moveSlotDown(graphics);
						return;
					}
					if(inList) {
						moveListDown(graphics);
						return;
					}
					if(errorFlag) {
						return;
					}
					if(blinkState == 1) {
						toggleCaret(graphics);
					}
					if(alertShown) {
						// Form fields sit on rows 3, 5, 7 and 9 below formY. Moving past row 9 is
						// ignored.
						int nextY = cursorY + 2 * font.getHeight();
						if(caretOn) {
							hideCaret(graphics);
						}
						if(nextY > formY + 9 * font.getHeight()) {
							// redrawAll is true only while the cursor is on row 1. There digits,
							// '#', '*', clear and left/right act, and fire is ignored.
							redrawAll = false;
							return;
						}
						// Row 1 is the only stop above the fields, and leaving it leaves no field
						// to repaint. Unselected fields are drawn blue on white, the selected one
						// white on black.
						if(cursorY > formY + font.getHeight()) {
							graphics.setColor(16777215);
							graphics.fillRect(formX + font.stringWidth(promptLabels[fieldIndex]), cursorY, getWidth(),
									font.getHeight());
							graphics.setColor(255);
							graphics.drawString(fieldValues[fieldIndex], formX + font.stringWidth(promptLabels[fieldIndex]), cursorY, 20);
						}
						cursorY = nextY;
						fieldIndex = (cursorY - formY) / font.getHeight();
						if(fieldIndex == 3) {
							fieldIndex = 0;
						} else if(fieldIndex == 5) {
							fieldIndex = 1;
						} else if(fieldIndex == 7) {
							fieldIndex = 2;
						} else {
							fieldIndex = 3;
						}
						graphics.setColor(0);
						graphics.fillRect(formX + font.stringWidth(promptLabels[fieldIndex]), cursorY, getWidth(),
								font.getHeight());
						graphics.setColor(16777215);
						graphics.drawString(fieldValues[fieldIndex], formX + font.stringWidth(promptLabels[fieldIndex]), cursorY, 20);
						redrawAll = false;
						return;
					}
					if(changed) {
						if(caretOn) {
							hideCaret(graphics);
						}
						int pos = cursorPos;
						// The cursor rests on the '\r' that opens its line, or on the leading '\t'
						// for the first line. That separator is skipped before scanning for the
						// next one.
						if(graphBuffer[pos] == '\r') {
							pos++;
						}
						// '\r' separates lines, '\f' ends the buffer
						for(; graphBuffer[pos] != '\r' && graphBuffer[pos] != '\f'; pos++) {}
						// Reaching '\f' means the cursor is already on the last line, so the key
						// does nothing. Otherwise cursorPos lands on the next line's '\r'.
						if(graphBuffer[pos] == '\r') {
							cursorY += 2 * font.getHeight();
							cursorPos = pos;
							// Lines sit two font rows apart and the caret starts just after the
							// line's label. Example: in "\tsin\r0\r6\f" with cursorPos 4,
							// graphLineIndex() is 1 and the caret follows "Min X: ".
							cursorX = font.stringWidth(graphLabels[graphLineIndex()]) + 2;
							return;
						}
						break;
					}
					moveCursorDown(graphics, font);
					return;
				case -1:
					if(menuOpen) {
						moveMenuUp(graphics);
						return;
					}
					if(errorShown) {
						return;
					}
					if(helpState) {
						moveSlotUp(graphics);
						return;
					}
					if(inList) {
						moveListUp(graphics);
						return;
					}
					if(errorFlag) {
						return;
					}
					if(blinkState == 1) {
						toggleCaret(graphics);
					}
					if(alertShown) {
						int prevY = cursorY - 2 * font.getHeight();
						// Above row 1 the cursor stays where it is.
						if(prevY < formY + font.getHeight()) {
							redrawAll = true;
							return;
						}
						// Stepping from row 3 to row 1 only unselects field 0. Row 1 gets no
						// highlight here.
						if(prevY == formY + font.getHeight()) {
							graphics.setColor(16777215);
							graphics.fillRect(formX + font.stringWidth(promptLabels[fieldIndex]), cursorY, getWidth(),
									font.getHeight());
							graphics.setColor(255);
							graphics.drawString(fieldValues[fieldIndex], formX + font.stringWidth(promptLabels[fieldIndex]), cursorY, 20);
							cursorY = prevY;
							redrawAll = true;
							return;
						}
						graphics.setColor(16777215);
						graphics.fillRect(formX + font.stringWidth(promptLabels[fieldIndex]), cursorY, getWidth(),
								font.getHeight());
						graphics.setColor(255);
						graphics.drawString(fieldValues[fieldIndex], formX + font.stringWidth(promptLabels[fieldIndex]), cursorY, 20);
						cursorY = prevY;
						fieldIndex = (cursorY - formY) / font.getHeight();
						if(fieldIndex == 3) {
							fieldIndex = 0;
						} else if(fieldIndex == 5) {
							fieldIndex = 1;
						} else if(fieldIndex == 7) {
							fieldIndex = 2;
						} else {
							fieldIndex = 3;
						}
						graphics.setColor(0);
						graphics.fillRect(formX + font.stringWidth(promptLabels[fieldIndex]), cursorY, getWidth(),
								font.getHeight());
						graphics.setColor(16777215);
						graphics.drawString(fieldValues[fieldIndex], formX + font.stringWidth(promptLabels[fieldIndex]), cursorY, 20);
						redrawAll = false;
						return;
					}
					if(changed) {
						if(caretOn) {
							hideCaret(graphics);
						}
						int pos = cursorPos;
						// '\t' marks the start of the buffer
						if(graphBuffer[pos] == '\r') {
							pos--;
							for(; graphBuffer[pos] != '\r' && graphBuffer[pos] != '\t'; pos--) {}
							cursorY -= 2 * font.getHeight();
							cursorPos = pos;
							cursorX = font.stringWidth(graphLabels[graphLineIndex()]) + 2;
							return;
						}
						// Off a separator, the scan first finds this line's opening marker. A '\t'
						// there means the first line, so nothing moves.
						for(; graphBuffer[pos] != '\r' && graphBuffer[pos] != '\t'; pos--) {}
						if(graphBuffer[pos] == '\r') {
							pos--;
							for(; graphBuffer[pos] != '\r' && graphBuffer[pos] != '\t'; pos--) {}
							cursorY -= 2 * font.getHeight();
							cursorPos = pos;
							cursorX = font.stringWidth(graphLabels[graphLineIndex()]) + 2;
							return;
						}
						break;
					}
					moveCursorUp(graphics, font);
					return;
				default:
					break;
			}
		}
	}

	private void moveListDown(Graphics graphics) {
		menuCursorY += font.getHeight();
		if(menuCursorY >= menuTopY + menuRows * font.getHeight()) {
			menuCursorY -= font.getHeight();
			if(menuIndex + 1 < demoCount) {
				menuIndex++;
				// Scrolling keeps the selection on the bottom visible row, so the window starts
				// menuRows - 1 entries earlier. Example: menuRows 5 and menuIndex 7 give menuFirst
				// 3.
				menuFirst = menuIndex - menuRows + 1;
				drawDemoList(graphics, menuFirst, menuIndex, menuTopY, menuCursorY);
				return;
			}
			return;
		}
		menuCursorY -= font.getHeight();
		// Without scrolling, the old row is redrawn unselected and the next row is drawn selected.
		// Anchor 20 is TOP|LEFT.
		graphics.setColor(13884671);
		graphics.fillRect(menuX, menuCursorY, getWidth(), font.getHeight());
		graphics.setColor(255);
		graphics.drawString(demoNames[menuIndex], menuX, menuCursorY, 20);
		menuIndex++;
		menuCursorY += font.getHeight();
		graphics.setColor(65280);
		graphics.fillRect(menuX, menuCursorY, getWidth(), font.getHeight());
		graphics.setColor(16777215);
		graphics.drawString(demoNames[menuIndex], menuX, menuCursorY, 20);
	}

	private void moveMenuDown(Graphics graphics) {
		menuCursorY += font.getHeight();
		if(menuCursorY >= menuTopY + menuRows * font.getHeight()) {
			menuCursorY -= font.getHeight();
			if(menuIndex + 1 < maxLength) {
				menuIndex++;
				menuFirst = menuIndex - menuRows + 1;
				drawTicks(graphics, menuFirst, menuIndex, menuTopY, menuCursorY);
				return;
			}
			return;
		}
		menuCursorY -= font.getHeight();
		graphics.setColor(13884671);
		graphics.fillRect(menuX, menuCursorY, font.stringWidth("Activate") + 2 * font.charWidth('W') - 2, font.getHeight());
		graphics.setColor(255);
		if(activated) {
			graphics.drawString(fileLabels[menuIndex], menuX, menuCursorY, 20);
		} else {
			graphics.drawString(fileNames[menuIndex], menuX, menuCursorY, 20);
		}
		menuIndex++;
		menuCursorY += font.getHeight();
		graphics.setColor(65280);
		graphics.fillRect(menuX, menuCursorY, font.stringWidth("Activate") + 2 * font.charWidth('W') - 4, font.getHeight());
		graphics.setColor(16777215);
		if(activated) {
			graphics.drawString(fileLabels[menuIndex], menuX, menuCursorY, 20);
			return;
		}
		graphics.drawString(fileNames[menuIndex], menuX, menuCursorY, 20);
	}

	private void moveMenuUp(Graphics graphics) {
		menuCursorY -= font.getHeight();
		if(menuCursorY < menuTopY) {
			menuCursorY += font.getHeight();
			if(menuIndex > 0) {
				menuIndex--;
				// At the top row, the selection becomes the first visible entry.
				menuFirst = menuIndex;
				drawTicks(graphics, menuFirst, menuIndex, menuTopY, menuCursorY);
				return;
			}
			return;
		}
		menuCursorY += font.getHeight();
		// Index 0 is the first entry, so up does nothing.
		if(menuIndex == 0) {
			return;
		}
		graphics.setColor(13884671);
		graphics.fillRect(menuX, menuCursorY, font.stringWidth("Activate") + 2 * font.charWidth('W') - 2, font.getHeight());
		graphics.setColor(255);
		if(activated) {
			graphics.drawString(fileLabels[menuIndex], menuX, menuCursorY, 20);
		} else {
			graphics.drawString(fileNames[menuIndex], menuX, menuCursorY, 20);
		}
		menuIndex--;
		menuCursorY -= font.getHeight();
		graphics.setColor(65280);
		graphics.fillRect(menuX, menuCursorY, font.stringWidth("Activate") + 2 * font.charWidth('W') - 4, font.getHeight());
		graphics.setColor(16777215);
		if(activated) {
			graphics.drawString(fileLabels[menuIndex], menuX, menuCursorY, 20);
			return;
		}
		graphics.drawString(fileNames[menuIndex], menuX, menuCursorY, 20);
	}

	private void moveListUp(Graphics graphics) {
		menuCursorY -= font.getHeight();
		if(menuCursorY < menuTopY) {
			menuCursorY += font.getHeight();
			if(menuIndex > 0) {
				menuIndex--;
				menuFirst = menuIndex;
				drawDemoList(graphics, menuFirst, menuIndex, menuTopY, menuCursorY);
				return;
			}
			return;
		}
		menuCursorY += font.getHeight();
		if(menuIndex == 0) {
			return;
		}
		graphics.setColor(13884671);
		graphics.fillRect(menuX, menuCursorY, getWidth(), font.getHeight());
		graphics.setColor(255);
		graphics.drawString(demoNames[menuIndex], menuX, menuCursorY, 20);
		menuIndex--;
		menuCursorY -= font.getHeight();
		graphics.setColor(65280);
		graphics.fillRect(menuX, menuCursorY, getWidth(), font.getHeight());
		graphics.setColor(16777215);
		graphics.drawString(demoNames[menuIndex], menuX, menuCursorY, 20);
	}

	private void returnToEditor(Graphics graphics) {
		menuOpen = false;
		redrawEditor(graphics);
		cursorX = savedCursorX;
		cursorY = savedCursorY;
		cursorPos = savedCursorPos;
		resumeEditing();
		repaint();
	}

	private void drawCancelBar(Graphics graphics) {
		graphics.setColor(16711680);
		graphics.fillRect(0, screenHeight - font.getHeight(), getWidth(), font.getHeight());
		graphics.setColor(0);
		graphics.drawString("Cancel", getWidth() - font.stringWidth("Cancel"),
				screenHeight - font.getHeight(), 20);
	}

	/**
	 * Commands are ignored; all input arrives as key codes.
	 */
	public final void commandAction(Command command, Displayable displayable) {}

	private void moveSlotDown(Graphics graphics) {
		int nextY = cursorY + 2 * font.getHeight();
		// Slots sit on rows 3, 5, 7 and 9. fileSlotLabels[slot] gives the label whose width
		// offsets the value.
		if(nextY > formY + 9 * font.getHeight()) {
			return;
		}
		int row;
		int slot;
		if((row = (cursorY - formY) / font.getHeight()) == 3) {
			slot = 0;
		} else if(row == 5) {
			slot = 1;
		} else if(row == 7) {
			slot = 2;
		} else {
			slot = 3;
		}
		graphics.setColor(16777215);
		graphics.fillRect(formX + font.stringWidth(fileSlotLabels[slot]), formY + row * font.getHeight(), getWidth(),
				font.getHeight());
		graphics.setColor(255);
		graphics.drawString(fieldValues[slot], formX + font.stringWidth(fileSlotLabels[slot]), formY + row * font.getHeight(), 20);
		cursorY = nextY;
		int newRow;
		int newSlot;
		if((newRow = (cursorY - formY) / font.getHeight()) == 3) {
			newSlot = 0;
		} else if(newRow == 5) {
			newSlot = 1;
		} else if(newRow == 7) {
			newSlot = 2;
		} else {
			newSlot = 3;
		}
		graphics.setColor(0);
		graphics.fillRect(formX + font.stringWidth(fileSlotLabels[newSlot]), formY + newRow * font.getHeight(), getWidth(),
				font.getHeight());
		graphics.setColor(16777215);
		graphics.drawString(fieldValues[newSlot], formX + font.stringWidth(fileSlotLabels[newSlot]), formY + newRow * font.getHeight(), 20);
	}

	private void moveSlotUp(Graphics graphics) {
		int prevY = cursorY - 2 * font.getHeight();
		// Unlike the alert form, this form has no row 1 stop, so the cursor never goes above row
		// 3.
		if(prevY < formY + 3 * font.getHeight()) {
			return;
		}
		int row;
		int slot;
		if((row = (cursorY - formY) / font.getHeight()) == 3) {
			slot = 0;
		} else if(row == 5) {
			slot = 1;
		} else if(row == 7) {
			slot = 2;
		} else {
			slot = 3;
		}
		graphics.setColor(16777215);
		graphics.fillRect(formX + font.stringWidth(fileSlotLabels[slot]), formY + row * font.getHeight(), getWidth(),
				font.getHeight());
		graphics.setColor(255);
		graphics.drawString(fieldValues[slot], formX + font.stringWidth(fileSlotLabels[slot]), formY + row * font.getHeight(), 20);
		cursorY = prevY;
		int newRow;
		int newSlot;
		if((newRow = (cursorY - formY) / font.getHeight()) == 3) {
			newSlot = 0;
		} else if(newRow == 5) {
			newSlot = 1;
		} else if(newRow == 7) {
			newSlot = 2;
		} else {
			newSlot = 3;
		}
		graphics.setColor(0);
		graphics.fillRect(formX + font.stringWidth(fileSlotLabels[newSlot]), formY + newRow * font.getHeight(), getWidth(),
				font.getHeight());
		graphics.setColor(16777215);
		graphics.drawString(fieldValues[newSlot], formX + font.stringWidth(fileSlotLabels[newSlot]), formY + newRow * font.getHeight(), 20);
	}

	private void drawCounter(Graphics graphics) {
		faceIndex = 0;
		fontStyleIndex = 1;
		fontSizeIndex = 0;
		// The counter uses the size at index 0. The editor font is restored afterwards because
		// later drawing uses the font field.
		font = Font.getFont(fontFaces[faceIndex], fontStyles[fontStyleIndex], fontSizes[fontSizeIndex]);
		graphics.setFont(font);
		graphics.setColor(15790080);
		graphics.fillRect(getWidth() - 5 * font.charWidth('W') - 1, 3, 5 * font.charWidth('W'),
				font.getHeight() - 1);
		graphics.setColor(255);
		// Shows characters used against 2000, e.g. "137/2000", in a box five 'W' widths wide at
		// the right edge.
		graphics.drawString(new StringBuffer().append(Integer.toString(textLength())).append("/").append(Integer.toString(2000))
				.toString(), getWidth() - 5 * font.charWidth('W'), 4, 20);
		faceIndex = 0;
		fontStyleIndex = 1;
		fontSizeIndex = 2;
		font = Font.getFont(fontFaces[faceIndex], fontStyles[fontStyleIndex], fontSizes[fontSizeIndex]);
		graphics.setFont(font);
	}

	// text buffers end with '\f'
	private int textLength() {
		int i;
		// Requires a '\f' in textBuffer, since the loop has no bound check.
		for(i = 0; textBuffer[i] != '\f'; i++) {}
		return i;
	}

	private int graphLineIndex() {
		int line = 0;
		// Counts separators at or before cursorPos, so a cursor sitting on a line's '\r' already
		// counts that line. The result indexes graphLabels and must stay below 3.
		for(int i = 0; graphBuffer[i] != '\f' && i <= cursorPos; i++) {
			if(graphBuffer[i] == '\r') {
				line++;
			}
		}
		return line;
	}

	private int lineStart(int pos) {
		// Scans back to the previous '\r' or the leading '\t' and returns the index after it.
		// Example: "\tab\rcd" with pos 5 returns 4.
		for(; textBuffer[pos] != '\r' && textBuffer[pos] != '\t'; pos--) {}
		pos++;
		return pos;
	}

	// removes everything after pos up to the end of its line
	private void deleteRestOfLine(int pos) {
		int src = 0;
		int dst = 0;
		// Copies indices 0 to pos inclusive, so the character at pos stays.
		while(src <= pos) {
			tempBuffer[dst] = textBuffer[src];
			src++;
			dst++;
		}
		// The line's '\r' is kept and copied with the rest, so lines stay separated. Example:
		// "\tabc\rxy\f" with pos 1 becomes "\ta\rxy\f". tempBuffer must hold the whole result.
		for(; textBuffer[src] != '\r' && textBuffer[src] != '\f'; src++) {}
		while(textBuffer[src] != '\f') {
			tempBuffer[dst] = textBuffer[src];
			src++;
			dst++;
		}
		tempBuffer[dst] = '\f';
		int out = 0;
		for(int i = 0; tempBuffer[i] != '\f'; i++) {
			textBuffer[out] = tempBuffer[i];
			out++;
		}
		textBuffer[out] = '\f';
	}
}
