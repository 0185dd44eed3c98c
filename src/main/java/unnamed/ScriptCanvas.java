package unnamed;

import IxnoVo.TextInputMIDlet;

import java.util.Hashtable;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

/**
 * This is a full-screen MIDP canvas that is also its own command listener, so its soft-key
 * commands are handled by this class.
 */
public final class ScriptCanvas extends Canvas implements CommandListener {
    public Display display;
    public Timer animTimer;
    public Timer tracerTimer;
    public Timer blinkTimer;
    public boolean activated = false;
    public boolean fontChangePending = false;
    public boolean frozen = false;
    public int demoIndex;
    public boolean redrawAll = false;
    public int cursorX2;
    public int caretPos;
    public boolean active = false;
    public boolean cancelled = false;
    public boolean cursorBlink = false;
    public int demoStartY;
    public boolean inParens = false;
    public String inputText;
    public RecordStore fileStore;
    public boolean dirty = false;
    public boolean demoDirty = false;
    public boolean fullRedraw = false;
    public int caretLimit;
    public boolean ready;
    public String cipherKey = "menulist";
    /**
     * Thirteen characters are zero-filled by default until written.
     */
    public char[] displayChars2 = new char[13];
    public int[] licenseFlags = { 0, 0, 0 };
    public String displayText = new String(displayChars2);
    public int decimalPos;
    public String encodedText;
    public String encodedRemainder;
    public String displayText2;
    public String encodedJoined;
    public int charPos;
    public int depth;
    public int argCount;
    public String[] cipherTable;
    public int menuCount;
    public char completeMarkChar;
    public String[] fileNames;
    public String[] fileLabels;
    public String[] demoNames;
    public int maxLength;
    public int demoCount;
    public int cellIndex;
    public int charIndex;
    public int bottomRow;
    public boolean editing;
    public int lastKey;
    public boolean pendingAction;
    public boolean lineWrapped;
    public String header;
    public RecordStore recordStore;
    public short fontSize;
    public int[] addressStack;
    public boolean autoSolve;
    public boolean dirty2;
    public int iterations;
    public int errorCode;
    public int cursorLine;
    /**
     * As blank finals, these four fields must be assigned exactly once by every constructor before
     * it completes.
     */
    public final String exampleText3;
    public final String bisectionHelp;
    public final String exampleText2;
    public final String determinantHelp;
    public String assignToken;
    public boolean calculating;
    public boolean showResult;
    public boolean hasPrefix;
    public boolean blockSkipped;
    public double result;
    public int decimals;
    public boolean busy;
    public boolean helpShown;
    public boolean active2;
    public double leftValue;
    public double rightValue;
    public int historyIndex;
    public boolean errorFlag;
    public boolean editing2;
    public boolean drawAxes;
    public boolean dragging;
    public boolean hasSavedPos;
    public int cursor;
    public int pixelWidth;
    public String functionName2;
    public double xStart;
    public double leftOperand;
    public double accumulator;
    public double[] coefficients;
    public int degreeLimit;
    public boolean hasDecimal;
    public boolean evalRequested;
    public boolean changed;
    public boolean alertShown;
    public boolean errorShown;
    public double lastValue;
    public int lineHeight2;
    public int charWidth;
    public boolean inputReady;
    public boolean boldMode;
    public int jumpTarget;
    public boolean changed2;
    public boolean decimal;
    public boolean animating;
    /**
     * The prompts are asked in this order: the function name, then the lower and upper bounds of
     * x.
     */
    public static final String[] promptLabels = { "Function's Name: ", "Min X: ", "Max X: " };
    public boolean animating2;
    public boolean inHelp;
    public boolean inList;
    public String[] storeLines;
    /**
     * This and saveLabels are static finals assigned only in the static initializer below. They
     * are parallel arrays with one entry per file slot.
     */
    public static final String[] fileSlotLabels;
    public static final String[] saveLabels;
    public int bufferSize;
    public char[] assignBuffer;
    public char[] currentLine2;
    public char[] lineBuffer;
    public char[] editBuffer;
    public char[] scratchBuffer;
    public char[] operandBuffer;
    public char[] valueBuffer;
    public char[] functionName;
    public char[] codeBuffer;
    public int minRow;
    public int maxRow;
    public int minCol;
    public int maxCol;
    public int pivotIndex;
    public boolean clearOnEnter;
    public boolean pendingRedraw;
    public boolean cursorVisible;
    public int lineStart;
    public int closeParen;
    private TextInputMIDlet midlet;
    private short gridSpacing;
    public Font font;
    public char lastChar;
    public char currentChar;
    public int bracketStart;
    public char[] leftOperandChars;
    public boolean hasStatus;
    public String assignment;
    public int nameIndex;
    public String prefix;
    public char[] headerBuffer;
    public char[] exprBuffer;
    public char[] bodyChars;
    public String bodyText;
    public String errorMessage;
    public int declStart;
    public char[] argBuffer;
    public char[] declBuffer;
    public String bodyText2;
    public char[] errorBuffer;
    public String errorText;
    public char[] bodyBuffer;
    public String errorText2;
    public int errorTextLength;
    public String[] commands;
    public int[] colors;
    public int drawMode;
    public int coefIndex;
    public int blockStart;
    public int valueStart;
    public int leftPadding;
    public int currentLine;
    public int columnNumber;
    public int bottomPadding;
    public int buttonWidth;
    public int buttonHeight;
    public int bannerY;
    public int exprLength;
    public int functionStart;
    public int leftMargin;
    public int indentStep;
    public int dragStartX;
    public int caretX;
    public int chunkIndex;
    public int cursorX;
    public int anchorX;
    public int anchorLine;
    public int animTarget;
    public boolean hasFailed;
    public boolean isAssignment;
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
    public int axisY;
    public int savedIndex;
    public int tempIndex;
    public int columnCount;
    public int grayLevel;
    public int caretGray;
    public int frameCount;
    public int callDepth;
    public int blinkState;
    public int keyCode;
    public char markerChar;
    public char blankChar;
    public char separatorChar;
    /** Characters reachable from each digit key, in key order. */
    public static final String[] keyLabels;
    /** Font style, size and face constants selectable in the settings. */
    public static final int[] fontStyles;
    public static final int[] fontSizes;
    public static final int[] fontFaces;
    public int faceIndex;
    public int fontStyleIndex;
    public int fontSizeIndex;
    public int cursorIndex;
    public char[] textBuffer;
    public char[] tempBuffer;
    public int labelCount;
    public char[] errorBuffer2;
    public char[] line1Chars;
    public char[] line2Chars;
    public char[] coefBuffer;
    public char[] constBuffer;
    public String[] storeNames;
    public String matrixTitle;
    public String lineText;
    public String page2Text;
    public String detTitle;
    public String configText;
    public char[] fxBuffer;
    public char[] displayChars;
    public char[] argChars;
    public char[] charClassMap;
    public char[] boundBuffer;
    public char[] defsVariable;
    public char[] bracketChars;
    public char[] defsTemp;
    public boolean complete;
    private boolean cursorOn;
    public boolean caretOn;
    private boolean caretDrawn;
    private boolean overlayShown;
    public boolean svMode;
    public boolean isPaused;
    public boolean autoRepeat;
    public int scanIndex;
    public int writeIndex;
    public int drawX;
    public int drawY;
    public int colWidth;
    public int lineHeight;
    public int lineEnd;
    public int lineCount;
    public int lineOffset;
    public int baseY;
    public int depthCount;
    public int exponent;
    public Hashtable cache;
    public int entryCount;

    static {
        String[] menuTitles = { "Solution of f(x)=0", "Determinant of Matrix", "Solution of Polynom", "Solution of Ax=B" };
        // Four slots, numbered from 1 for display, while the array index runs from 0. For example,
        // index 2 shows "  File 3: ". The two leading spaces indent the list entries.
        fileSlotLabels = new String[] { "  File 1: ", "  File 2: ", "  File 3: ", "  File 4: " };
        String[] menuNumbers = { " 1- ", " 2- ", " 3- ", " 4- " };
        // This has the same slot order and count as fileSlotLabels, so the same index names the
        // same file in both arrays.
        saveLabels = new String[] { "Save to File 1: ", "Save to File 2: ", "Save to File 3: ", "Save to File 4: " };
        // The entry index equals the digit on the key, and each entry begins with that digit. For
        // example, key 7 gives "7pqrs", so it reaches five characters.
        keyLabels = new String[] { "0+-*/^><!", "1;.(),:\"{}[]", "2abc", "3def", "4ghi", "5jkl", "6mno", "7pqrs", "8tuv",
                "9wxyz" };
        // These are the Font style constants STYLE_PLAIN (0), STYLE_BOLD (1) and STYLE_UNDERLINED
        // (2); italic (4) cannot be chosen here.
        fontStyles = new int[] { 0, 1, 2 };
        // These are the MIDP Font size constants SIZE_SMALL (8), SIZE_MEDIUM (0) and SIZE_LARGE
        // (16), so index 0 selects small, not medium.
        fontSizes = new int[] { 8, 0, 16 };
        // These are the Font face constants FACE_SYSTEM (0), FACE_MONOSPACE (32) and
        // FACE_PROPORTIONAL (64), indexed by faceIndex.
        fontFaces = new int[] { 0, 32, 64 };
    }
}
