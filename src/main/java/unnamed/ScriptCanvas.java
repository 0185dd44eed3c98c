package unnamed;

import IxnoVo.TextInputMIDlet;
import java.util.Hashtable;
import java.util.Timer;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * This is a full-screen MIDP canvas that is also its own command listener, so its soft-key
 * commands are handled by this class.
 */
public final class ScriptCanvas extends Canvas implements CommandListener {
    public Display display;
    public Timer animTimer;
    public Timer keyHoldTimer;
    public boolean activated = false;
    public boolean fontChangePending = false;
    public boolean menuOpen = false;
    public int firstVisibleIndex;
    public boolean redrawAll = false;
    public int selectedRowY;
    public int listX;
    public boolean runCancelled = false;
    public boolean cancelled = false;
    public boolean cursorBlink = false;
    public int listTop;
    public boolean inParens = false;
    public String inputText;
    public RecordStore fileStore;
    public boolean demoDirty = false;
    public boolean fullRedraw = false;
    public int selectedDemo;
    public boolean recordFound;
    public String cipherKey = "menulist";

    /**
     * Thirteen characters are zero-filled by default until written.
     */
    public char[] displayChars2 = new char[13];
    public int[] licenseFlags = { 0, 0, 0 };
    public String displayText = new String(displayChars2);
    public String displayText2;
    public int regMatch;
    public int depth;
    public int argCount;
    public String[] cipherTable;
    public int foundRecordId;
    public char commentChar;
    public String[] trialMenuItems;
    public String[] menuItems;
    public String[] demoNames;
    public int maxLength;
    public int demoCount;
    public int selectedIndex;
    public int visibleRows;
    public int bottomRow;
    public boolean ifConditionFalse;
    public int lastKey;
    public boolean pendingAction;
    public String header;
    public RecordStore recordStore;
    public short repeatDepth;
    public int[] addressStack;
    public boolean runSucceeded;
    public boolean evaluatePromptPending;
    public int savedLineNumber;
    public int savedColumn;
    public int cursorLine;

    /**
     * As blank finals, these four fields must be assigned exactly once by every constructor before
     * it completes.
     */
    public final String exampleText3;
    public final String bisectionHelp;
    public final String exampleText2;
    public final String determinantHelp;
    public String messageMark;
    public boolean listingFiles;
    public boolean searchOnly;
    public boolean hasPrefix;
    public boolean blockSkipped;
    public double result;
    public boolean jumpPending;
    public boolean helpShown;
    public double leftValue;
    public double rightValue;
    public int codeEnd;
    public boolean errorFlag;
    public boolean savePending;
    public boolean openRequested;
    public boolean demosRequested;
    public boolean hasSavedPos;
    public int cursor;
    public int tabPos;
    public String lengthText;
    public double xStart;
    public double xEnd;
    public double xStep;
    public double[] plotValues;
    public int wordEnd;
    public boolean lineFinished;
    public boolean plotRequested;
    public boolean inPlotForm;
    public boolean alertShown;
    public boolean errorShown;
    public double lastValue;
    public int bodyStart;
    public int charWidth;
    public boolean gotoFound;
    public boolean loopBack;
    public int jumpTarget;
    public boolean callSubstituted;
    public boolean activationRequested;
    public boolean saveRequested;

    /**
     * The prompts are asked in this order: the function name, then the lower and upper bounds of
     * x.
     */
    public static final String[] graphLabels = { "Function's Name: ", "Min X: ", "Max X: " };
    public boolean onFileNameRow;
    public boolean inHelp;
    public boolean inList;
    public String[] fileSlotNames;

    /**
     * This and saveLabels are static finals assigned only in the static initializer below. They
     * are parallel arrays with one entry per file slot.
     */
    public static final String[] fileSlotLabels;
    public static final String[] saveLabels;
    public int bufferSize;
    public char[] assignBuffer;
    public char[] definitionLine;
    public char[] lineBuffer;
    public char[] editBuffer;
    public char[] fileNameBuffer;
    public char[] bufferG;
    public char[] plotFormBuffer;
    public char[] functionName;
    public char[] codeBuffer;
    public int minRow;
    public int pivotIndex;
    public boolean loadPending;
    public boolean pendingRedraw;
    public boolean cursorVisible;
    public int lineStart;
    public int closeParen;
    private TextInputMIDlet midlet;
    private short gridSpacing;
    public Font font;
    public char currentChar;
    public int bracketStart;
    public String prefix;
    public char[] headerBuffer;
    public char[] exprBuffer;
    public String bodyText;
    public String errorMessage;
    public char[] argBuffer;
    public char[] declBuffer;
    public String declText;
    public char[] errorBuffer;
    public String errorText;
    public char[] valueBuffer;
    public String valueText;
    public int errorTextLength;
    public String[] statusLabels;
    public int[] colors;
    public int drawMode;
    public int shownStatusIndex;
    public int blockStart;
    public int valueStart;
    public int statementStart;
    public int currentLine;
    public int nameEnd;
    public int rightSideStart;
    public int programLength;
    public int spanLength;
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
    public int tapIndex;
    public int blinkState;
    public int keyCode;
    public char equalsChar;
    public char spaceChar;
    public char argSeparator;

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
    public char[] slot0Chars;
    public char[] slot1Chars;
    public char[] slot2Chars;
    public char[] slot3Chars;
    public char[] recordChars;
    public String[] storeNames;
    public String slot0Text;
    public String slot1Text;
    public String slot2Text;
    public String slot3Text;
    public String recordText;
    public char[] fxBuffer;
    public char[] displayChars;
    public char[] argChars;
    public char[] functionDefinitions;
    public char[] boundBuffer;
    public char[] textVariables;
    public char[] arrayElements;
    public char[] defsTemp;
    public boolean complete;
    public boolean caretOn;
    private boolean caretDrawn;
    public boolean isPaused;
    public boolean autoRepeat;
    public int scanIndex;
    public int writeIndex;
    public int drawX;
    public int drawY;
    public int drawIndex;
    public int prevLineStart;
    public int lineEnd;
    public int baseY;
    public int textAreaHeight;
    public Hashtable variables;
    public boolean plotSubmitted;
    public int bufferSize2;
    public char[] programChars;
    public String programText;
    public char[] definitionBody;
    public boolean keyHeld;
    public boolean lineMarked;
    public boolean menuVisible;
    public boolean saveDone;
    public boolean loadDone;
    public Timer messageTimer;
    public boolean lineRedrawn;
    public char lastKeyChar;
    public int keyDigit;
    public int lineStartIndex;
    public int copyIndex;
    public int lineEndIndex;
    public int savedCursorX;
    public int savedCursorY;
    public int savedCursorIndex;
    public int charKeyCode;
    public int labelIndex;
    public boolean adding;
    public boolean loading;
    public int recordId;
    public int columnX;
    public boolean hasMenuFocus;
    public boolean skipCaret;
    public int prevCursorX;
    public int prevCursorIndex;
    public int delPos;
    public String textContent;
    public String remainderText;
    public String savedText;
    public int keyIndex;
    public int cipherMode;
    public int matchIndex;
    public int backIndex;
    public int rowCount;
    public int measureX;
    public int lenEnd;
    public int errorLength;
    public int termLength;
    public int startIndex;
    public String text;
    public boolean hasExtraArgs;
    public boolean plotDone;
    public boolean drawErrors;
    public int sourceIndex;
    public int extractCounter;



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
        // Underlined cannot be chosen here.
        fontStyles = new int[] { Font.STYLE_PLAIN, Font.STYLE_BOLD, Font.STYLE_ITALIC };
        // Index 0 selects small, not medium.
        fontSizes = new int[] { Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE };
        // Indexed by faceIndex.
        fontFaces = new int[] { Font.FACE_SYSTEM, Font.FACE_MONOSPACE, Font.FACE_PROPORTIONAL };
    }


    /**
     * Order matters here. Each buffer size is set before the arrays sized from it. The font is
     * created before marginTop reads its height. Full-screen mode is switched on before any width
     * is read.
     */
    public ScriptCanvas(TextInputMIDlet midlet) {
        char[] keyAlphabet = {'2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '4', '5', '6', '7'};
        this.argCount = 0;
        this.cipherTable = new String[]{"9b", "7a", "2k", "3h", "4m", "5j", "6x", "7w", "8p", "9c", "sa", "pb", "cc", "nd", "qe", "af", "tg", "uh", "oi", "zj", "qk", "kk", "om", "on", "mo", "ip", "eq", "ur", "us", "pt", "mu", "vv", "fw", "ex", "oy", "hz"};
        // Code 34 is the double-quote character. Because the field is a char, append() adds the
        // character itself, not the digits "34". In the scripts it marks caption lines; some
        // captions are opened and closed by it, others only opened.
        this.commentChar = 34;
        // menuItems is trialMenuItems without the leading "Activate" entry. An index into one list is
        // therefore one less than the matching index into the other.
        this.trialMenuItems = new String[]{"Activate", "New", "Open", "Save", "PLot", "Demos", "Help", "Exit"};
        this.menuItems = new String[]{"New", "Open", "Save", "PLot", "Demos", "Help", "Exit"};
        this.demoNames = new String[]{"1-Solution of f(x)=0", "2-Determinant of Matrix", "3-Solution of Polynom", "4-Solution of Ax=B", "5-Integral of Function ", "6-differential system 1"};
        this.maxLength = 8;
        this.demoCount = 5;
        this.selectedIndex = 0;
        this.bottomRow = 5;
        this.ifConditionFalse = false;
        this.pendingAction = true;
        // Fixed capacity of 20 entries, indices 0..19. Nothing in this class grows it.
        this.addressStack = new int[20];
        this.evaluatePromptPending = false;
        // These demo scripts are built but not kept
        new StringBuffer().append("\t").append(this.commentChar).append("solve differential systems").append(this.commentChar).append("of second order").append("\r").append("x0=0;h=0.1;m=10;n=2").append("\r").append("q=4").append("\r").append("teta[1]=1/2;teta[2]=1/2").append("\r").append("teta[3]=1;teta[4]=1").append("\r").append("y0[1]=1;y0[2]=0").append("\r").append("yp0[1]=0;yp0[2]=0").append("\r").append("b[1,0]=1/4;b[2,0]=1/4;b[2,1]=0;b[3,0]=0").append("\r").append("b[3,1]=0;b[4,3]=0;b[3,2]=1;b[4,0]=1/3").append("\r").append("b[4,1]=1/3;b[4,2]=1/3").append("\r").append("a[1,0]=1/2;a[2,1]=1/2").append("\r").append("a[2,0]=0;a[3,0]=0").append("\r").append("a[3,1]=0").append("\r").append("a[3,2]=1;a[4,0]=1/6").append("\r").append("a[4,3]=1/6;a[4,1]=1/3").append("\r").append("a[4,2]=1/3").append("\r").append("y0[1]=0;y0[2]=0.1").append("\r").append("j=0").append("\r").append("repeat").append("\r").append("i=0").append("\r").append("repeat").append("\r").append("if(j=0){if(i=0){goto proc1}}").append("\r").append("goto proc2").append("\r").append("proc1:").append("\r").append("x[0]=x0").append("\r").append("u[0]=x0").append("\r").append("k=1").append("\r").append("repeat").append("\r").append("v[k,0]=y0[k]").append("\r").append("y[k,0]=y0[k]").append("\r").append("vp[k,0]=yp0[k]").append("\r").append("yp[k,0]=yp0[k]").append("\r").append("k=k+1").append("\r").append("until k>n").append("\r").append("goto procf").append("\r").append("proc2:").append("\r").append("if(i=0){goto proc3}").append("\r").append("k=1").append("\r").append("repeat").append("\r").append("w[k]=y[k,i-1]").append("\r").append("f[k]=w[k]").append("\r").append("df[k]=yp[k,i-1]").append("\r").append("k=k+1").append("\r").append("until k>n").append("\r").append("x=u[i-1]").append("\r").append("g[1]=2*x*f[1]*f[1]+2*x*df[1]*df[1]-df[2]-cos(x)").append("\r").append("g[2]=2*f[1]*f[1]+f[2]+2*df[1]*df[1]-x*df[2]/2").append("\r").append("k=1").append("\r").append("repeat").append("\r").append("z[k,i-1]=g[k]").append("\r").append("k=k+1").append("\r").append("until k>n").append("\r").append("u[i]=u[0]+h*teta[i]").append("\r").append("k=1").append("\r").append("repeat").append("\r").append("y[k,i]=y[k,0]+h*teta[i]*yp[k,0]").append("\r").append("r=0").append("\r").append("repeat").append("\r").append("if(b[i,r]!=0){y[k,i]=y[k,i]+((h*h*b[i,r]*z[k,r])/2)}").append("\r").append("r=r+1").append("\r").append("until r>(i-1)").append("\r").append("yp[k,i]=yp[k,0]").append("\r").append("r=0").append("\r").append("repeat").append("\r").append("if(a[i,r]!=0){yp[k,i]=yp[k,i]+h*a[i,r]*z[k,r]}").append("\r").append("r=r+1").append("\r").append("until r>(i-1)").append("\r").append("k=k+1").append("\r").append("until k>n").append("\r").append("goto procf").append("\r").append("proc3:").append("\r").append("x[j]=u[q]").append("\r").append("u[0]=u[q]").append("\r").append("k=1").append("\r").append("repeat").append("\r").append("v[k,j]=y[k,q]").append("\r").append("vp[k,j]=yp[k,q]").append("\r").append("\r").append("yp[k,0]=yp[k,q]").append("\r").append("y[k,0]=y[k,q]").append("\r").append("k=k+1").append("\r").append("until k>n").append("\r").append("if(j=m){goto etiq}").append("\r").append("goto procf").append("\r").append("procf:").append("\r").append("i=i+1").append("\r").append("until i>q").append("\r").append("j=j+1").append("\r").append("until j>m").append("\r").append("etiq:").append("\r").append("v[1,1]:=;v[2,1]:=").append("\r").append('\f').append("").toString();
        // Uses n=2 equations and q=4 stages. Since teta[4]=1 and h=0.1, each outer pass moves u[0]
        // forward by h*teta[q]=0.1.
        new StringBuffer().append("\t").append(this.commentChar).append("solve differential systems").append(this.commentChar).append("of first order").append("\r").append("x0=0;h=0.1;m=10;n=2").append("\r").append("q=4").append("\r").append("teta[1]=1/2;teta[2]=1/2").append("\r").append("teta[3]=1;teta[4]=1").append("\r").append("a[1,0]=1/2;a[2,1]=1/2").append("\r").append("a[2,0]=0;a[3,0]=0").append("\r").append("a[3,1]=0").append("\r").append("a[3,2]=1;a[4,0]=1/6").append("\r").append("a[4,3]=1/6;a[4,1]=1/3").append("\r").append("a[4,2]=1/3").append("\r").append("y0[1]=0;y0[2]=0.1").append("\r").append("j=0").append("\r").append("repeat").append("\r").append("i=0").append("\r").append("repeat").append("\r").append("if(j=0){if(i=0){goto proc1}}").append("\r").append("goto proc2").append("\r").append("proc1:").append("\r").append("x[0]=x0").append("\r").append("u[0]=x0").append("\r").append("k=1").append("\r").append("repeat").append("\r").append("v[k,0]=y0[k]").append("\r").append("y[k,0]=y0[k]").append("\r").append("k=k+1").append("\r").append("until k>n").append("\r").append("goto procf").append("\r").append("proc2:").append("\r").append("if(i=0){goto proc3}").append("\r").append("k=1").append("\r").append("repeat").append("\r").append("w[k]=y[k,i-1]").append("\r").append("f[k]=w[k]").append("\r").append("k=k+1").append("\r").append("until k>n").append("\r").append("x=u[i-1]").append("\r").append("g[1]=f[2]").append("\r").append("g[2]=4*f[1]+0.1*x*x").append("\r").append("k=1").append("\r").append("repeat").append("\r").append("z[k,i-1]=g[k]").append("\r").append("k=k+1").append("\r").append("until k>n").append("\r").append("u[i]=u[0]+h*teta[i]").append("\r").append("k=1").append("\r").append("repeat").append("\r").append("y[k,i]=y[k,0]").append("\r").append("r=0").append("\r").append("repeat").append("\r").append("if(a[i,r]!=0){y[k,i]=y[k,i]+h*a[i,r]*z[k,r]}").append("\r").append("r=r+1").append("\r").append("until r>(i-1)").append("\r").append("k=k+1").append("\r").append("until k>n").append("\r").append("goto procf").append("\r").append("proc3:").append("\r").append("x[j]=u[q]").append("\r").append("u[0]=u[q]").append("\r").append("k=1").append("\r").append("repeat").append("\r").append("v[k,j]=y[k,q]").append("\r").append("y[k,0]=y[k,q]").append("\r").append("k=k+1").append("\r").append("until k>n").append("\r").append("if(j=m){goto etiq}").append("\r").append("goto procf").append("\r").append("procf:").append("\r").append("i=i+1").append("\r").append("until i>q").append("\r").append("j=j+1").append("\r").append("until j>m").append("\r").append("etiq:").append("\r").append("v[1,1]:=;v[2,1]:=").append("\r").append('\f').append("").toString();
        // Here h=(5-3)/12=1/6, and f is sampled at the 13 points x0 through x0+12h=x1. The weights
        // are 1,3,3,2,3,3,2,3,3,2,3,3,1.
        new StringBuffer().append("\t").append("x0=3\r").append(this.commentChar).append("to:").append("\r").append("x1=5").append("\r").append("f(x)=1/x").append("\r").append("h=(x1-x0)/12").append("\r").append("r=f(x0)+3*f(x0+h)+3*f(x0+2*h)+2*f(x0+3*h)").append("\r").append("r=r+3*f(x0+4*h)+3*f(x0+5*h)+2*f(x0+6*h)+3*f(x0+7*h)").append("\r").append("r=r+3*f(x0+8*h)+2*f(x0+9*h)+3*f(x0+10*h)+3*f(x0+11*h)+f(x0+12*h)").append("\r").append("r:=").append("\r").append("\f").toString();
        // With x0=3, x1=5 and n=15, h=2/15. The end corrections sample f at x0-2h (about 2.733)
        // and x1+2h (about 5.267), outside [x0,x1], so f must be defined a little past both ends.
        // The loop adds f(x0+i*h) for i=3 through 12.
        new StringBuffer().append("\t").append(this.commentChar).append("solve integral").append("\r").append(this.commentChar).append("of regular function").append("\r").append(this.commentChar).append("from:").append("\r").append("x0=3").append("\r").append(this.commentChar).append("to:").append("\r").append("x1=5").append("\r").append(this.commentChar).append("input function:").append("\r").append("f(x)=1/x").append("\r").append(this.commentChar).append("method").append("\r").append("n=15;h=(x1-x0)/n").append("\r").append("r=11*(f(x0-2*h)+f(x1+2*h))").append("\r").append("r=r-82*(f(x0-h)+f(x1+h))").append("\r").append("r=r+1522*(f(x0+h)+f(x1-h))").append("\r").append("r=r+1429*(f(x0+2*h)+f(x1-2*h))").append("\r").append("r=r/1440").append("\r").append("r=r+0.5*(f(x0)+f(x1))").append("\r").append("i=3").append("\r").append("repeat").append("\r").append("r=r+f(x0+i*h)").append("\r").append("i=i+1").append("\r").append("until i>(n-3)").append("\r").append("r=r*h").append("\r").append(this.commentChar).append("integral result:").append("\r").append("r:=").append("\r").append('\f').append("").toString();
        // Scripts are framed as a leading "\t", lines split by "\r", and a closing form feed. With
        // n=4, this one pivots on the largest entry of each column and factors into w. It then
        // solves by forward and back substitution, and any zero pivot jumps to et32.
        this.exampleText3 = new StringBuffer().append("\t").append(this.commentChar).append("solve linear system").append("\r").append(this.commentChar).append("ax=b by direct").append("\r").append(this.commentChar).append("factorization").append("\r").append("\r").append(this.commentChar).append("order of linear system").append("\r").append("n=4").append("\r").append("\r").append(this.commentChar).append("working matrix").append("\r").append("w[2,2]=0;w[2,3]=0;w[2,4]=0").append("\r").append("w[3,2]=0;w[3,3]=0;w[3,4]=0").append("\r").append("w[4,2]=0;w[4,3]=0;w[4,4]=0").append("\r").append("\r").append(this.commentChar).append("input matrix a").append("\r").append("a[1,1]=0.053;a[1,2]=2.0135").append("\r").append("a[1,3]=1.0172;a[1,4]=1.4521").append("\r").append("a[2,1]=1.2142;a[2,2]=1.5676").append("\r").append("a[2,3]=5.0431;a[2,4]=1.5834").append("\r").append("a[3,1]=2.0534;a[3,2]=7.9415").append("\r").append("a[3,3]=6.7123;a[3,4]=2.1421").append("\r").append("a[4,1]=3.9835;a[4,2]=9.1121").append("\r").append("a[4,3]=11.3451;a[4,4]=10.452").append("\r").append("\r").append(this.commentChar).append("input vector b").append("\r").append("b[1]=12.94;b[2]=25.8123").append("\r").append("b[3]=46.6417;b[4]=98.051").append("\r").append("\r").append(this.commentChar).append("method").append("\r").append("p=1").append("\r").append("amax=abs(a[1,1])").append("\r").append("j=2").append("\r").append("repeat").append("\r").append("if(abs(a[j,1])<amax){goto et2}").append("\r").append("amax=abs(a[j,1])").append("\r").append("p=j").append("\r").append("et2:").append("\r").append("j=j+1").append("\r").append("until j>n").append("\r").append("if(amax=0){goto et32}").append("\r").append("if(p!=1){j=1;repeat;t=a[1,j];a[1,j]=a[p,j];a[p,j]=t;j=j+1;until j>n;t=b[1];b[1]=b[p];b[p]=t}").append("\r").append("w[1,1]=a[1,1]").append("\r").append("j=2").append("\r").append("repeat").append("\r").append("w[1,j]=a[1,j]").append("\r").append("w[j,1]=a[j,1]/w[1,1]").append("\r").append("j=j+1").append("\r").append("until j>n").append("\r").append("i=2;repeat").append("\r").append("j=i;repeat").append("\r").append("amax=0;sum=0;k=1").append("\r").append("repeat").append("\r").append("sum=sum+w[j,k]*w[k,i]").append("\r").append("k=k+1").append("\r").append("until k>(i-1)").append("\r").append("t=abs(a[j,i]-sum)").append("\r").append("if(t<amax){goto et10}").append("\r").append("amax=t;p=j").append("\r").append("et10:").append("\r").append("j=j+1").append("\r").append("until j>n").append("\r").append("et10:").append("\r").append("if(amax=0){goto et32}").append("\r").append("if(p!=i){j=1;repeat;t=a[i,j];a[i,j]=a[p,j];a[p,j]=t;t=w[i,j];w[i,j]=w[p,j];w[p,j]=t;j=j+1;until j>n;t=b[i];b[i]=b[p];b[p]=t}").append("\r").append("sum=0;k=1").append("\r").append("repeat").append("\r").append("sum=sum+w[i,k]*w[k,i]").append("\r").append("k=k+1").append("\r").append("until k>(i-1)").append("\r").append("w[i,i]=a[i,i]-sum").append("\r").append("if(w[i,i]=0){goto et32}").append("\r").append("j=i+1").append("\r").append("if(j>n){j=n}").append("\r").append("repeat").append("\r").append("sum=0;k=1").append("\r").append("repeat").append("\r").append("sum=sum+w[i,k]*w[k,j]").append("\r").append("k=k+1;until k >(i-1)").append("\r").append("w[i,j]=a[i,j]-sum").append("\r").append("sum=0;k=1").append("\r").append("repeat").append("\r").append("sum=sum+w[j,k]*w[k,i]").append("\r").append("k=k+1;until k>(i-1)").append("\r").append("w[j,i]=(a[j,i]-sum)/w[i,i]").append("\r").append("j=j+1;until j>n").append("\r").append("i=i+1;until i>(n-1)").append("\r").append("sum=0;k=1").append("\r").append("repeat").append("\r").append("sum=sum+w[n,k]*w[k,n]").append("\r").append("k=k+1;until k>(n-1)").append("\r").append("w[n,n]=a[n,n]-sum").append("\r").append("if(w[n,n]=0){goto et32}").append("\r").append("z[1]=b[1];i=2").append("\r").append("repeat").append("\r").append("sum=0;k=1").append("\r").append("repeat").append("\r").append("sum=sum+w[i,k]*z[k]").append("\r").append("k=k+1;until k>(i-1)").append("\r").append("z[i]=b[i]-sum").append("\r").append("i=i+1;until i>n").append("\r").append("x[n]=z[n]/w[n,n]").append("\r").append("i=n-1").append("\r").append("repeat").append("\r").append("sum=0;k=i+1").append("\r").append("repeat").append("\r").append("sum=sum+w[i,k]*x[k]").append("\r").append("k=k+1;until k>n").append("\r").append("x[i]=(z[i]-sum)/w[i,i]").append("\r").append("i=i-1;until i<1").append("\r").append("\r").append(this.commentChar).append("solution:").append("\r").append("x[1]:=").append("\r").append("x[2]:=").append("\r").append("x[3]:=").append("\r").append("x[4]:=").append("\r").append("goto exit").append("\r").append("et32:").append("\r").append("no=<no unique solution").append("\r").append("no:=").append("\r").append("exit:").append("\r").append('\f').append("").toString();
        // f(0)=-0.5 and f(50)=2499/2502 have opposite signs, and the root is x=1. The first
        // midpoint is 25. The search stops on |f(x)| below eps=1e-8 or on an interval narrower
        // than eta=1e-7.
        this.bisectionHelp = new StringBuffer().append("\t").append(this.commentChar).append("bissection method used").append("\r").append(this.commentChar).append("to find solution of f(x)=0").append("\r").append(this.commentChar).append("withine interval of [x1..x2]").append("\r").append("\r").append(this.commentChar).append("given function:").append("\r").append("f(x)=(x^2-1)/(x^2+2)").append("\r").append("\r").append(this.commentChar).append("interval [x1..x2]").append("\r").append("x1=0;x2=50").append("\r").append("\r").append(this.commentChar).append("bissection method").append("\r").append("i=1;j=1;k=1").append("\r").append("eps=1e-8;eta=10*eps").append("\r").append("x=x2").append("\r").append("et1:").append("\r").append("g=f(x)").append("\r").append("if(abs(g)<eps){goto et2}").append("\r").append("if(i=1){i=2;g1=g;x=x1;goto et1}").append("\r").append("if(sign(g)=sign(g1)){if(j=1){goto et3};x2=x;goto et4}").append("\r").append("if(k=1){j=2;k=2;goto et5}").append("\r").append("x1=x").append("\r").append("et4:").append("\r").append("if(abs(x1-x2)<eta){goto et2}").append("\r").append("et5:").append("\r").append("x=(x1+x2)/2;goto et1").append("\r").append("et2:").append("\r").append("\r").append(this.commentChar).append("solution is:").append("\r").append("x:=").append("\r").append("\r").append("goto exit").append("\r").append("et3:").append("\r").append(this.commentChar).append("no solution:").append("\r").append("nosol=<no solution>").append("\r").append("nosol:=").append("\r").append("exit:").append("\r").append('\f').append("").toString();
        // The coefficients give x^4-11x^3+42x^2-64x+32 = (x-1)(x-2)(x-4)^2, so the expected roots
        // are 1, 2, 4 and 4, starting from x=6. Past maxiter=30 steps the tolerance grows tenfold
        // each time: 1e-4, 1e-3, 1e-2. Once it reaches 0.1 the current estimate is accepted.
        this.exampleText2 = new StringBuffer().append("\t").append(this.commentChar).append("newton raphson method").append("\r").append(this.commentChar).append("used to search solutions of").append(this.commentChar).append("ploynom of degree n (pn(x))").append("\r").append("\r").append(this.commentChar).append("ploynom order:").append("\r").append("n=4").append("\r").append("\r").append(this.commentChar).append("given coefficients:").append("\r").append("a[0]=1;a[1]=-11;a[2]=42;a[3]=-64;a[4]=32").append("\r").append("\r").append("eps=1e-4").append("\r").append("maxiter=30").append("\r").append("x[0]=6").append("\r").append("if(n=0){goto end}").append("\r").append("if(n=1){y[n]=-a[1]/a[0];goto end}").append("\r").append("racnul:").append("\r").append("if(a[n]=0){y[n]=0;n=n-1;goto racnul}").append("\r").append("c[-1]=0;b[0]=a[0];x=x[0]").append("\r").append("iterate:").append("\r").append("eps1=eps;iter=0").append("\r").append("loop:").append("\r").append("iter=iter+1").append("\r").append("i=1").append("\r").append("repeat").append("\r").append("b[i]=a[i]+x*b[i-1]").append("\r").append("i=i+1").append("\r").append("until (i>n)").append("\r").append("i=0").append("\r").append("et2:").append("\r").append("if(i<=(n-1)){c[i]=b[i]+x*c[i-1];i=i+1;goto et2}").append("\r").append("if(c[n-1]=0){if(b[n]!=0){x=x+0.5;goto loop}}").append("\r").append("x1=x-b[n]/c[n-1]").append("\r").append("if(abs(x1-x)<eps1){goto impresn}").append("\r").append("if(iter>maxiter){eps1=10*eps1;w=0;iter=w;if(eps1>=0.1){goto impresn}}").append("\r").append("x=x1;goto loop").append("\r").append("impresn:").append("\r").append("x[n]=x1;n=n-1").append("\r").append("if(n=1){goto derzero}").append("\r").append("i=0").append("\r").append("et6:").append("\r").append("if(i<=n){a[i]=b[i];i=i+1;goto et6}").append("\r").append("goto iterate").append("\r").append("derzero:").append("\r").append("x=-b[1]/b[0];x[n]=x").append("\r").append("\r").append("end:").append("\r").append(this.commentChar).append("results:").append("\r").append("x[1]:=").append("\r").append("x[2]:=").append("\r").append("x[3]:=").append("\r").append("x[4]:=").append("\f").toString();
        // Row i holds i^0 through i^5, a Vandermonde matrix on the nodes 1..6. Its determinant is
        // therefore 1!*2!*3!*4!*5! = 34560, which gives a known value to check the result against.
        this.determinantHelp = new StringBuffer().append("\t").append(this.commentChar).append("determinant of a square matrix").append("\r").append(this.commentChar).append("of order n a[n,n]").append("\r").append("\r").append(this.commentChar).append("matrix elements input:").append("\r").append("a[1,1]=1;a[1,2]=1;a[1,3]=1").append("\r").append("a[1,4]=1;a[1,5]=1;a[1,6]=1").append("\r").append("a[2,1]=1;a[2,2]=2;a[2,3]=4").append("\r").append("a[2,4]=8;a[2,5]=16;a[2,6]=32").append("\r").append("a[3,1]=1;a[3,2]=3;a[3,3]=9").append("\r").append("a[3,4]=27;a[3,5]=81;a[3,6]=243").append("\r").append("a[4,1]=1;a[4,2]=4;a[4,3]=16").append("\r").append("a[4,4]=64;a[4,5]=256;a[4,6]=1024").append("\r").append("a[5,1]=1;a[5,2]=5;a[5,3]=25").append("\r").append("a[5,4]=125;a[5,5]=625;a[5,6]=3125").append("\r").append("a[6,1]=1;a[6,2]=6;a[6,3]=36").append("\r").append("a[6,4]=216;a[6,5]=1296;a[6,6]=7776").append("\r").append("\r").append(this.commentChar).append("matrix order:").append("\r").append("n=6").append("\r").append("\r").append(this.commentChar).append("gaussian algorithm").append("\r").append("deter1=1;signe=1").append("\r").append("k=1").append("\r").append("normal:").append("\r").append("if(abs(a[k,k])=0){goto echange}").append("\r").append("deter1=a[k,k]*deter1").append("\r").append("i=k+1").append("\r").append("repeat").append("\r").append("r=a[i,k]/a[k,k]").append("\r").append("j=k+1").append("\r").append("repeat").append("\r").append("a[i,j]=a[i,j]-r*a[k,j]").append("\r").append("j=j+1").append("\r").append("until (j>n)").append("\r").append("i=i+1").append("\r").append("until (i>n)").append("\r").append("goto back").append("\r").append("echange:").append("\r").append("m=k+1").append("\r").append("et4:").append("\r").append("l=m").append("\r").append("if(abs(a[l,k])=0){if(l<=n){m=m+1;goto et4}}").append("\r").append("if(m=n+1){goto detnul}").append("\r").append("j=k").append("\r").append("repeat").append("\r").append("r=a[k,j];a[k,j]=a[m,j];a[m,j]=r").append("\r").append("j=j+1").append("\r").append("until(j>=n)").append("\r").append("signe=-1*signe").append("\r").append("goto normal").append("\r").append("back:").append("\r").append("if(k<(n-1)){k=k+1;goto normal}").append("\r").append("deter=a[n,n]*deter1*signe").append("\r").append("end:").append("\r").append("\r").append(this.commentChar).append("resulat:").append("\r").append("deter:=").append("\r").append("goto exit").append("\r").append("detnul:").append("\r").append("deter=<0>").append("\r").append("deter:=").append("\r").append("exit:").append("\f").toString();
        this.messageMark = "''";
        this.listingFiles = false;
        this.searchOnly = false;
        this.helpShown = false;
        this.errorFlag = false;
        this.savePending = false;
        this.openRequested = false;
        this.demosRequested = false;
        this.hasSavedPos = true;
        this.plotSubmitted = false;
        this.plotRequested = false;
        this.inPlotForm = false;
        this.alertShown = false;
        this.errorShown = false;
        this.callSubstituted = false;
        this.activationRequested = false;
        this.saveRequested = false;
        this.onFileNameRow = false;
        this.inHelp = false;
        this.inList = false;
        // Holds at most four entries, indices 0..3.
        this.fileSlotNames = new String[4];
        // Every array below is sized from this value at the moment it is created. Changing
        // bufferSize afterwards does not resize them, and indices run 0..499.
        this.bufferSize = 500;
        this.assignBuffer = new char[this.bufferSize];
        this.definitionLine = new char[this.bufferSize];
        this.lineBuffer = new char[this.bufferSize];
        this.editBuffer = new char[this.bufferSize];
        new String(this.editBuffer);
        this.fileNameBuffer = new char[this.bufferSize];
        this.bufferG = new char[this.bufferSize];
        new String(this.bufferG);
        this.plotFormBuffer = new char[this.bufferSize];
        this.functionName = new char[this.bufferSize];
        new String(this.functionName);
        this.codeBuffer = new char[this.bufferSize];
        this.demoDirty = false;
        this.pendingRedraw = false;
        this.cursorVisible = false;
        // Sizes the second group of 500-character buffers, with the same rule: it must be set
        // first and does not resize the arrays later.
        this.bufferSize2 = 500;
        this.programChars = new char[this.bufferSize2];
        this.lineFinished = false;
        this.programText = new String(this.programChars);
        this.prefix = "'Variable ";
        this.definitionBody = new char[this.bufferSize2];
        this.headerBuffer = new char[this.bufferSize2];
        this.exprBuffer = new char[this.bufferSize2];
        this.bodyText = new String(this.exprBuffer);
        this.argBuffer = new char[this.bufferSize2];
        this.declBuffer = new char[this.bufferSize2];
        this.declText = new String(this.declBuffer);
        this.errorBuffer = new char[this.bufferSize2];
        this.errorText = new String(this.errorBuffer);
        this.valueBuffer = new char[this.bufferSize2];
        this.valueText = new String(this.valueBuffer);
        this.statusLabels = new String[3];
        this.colors = new int[2];
        this.dragStartX = 0;
        this.hasFailed = false;
        this.evaluating = false;
        this.axisY = 0;
        this.grayLevel = 0;
        this.caretGray = 255;
        this.frameCount = 0;
        this.tapIndex = 0;
        this.blinkState = 0;
        this.equalsChar = '=';
        this.spaceChar = ' ';
        this.argSeparator = ';';
        this.faceIndex = 0;
        // Starts at index 0 for face, 1 for style and 2 for size in the tables above.
        this.fontStyleIndex = 1;
        this.fontSizeIndex = 2;
        this.cursorIndex = 0;
        // These buffers hold 2002 characters each, indices 0..2001.
        this.textBuffer = new char[2002];
        this.tempBuffer = new char[2002];
        this.slot0Chars = new char[2002];
        this.slot1Chars = new char[2002];
        this.slot2Chars = new char[2002];
        this.slot3Chars = new char[2002];
        this.recordChars = new char[2002];
        this.storeNames = new String[]{"File1", "File2", "File3"};
        this.slot0Text = new String(this.slot0Chars);
        this.slot1Text = new String(this.slot1Chars);
        this.slot2Text = new String(this.slot2Chars);
        this.slot3Text = new String(this.slot3Chars);
        this.recordText = new String(this.recordChars);
        this.fxBuffer = new char[2];
        new String(this.fxBuffer);
        // The 4000-character buffers are the largest here. Five of them, and textBuffer, get the
        // tab and form-feed framing once the font setup is reached.
        this.displayChars = new char[4000];
        // Only 50 characters, far shorter than the other text buffers.
        this.argChars = new char[50];
        this.functionDefinitions = new char[4000];
        this.boundBuffer = new char[4000];
        this.textVariables = new char[4000];
        this.arrayElements = new char[4000];
        this.defsTemp = new char[4000];
        this.keyHeld = false;
        this.caretOn = false;
        this.lineMarked = false;
        this.caretDrawn = false;
        this.isPaused = false;
        this.menuVisible = false;
        this.saveDone = false;
        this.loadDone = false;
        this.variables = new Hashtable();
        this.midlet = midlet;
        // The Display is tied to the MIDlet passed in, so that MIDlet must exist before this
        // canvas is built.
        this.display = Display.getDisplay(midlet);
        // Widths read after this call reflect full-screen mode, which can be larger than the
        // normal drawable area.
        this.setFullScreenMode(true);
        // Each of these buffers starts with a tab (9) and a form feed (12). These are the opener
        // and terminator that frame every demo script, so each buffer begins as an empty script.
        // Writing into index 0 or 1 would remove that framing.
        this.functionDefinitions[0] = 9;
        this.functionDefinitions[1] = 12;
        this.displayChars[0] = 9;
        this.displayChars[1] = 12;
        this.boundBuffer[0] = 9;
        this.boundBuffer[1] = 12;
        this.textVariables[0] = 9;
        this.textVariables[1] = 12;
        this.arrayElements[0] = 9;
        this.arrayElements[1] = 12;
        // The three entries fill indices 0..2 of the statusLabels array sized to 3 above.
        this.statusLabels[0] = "N.Eval.";
        this.statusLabels[1] = "Eval.";
        this.statusLabels[2] = "Error";
        // Packed 0xRRGGBB values: 0xFF0000 is red, and 255 is 0x0000FF, which is blue, not a gray
        // level.
        this.colors[0] = 0xFF0000;
        this.colors[1] = 255;
        this.drawMode = 0;
        this.currentStatusIndex = 0;
        this.shownStatusIndex = 0;
        this.textBuffer[0] = 9;
        this.textBuffer[1] = 12;
        // The font is picked only once, here. Changing faceIndex, fontStyleIndex or fontSizeIndex
        // later has no effect until getFont is called again, and each index must stay within its
        // table's length.
        this.font = Font.getFont(fontFaces[this.faceIndex], fontStyles[this.fontStyleIndex], fontSizes[this.fontSizeIndex]);
        this.marginLeft = 2;
        // Copies the current value of marginLeft (2). Later changes to marginLeft do not carry
        // over to leftMargin.
        this.leftMargin = this.marginLeft;
        // Needs the font created above. The top margin equals one line height, so the cursor
        // starts one line down.
        this.marginTop = this.font.getHeight();
        // Taken after full-screen mode, so it spans the whole display width.
        this.gridRight = this.getWidth();
        // The cursor starts at the top-left text position: x equals the 2-pixel margin, and y
        // equals one font height.
        this.cursorX = this.marginLeft;
        this.cursorY = this.marginTop;
        this.getWidth();
        this.font.charWidth('.');
        this.font.getHeight();
        // Integer division truncates. A 240-pixel-wide canvas gives 120, and a 175-pixel one gives
        // 87.
        this.indentStep = this.getWidth() / 2;
    }


    // In the editor (no form up) the text holds 2000 characters besides its leading '\t'
    private boolean editorFull() {
        return !inPlotForm && !alertShown && !errorShown && textLength() >= 2001;
    }

    // The walk back to the top visible line stops on '\t' also when an empty first line lies above
    // the screen
    private boolean firstLineAboveScreen() {
        return drawY < marginTop && textBuffer[1] == '\r';
    }

    // Multi-tap input: repeated presses of the same key cycle through its characters
    private void handleMultiTapKey(Graphics graphics, char keyChar) {
        if (blinkState == 0) {
            // In the editor a key past the 2000-character limit is dropped and nothing is left
            // pending.
            if (editorFull()) {
                return;
            }
            // This gives the digit that indexes keyLabels.
            keyDigit = keyCode - Canvas.KEY_NUM0;
            tapIndex = 0;
            currentChar = keyLabels[keyDigit].charAt(tapIndex);
            if (caretOn) {
                toggleCaret(graphics);
            }
            caretDrawn = false;
            handleKeyInput(graphics);
            blinkState = 1;
            lastKeyChar = keyChar;
            return;
        }
        // A repeat of the same key while a character is pending advances to that key's next
        // character, wrapping to the first after the last.
        if (keyChar == lastKeyChar && blinkState == 1) {
            tapIndex++;
            if (tapIndex >= keyLabels[keyDigit].length()) {
                tapIndex = 0;
            }
            keyDigit = keyCode - Canvas.KEY_NUM0;
            currentChar = keyLabels[keyDigit].charAt(tapIndex);
            caretDrawn = false;
            handleKeyInput(graphics);
            return;
        }
        // A different key: the old currentChar is drawn with caretDrawn set before it is
        // replaced, then the new key's first character becomes pending.
        caretDrawn = true;
        handleKeyInput(graphics);
        if (editorFull()) {
            return;
        }
        keyDigit = keyCode - Canvas.KEY_NUM0;
        tapIndex = 0;
        currentChar = keyLabels[keyDigit].charAt(tapIndex);
        if (caretOn) {
            toggleCaret(graphics);
        }
        caretDrawn = false;
        handleKeyInput(graphics);
        blinkState = 1;
        lastKeyChar = keyChar;
    }


    private void insertSpecialChar(Graphics graphics, char keyChar) {
        char specialChar;
        // Every key other than '#' reaching here is treated as '*'.
        if (keyCode == Canvas.KEY_POUND) {
            specialChar = equalsChar;
        } else {
            specialChar = spaceChar;
        }
        tapIndex = 0;
        // The pending multi-tap character is drawn with caretDrawn set before currentChar is
        // overwritten by the special character.
        if (blinkState == 1) {
            caretDrawn = true;
            handleKeyInput(graphics);
            currentChar = specialChar;
            if (caretOn) {
                toggleCaret(graphics);
            }
            handleKeyInput(graphics);
            caretDrawn = false;
            return;
        }
        currentChar = specialChar;
        if (caretOn) {
            toggleCaret(graphics);
        }
        handleKeyInput(graphics);
        caretDrawn = false;
    }


    /**
     * Called after the cursor has moved back across a '\r', so it now ends the previous line.
     */
    private void stepBackOverLineBreak(Graphics graphics) {
        if (cursorY == marginTop) {
            layoutLines(graphics, font);
            return;
        }
        drawIndex = cursorIndex;
        // The text starts with '\t', which stops this backward walk even on the first line.
        while (textBuffer[drawIndex] != '\t' && textBuffer[drawIndex] != '\r') {
            drawIndex--;
        }
        drawIndex++;
        lineStartIndex = drawIndex;
        leftMargin = marginLeft;
        drawX = leftMargin;
        // Shift the line left until its end fits on the screen
        while (textBuffer[drawIndex] != '\r' && textBuffer[drawIndex] != '\f') {
            drawX += font.charWidth(textBuffer[drawIndex]);
            if (drawX > getWidth()) {
                leftMargin -= indentStep;
                drawX = leftMargin;
                drawIndex = lineStartIndex;
                continue;
            }
            drawIndex++;
        }
        // A shifted line needs a full redraw. drawIndex stops on the '\r' or '\f', so one step
        // back is the last character.
        if (leftMargin != marginLeft) {
            drawIndex--;
            cursorIndex = drawIndex;
            cursorX = drawX;
            cursorY -= font.getHeight();
            drawY = cursorY;
            paintText(graphics);
            return;
        }
        measureFromCaret(font);
    }


    private void stepBackWithinLine(Graphics graphics) {
        // Without horizontal scrolling only cursorX moves, by the width of the character just
        // passed.
        if (leftMargin == marginLeft) {
            cursorX -= font.charWidth(textBuffer[cursorIndex + 1]);
            return;
        }
        drawX = cursorX - font.charWidth(textBuffer[cursorIndex]);
        if (drawX < marginLeft) {
            drawIndex = cursorIndex;
            drawY = cursorY;
            leftMargin += indentStep;
            clearViewport(graphics);
            graphics.setColor(0, 0, 0);
            // Walk back one line per font height until a line would sit above marginTop or the text
            // start is found.
            while (drawY >= marginTop && textBuffer[drawIndex] != '\t') {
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
            // steps reach the first character of the top visible line. After '\t', one step does,
            // unless the '\t' stands before an empty first line that is above the screen.
            if (textBuffer[drawIndex] == '\t' && !firstLineAboveScreen()) {
                drawIndex++;
            } else {
                drawIndex++;
                drawIndex++;
            }
            drawY = marginTop;
            while (drawY <= bottomY && textBuffer[drawIndex] != '\f') {
                drawX = leftMargin;
                while (textBuffer[drawIndex] != '\r' && textBuffer[drawIndex] != '\f') {
                    setLineColor(graphics);
                    // The anchor is the top left corner, so drawY is the top edge of the
                    // character cell.
                    graphics.drawChar(textBuffer[drawIndex], drawX, drawY, Graphics.TOP | Graphics.LEFT);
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
        if (leftMargin != marginLeft) {
            leftMargin = marginLeft;
            cursorX = leftMargin;
            drawIndex = cursorIndex;
            drawY = cursorY;
            paintText(graphics);
            return;
        }
        if (textBuffer[cursorIndex] == '\f') {
            return;
        }
        cursorX = leftMargin;
        if (textBuffer[cursorIndex] == '\r') {
            return;
        }
        cursorX += font.charWidth(textBuffer[lineStartIndex]);
    }


    /**
     * Used when the cursor would pass gridRight. It shifts every visible line left by indentStep
     * and redraws them from the top visible line.
     */
    private void scrollLineLeftAndRedraw(Graphics graphics) {
        leftMargin -= indentStep;
        drawIndex = cursorIndex;
        drawY = cursorY;
        clearViewport(graphics);
        while (drawY >= marginTop && textBuffer[drawIndex] != '\t') {
            while (textBuffer[drawIndex] != '\r' && textBuffer[drawIndex] != '\t') {
                drawIndex--;
            }
            drawY -= font.getHeight();
            if (textBuffer[drawIndex] == '\t') {
                continue;
            }
            drawIndex--;
        }
        if (textBuffer[drawIndex] == '\t' && !firstLineAboveScreen()) {
            drawIndex++;
        } else {
            drawIndex++;
            drawIndex++;
        }
        drawY = marginTop;
        while (drawY <= bottomY && textBuffer[drawIndex] != '\f') {
            drawX = leftMargin;
            while (textBuffer[drawIndex] != '\r' && textBuffer[drawIndex] != '\f') {
                setLineColor(graphics);
                graphics.drawChar(textBuffer[drawIndex], drawX, drawY, Graphics.TOP | Graphics.LEFT);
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
     * character is drawn with caretDrawn set.
     */
    private void insertLineBreak(Graphics graphics) {
        if (blinkState == 1) {
            caretDrawn = true;
            handleKeyInput(graphics);
            currentChar = '\r';
            if (caretOn) {
                toggleCaret(graphics);
            }
            handleKeyInput(graphics);
            caretDrawn = false;
            return;
        }
        currentChar = '\r';
        if (caretOn) {
            toggleCaret(graphics);
        }
        handleKeyInput(graphics);
        caretDrawn = false;
    }


    private void moveFirstFieldCursorLeft(Graphics graphics) {
        if (blinkState == 1) {
            stopBlink(graphics);
        }
        // The first field stops at '\r' as well as at '\t'; the other fields stop only at '\t'.
        if (plotFormBuffer[cursorIndex] != '\t' && plotFormBuffer[cursorIndex] != '\r') {
            if (caretOn) {
                toggleCaret(graphics);
            }
            cursorIndex--;
            cursorX -= font.charWidth(plotFormBuffer[cursorIndex + 1]);
            return;
        }
    }


    private void moveSecondFieldCursorLeft(Graphics graphics) {
        if (blinkState == 1) {
            stopBlink(graphics);
        }
        if (bufferG[cursorIndex] == '\t') {
            return;
        }
        if (caretOn) {
            toggleCaret(graphics);
        }
        cursorIndex--;
        cursorX -= font.charWidth(bufferG[cursorIndex + 1]);
    }


    private void moveThirdFieldCursorLeft(Graphics graphics) {
        if (blinkState == 1) {
            stopBlink(graphics);
        }
        if (fileNameBuffer[cursorIndex] == '\t') {
            return;
        }
        if (caretOn) {
            toggleCaret(graphics);
        }
        cursorIndex--;
        cursorX -= font.charWidth(fileNameBuffer[cursorIndex + 1]);
    }


    private void moveTextCursorLeft(Graphics graphics) {
        if (blinkState == 1) {
            stopBlink(graphics);
        }
        if (textBuffer[cursorIndex] == '\t') {
            return;
        }
        if (caretOn) {
            toggleCaret(graphics);
        }
        cursorIndex--;
        if (textBuffer[cursorIndex + 1] == '\r') {
            stepBackOverLineBreak(graphics);
            return;
        }
        stepBackWithinLine(graphics);
    }


    private void moveFirstFieldCursorRight(Graphics graphics) {
        if (blinkState == 1) {
            stopBlink(graphics);
        }
        // The cursor may not move onto the '\f' end marker or a '\r'.
        if (plotFormBuffer[cursorIndex + 1] != '\f' && plotFormBuffer[cursorIndex + 1] != '\r') {
            if (caretOn) {
                toggleCaret(graphics);
            }
            cursorIndex++;
            cursorX += font.charWidth(plotFormBuffer[cursorIndex]);
            return;
        }
    }


    private void moveSecondFieldCursorRight(Graphics graphics) {
        if (blinkState == 1) {
            stopBlink(graphics);
        }
        if (bufferG[cursorIndex + 1] != '\f' && bufferG[cursorIndex + 1] != '\r') {
            if (caretOn) {
                toggleCaret(graphics);
            }
            cursorIndex++;
            cursorX += font.charWidth(bufferG[cursorIndex]);
            return;
        }
    }


    private void moveThirdFieldCursorRight(Graphics graphics) {
        if (blinkState == 1) {
            stopBlink(graphics);
        }
        if (fileNameBuffer[cursorIndex + 1] != '\f' && fileNameBuffer[cursorIndex + 1] != '\r') {
            if (caretOn) {
                toggleCaret(graphics);
            }
            cursorIndex++;
            cursorX += font.charWidth(fileNameBuffer[cursorIndex]);
            return;
        }
    }


    private void moveTextCursorRight(Graphics graphics) {
        if (blinkState == 1) {
            stopBlink(graphics);
        }
        if (textBuffer[cursorIndex + 1] == '\f') {
            return;
        }
        if (caretOn) {
            toggleCaret(graphics);
        }
        cursorIndex++;
        if (textBuffer[cursorIndex] == '\r') {
            stepForwardOverLineBreak(graphics);
            return;
        }
        drawX = cursorX + font.charWidth(textBuffer[cursorIndex]);
        if (drawX > gridRight) {
            scrollLineLeftAndRedraw(graphics);
            return;
        }
        cursorX += font.charWidth(textBuffer[cursorIndex]);
    }


    /**
     * Paints white (0xFFFFFF) over each character from lineEnd to the end of the field.
     * It must run before the buffer is shifted, since the widths come from the characters still
     * there.
     */
    private void eraseFirstFieldTail(Graphics graphics) {
        drawY = anchorLine;
        drawX = anchorX;
        lineEndIndex = lineEnd;
        graphics.setColor(16777215);
        while (plotFormBuffer[lineEndIndex] != '\f' && plotFormBuffer[lineEndIndex] != '\r') {
            graphics.fillRect(drawX, drawY, font.charWidth(plotFormBuffer[lineEndIndex]), font.getHeight());
            drawX += font.charWidth(plotFormBuffer[lineEndIndex]);
            lineEndIndex++;
        }
    }


    private void eraseSecondFieldTail(Graphics graphics) {
        drawY = anchorLine;
        drawX = anchorX;
        lineEndIndex = lineEnd;
        graphics.setColor(16777215);
        while (bufferG[lineEndIndex] != '\f' && bufferG[lineEndIndex] != '\r') {
            graphics.fillRect(drawX, drawY, font.charWidth(bufferG[lineEndIndex]), font.getHeight());
            drawX += font.charWidth(bufferG[lineEndIndex]);
            lineEndIndex++;
        }
    }


    private void eraseThirdFieldTail(Graphics graphics) {
        drawY = anchorLine;
        drawX = anchorX;
        lineEndIndex = lineEnd;
        graphics.setColor(16777215);
        while (fileNameBuffer[lineEndIndex] != '\f' && fileNameBuffer[lineEndIndex] != '\r') {
            graphics.fillRect(drawX, drawY, font.charWidth(fileNameBuffer[lineEndIndex]), font.getHeight());
            drawX += font.charWidth(fileNameBuffer[lineEndIndex]);
            lineEndIndex++;
        }
    }


    /**
     * Draws in black from startIndex, starting at the anchorX and anchorLine of the removed
     * character.
     */
    private void drawFirstFieldTail(Graphics graphics, int startIndex) {
        graphics.setColor(0);
        drawY = anchorLine;
        drawX = anchorX;
        lineEndIndex = startIndex;
        while (plotFormBuffer[lineEndIndex] != '\f' && plotFormBuffer[lineEndIndex] != '\r') {
            graphics.drawChar(plotFormBuffer[lineEndIndex], drawX, drawY, Graphics.TOP | Graphics.LEFT);
            drawX += font.charWidth(plotFormBuffer[lineEndIndex]);
            lineEndIndex++;
        }
    }


    private void drawSecondFieldTail(Graphics graphics, int startIndex) {
        graphics.setColor(0);
        drawY = anchorLine;
        drawX = anchorX;
        lineEndIndex = startIndex;
        while (bufferG[lineEndIndex] != '\f' && bufferG[lineEndIndex] != '\r') {
            graphics.drawChar(bufferG[lineEndIndex], drawX, drawY, Graphics.TOP | Graphics.LEFT);
            drawX += font.charWidth(bufferG[lineEndIndex]);
            lineEndIndex++;
        }
    }


    private void drawThirdFieldTail(Graphics graphics, int startIndex) {
        graphics.setColor(0);
        drawY = anchorLine;
        drawX = anchorX;
        lineEndIndex = startIndex;
        while (fileNameBuffer[lineEndIndex] != '\f' && fileNameBuffer[lineEndIndex] != '\r') {
            graphics.drawChar(fileNameBuffer[lineEndIndex], drawX, drawY, Graphics.TOP | Graphics.LEFT);
            drawX += font.charWidth(fileNameBuffer[lineEndIndex]);
            lineEndIndex++;
        }
    }


    // Deletes the character before the cursor and redraws the rest of the field
    private void deleteFirstFieldChar(Graphics graphics) {
        if (blinkState == 1) {
            stopBlink(graphics);
        }
        if (plotFormBuffer[cursorIndex] != '\t' && plotFormBuffer[cursorIndex] != '\r') {
            if (caretOn) {
                toggleCaret(graphics);
            }
            stopKeyTimer();
            // The removed character is the one at cursorIndex; cursorX moves back by its width
            // before the index changes. Example: "\tabc\f" with cursorIndex 2 ('b') gives
            // cursorIndex 1, lineEnd 2 and "\tac\f" after the shift.
            cursorX -= font.charWidth(plotFormBuffer[cursorIndex]);
            cursorIndex--;
            lineEnd = cursorIndex + 1;
            anchorX = cursorX;
            anchorLine = cursorY;
            eraseFirstFieldTail(graphics);
            copyIndex = lineEnd + 1;
            lineEndIndex = 0;
            drawX = anchorX;
            // The tail is copied to tempBuffer with its '\f', then written back one slot earlier.
            // The '\f' written after it ends the shorter field.
            while (plotFormBuffer[copyIndex] != '\f') {
                tempBuffer[lineEndIndex] = plotFormBuffer[copyIndex];
                lineEndIndex++;
                copyIndex++;
            }
            tempBuffer[lineEndIndex] = plotFormBuffer[copyIndex];
            drawX = anchorX;
            writeIndex = lineEnd - 1;
            lineEndIndex = 0;
            while (tempBuffer[lineEndIndex] != '\f') {
                writeIndex++;
                plotFormBuffer[writeIndex] = tempBuffer[lineEndIndex];
                lineEndIndex++;
            }
            writeIndex++;
            plotFormBuffer[writeIndex] = '\f';
            drawFirstFieldTail(graphics, lineEnd);
            return;
        }
    }


    private void deleteSecondFieldChar(Graphics graphics) {
        if (blinkState == 1) {
            stopBlink(graphics);
        }
        if (bufferG[cursorIndex] != '\t' && bufferG[cursorIndex] != '\r') {
            if (caretOn) {
                toggleCaret(graphics);
            }
            stopKeyTimer();
            cursorX -= font.charWidth(bufferG[cursorIndex]);
            cursorIndex--;
            lineEnd = cursorIndex + 1;
            anchorX = cursorX;
            anchorLine = cursorY;
            eraseSecondFieldTail(graphics);
            copyIndex = lineEnd + 1;
            lineEndIndex = 0;
            drawX = anchorX;
            while (bufferG[copyIndex] != '\f') {
                tempBuffer[lineEndIndex] = bufferG[copyIndex];
                lineEndIndex++;
                copyIndex++;
            }
            tempBuffer[lineEndIndex] = bufferG[copyIndex];
            drawX = anchorX;
            writeIndex = lineEnd - 1;
            lineEndIndex = 0;
            while (tempBuffer[lineEndIndex] != '\f') {
                writeIndex++;
                bufferG[writeIndex] = tempBuffer[lineEndIndex];
                lineEndIndex++;
            }
            writeIndex++;
            bufferG[writeIndex] = '\f';
            drawSecondFieldTail(graphics, lineEnd);
            return;
        }
    }


    private void deleteThirdFieldChar(Graphics graphics) {
        if (blinkState == 1) {
            stopBlink(graphics);
        }
        if (fileNameBuffer[cursorIndex] != '\t' && fileNameBuffer[cursorIndex] != '\r') {
            if (caretOn) {
                toggleCaret(graphics);
            }
            stopKeyTimer();
            cursorX -= font.charWidth(fileNameBuffer[cursorIndex]);
            cursorIndex--;
            lineEnd = cursorIndex + 1;
            anchorX = cursorX;
            anchorLine = cursorY;
            eraseThirdFieldTail(graphics);
            copyIndex = lineEnd + 1;
            lineEndIndex = 0;
            drawX = anchorX;
            while (fileNameBuffer[copyIndex] != '\f') {
                tempBuffer[lineEndIndex] = fileNameBuffer[copyIndex];
                lineEndIndex++;
                copyIndex++;
            }
            tempBuffer[lineEndIndex] = fileNameBuffer[copyIndex];
            drawX = anchorX;
            writeIndex = lineEnd - 1;
            lineEndIndex = 0;
            while (tempBuffer[lineEndIndex] != '\f') {
                writeIndex++;
                fileNameBuffer[writeIndex] = tempBuffer[lineEndIndex];
                lineEndIndex++;
            }
            writeIndex++;
            fileNameBuffer[writeIndex] = '\f';
            drawThirdFieldTail(graphics, lineEnd);
            return;
        }
    }


    /**
     * Removes the character before the cursor, finds the horizontal offset at which the cursor
     * fits, and redraws. lineRedrawn tells the caller whether drawing is done.
     */
    private void realignCurrentLine(Graphics graphics) {
        lineRedrawn = false;
        if (findNextMarker()) {
            deleteCurrentLine();
            int lineStart;
            for (lineStart = this.cursorIndex; textBuffer[lineStart] != '\r' && textBuffer[lineStart] != '\t'; lineStart--) {}
            lineStart++;
            int firstIndex = lineStart;
            int startX = this.marginLeft;
            int searching = 1;
            // Find the horizontal offset at which the cursor fits on the screen
            while (searching != 0) {
                int index = lineStart;
                drawX = startX;
                int fits = 1;
                while (index <= this.cursorIndex && fits != 0) {
                    drawX += font.charWidth(textBuffer[index]);
                    if (drawX > getWidth()) {
                        startX -= indentStep;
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
            if (leftMargin != startX) {
                leftMargin = startX;
                drawIndex = this.cursorIndex;
                drawY = cursorY;
                paintText(graphics);
                lineRedrawn = true;
                return;
            }
            // With the offset unchanged, only the cursor's row is cleared across the full width
            // and redrawn.
            graphics.setColor(16777215);
            graphics.fillRect(0, cursorY, getWidth(), font.getHeight());
            drawX = leftMargin;
            drawIndex = firstIndex;
            while (textBuffer[drawIndex] != '\r' && textBuffer[drawIndex] != '\f') {
                setLineColor(graphics);
                graphics.drawChar(textBuffer[drawIndex], drawX, cursorY, Graphics.TOP | Graphics.LEFT);
                drawX += font.charWidth(textBuffer[drawIndex]);
                drawIndex++;
            }
            lineRedrawn = true;
            return;
        }
    }


    private void deleteTextChar(Graphics graphics) {
        if (blinkState == 1) {
            stopBlink(graphics);
        }
        // Nothing precedes the cursor at the '\t' start marker.
        if (textBuffer[cursorIndex] == '\t') {
            return;
        }
        if (caretOn) {
            toggleCaret(graphics);
        }
        stopKeyTimer();
        // Deleting a '\r' joins this line onto the previous one, so the cursor moves up to that
        // line's end.
        if (textBuffer[cursorIndex] == '\r') {
            cursorY -= font.getHeight();
            // If the line above is off screen, the cursor stays on marginTop and the view scrolls
            // instead.
            if (cursorY < marginTop) {
                cursorY = marginTop;
                wrapCurrentLine(graphics);
                return;
            }
            copyIndex = cursorIndex - 1;
            cursorX = leftMargin;
            // cursorX is measured from the current offset and drawX from marginLeft. The unshifted
            // width decides whether the joined line's end lies past gridRight.
            drawX = marginLeft;
            while (textBuffer[copyIndex] != '\t' && textBuffer[copyIndex] != '\r') {
                cursorX += font.charWidth(textBuffer[copyIndex]);
                drawX += font.charWidth(textBuffer[copyIndex]);
                copyIndex--;
            }
            if (drawX > gridRight) {
                wrapLineIfNeeded(graphics);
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
            if (drawX < marginLeft) {
                indentLine(graphics);
                return;
            }
        }
        rewrapLine(graphics);
    }


	private void processKeyPress(Graphics graphics) {
		// Positive codes are characters: digits, '#' and '*' are handled. None are taken
		// while the help form, list or error is up, or in the alert form off row 1.
		if(keyCode > 0) {
			if(inHelp) {
				return;
			}
			if(inList) {
				return;
			}
			if(alertShown && !onFileNameRow) {
				return;
			}
			if(errorFlag) {
				return;
			}
			char c = (char) keyCode;
			charKeyCode = keyCode;
			if(c >= '0' && c <= '9') {
				handleMultiTapKey(graphics, c);
				return;
			}
			if(keyCode == Canvas.KEY_POUND || keyCode == Canvas.KEY_STAR) {
				insertSpecialChar(graphics, c);
				return;
			}
		}
		// Negative codes are navigation keys, as the handlers called show. -1 to -4 move up, down,
		// left and right, -5 is fire, -6 opens the menu, -7 closes it or leaves an overlay, and -8
		// clears.
		if(keyCode < 0) {
			switch(keyCode) {
				case -8:
					if(inHelp) {
						return;
					}
					if(inList || menuOpen) {
						return;
					}
					if(errorFlag) {
						return;
					}
					if(errorShown) {
						deleteSecondFieldChar(graphics);
						return;
					}
					if(alertShown && !onFileNameRow) {
						return;
					}
					if(alertShown) {
						deleteThirdFieldChar(graphics);
						return;
					}
					if(inPlotForm) {
						deleteFirstFieldChar(graphics);
						return;
					}
					// A non-zero status item is redrawn as item 0 in mode 0 before the edit.
					if(shownStatusIndex != 0) {
						currentStatusIndex = 0;
						drawMode = 0;
						drawStatusItem(graphics, shownStatusIndex, currentStatusIndex, drawMode);
						shownStatusIndex = currentStatusIndex;
					}
					deleteTextChar(graphics);
					// Drawn after the edit so the count matches the new length.
					drawCounter(graphics);
					return;
				case -7:
					if(!errorFlag && !inPlotForm && !alertShown && !inHelp && !loadPending && !savePending && !inList && !errorShown && !demoDirty) {
						if(menuOpen) {
							menuOpen = false;
							drawMenuEvalBar(graphics);
							// Restores the cursor saved when the menu opened.
							cursorX = savedCursorX;
							cursorY = savedCursorY;
							cursorIndex = savedCursorIndex;
							closeOverlays();
							return;
						}
						initBuffers();
						return;
					}
					dismissError(graphics);
					returnToEditor(graphics);
					return;
				case -6:
					if(!errorFlag && !inPlotForm && !alertShown && !inHelp && !loadPending && !savePending && !inList && !errorShown && !demoDirty) {
						// The cursor is saved only while a save is pending, so reopening the menu
						// does not overwrite the earlier position.
						if(hasSavedPos) {
							savedCursorX = cursorX;
							savedCursorY = cursorY;
							savedCursorIndex = cursorIndex;
							hasSavedPos = false;
						}
						// The caret is hidden before the menu is drawn over the editor.
						if(caretOn) {
							toggleCaret(graphics);
						}
						menuOpen = true;
						layoutMenu(graphics);
						break;
					}
					return;
				case -5:
					if(menuOpen) {
						menuOpen = false;
						if(activated) {
							// Activated menu: indices 0 to 6 are New, Open, Save, PLot, Demos,
							// Help and Exit.
							switch(selectedIndex) {
								case 0:
									resetEditor(graphics);
									return;
								case 1:
									selectedIndex = 0;
									requestOpenScreen();
									return;
								case 2:
									selectedIndex = 0;
									requestSaveScreen();
									return;
								case 3:
									selectedIndex = 0;
									requestPlotScreen();
									return;
								case 4:
									selectedIndex = 0;
									requestDemoScreen();
									return;
								case 5:
									selectedIndex = 0;
									new HelpCanvas(midlet);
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
							switch(selectedIndex) {
								case 0:
									openHelp();
									return;
								case 1:
									resetEditor(graphics);
									return;
								case 2:
									selectedIndex = 0;
									requestOpenScreen();
									return;
								case 3:
									selectedIndex = 0;
									requestSaveScreen();
									return;
								case 4:
									selectedIndex = 0;
									requestPlotScreen();
									return;
								case 5:
									selectedIndex = 0;
									requestDemoScreen();
									return;
								case 6:
									selectedIndex = 0;
									new HelpCanvas(midlet);
									return;
								case 7:
									midlet.quit();
									break;
								default:
									break;
							}
						}
					}
					if(inHelp) {
						// rows 3, 5 and 7 hold the first three fields, anything else is the last one
						int row = (cursorY - marginTop) / font.getHeight();
						if(row == 3) {
							labelIndex = 0;
						} else if(row == 5) {
							labelIndex = 1;
						} else if(row == 7) {
							labelIndex = 2;
						} else {
							labelIndex = 3;
						}
						if(fileSlotNames[labelIndex] == "") {
							return;
						}
						loadPending = true;
						repaint();
						return;
					}
					if(inList) {
						pendingRedraw = true;
						selectedDemo = selectedIndex;
						repaint();
						return;
					}
					if(alertShown) {
						if(onFileNameRow) {
							return;
						}
						// Same mapping as the help form: rows 3, 5 and 7 give fields 0 to 2, any
						// other row gives field 3. Example: with a 16-pixel font and cursorY =
						// marginTop + 80, the row is 5 and the field 1.
						labelIndex = (cursorY - marginTop) / font.getHeight();
						if(labelIndex == 3) {
							labelIndex = 0;
						} else if(labelIndex == 5) {
							labelIndex = 1;
						} else if(labelIndex == 7) {
							labelIndex = 2;
						} else {
							labelIndex = 3;
						}
						savePending = true;
						alertShown = false;
						repaint();
						return;
					}
					if(errorShown) {
						demoDirty = true;
						errorShown = false;
						repaint();
						return;
					}
					// Dismissing an error also ends editing and returns to the saved cursor
					// position.
					if(errorFlag) {
						dismissError(graphics);
						errorFlag = false;
						adding = false;
						cursorX = savedCursorX;
						cursorY = savedCursorY;
						cursorIndex = savedCursorIndex;
						returnToEditor(graphics);
						return;
					}
					if(inPlotForm) {
						adding = false;
						plotSubmitted = true;
						repaint();
						return;
					}
					insertLineBreak(graphics);
					return;
				case -4:
					if(inHelp) {
						return;
					}
					if(inList || menuOpen) {
						return;
					}
					if(errorFlag) {
						return;
					}
					if(alertShown && !onFileNameRow) {
						return;
					}
					if(inPlotForm) {
						moveFirstFieldCursorRight(graphics);
						return;
					}
					if(alertShown) {
						moveThirdFieldCursorRight(graphics);
						return;
					}
					if(errorShown) {
						moveSecondFieldCursorRight(graphics);
						return;
					}
					moveTextCursorRight(graphics);
					return;
				case -3:
					if(inHelp) {
						return;
					}
					if(inList || menuOpen) {
						return;
					}
					if(errorFlag) {
						return;
					}
					if(alertShown && !onFileNameRow) {
						return;
					}
					if(inPlotForm) {
						moveFirstFieldCursorLeft(graphics);
						return;
					}
					if(alertShown) {
						moveThirdFieldCursorLeft(graphics);
						return;
					}
					if(errorShown) {
						moveSecondFieldCursorLeft(graphics);
						return;
					}
					moveTextCursorLeft(graphics);
					return;
				case -2:
					if(menuOpen) {
						moveMenuDown(graphics);
						return;
					}
					if(errorShown) {
						return;
					}
					if(inHelp) {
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
						stopBlink(graphics);
					}
					if(alertShown) {
						// Form fields sit on rows 3, 5, 7 and 9 below marginTop. Moving past row 9 is
						// ignored.
						int nextY = cursorY + 2 * font.getHeight();
						if(caretOn) {
							toggleCaret(graphics);
						}
						if(nextY > marginTop + 9 * font.getHeight()) {
							// onFileNameRow is true only while the cursor is on row 1. There digits,
							// '#', '*', clear and left/right act, and fire is ignored.
							onFileNameRow = false;
							return;
						}
						// Row 1 is the only stop above the fields, and leaving it leaves no field
						// to repaint. Unselected fields are drawn blue on white, the selected one
						// white on black.
						if(cursorY > marginTop + font.getHeight()) {
							graphics.setColor(16777215);
							graphics.fillRect(marginLeft + font.stringWidth(saveLabels[labelIndex]), cursorY, getWidth(),
									font.getHeight());
							graphics.setColor(255);
							graphics.drawString(fileSlotNames[labelIndex], marginLeft + font.stringWidth(saveLabels[labelIndex]), cursorY, Graphics.TOP | Graphics.LEFT);
						}
						cursorY = nextY;
						labelIndex = (cursorY - marginTop) / font.getHeight();
						if(labelIndex == 3) {
							labelIndex = 0;
						} else if(labelIndex == 5) {
							labelIndex = 1;
						} else if(labelIndex == 7) {
							labelIndex = 2;
						} else {
							labelIndex = 3;
						}
						graphics.setColor(0);
						graphics.fillRect(marginLeft + font.stringWidth(saveLabels[labelIndex]), cursorY, getWidth(),
								font.getHeight());
						graphics.setColor(16777215);
						graphics.drawString(fileSlotNames[labelIndex], marginLeft + font.stringWidth(saveLabels[labelIndex]), cursorY, Graphics.TOP | Graphics.LEFT);
						onFileNameRow = false;
						return;
					}
					if(inPlotForm) {
						if(caretOn) {
							toggleCaret(graphics);
						}
						int pos = cursorIndex;
						// The cursor rests on the '\r' that opens its line, or on the leading '\t'
						// for the first line. That separator is skipped before scanning for the
						// next one.
						if(plotFormBuffer[pos] == '\r') {
							pos++;
						}
						// '\r' separates lines, '\f' ends the buffer
						for(; plotFormBuffer[pos] != '\r' && plotFormBuffer[pos] != '\f'; pos++) {}
						// Reaching '\f' means the cursor is already on the last line, so the key
						// does nothing. Otherwise cursorIndex lands on the next line's '\r'.
						if(plotFormBuffer[pos] == '\r') {
							cursorY += 2 * font.getHeight();
							cursorIndex = pos;
							// Lines sit two font rows apart and the caret starts just after the
							// line's label. Example: in "\tsin\r0\r6\f" with cursorIndex 4,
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
					if(inHelp) {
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
						stopBlink(graphics);
					}
					if(alertShown) {
						int prevY = cursorY - 2 * font.getHeight();
						// Above row 1 the cursor stays where it is.
						if(prevY < marginTop + font.getHeight()) {
							onFileNameRow = true;
							return;
						}
						// Stepping from row 3 to row 1 only unselects field 0. Row 1 gets no
						// highlight here.
						if(prevY == marginTop + font.getHeight()) {
							graphics.setColor(16777215);
							graphics.fillRect(marginLeft + font.stringWidth(saveLabels[labelIndex]), cursorY, getWidth(),
									font.getHeight());
							graphics.setColor(255);
							graphics.drawString(fileSlotNames[labelIndex], marginLeft + font.stringWidth(saveLabels[labelIndex]), cursorY, Graphics.TOP | Graphics.LEFT);
							cursorY = prevY;
							onFileNameRow = true;
							return;
						}
						graphics.setColor(16777215);
						graphics.fillRect(marginLeft + font.stringWidth(saveLabels[labelIndex]), cursorY, getWidth(),
								font.getHeight());
						graphics.setColor(255);
						graphics.drawString(fileSlotNames[labelIndex], marginLeft + font.stringWidth(saveLabels[labelIndex]), cursorY, Graphics.TOP | Graphics.LEFT);
						cursorY = prevY;
						labelIndex = (cursorY - marginTop) / font.getHeight();
						if(labelIndex == 3) {
							labelIndex = 0;
						} else if(labelIndex == 5) {
							labelIndex = 1;
						} else if(labelIndex == 7) {
							labelIndex = 2;
						} else {
							labelIndex = 3;
						}
						graphics.setColor(0);
						graphics.fillRect(marginLeft + font.stringWidth(saveLabels[labelIndex]), cursorY, getWidth(),
								font.getHeight());
						graphics.setColor(16777215);
						graphics.drawString(fileSlotNames[labelIndex], marginLeft + font.stringWidth(saveLabels[labelIndex]), cursorY, Graphics.TOP | Graphics.LEFT);
						onFileNameRow = false;
						return;
					}
					if(inPlotForm) {
						if(caretOn) {
							toggleCaret(graphics);
						}
						int pos = cursorIndex;
						// '\t' marks the start of the buffer
						if(plotFormBuffer[pos] == '\r') {
							pos--;
							for(; plotFormBuffer[pos] != '\r' && plotFormBuffer[pos] != '\t'; pos--) {}
							cursorY -= 2 * font.getHeight();
							cursorIndex = pos;
							cursorX = font.stringWidth(graphLabels[graphLineIndex()]) + 2;
							return;
						}
						// Off a separator, the scan first finds this line's opening marker. A '\t'
						// there means the first line, so nothing moves.
						for(; plotFormBuffer[pos] != '\r' && plotFormBuffer[pos] != '\t'; pos--) {}
						if(plotFormBuffer[pos] == '\r') {
							pos--;
							for(; plotFormBuffer[pos] != '\r' && plotFormBuffer[pos] != '\t'; pos--) {}
							cursorY -= 2 * font.getHeight();
							cursorIndex = pos;
							cursorX = font.stringWidth(graphLabels[graphLineIndex()]) + 2;
							return;
						}
						break;
					}
					moveCursorBack(graphics, font);
					return;
				default:
					break;
			}
		}
	}


	private void moveListDown(Graphics graphics) {
		selectedRowY += font.getHeight();
		if(selectedRowY >= listTop + visibleRows * font.getHeight()) {
			selectedRowY -= font.getHeight();
			if(selectedIndex + 1 < demoCount) {
				selectedIndex++;
				// Scrolling keeps the selection on the bottom visible row, so the window starts
				// visibleRows - 1 entries earlier. Example: visibleRows 5 and selectedIndex 7 give
				// firstVisibleIndex 3.
				firstVisibleIndex = selectedIndex - visibleRows + 1;
				drawDemoList(graphics, firstVisibleIndex, selectedIndex, listTop, selectedRowY);
				return;
			}
			return;
		}
		selectedRowY -= font.getHeight();
		// Without scrolling, the old row is redrawn unselected and the next row is drawn selected.
		graphics.setColor(13884671);
		graphics.fillRect(listX, selectedRowY, getWidth(), font.getHeight());
		graphics.setColor(255);
		graphics.drawString(demoNames[selectedIndex], listX, selectedRowY, Graphics.TOP | Graphics.LEFT);
		selectedIndex++;
		selectedRowY += font.getHeight();
		graphics.setColor(65280);
		graphics.fillRect(listX, selectedRowY, getWidth(), font.getHeight());
		graphics.setColor(16777215);
		graphics.drawString(demoNames[selectedIndex], listX, selectedRowY, Graphics.TOP | Graphics.LEFT);
	}


	private void moveMenuDown(Graphics graphics) {
		selectedRowY += font.getHeight();
		if(selectedRowY >= listTop + visibleRows * font.getHeight()) {
			selectedRowY -= font.getHeight();
			if(selectedIndex + 1 < maxLength) {
				selectedIndex++;
				firstVisibleIndex = selectedIndex - visibleRows + 1;
				drawMenu(graphics, firstVisibleIndex, selectedIndex, listTop, selectedRowY);
				return;
			}
			return;
		}
		selectedRowY -= font.getHeight();
		graphics.setColor(13884671);
		graphics.fillRect(listX, selectedRowY, font.stringWidth("Activate") + 2 * font.charWidth('W') - 2, font.getHeight());
		graphics.setColor(255);
		if(activated) {
			graphics.drawString(menuItems[selectedIndex], listX, selectedRowY, Graphics.TOP | Graphics.LEFT);
		} else {
			graphics.drawString(trialMenuItems[selectedIndex], listX, selectedRowY, Graphics.TOP | Graphics.LEFT);
		}
		selectedIndex++;
		selectedRowY += font.getHeight();
		graphics.setColor(65280);
		graphics.fillRect(listX, selectedRowY, font.stringWidth("Activate") + 2 * font.charWidth('W') - 4, font.getHeight());
		graphics.setColor(16777215);
		if(activated) {
			graphics.drawString(menuItems[selectedIndex], listX, selectedRowY, Graphics.TOP | Graphics.LEFT);
			return;
		}
		graphics.drawString(trialMenuItems[selectedIndex], listX, selectedRowY, Graphics.TOP | Graphics.LEFT);
	}


	private void moveMenuUp(Graphics graphics) {
		selectedRowY -= font.getHeight();
		if(selectedRowY < listTop) {
			selectedRowY += font.getHeight();
			if(selectedIndex > 0) {
				selectedIndex--;
				// At the top row, the selection becomes the first visible entry.
				firstVisibleIndex = selectedIndex;
				drawMenu(graphics, firstVisibleIndex, selectedIndex, listTop, selectedRowY);
				return;
			}
			return;
		}
		selectedRowY += font.getHeight();
		// Index 0 is the first entry, so up does nothing.
		if(selectedIndex == 0) {
			return;
		}
		graphics.setColor(13884671);
		graphics.fillRect(listX, selectedRowY, font.stringWidth("Activate") + 2 * font.charWidth('W') - 2, font.getHeight());
		graphics.setColor(255);
		if(activated) {
			graphics.drawString(menuItems[selectedIndex], listX, selectedRowY, Graphics.TOP | Graphics.LEFT);
		} else {
			graphics.drawString(trialMenuItems[selectedIndex], listX, selectedRowY, Graphics.TOP | Graphics.LEFT);
		}
		selectedIndex--;
		selectedRowY -= font.getHeight();
		graphics.setColor(65280);
		graphics.fillRect(listX, selectedRowY, font.stringWidth("Activate") + 2 * font.charWidth('W') - 4, font.getHeight());
		graphics.setColor(16777215);
		if(activated) {
			graphics.drawString(menuItems[selectedIndex], listX, selectedRowY, Graphics.TOP | Graphics.LEFT);
			return;
		}
		graphics.drawString(trialMenuItems[selectedIndex], listX, selectedRowY, Graphics.TOP | Graphics.LEFT);
	}


	private void moveListUp(Graphics graphics) {
		selectedRowY -= font.getHeight();
		if(selectedRowY < listTop) {
			selectedRowY += font.getHeight();
			if(selectedIndex > 0) {
				selectedIndex--;
				firstVisibleIndex = selectedIndex;
				drawDemoList(graphics, firstVisibleIndex, selectedIndex, listTop, selectedRowY);
				return;
			}
			return;
		}
		selectedRowY += font.getHeight();
		if(selectedIndex == 0) {
			return;
		}
		graphics.setColor(13884671);
		graphics.fillRect(listX, selectedRowY, getWidth(), font.getHeight());
		graphics.setColor(255);
		graphics.drawString(demoNames[selectedIndex], listX, selectedRowY, Graphics.TOP | Graphics.LEFT);
		selectedIndex--;
		selectedRowY -= font.getHeight();
		graphics.setColor(65280);
		graphics.fillRect(listX, selectedRowY, getWidth(), font.getHeight());
		graphics.setColor(16777215);
		graphics.drawString(demoNames[selectedIndex], listX, selectedRowY, Graphics.TOP | Graphics.LEFT);
	}


	private void returnToEditor(Graphics graphics) {
		menuOpen = false;
		drawMenuEvalBar(graphics);
		cursorX = savedCursorX;
		cursorY = savedCursorY;
		cursorIndex = savedCursorIndex;
		closeOverlays();
		repaint();
	}


	private void drawCancelBar(Graphics graphics) {
		graphics.setColor(16711680);
		graphics.fillRect(0, baseY - font.getHeight(), getWidth(), font.getHeight());
		graphics.setColor(0);
		graphics.drawString("Cancel", getWidth() - font.stringWidth("Cancel"),
				baseY - font.getHeight(), Graphics.TOP | Graphics.LEFT);
	}


	/**
	 * Commands are ignored; all input arrives as key codes.
	 */
	public final void commandAction(Command command, Displayable displayable) {}


    // Leaving any overlay restores the editor font (face 0, style index 1, size
    // index 2), which other drawing and cursor math measure with.
    private void dismissError(Graphics graphics) {
        faceIndex = 0;
        fontStyleIndex = 1;
        fontSizeIndex = 2;
        font = Font.getFont(fontFaces[faceIndex], fontStyles[fontStyleIndex], fontSizes[fontSizeIndex]);
        graphics.setFont(font);
    }

	private void moveSlotDown(Graphics graphics) {
		int nextY = cursorY + 2 * font.getHeight();
		// Slots sit on rows 3, 5, 7 and 9. fileSlotLabels[slot] gives the label whose width
		// offsets the value.
		if(nextY > marginTop + 9 * font.getHeight()) {
			return;
		}
		int row;
		int slot;
		if((row = (cursorY - marginTop) / font.getHeight()) == 3) {
			slot = 0;
		} else if(row == 5) {
			slot = 1;
		} else if(row == 7) {
			slot = 2;
		} else {
			slot = 3;
		}
		graphics.setColor(16777215);
		graphics.fillRect(marginLeft + font.stringWidth(fileSlotLabels[slot]), marginTop + row * font.getHeight(), getWidth(),
				font.getHeight());
		graphics.setColor(255);
		graphics.drawString(fileSlotNames[slot], marginLeft + font.stringWidth(fileSlotLabels[slot]), marginTop + row * font.getHeight(), Graphics.TOP | Graphics.LEFT);
		cursorY = nextY;
		int newRow;
		int newSlot;
		if((newRow = (cursorY - marginTop) / font.getHeight()) == 3) {
			newSlot = 0;
		} else if(newRow == 5) {
			newSlot = 1;
		} else if(newRow == 7) {
			newSlot = 2;
		} else {
			newSlot = 3;
		}
		graphics.setColor(0);
		graphics.fillRect(marginLeft + font.stringWidth(fileSlotLabels[newSlot]), marginTop + newRow * font.getHeight(), getWidth(),
				font.getHeight());
		graphics.setColor(16777215);
		graphics.drawString(fileSlotNames[newSlot], marginLeft + font.stringWidth(fileSlotLabels[newSlot]), marginTop + newRow * font.getHeight(), Graphics.TOP | Graphics.LEFT);
	}


	private void moveSlotUp(Graphics graphics) {
		int prevY = cursorY - 2 * font.getHeight();
		// Unlike the alert form, this form has no row 1 stop, so the cursor never goes above row
		// 3.
		if(prevY < marginTop + 3 * font.getHeight()) {
			return;
		}
		int row;
		int slot;
		if((row = (cursorY - marginTop) / font.getHeight()) == 3) {
			slot = 0;
		} else if(row == 5) {
			slot = 1;
		} else if(row == 7) {
			slot = 2;
		} else {
			slot = 3;
		}
		graphics.setColor(16777215);
		graphics.fillRect(marginLeft + font.stringWidth(fileSlotLabels[slot]), marginTop + row * font.getHeight(), getWidth(),
				font.getHeight());
		graphics.setColor(255);
		graphics.drawString(fileSlotNames[slot], marginLeft + font.stringWidth(fileSlotLabels[slot]), marginTop + row * font.getHeight(), Graphics.TOP | Graphics.LEFT);
		cursorY = prevY;
		int newRow;
		int newSlot;
		if((newRow = (cursorY - marginTop) / font.getHeight()) == 3) {
			newSlot = 0;
		} else if(newRow == 5) {
			newSlot = 1;
		} else if(newRow == 7) {
			newSlot = 2;
		} else {
			newSlot = 3;
		}
		graphics.setColor(0);
		graphics.fillRect(marginLeft + font.stringWidth(fileSlotLabels[newSlot]), marginTop + newRow * font.getHeight(), getWidth(),
				font.getHeight());
		graphics.setColor(16777215);
		graphics.drawString(fileSlotNames[newSlot], marginLeft + font.stringWidth(fileSlotLabels[newSlot]), marginTop + newRow * font.getHeight(), Graphics.TOP | Graphics.LEFT);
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
		// the right edge. textLength() counts the leading '\t' as well.
		graphics.drawString(new StringBuffer().append(Integer.toString(textLength() - 1)).append("/").append(Integer.toString(2000))
				.toString(), getWidth() - 5 * font.charWidth('W'), 4, Graphics.TOP | Graphics.LEFT);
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
		// Counts separators at or before cursorIndex, so a cursor sitting on a line's '\r' already
		// counts that line. The result indexes graphLabels and must stay below 3.
		for(int i = 0; plotFormBuffer[i] != '\f' && i <= cursorIndex; i++) {
			if(plotFormBuffer[i] == '\r') {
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


	/**
	 * Deletion bounded by codeEnd. The forward scan stops at codeEnd + 1 even inside a
	 * line.
	 */
	private void deleteCurrentLine() {
        int start = 0;
        int end;
        for (end = this.findLineEnd(this.cursorIndex); end <= this.codeEnd && this.textBuffer[end] != '\r' && this.textBuffer[end] != '\f'; end++) {
        }
        end--;
        if (end == this.codeEnd) {
            this.deleteRestOfLine(this.codeEnd);
            for (start = this.codeEnd; this.textBuffer[start] != '\r' && this.textBuffer[start] != '\t'; start--) {
            }
            start++;
        }
        // The cursor may not pass codeEnd. It is pulled back to codeEnd and cursorX is
        // rebuilt from marginLeft plus the widths of start through codeEnd.
        if (this.cursorIndex > this.codeEnd) {
            this.cursorIndex = this.codeEnd;
            this.cursorX = this.marginLeft;
            for (; start <= this.codeEnd; start++) {
                this.cursorX += this.font.charWidth(this.textBuffer[start]);
            }
        } else {
            if (this.cancelled) {
                this.cancelled = false;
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
     * Looks on the cursor's line for the first character equal to messageMark.charAt(0). On a hit,
     * codeEnd becomes the last non-space character before it and the result is true. With no
     * hit, codeEnd is left as it was.
     */
    private boolean findNextMarker() {
        int pos;
        for (pos = this.cursorIndex; this.textBuffer[pos] != '\r' && this.textBuffer[pos] != '\t'; pos--) {
        }
        pos++;
        for (; this.textBuffer[pos] != this.messageMark.charAt(0) && this.textBuffer[pos] != '\r' && this.textBuffer[pos] != '\f'; pos++) {
        }
        if (this.textBuffer[pos] == this.messageMark.charAt(0)) {
            this.codeEnd = pos;
            pos--;
            for (; this.textBuffer[pos] == this.spaceChar; pos--) {
            }
            this.codeEnd = pos;
            return true;
        }
        return false;
    }


    /**
     * Picks the color for the character at drawIndex, with the first match winning.
     * commentChar earlier on the line, before argSeparator or ':', gives green. A ':'
     * followed by '=' after spaces gives blue. messageMark's first character anywhere on the line,
     * behind or ahead, gives red. Anything else is black. scanIndex is overwritten.
     */
    public final void setLineColor(Graphics graphics) {
        this.scanIndex = this.drawIndex;
        while (this.textBuffer[this.scanIndex] != this.commentChar && this.textBuffer[this.scanIndex] != '\r' && this.textBuffer[this.scanIndex] != '\t' && this.textBuffer[this.scanIndex] != this.argSeparator && this.textBuffer[this.scanIndex] != ':') {
            this.scanIndex--;
        }
        if (this.textBuffer[this.scanIndex] == this.commentChar) {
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
        this.scanIndex = this.drawIndex;
        while (this.textBuffer[this.scanIndex] != this.messageMark.charAt(0) && this.textBuffer[this.scanIndex] != '\r' && this.textBuffer[this.scanIndex] != '\t') {
            this.scanIndex--;
        }
        if (this.textBuffer[this.scanIndex] == this.messageMark.charAt(0)) {
            graphics.setColor(255, 0, 0);
            return;
        }
        this.scanIndex = this.drawIndex;
        while (this.textBuffer[this.scanIndex] != this.messageMark.charAt(0) && this.textBuffer[this.scanIndex] != '\r' && this.textBuffer[this.scanIndex] != '\f') {
            this.scanIndex++;
        }
        if (this.textBuffer[this.scanIndex] == this.messageMark.charAt(0)) {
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
        this.drawIndex = this.cursorIndex;
        while (this.textBuffer[this.drawIndex] != '\t' && this.textBuffer[this.drawIndex] != '\r') {
            this.drawIndex--;
        }
        this.drawIndex++;
        this.scanIndex = this.drawIndex;
        this.leftMargin = this.marginLeft;
        this.drawX = this.leftMargin;
        // Finds the horizontal scroll that lets the line up to the caret fit. Each time the right
        // edge passes getWidth(), leftMargin drops by indentStep and measuring restarts from the
        // line start. Example: marginLeft 2, indentStep 20, width 176 and a 210-pixel line give
        // leftMargin -38, because 2 and -18 overflow. indentStep must be positive or this never
        // ends.
        while (this.drawIndex <= this.cursorIndex && this.textBuffer[this.drawIndex] != '\r' && this.textBuffer[this.drawIndex] != '\f') {
            this.drawX += this.font.charWidth(this.textBuffer[this.drawIndex]);
            if (this.drawX > this.getWidth()) {
                this.leftMargin -= this.indentStep;
                this.drawX = this.leftMargin;
                this.drawIndex = this.scanIndex;
                continue;
            }
            this.drawIndex++;
        }
        this.drawIndex--;
        this.cursorX = this.drawX;
        this.drawY = this.cursorY;
        this.clearViewport(graphics);
        graphics.setColor(0, 0, 0);
        // Walks back one line per font height from the cursor row to find the buffer line that
        // lands at marginTop. The loop leaves drawIndex one character before the '\r' ahead of that
        // line, hence the +2. If the text starts on screen it stops on '\t', hence the +1 (an
        // empty first line above the screen also leaves it on '\t', one before its '\r').
        while (this.drawY >= this.marginTop && this.textBuffer[this.drawIndex] != '\t') {
            while (this.textBuffer[this.drawIndex] != '\r' && this.textBuffer[this.drawIndex] != '\t') {
                this.drawIndex--;
            }
            this.drawY -= this.font.getHeight();
            if (this.textBuffer[this.drawIndex] == '\t') {
                continue;
            }
            this.drawIndex--;
        }
        if (this.textBuffer[this.drawIndex] == '\t' && !this.firstLineAboveScreen()) {
            this.drawIndex++;
        } else {
            this.drawIndex++;
            this.drawIndex++;
        }
        this.drawY = this.marginTop;
        // Repaints every visible row with the same leftMargin, so all lines scroll sideways
        // together. cursorX picks up the right edge of the character at cursorIndex.
        while (this.drawY <= this.bottomY && this.textBuffer[this.drawIndex] != '\f') {
            this.drawX = this.leftMargin;
            while (this.textBuffer[this.drawIndex] != '\r' && this.textBuffer[this.drawIndex] != '\f') {
                this.setLineColor(graphics);
                // The anchor is the top left corner, so drawY is the top of the row.
                graphics.drawChar(this.textBuffer[this.drawIndex], this.drawX, this.drawY, Graphics.TOP | Graphics.LEFT);
                this.drawX += this.font.charWidth(this.textBuffer[this.drawIndex]);
                if (this.drawIndex == this.cursorIndex) {
                    this.cursorX = this.drawX;
                }
                this.drawIndex++;
            }
            if (this.textBuffer[this.drawIndex] == '\f') {
                continue;
            }
            this.drawIndex++;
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
        this.drawIndex = this.cursorIndex;
        this.drawY = this.cursorY;
        // Scrolls the view one indentStep to the right, then repaints it the same way as
        // wrapCurrentLine.
        this.leftMargin += this.indentStep;
        this.clearViewport(graphics);
        while (this.drawY >= this.marginTop && this.textBuffer[this.drawIndex] != '\t') {
            while (this.textBuffer[this.drawIndex] != '\r' && this.textBuffer[this.drawIndex] != '\t') {
                this.drawIndex--;
            }
            this.drawY -= this.font.getHeight();
            if (this.textBuffer[this.drawIndex] == '\t') {
                continue;
            }
            this.drawIndex--;
        }
        if (this.textBuffer[this.drawIndex] == '\t' && !this.firstLineAboveScreen()) {
            this.drawIndex++;
        } else {
            this.drawIndex++;
            this.drawIndex++;
        }
        this.drawY = this.marginTop;
        while (this.drawY <= this.bottomY && this.textBuffer[this.drawIndex] != '\f') {
            this.drawX = this.leftMargin;
            while (this.textBuffer[this.drawIndex] != '\r' && this.textBuffer[this.drawIndex] != '\f') {
                this.setLineColor(graphics);
                graphics.drawChar(this.textBuffer[this.drawIndex], this.drawX, this.drawY, Graphics.TOP | Graphics.LEFT);
                this.drawX += this.font.charWidth(this.textBuffer[this.drawIndex]);
                if (this.drawIndex == this.cursorIndex) {
                    this.cursorX = this.drawX;
                }
                this.drawIndex++;
            }
            if (this.textBuffer[this.drawIndex] == '\f') {
                continue;
            }
            this.drawIndex++;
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
        this.drawIndex = this.cursorIndex;
        while (this.textBuffer[this.drawIndex] != '\t' && this.textBuffer[this.drawIndex] != '\r') {
            this.drawIndex--;
        }
        this.drawIndex++;
        this.scanIndex = this.drawIndex;
        this.leftMargin = this.marginLeft;
        this.drawX = this.leftMargin;
        // Scrolls so that the joined line fits up to the caret, not to its end.
        while (this.drawIndex <= this.cursorIndex && this.textBuffer[this.drawIndex] != '\r' && this.textBuffer[this.drawIndex] != '\f') {
            this.drawX += this.font.charWidth(this.textBuffer[this.drawIndex]);
            if (this.drawX > this.getWidth()) {
                this.leftMargin -= this.indentStep;
                this.drawX = this.leftMargin;
                this.drawIndex = this.scanIndex;
                continue;
            }
            this.drawIndex++;
        }
        // Repaints only when the line still needs a sideways scroll. A line that fits at
        // marginLeft is not redrawn here.
        if (this.leftMargin != this.marginLeft) {
            this.drawIndex--;
            this.cursorX = this.drawX;
            this.drawY = this.cursorY;
            this.clearViewport(graphics);
            graphics.setColor(0, 0, 0);
            while (this.drawY >= this.marginTop && this.textBuffer[this.drawIndex] != '\t') {
                while (this.textBuffer[this.drawIndex] != '\r' && this.textBuffer[this.drawIndex] != '\t') {
                    this.drawIndex--;
                }
                this.drawY -= this.font.getHeight();
                if (this.textBuffer[this.drawIndex] == '\t') {
                    continue;
                }
                this.drawIndex--;
            }
            if (this.textBuffer[this.drawIndex] == '\t' && !this.firstLineAboveScreen()) {
                this.drawIndex++;
            } else {
                this.drawIndex++;
                this.drawIndex++;
            }
            this.drawY = this.marginTop;
            while (this.drawY <= this.bottomY && this.textBuffer[this.drawIndex] != '\f') {
                this.drawX = this.leftMargin;
                while (this.textBuffer[this.drawIndex] != '\r' && this.textBuffer[this.drawIndex] != '\f') {
                    this.setLineColor(graphics);
                    graphics.drawChar(this.textBuffer[this.drawIndex], this.drawX, this.drawY, Graphics.TOP | Graphics.LEFT);
                    this.drawX += this.font.charWidth(this.textBuffer[this.drawIndex]);
                    if (this.drawIndex == this.cursorIndex) {
                        this.cursorX = this.drawX;
                    }
                    this.drawIndex++;
                }
                if (this.textBuffer[this.drawIndex] == '\f') {
                    continue;
                }
                this.drawIndex++;
                this.drawY += this.font.getHeight();
            }
        }
    }


    private void drawTailLines(Graphics graphics, int start) {
        graphics.setColor(0, 0, 0);
        this.drawY = this.cursorY;
        this.drawX = this.leftMargin;
        this.drawIndex = start;
        this.lineEndIndex = this.drawIndex;
        while (this.textBuffer[this.lineEndIndex] != '\f' && this.textBuffer[this.lineEndIndex] != '\r') {
            this.setCharColor(graphics);
            graphics.drawChar(this.textBuffer[this.lineEndIndex], this.drawX, this.drawY, Graphics.TOP | Graphics.LEFT);
            this.drawX += this.font.charWidth(this.textBuffer[this.lineEndIndex]);
            this.lineEndIndex++;
        }
        this.drawY -= this.font.getHeight();
        graphics.setColor(0, 0, 0);
        // start is the first character of its line, so minus 2 steps over the '\r' to the last
        // character of the line above. For an empty line above it lands on a '\r' and draws
        // nothing.
        this.drawIndex -= 2;
        while (this.drawY >= this.marginTop) {
            this.drawX = this.leftMargin;
            this.prevLineStart = this.drawIndex;
            while (this.textBuffer[this.prevLineStart] != '\t' && this.textBuffer[this.prevLineStart] != '\r') {
                this.prevLineStart--;
            }
            this.drawIndex = this.prevLineStart - 1;
            this.prevLineStart++;
            this.lineEndIndex = this.prevLineStart;
            while (this.textBuffer[this.lineEndIndex] != '\f' && this.textBuffer[this.lineEndIndex] != '\r') {
                this.setCharColor(graphics);
                graphics.drawChar(this.textBuffer[this.lineEndIndex], this.drawX, this.drawY, Graphics.TOP | Graphics.LEFT);
                this.drawX += this.font.charWidth(this.textBuffer[this.lineEndIndex]);
                this.lineEndIndex++;
            }
            this.drawY -= this.font.getHeight();
            this.prevLineStart = this.drawIndex;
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
            graphics.setColor(this.grayLevel, this.grayLevel, this.grayLevel);
            while (this.textBuffer[this.lineEndIndex] != '\f' && this.textBuffer[this.lineEndIndex] != '\r') {
                this.setCharColor(graphics);
                graphics.drawChar(this.textBuffer[this.lineEndIndex], this.drawX, this.drawY, Graphics.TOP | Graphics.LEFT);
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
        if (this.menuOpen) {
            return;
        }
        if (!this.alertShown && !this.errorShown) {
            if (!this.activated && this.fullRedraw) {
                this.showTrialOver(graphics);
                if (this.alertShown) {
                    this.goToMenu();
                }
                return;
            }
            if (!this.inPlotForm) {
                if (this.currentChar != '\r') {
                    // cancelled is true only while realignCurrentLine runs. deleteCurrentLine
                    // clears it and skips its deletion.
                    this.cancelled = true;
                    this.realignCurrentLine(graphics);
                    this.cancelled = false;
                }
                // A new character is dropped once textLength() (the '\t' included) is 2001 or more,
                // before anything is inserted. A pending character is already in the text.
                if (this.blinkState == 0 && this.textLength() >= 2001) {
                    return;
                }
            }
        }

        // equalsChar, spaceChar and '\r' end a chunk. They reset blinkState to 0 and move the
        // anchor to the cursor. Any other key saves the anchor only when blinkState is 0.
        if (this.currentChar != this.equalsChar && this.currentChar != this.spaceChar && this.currentChar != '\r') {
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
        // writes: inPlotForm, then alert, then error, then text.
        this.scanIndex = this.cursorIndex;
        ++this.scanIndex;
        this.lineEnd = this.scanIndex;
        this.tempBuffer[0] = this.currentChar;
        this.lineEndIndex = 1;
        if (this.inPlotForm) {
            while (this.plotFormBuffer[this.scanIndex] != '\f') {
                this.tempBuffer[this.lineEndIndex] = this.plotFormBuffer[this.scanIndex];
                ++this.lineEndIndex;
                ++this.scanIndex;
            }
            this.tempBuffer[this.lineEndIndex] = this.plotFormBuffer[this.scanIndex];
        } else if (this.alertShown) {
            while (this.fileNameBuffer[this.scanIndex] != '\f') {
                this.tempBuffer[this.lineEndIndex] = this.fileNameBuffer[this.scanIndex];
                ++this.lineEndIndex;
                ++this.scanIndex;
            }
            this.tempBuffer[this.lineEndIndex] = this.fileNameBuffer[this.scanIndex];
        } else if (this.errorShown) {
            while (this.bufferG[this.scanIndex] != '\f') {
                this.tempBuffer[this.lineEndIndex] = this.bufferG[this.scanIndex];
                ++this.lineEndIndex;
                ++this.scanIndex;
            }
            this.tempBuffer[this.lineEndIndex] = this.bufferG[this.scanIndex];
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
                if (this.inPlotForm) {
                    this.plotFormBuffer[this.writeIndex] = '\r';
                    this.drawX = 0;
                } else {
                    this.textBuffer[this.writeIndex] = '\r';
                    this.drawX = 0;
                }
            } else if (this.inPlotForm) {
                this.plotFormBuffer[this.writeIndex] = this.tempBuffer[this.lineEndIndex];
            } else if (this.alertShown) {
                this.fileNameBuffer[this.writeIndex] = this.tempBuffer[this.lineEndIndex];
            } else if (this.errorShown) {
                this.bufferG[this.writeIndex] = this.tempBuffer[this.lineEndIndex];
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
        if (this.inPlotForm) {
            this.plotFormBuffer[this.writeIndex] = '\f';
        } else if (this.alertShown) {
            this.fileNameBuffer[this.writeIndex] = '\f';
        } else if (this.errorShown) {
            this.bufferG[this.writeIndex] = '\f';
        } else {
            this.textBuffer[this.writeIndex] = '\f';
        }
        // The redraw goes to the same buffer that received the write: inPlotForm first, then alert,
        // then error, otherwise drawChunk.
        if (this.inPlotForm) {
            this.wrapRunPlotForm(graphics);
            return;
        }
        if (this.alertShown) {
            this.wrapRunFileName(graphics);
            return;
        }
        if (this.errorShown) {
            this.wrapRunG(graphics);
            return;
        }
        this.drawChunk(graphics);
    }


    private void insertNewLine(Graphics graphics) {
        this.cursorRow = this.cursorX;
        this.cursorCol = this.cursorY;
        this.cursorX = this.marginLeft;
        this.cursorY += this.font.getHeight();
        this.caretDrawn = false;
        this.blinkState = 0;
        this.tapIndex = 0;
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
            this.drawIndex = this.lineEndIndex;
            this.tempIndex = this.lineEndIndex + 1;
            if (this.hasFailed) {
                this.replaceLine(graphics, this.statementStart);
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
        this.drawIndex = this.lineEndIndex;
        // lineEndIndex is taken as the '\r' that ends the previous line. The width loop starts one
        // before it, and the redraw loop's first step drops a row on it.
        this.drawIndex--;
        this.drawX = this.marginLeft;
        while (this.textBuffer[this.drawIndex] != '\r' && this.textBuffer[this.drawIndex] != '\t') {
            this.drawX += this.font.charWidth(this.textBuffer[this.drawIndex]);
            this.drawIndex--;
        }
        this.drawIndex++;
        // A previous line wider than gridRight may have been drawn scrolled, so the whole view is
        // repainted at marginLeft.
        if (this.drawX > this.gridRight) {
            this.clearViewport(graphics);
            this.drawIndex = this.lineEndIndex;
            this.drawY = this.cursorY;
            while (this.drawY >= this.marginTop && this.textBuffer[this.drawIndex] != '\t') {
                while (this.textBuffer[this.drawIndex] != '\r' && this.textBuffer[this.drawIndex] != '\t') {
                    this.drawIndex--;
                }
                this.drawY -= this.font.getHeight();
                if (this.textBuffer[this.drawIndex] == '\t') {
                    continue;
                }
                this.drawIndex--;
            }
            if (this.textBuffer[this.drawIndex] == '\t' && !this.firstLineAboveScreen()) {
                this.drawIndex++;
            } else {
                this.drawIndex++;
                this.drawIndex++;
            }
            this.drawY = this.marginTop;
            while (this.drawY <= this.bottomY && this.textBuffer[this.drawIndex] != '\f') {
                this.drawX = this.marginLeft;
                while (this.textBuffer[this.drawIndex] != '\r' && this.textBuffer[this.drawIndex] != '\f') {
                    this.setLineColor(graphics);
                    graphics.drawChar(this.textBuffer[this.drawIndex], this.drawX, this.drawY, Graphics.TOP | Graphics.LEFT);
                    this.drawX += this.font.charWidth(this.textBuffer[this.drawIndex]);
                    this.drawIndex++;
                }
                if (this.textBuffer[this.drawIndex] == '\f') {
                    continue;
                }
                this.drawIndex++;
                this.drawY += this.font.getHeight();
            }
            this.drawPendingLines(graphics, this.statementStart);
            return;
        }
        // 16777215 is white. It clears the old row from anchorX, then every full row below, before
        // the tail is redrawn from cursorRow.
        graphics.setColor(16777215);
        graphics.fillRect(this.anchorX, this.animTarget, this.getWidth(), this.font.getHeight());
        graphics.setColor(16777215);
        this.drawX = this.marginLeft;
        this.animTarget += this.font.getHeight();
        while (this.animTarget <= this.bottomY) {
            graphics.fillRect(this.drawX, this.animTarget, this.getWidth(), this.font.getHeight());
            this.animTarget += this.font.getHeight();
        }
        this.drawX = this.cursorRow;
        while (this.textBuffer[this.lineEndIndex] != '\f') {
            if (this.textBuffer[this.lineEndIndex] == '\r') {
                this.drawX = this.marginLeft;
                this.drawY += this.font.getHeight();
            } else {
                this.setCharColor(graphics);
                graphics.drawChar(this.textBuffer[this.lineEndIndex], this.drawX, this.drawY, Graphics.TOP | Graphics.LEFT);
                this.drawX += this.font.charWidth(this.textBuffer[this.lineEndIndex]);
            }
            if (this.drawY > this.bottomY) {
                this.drawPendingLines(graphics, this.statementStart);
                return;
            }
            this.lineEndIndex++;
        }
        this.drawPendingLines(graphics, this.statementStart);
    }


    private void drawErrorText(Graphics graphics, int index, int y) {
        int n;
        for (n = index; this.textBuffer[n] != '\r' && this.textBuffer[n] != '\t'; --n) {
        }
        ++n;
        this.drawX = this.marginLeft;
        graphics.setColor(255, 0, 0);
        while (this.textBuffer[n] != '\r' && this.textBuffer[n] != '\f') {
            graphics.drawChar(this.textBuffer[n], this.drawX, y, Graphics.TOP | Graphics.LEFT);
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
        // baseY 208 and font height 16 give 7 rows. listTop is then 208 - 16 - 112 = 80, which
        // leaves one row free above baseY.
        this.visibleRows = this.baseY / 3 * 2 / this.font.getHeight() - 1;
        this.listTop = this.baseY - this.font.getHeight() - this.visibleRows * this.font.getHeight();
        this.selectedRowY = this.listTop;
        this.listX = this.marginLeft;
        this.firstVisibleIndex = 0;
        this.selectedIndex = 0;
        this.drawMenuBackBar(graphics);
        this.drawMenu(graphics, this.firstVisibleIndex, this.selectedIndex, this.listTop, this.selectedRowY);
    }


    private void drawMenu(Graphics graphics, int firstItem, int selectedItem, int top, int selectedY) {
        graphics.setColor(13884671);
        graphics.fillRect(0, top - 1, this.font.stringWidth("Activate") + 2 * this.font.charWidth('W'), this.visibleRows * this.font.getHeight() + 1);
        graphics.setColor(255);
        graphics.drawRect(0, top - 1, this.font.stringWidth("Activate") + 2 * this.font.charWidth('W'), this.visibleRows * this.font.getHeight() + 1);
        graphics.setColor(255);
        int y = top;
        // Limits the rows drawn to maxLength, after the panel has been sized.
        if (this.visibleRows > this.maxLength) {
            this.visibleRows = this.maxLength;
        }
        this.copyIndex = 1;
        this.scanIndex = firstItem;
        // Reads items firstItem through firstItem + visibleRows - 1, so trialMenuItems or menuItems must
        // hold that many entries.
        while (this.copyIndex <= this.visibleRows) {
            if (this.activated) {
                graphics.drawString(this.menuItems[this.scanIndex], this.marginLeft, y, Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.drawString(this.trialMenuItems[this.scanIndex], this.marginLeft, y, Graphics.TOP | Graphics.LEFT);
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
            graphics.drawString(this.menuItems[selectedItem], this.marginLeft, selectedY, Graphics.TOP | Graphics.LEFT);
            return;
        }
        graphics.drawString(this.trialMenuItems[selectedItem], this.marginLeft, selectedY, Graphics.TOP | Graphics.LEFT);
    }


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
   //      drawRunFileName

   /**
    * Repaints the rest of the caret line from fileNameBuffer
    */
   private void drawRunFileName(Graphics g) {
       g.setColor(255, 255, 255);
       g.fillRect(cursorX, cursorY,
                  getWidth(), font.getHeight());
       drawCaret(g);
       drawX += font.charWidth(fileNameBuffer[lineEndIndex]);
       lineEndIndex++;
       while (fileNameBuffer[lineEndIndex] != '\r' && fileNameBuffer[lineEndIndex] != '\f') 
       {
           g.setColor(0);
           g.drawChar(fileNameBuffer[lineEndIndex], drawX, cursorY, Graphics.TOP|Graphics.LEFT);
           drawX += font.charWidth(fileNameBuffer[lineEndIndex]);
           lineEndIndex++;
       }
   }


   //-----------------------------------------
   //      drawRunPlotForm

   /**
    * Repaints the rest of the caret line from plotFormBuffer
    */
   private void drawRunPlotForm(Graphics g) {
       g.setColor(255, 255, 255);
       g.fillRect(cursorX, cursorY,
                  getWidth(), font.getHeight());
       drawCaret(g);
       drawX += font.charWidth(plotFormBuffer[lineEndIndex]);
       lineEndIndex++;
       while (plotFormBuffer[lineEndIndex] != '\r' && plotFormBuffer[lineEndIndex] != '\f') 
       {
           g.setColor(0);
           g.drawChar(plotFormBuffer[lineEndIndex], drawX, cursorY, Graphics.TOP|Graphics.LEFT);
           drawX += font.charWidth(plotFormBuffer[lineEndIndex]);
           lineEndIndex++;
       }
   }


   //-----------------------------------------
   //      redrawFromTop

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
      // character before a '\r', so it needs two steps to reach the first visible line; so does
      // the '\t' before an empty first line that is above the screen.
      if (textBuffer[lineEndIndex] == '\t' && !firstLineAboveScreen()) {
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
               if (textBuffer[lineEndIndex]!=equalsChar && textBuffer[lineEndIndex]!=spaceChar) {
                drawCaret(g);
               } else {
                caretDrawn = false;
                blinkState = 0;
                tapIndex = 0;
                cursorIndex++;
                cursorX += font.charWidth(textBuffer[lineEndIndex]);
               }
               cursorX = drawX;

               // Remembers where the caret line was drawn. The wrapRun and drawChunk methods
               // restart from this point.
               anchorLine = cursorY;
               anchorX = cursorX;

               if (textBuffer[lineEndIndex]==equalsChar || textBuffer[lineEndIndex]==spaceChar) {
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
   //      wrapRunPlotForm

   private void wrapRunPlotForm(Graphics g) {

          drawY = anchorLine;
          drawX = anchorX;
          lineEndIndex = columnCount;
          drawIndex = lineEndIndex;

          copyIndex = cursorY;

          animTarget = cursorX + 
          font.charWidth(plotFormBuffer[lineEndIndex]);

          // When the character under the caret would pass the right edge, nothing is redrawn.
          if (animTarget > getWidth())
              return;

          drawRunPlotForm(g);
   }


   //-----------------------------------------
   //      wrapRunG

   private void wrapRunG(Graphics g) {

          drawY = anchorLine;
          drawX = anchorX;
          lineEndIndex = columnCount;
          drawIndex = lineEndIndex;

          copyIndex = cursorY;

          animTarget = cursorX + 
          font.charWidth(bufferG[lineEndIndex]);

          if (animTarget > getWidth())
              return;

          drawRunG(g);
   }


   //-----------------------------------------
   //      wrapRunFileName

   private void wrapRunFileName(Graphics g) {

          drawY = anchorLine;
          drawX = anchorX;
          lineEndIndex = columnCount;
          drawIndex = lineEndIndex;

          copyIndex = cursorY;

          animTarget = cursorX + 
          font.charWidth(fileNameBuffer[lineEndIndex]);

          if (animTarget > getWidth())
              return;

          drawRunFileName(g);
   }


   // Draw changed char from caret
   // Repaint chars after caret

    private void drawChunk(Graphics g) {

          drawCounter(g);
          drawY = anchorLine;
          drawX = anchorX; 
          lineEndIndex = columnCount; 
          drawIndex = lineEndIndex;

          copyIndex=cursorY;

          // A pending status item is drawn once, and shownStatusIndex is then reset from
          // currentStatusIndex. A typed line break is an edit too.
          if (shownStatusIndex != 0) {
              currentStatusIndex = 0;
              drawMode = 0;
              drawStatusItem(g, shownStatusIndex, currentStatusIndex, drawMode);
              shownStatusIndex = currentStatusIndex;
          }

          // Case we change to new line
          if (textBuffer[lineEndIndex] == '\r') {
              // A '\r' under the caret means a line break was typed. The prefix of the line before
              // it is measured to set statementStart for the new line.
              scanIndex = lineEndIndex - 1;
              statementStart = lineStart(scanIndex);
              insertNewLine(g);
              return;
          }

          animTarget = cursorX + 
          font.charWidth(
          textBuffer[lineEndIndex]);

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
           if (inPlotForm) {
               g.setColor(0);
               g.drawChar(plotFormBuffer[lineEndIndex], cursorX, cursorY, Graphics.TOP|Graphics.LEFT);
           } else {
               if (alertShown) {
                   g.setColor(0);
                   g.drawChar(fileNameBuffer[lineEndIndex], cursorX, cursorY, Graphics.TOP|Graphics.LEFT);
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
           tapIndex = 0;
           cursorIndex++;
           if (inPlotForm) {
               cursorX += font.charWidth(
               plotFormBuffer[lineEndIndex]);
           } else {
               if (alertShown) {
                   cursorX += font.charWidth(
                   fileNameBuffer[lineEndIndex]);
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
       // Every branch picks its buffer the same way: inPlotForm uses plotFormBuffer, then alertShown uses
       // fileNameBuffer, then errorShown uses bufferG, and otherwise textBuffer. All three blocks in this
       // method must keep that order.
       if (inPlotForm) {
           g.fillRect(cursorX, cursorY,
           font.charWidth(plotFormBuffer[lineEndIndex]), font.getHeight());
       } else {
           if (alertShown) {
               g.fillRect(cursorX, cursorY,
               font.charWidth(fileNameBuffer[lineEndIndex]), font.getHeight());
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
       if (inPlotForm) {
           g.drawChar(plotFormBuffer[lineEndIndex], cursorX, cursorY, Graphics.TOP|Graphics.LEFT);
       } else {
           if (alertShown) {
               g.drawChar(fileNameBuffer[lineEndIndex], cursorX, cursorY, Graphics.TOP|Graphics.LEFT);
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
        while (textBuffer[scanIndex]!=commentChar
           && textBuffer[scanIndex]!='\r'
           && textBuffer[scanIndex]!='\t'
           && textBuffer[scanIndex]!=argSeparator
           && textBuffer[scanIndex]!=':') {
               scanIndex--;
        }
        if (textBuffer[scanIndex]==commentChar) {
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
        // Only the first character of messageMark is matched, and it must exist. A token character
        // anywhere on the same line, before or after this one, makes the character red.
        while (textBuffer[scanIndex]!=messageMark.charAt(0)
           && textBuffer[scanIndex]!='\r'
           && textBuffer[scanIndex]!='\t') {
               scanIndex--; 
        }
        if (textBuffer[scanIndex]==messageMark.charAt(0)) { 
            g.setColor(255, 0, 0);
            return;
        }

        // Token char after the position on this line (red)
        scanIndex = lineEndIndex;
        while (textBuffer[scanIndex]!=messageMark.charAt(0)
           && textBuffer[scanIndex]!='\r'
           && textBuffer[scanIndex]!='\f') {
               scanIndex++; 
        }
        if (textBuffer[scanIndex]==messageMark.charAt(0)) {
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

        drawIndex = k;
        leftMargin = marginLeft;
        drawX = leftMargin;
        // Shift the left margin until the whole line fits
        while (textBuffer[drawIndex] != '\r'
               && textBuffer[drawIndex] != '\f') {
            drawX += myfont.charWidth(textBuffer[drawIndex]);
            if (drawX > getWidth()) {
                leftMargin -= indentStep;
                drawX = leftMargin;
                drawIndex = k;
                continue;
            }
            drawIndex++;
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
    private void scrollTextDown(Graphics g, Font myfont) {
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
            hasMenuFocus = false;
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
                drawIndex = cursorIndex;
                drawY = cursorY;
                paintText(g);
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
          tapIndex = 0;

          // A cancelled java.util.Timer cannot schedule again, so a new animTimer is needed before
          // the next blink.
          animTimer.cancel();

          caretDrawn=false;
       }

    }

    private void stopKeyTimer() {
        if (animTimer != null) animTimer.cancel();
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

        if (menuOpen)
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
      g.fillRect(0, 0, getWidth(), textAreaHeight + marginTop);

      g.setColor(0xD3DCFF);
      g.fillRect(0, 0, getWidth(), marginTop - 2);
      drawBackBar(g);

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

      plotRequested = false;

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
      // Resets plotFormBuffer to the buffer start, two empty lines and the end of text. Setting inPlotForm
      // routes caret drawing to plotFormBuffer.
      plotFormBuffer[0] = '\t';
      plotFormBuffer[1] = '\r';
      plotFormBuffer[2] = '\r';
      plotFormBuffer[3] = '\f';

      inPlotForm = true;
  }


    // Leaves any special screen mode and saves the cursor position when asked
    private void leaveModes() {
        // If any mode flag is set, all of them are cleared together.
        if (errorFlag || inPlotForm || alertShown || inHelp || loadPending
                || savePending || inList || errorShown || demoDirty) {
            savePending = false;
            demoDirty = false;
            errorFlag = false;
            inPlotForm = false;
            alertShown = false;
            errorShown = false;
            loadPending = false;
            pendingRedraw = false;
            inList = false;
            inHelp = false;
        }
        // hasSavedPos is a one-shot request that is cleared once the caret has been saved.
        if (hasSavedPos) {
            savedCursorX = cursorX;
            savedCursorY = cursorY;
            savedCursorIndex = cursorIndex;
            hasSavedPos = false;
        }
    }


  private void drawDemoScreen(Graphics g) {

      // titlebar
      g.setGrayScale(255);
      g.fillRect(0, 0, getWidth(), textAreaHeight + marginTop);

      g.setColor(0xD3DCFF);
      g.fillRect(0, 0, getWidth(), marginTop - 2);
      drawBackBar(g);

      fontStyleIndex = 0;
      fontSizeIndex = 1;
      faceIndex = 1;
      font = Font.getFont(fontFaces[fontStyleIndex], fontStyles[fontSizeIndex], fontSizes[faceIndex]);
      g.setFont(font);
      g.setColor(0);
      g.drawString("Demos", 0, 0, Graphics.TOP|Graphics.LEFT);

      // The list uses every row except three. For example, baseY 200 and font height 20 give 7
      // rows, so listTop is 200 - 20 - 140 = 40 and the list ends one row above the bar at
      // baseY.
      visibleRows = baseY / font.getHeight() - 3;
      listTop = baseY - font.getHeight() - visibleRows * font.getHeight();
      selectedRowY = listTop;
      listX = marginLeft;
      firstVisibleIndex = 0;
      selectedIndex = 0;
      drawDemoList(g, firstVisibleIndex, selectedIndex, listTop, selectedRowY);
      demosRequested = false;
      inList = true;
  }


    private void drawDemoList(Graphics g, int firstIndex, int selected, int top, int highlightY) {
        g.setColor(0xD3DCFF);
        // The background covers bottomRow rows, which can differ from the number of names drawn.
        g.fillRect(0, top - 1, getWidth(), bottomRow * font.getHeight() + 1);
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
        // labelIndex is -10 for every loadRecord call and is restored afterwards. It is reset
        // after each record, so each one starts from the same mode.
        int savedMode = labelIndex;
        RecordEnumeration enumeration = null;
        // A store that could not be opened has no records to list.
        if (recordStore == null) {
            return;
        }
        try {
            // Null filter and comparator return every record in no defined order. Passing false
            // gives a fixed snapshot.
            enumeration = recordStore.enumerateRecords(null, null, false);
        } catch (RecordStoreNotOpenException ex) {
        }
        labelIndex = -10;
        while (enumeration.hasNextElement()) {
            try {
                recordId = enumeration.nextRecordId();
                loadRecord(g, recordId);
                // A record whose id became invalid is skipped.
                labelIndex = -10;
            } catch (InvalidRecordIDException ex) {
            }
        }
        loading = false;
        labelIndex = savedMode;
        // Releases the enumeration's resources.
        enumeration.destroy();
    }


    //--------------------
    private void refreshRecords(Graphics g) {
        recordStore = null;
        listingFiles = true;

        // The four record texts are cleared before loading so that no text from a previous store
        // remains.
        fileSlotNames[0] = "";
        fileSlotNames[1] = "";
        fileSlotNames[2] = "";
        fileSlotNames[3] = "";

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
        // listingFiles stays true for the whole load and close.
        listingFiles = false;
        drawOpenScreen(g);
    }

    
    private void drawOpenScreen(final Graphics graphics) {
        graphics.setGrayScale(255);
        graphics.fillRect(0, 0, this.getWidth(), this.textAreaHeight + this.marginTop);
        graphics.setColor(13884671);
        graphics.fillRect(0, 0, this.getWidth(), this.marginTop - 2);
        this.drawBackBar(graphics);
        this.faceIndex = 0;
        this.fontStyleIndex = 1;
        this.fontSizeIndex = 1;
        this.font = Font.getFont(ScriptCanvas.fontFaces[this.faceIndex], ScriptCanvas.fontStyles[this.fontStyleIndex], ScriptCanvas.fontSizes[this.fontSizeIndex]);
        graphics.setFont(this.font);
        graphics.setColor(0);
        graphics.drawString("Open", 0, 0, Graphics.TOP | Graphics.LEFT);
        this.openRequested = false;
        this.inHelp = true;
        graphics.setColor(0);
        graphics.drawString("File to Open:", this.marginLeft, this.marginTop + this.font.getHeight(), Graphics.TOP | Graphics.LEFT);
        graphics.drawLine(this.marginLeft, this.marginTop + 2 * this.font.getHeight(), this.marginLeft + this.font.stringWidth("File to Open:"), this.marginTop + 2 * this.font.getHeight());
        graphics.setColor(0);
        graphics.drawString(ScriptCanvas.fileSlotLabels[0], this.marginLeft, this.marginTop + 3 * this.font.getHeight(), Graphics.TOP | Graphics.LEFT);
        graphics.fillRect(this.marginLeft + this.font.stringWidth(ScriptCanvas.fileSlotLabels[0]), this.marginTop + 3 * this.font.getHeight(), this.getWidth(), this.font.getHeight());
        graphics.setColor(16777215);
        graphics.drawString(this.fileSlotNames[0], this.marginLeft + this.font.stringWidth(ScriptCanvas.fileSlotLabels[0]), this.marginTop + 3 * this.font.getHeight(), Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0);
        graphics.drawString(ScriptCanvas.fileSlotLabels[1], this.marginLeft, this.marginTop + 5 * this.font.getHeight(), Graphics.TOP | Graphics.LEFT);
        graphics.setColor(255);
        graphics.drawString(this.fileSlotNames[1], this.marginLeft + this.font.stringWidth(ScriptCanvas.fileSlotLabels[1]), this.marginTop + 5 * this.font.getHeight(), Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0);
        graphics.drawString(ScriptCanvas.fileSlotLabels[2], this.marginLeft, this.marginTop + 7 * this.font.getHeight(), Graphics.TOP | Graphics.LEFT);
        graphics.setColor(255);
        graphics.drawString(this.fileSlotNames[2], this.marginLeft + this.font.stringWidth(ScriptCanvas.fileSlotLabels[2]), this.marginTop + 7 * this.font.getHeight(), Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0);
        graphics.drawString(ScriptCanvas.fileSlotLabels[3], this.marginLeft, this.marginTop + 9 * this.font.getHeight(), Graphics.TOP | Graphics.LEFT);
        graphics.setColor(255);
        graphics.drawString(this.fileSlotNames[3], this.marginLeft + this.font.stringWidth(ScriptCanvas.fileSlotLabels[3]), this.marginTop + 9 * this.font.getHeight(), Graphics.TOP | Graphics.LEFT);
        if (this.caretOn) {
            this.toggleCaret(graphics);
        }
        this.cursorY = this.marginTop + 3 * this.font.getHeight();
    }

    
    // Draws the bottom bar with a right-aligned "Back" label
    private void drawBackBar(final Graphics graphics) {
        graphics.setColor(16711680);
        graphics.fillRect(0, this.baseY - this.font.getHeight(), this.getWidth(), this.font.getHeight());
        graphics.setColor(0);
        graphics.drawString("Back", this.getWidth() - this.font.stringWidth("Back"), this.baseY - this.font.getHeight(), Graphics.TOP | Graphics.LEFT);
    }

    
    private void drawActivationScreen(final Graphics graphics) {
        graphics.setGrayScale(255);
        graphics.fillRect(0, 0, this.getWidth(), this.textAreaHeight + this.marginTop);
        graphics.setColor(13884671);
        graphics.fillRect(0, 0, this.getWidth(), this.marginTop - 2);
        this.drawBackBar(graphics);
        this.faceIndex = 0;
        this.fontStyleIndex = 1;
        this.fontSizeIndex = 1;
        this.font = Font.getFont(ScriptCanvas.fontFaces[this.faceIndex], ScriptCanvas.fontStyles[this.fontStyleIndex], ScriptCanvas.fontSizes[this.fontSizeIndex]);
        graphics.setFont(this.font);
        graphics.setColor(0);
        graphics.drawString("Activation", 0, 0, Graphics.TOP | Graphics.LEFT);
        this.activationRequested = false;
        this.errorShown = true;
        graphics.setColor(0);
        graphics.drawString("Serial Number:", this.marginLeft, this.marginTop + this.font.getHeight(), Graphics.TOP | Graphics.LEFT);
        graphics.setColor(255);
        graphics.drawRect(this.marginLeft, this.marginTop + 2 * this.font.getHeight() - 1, this.getWidth(), this.font.getHeight() + 1);
        String string = "";
        for (int i = 0; i < 12; ++i) {
            string = new StringBuffer().append(string).append(this.displayText.charAt(i)).toString();
        }
        graphics.drawString(new StringBuffer().append(string).append("").toString(), this.marginLeft + 1, this.marginTop + 2 * this.font.getHeight() - 1, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0);
        graphics.drawString("Type Password", this.marginLeft, this.marginTop + 4 * this.font.getHeight(), Graphics.TOP | Graphics.LEFT);
        graphics.setColor(255);
        graphics.drawRect(this.marginLeft, this.marginTop + 5 * this.font.getHeight() - 1, this.getWidth(), this.font.getHeight() + 1);
    }

    
    private void drawSaveScreen(final Graphics graphics) {
        graphics.setGrayScale(255);
        graphics.fillRect(0, 0, this.getWidth(), this.textAreaHeight + this.marginTop);
        graphics.setColor(13884671);
        graphics.fillRect(0, 0, this.getWidth(), this.marginTop - 2);
        this.drawBackBar(graphics);
        this.faceIndex = 0;
        this.fontStyleIndex = 1;
        this.fontSizeIndex = 1;
        this.font = Font.getFont(ScriptCanvas.fontFaces[this.faceIndex], ScriptCanvas.fontStyles[this.fontStyleIndex], ScriptCanvas.fontSizes[this.fontSizeIndex]);
        graphics.setFont(this.font);
        graphics.setColor(0);
        graphics.drawString("Save", 0, 0, Graphics.TOP | Graphics.LEFT);
        this.saveRequested = false;
        this.alertShown = true;
        graphics.setColor(0);
        graphics.drawString("File's Name:", this.marginLeft, this.marginTop + this.font.getHeight(), Graphics.TOP | Graphics.LEFT);
        graphics.setColor(255);
        graphics.drawRect(this.marginLeft + this.font.stringWidth("File's Name:") - 1, this.marginTop + this.font.getHeight() - 1, this.getWidth(), this.font.getHeight() + 1);
        graphics.setColor(0);
        graphics.drawString(ScriptCanvas.saveLabels[0], this.marginLeft, this.marginTop + 3 * this.font.getHeight(), Graphics.TOP | Graphics.LEFT);
        graphics.setColor(255);
        graphics.drawString(this.fileSlotNames[0], this.marginLeft + this.font.stringWidth(ScriptCanvas.saveLabels[0]), this.marginTop + 3 * this.font.getHeight(), Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0);
        graphics.drawString(ScriptCanvas.saveLabels[1], this.marginLeft, this.marginTop + 5 * this.font.getHeight(), Graphics.TOP | Graphics.LEFT);
        graphics.setColor(255);
        graphics.drawString(this.fileSlotNames[1], this.marginLeft + this.font.stringWidth(ScriptCanvas.saveLabels[1]), this.marginTop + 5 * this.font.getHeight(), Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0);
        graphics.drawString(ScriptCanvas.saveLabels[2], this.marginLeft, this.marginTop + 7 * this.font.getHeight(), Graphics.TOP | Graphics.LEFT);
        graphics.setColor(255);
        graphics.drawString(this.fileSlotNames[2], this.marginLeft + this.font.stringWidth(ScriptCanvas.saveLabels[2]), this.marginTop + 7 * this.font.getHeight(), Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0);
        graphics.drawString(ScriptCanvas.saveLabels[3], this.marginLeft, this.marginTop + 9 * this.font.getHeight(), Graphics.TOP | Graphics.LEFT);
        graphics.setColor(255);
        graphics.drawString(this.fileSlotNames[3], this.marginLeft + this.font.stringWidth(ScriptCanvas.saveLabels[3]), this.marginTop + 9 * this.font.getHeight(), Graphics.TOP | Graphics.LEFT);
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
        this.listingFiles = true;
        this.fileSlotNames[0] = "";
        this.fileSlotNames[1] = "";
        this.fileSlotNames[2] = "";
        this.fileSlotNames[3] = "";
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
        this.listingFiles = false;
        this.drawSaveScreen(graphics);
        this.cursorX = this.marginLeft + this.font.stringWidth("File's Name: ");
        this.cursorY = this.marginTop + this.font.getHeight();
        this.cursorIndex = 0;
        this.fileNameBuffer[0] = '\t';
        this.fileNameBuffer[1] = '\f';
    }

    
    public final void paint(final Graphics graphics) {
        graphics.setFont(this.font);
        if (this.fontChangePending) {
            this.faceIndex = 0;
            this.fontStyleIndex = 1;
            this.fontSizeIndex = 2;
            this.font = Font.getFont(ScriptCanvas.fontFaces[this.faceIndex], ScriptCanvas.fontStyles[this.fontStyleIndex], ScriptCanvas.fontSizes[this.fontSizeIndex]);
            graphics.setFont(this.font);
            this.returnToEditor(graphics);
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
        if (this.demosRequested) {
            this.drawDemoScreen(graphics);
            return;
        }
        if (this.savePending) {
            this.saveLabel(graphics);
            this.returnToEditor(graphics);
            return;
        }
        if (this.demoDirty) {
            if (this.checkPassword()) {
                this.maxLength = 7;
                this.licenseFlags[0] = 1;
                this.licenseFlags[1] = 0;
                this.licenseFlags[2] = 1;
                this.saveMaster(4);
                this.activated = true;
                this.returnToEditor(graphics);
                this.inParens = true;
                this.inputText = "MathPro Activated";
            }
            else {
                this.returnToEditor(graphics);
                this.inParens = true;
                this.inputText = "Wrong Pasword";
            }
            this.demoDirty = false;
            return;
        }
        if (this.evaluating) {
            if (this.inPlotForm) {
                this.parseInput(graphics);
                this.plotSubmitted = false;
            }
            else {
                this.runProgram(graphics);
            }
            this.evaluating = false;
            return;
        }
        if (this.plotSubmitted) {
            this.parseInput(graphics);
            this.plotSubmitted = false;
            return;
        }
        if (this.plotRequested) {
            this.drawPlotScreen(graphics);
            return;
        }
        if (!this.inPlotForm && !this.alertShown && !this.errorShown) {
            if (this.adding) {
                this.processKeyPress(graphics);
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
                this.textAreaHeight = this.baseY - 2 * this.font.getHeight();
                this.drawStatusBar(graphics);
                this.drawMenuEvalBar(graphics);
                this.drawCounter(graphics);
                this.isPaused = true;
                return;
            }
            if (this.complete) {
                this.drawStatusBar(graphics);
                this.drawMenuEvalBar(graphics);
                this.drawCounter(graphics);
                this.drawIndex = this.cursorIndex;
                this.drawY = this.cursorY;
                this.complete = false;
                this.paintText(graphics);
                if (this.inParens) {
                    this.drawMessage(graphics, this.inputText);
                    (this.messageTimer = new Timer()).schedule(new UpdateTask(this), 1500L);
                    this.inParens = false;
                }
                return;
            }
            if (this.loadPending) {
                if (!this.errorFlag && !this.inPlotForm) {
                    this.loadFromStore(graphics);
                    this.loadPending = false;
                    return;
                }
                this.loadPending = false;
                return;
            }
            if (this.pendingRedraw) {
                if (!this.errorFlag && !this.inPlotForm) {
                    this.prepareExample(graphics);
                    this.pendingRedraw = false;
                    return;
                }
                this.pendingRedraw = false;
                return;
            }
        }
        else {
            if (this.adding) {
                this.processKeyPress(graphics);
                this.adding = false;
            }
            if (this.caretDrawn) {
                this.stopBlink(graphics);
            }
            if (this.inPlotForm) {
                this.toggleCaret(graphics);
            }
            if (this.errorShown) {
                this.toggleCaret(graphics);
            }
            if (this.alertShown && this.onFileNameRow) {
                this.toggleCaret(graphics);
            }
        }
        if (this.pendingAction) {
            this.finishEdit();
            this.pendingAction = false;
            return;
        }
        if (this.evaluatePromptPending) {
            this.evaluatePromptPending = false;
            this.drawMenuEvalBar(graphics);
            this.showEvaluatePrompt(graphics);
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
        graphics.fillRect(0, this.marginTop, this.getWidth(), this.textAreaHeight);
        graphics.setColor(13884671);
        graphics.fillRect(0, 0, this.getWidth(), this.marginTop);
        this.faceIndex = 0;
        this.fontStyleIndex = 1;
        this.fontSizeIndex = 0;
        this.font = Font.getFont(ScriptCanvas.fontFaces[this.faceIndex], ScriptCanvas.fontStyles[this.fontStyleIndex], ScriptCanvas.fontSizes[this.fontSizeIndex]);
        graphics.setFont(this.font);
        graphics.setColor(15790080);
        graphics.fillRect(0, 3, this.stringWidth("Status:") + this.stringWidth(this.statusLabels[this.currentStatusIndex]), this.font.getHeight());
        graphics.setColor(255);
        graphics.drawString("Status:", 0, 4, Graphics.TOP | Graphics.LEFT);
        this.drawStatusItem(graphics, this.shownStatusIndex, this.currentStatusIndex, this.drawMode);
    }

    
    private void drawStatusItem(final Graphics graphics, final int previousStatusIndex, final int statusIndex, final int colorIndex) {
        this.faceIndex = 0;
        this.fontStyleIndex = 1;
        this.fontSizeIndex = 0;
        this.font = Font.getFont(ScriptCanvas.fontFaces[this.faceIndex], ScriptCanvas.fontStyles[this.fontStyleIndex], ScriptCanvas.fontSizes[this.fontSizeIndex]);
        graphics.setFont(this.font);
        graphics.setColor(13884671);
        graphics.fillRect(this.stringWidth("Status:"), 3, this.stringWidth(this.statusLabels[previousStatusIndex]), this.font.getHeight());
        graphics.setColor(13884671);
        graphics.drawRect(0, 3, this.stringWidth("Status:") + this.stringWidth(this.statusLabels[previousStatusIndex]), this.font.getHeight());
        graphics.setColor(15790080);
        graphics.fillRect(this.stringWidth("Status:"), 3, this.stringWidth(this.statusLabels[statusIndex]), this.font.getHeight());
        graphics.setColor(this.colors[colorIndex]);
        graphics.drawString(this.statusLabels[statusIndex], this.stringWidth("Status:"), 4, Graphics.TOP | Graphics.LEFT);
        this.faceIndex = 0;
        this.fontStyleIndex = 1;
        this.fontSizeIndex = 2;
        this.font = Font.getFont(ScriptCanvas.fontFaces[this.faceIndex], ScriptCanvas.fontStyles[this.fontStyleIndex], ScriptCanvas.fontSizes[this.fontSizeIndex]);
        graphics.setFont(this.font);
    }

    
    private void clearViewport(final Graphics graphics) {
        graphics.setGrayScale(255);
        graphics.fillRect(0, this.marginTop, this.getWidth(), this.textAreaHeight);
    }

    
    private void drawTextForward(final Graphics graphics) {
        this.drawY = this.marginTop;
        this.drawX = this.leftMargin;
        this.lineEndIndex = this.lineStart;
        while (this.textBuffer[this.lineEndIndex] != '\f' && this.drawY <= this.bottomY) {
            this.lineEndIndex = this.lineEndIndex;
            while (this.textBuffer[this.lineEndIndex] != '\f' && this.textBuffer[this.lineEndIndex] != '\r') {
                this.setCharColor(graphics);
                graphics.drawChar(this.textBuffer[this.lineEndIndex], this.drawX, this.drawY, Graphics.TOP | Graphics.LEFT);
                this.drawX += this.font.charWidth(this.textBuffer[this.lineEndIndex]);
                ++this.lineEndIndex;
            }
            if (this.textBuffer[this.lineEndIndex] == '\f') {
                return;
            }
            this.drawX = this.leftMargin;
            ++this.lineEndIndex;
            this.drawY += this.font.getHeight();
        }
    }

    
    private void drawTextBackward(final Graphics graphics) {
        this.drawIndex = this.lineStart;
        this.drawY = this.cursorY - this.font.getHeight();
        this.drawX = this.leftMargin;
        this.lineEndIndex = this.drawIndex;
        while (this.textBuffer[this.lineEndIndex] != '\f' && this.textBuffer[this.lineEndIndex] != '\r') {
            this.setCharColor(graphics);
            graphics.drawChar(this.textBuffer[this.lineEndIndex], this.drawX, this.bottomY, Graphics.TOP | Graphics.LEFT);
            this.drawX += this.font.charWidth(this.textBuffer[this.lineEndIndex]);
            ++this.lineEndIndex;
        }
        this.drawY -= this.font.getHeight();
        this.drawIndex -= 2;
        while (this.drawY >= this.marginTop) {
            this.drawX = this.leftMargin;
            this.backIndex = this.drawIndex;
            while (this.textBuffer[this.backIndex] != '\t' && this.textBuffer[this.backIndex] != '\r') {
                --this.backIndex;
            }
            this.drawIndex = this.backIndex - 1;
            ++this.backIndex;
            this.lineEndIndex = this.backIndex;
            while (this.textBuffer[this.lineEndIndex] != '\f' && this.textBuffer[this.lineEndIndex] != '\r') {
                this.setCharColor(graphics);
                graphics.drawChar(this.textBuffer[this.lineEndIndex], this.drawX, this.drawY, Graphics.TOP | Graphics.LEFT);
                this.drawX += this.font.charWidth(this.textBuffer[this.lineEndIndex]);
                ++this.lineEndIndex;
            }
            this.drawY -= this.font.getHeight();
            this.backIndex = this.drawIndex;
        }
    }

    
    private void setCharColor(final Graphics graphics) {
        for (scanIndex = lineEndIndex; textBuffer[scanIndex] != commentChar; --scanIndex) {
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
        if (textBuffer[scanIndex] == commentChar) {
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
        for (scanIndex = lineEndIndex; textBuffer[scanIndex] != messageMark.charAt(0); --scanIndex) {
            if (textBuffer[scanIndex] == '\r') {
                break;
            }
            if (textBuffer[scanIndex] == '\t') {
                break;
            }
        }
        if (textBuffer[scanIndex] == messageMark.charAt(0)) {
            graphics.setColor(255, 0, 0);
            return;
        }
        for (scanIndex = lineEndIndex; textBuffer[scanIndex] != messageMark.charAt(0); ++scanIndex) {
            if (textBuffer[scanIndex] == '\r') {
                break;
            }
            if (textBuffer[scanIndex] == '\f') {
                break;
            }
        }
        if (textBuffer[scanIndex] == messageMark.charAt(0)) {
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
        if (this.messageTimer != null) {
            this.messageTimer.cancel();
        }
        this.menuOpen = false;
        this.closeOverlays();
        this.repaint();
    }

    
    public final synchronized void keyPressed(final int keyCode) {
        this.keyCode = keyCode;
        // A second press before the release (two arrows at once) must not leave the old hold
        // ticker running.
        if (this.keyHoldTimer != null) {
            this.keyHoldTimer.cancel();
        }
        switch (this.keyCode) {
            case -4: {
                (this.keyHoldTimer = new Timer()).scheduleAtFixedRate(new CanvasTickTask(this), 100L, 100L);
                this.adding = true;
                this.frameCount = 0;
                this.repaint();
                return;
            }
            case -3: {
                (this.keyHoldTimer = new Timer()).scheduleAtFixedRate(new CanvasTickTask(this), 100L, 100L);
                this.adding = true;
                this.frameCount = 0;
                this.repaint();
                return;
            }
            case -2: {
                (this.keyHoldTimer = new Timer()).scheduleAtFixedRate(new CanvasTickTask(this), 100L, 100L);
                this.adding = true;
                this.frameCount = 0;
                this.repaint();
                return;
            }
            case -1: {
                (this.keyHoldTimer = new Timer()).scheduleAtFixedRate(new CanvasTickTask(this), 100L, 100L);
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
        if (this.keyHoldTimer != null) {
            this.keyHoldTimer.cancel();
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
        this.displayChars[0] = '\t';
        this.displayChars[1] = '\f';
        this.boundBuffer[0] = '\t';
        this.boundBuffer[1] = '\f';
        this.textVariables[0] = '\t';
        this.textVariables[1] = '\f';
        this.arrayElements[0] = '\t';
        this.arrayElements[1] = '\f';
        this.functionDefinitions[0] = '\t';
        this.functionDefinitions[1] = '\f';
        this.cursorX = this.marginLeft;
        this.cursorY = this.marginTop;
        this.cursorIndex = 0;
        if (this.errorFlag || this.inPlotForm || this.alertShown || this.inHelp || this.loadPending || this.savePending || this.inList || this.errorShown || this.demoDirty) {
            this.savePending = false;
            this.demoDirty = false;
            this.errorFlag = false;
            this.inPlotForm = false;
            this.alertShown = false;
            this.errorShown = false;
            this.loadPending = false;
            this.pendingRedraw = false;
            this.inList = false;
            this.inHelp = false;
        }
        this.menuOpen = false;
        this.drawMenuEvalBar(graphics);
        this.complete = true;
        this.hasSavedPos = true;
        this.repaint();
    }


    // closes any open overlay and restores the saved cursor position
    private void closeOverlays() {
        if (errorFlag || inPlotForm || alertShown || inHelp || loadPending || savePending || inList
                || errorShown || demoDirty) {
            savePending = false;
            demoDirty = false;
            errorFlag = false;
            inPlotForm = false;
            alertShown = false;
            errorShown = false;
            loadPending = false;
            pendingRedraw = false;
            inList = false;
            inHelp = false;
            cursorX = savedCursorX;
            cursorY = savedCursorY;
            cursorIndex = savedCursorIndex;
        }
        complete = true;
        hasSavedPos = true;
    }


    private void goToMenu() {
        display.setCurrent(midlet.mainCanvas);
        closeOverlays();
        repaint();
    }


    private void drawMessage(Graphics g, String msg) {
        g.setColor(13884671);
        g.fillRect((getWidth() - font.stringWidth(msg)) / 2, baseY / 2, font.stringWidth(msg), font.getHeight());
        g.setColor(255);
        g.drawRect((getWidth() - font.stringWidth(msg)) / 2, baseY / 2, font.stringWidth(msg), font.getHeight());
        g.setColor(255);
        g.drawString(msg, (getWidth() - font.stringWidth(msg)) / 2, baseY / 2, Graphics.TOP | Graphics.LEFT);
    }


    private void showEvaluatePrompt(Graphics g) {
        drawMessage(g, "Evaluate first");
        messageTimer = new Timer();
        messageTimer.schedule(new UpdateTask(this), 1000L);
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
        // A plot whose evaluations failed leaves hasFailed set.
        hasFailed = false;
        repeatDepth = 0;
        addressStack = new int[20];
        if (caretOn) {
            toggleCaret(g);
        }
        if (blinkState == 1) {
            caretDrawn = true;
            handleKeyInput(g);
        }
        runSucceeded = true;
        // clear old results written after "name: ="
        int pos = 1;
        while (textBuffer[pos] != '\f') {
            for (; textBuffer[pos] != ':' && textBuffer[pos] != '\f'; pos++) {}
            if (textBuffer[pos] == ':') {
                pos++;
                for (; textBuffer[pos] == spaceChar; pos++) {}
                if (textBuffer[pos] == '=') {
                    savedLineNumber = countLinesUpTo(cursorIndex);
                    cursorLine = countLinesUpTo(pos);
                    if (savedLineNumber == cursorLine) {
                        if (cursorIndex > pos) {
                            savedColumn = lineLengthBefore(pos);
                        } else {
                            savedColumn = lineLengthBefore(cursorIndex);
                        }
                    } else {
                        savedColumn = lineLengthBefore(cursorIndex);
                    }
                    cutLine(pos);
                    if (cursorIndex > pos) {
                        cursorIndex = lineStartOf(savedLineNumber) + savedColumn;
                    }
                }
            }
        }
        statementStart = 1;
        savedLineNumber = countLinesUpTo(cursorIndex);
        savedColumn = lineLengthBefore(cursorIndex);
        if (findMessageMark(statementStart)) {
            clearLineMessage(statementStart);
        }
        currentLine = statementStart;
        scanStatements(g, statementStart);
        if (hasFailed) {
            runSucceeded = false;
            replaceLine(g, statementStart);
            hasFailed = false;
            cursorIndex = lineStartOf(savedLineNumber) + savedColumn;
            drawCurrentLine(g);
            return;
        }
        cursorLine = statementStart;
        evaluating = true;
        new WaitCanvas(midlet, savedLineNumber, savedColumn, cursorLine);
    }


    public final void showInput() {
        display.setCurrent(this);
        fontChangePending = true;
        repaint();
    }


    public final void showResultScreen() {
        // the flags first: the editor may paint as soon as it is current
        redrawAll = true;
        evaluating = false;
        display.setCurrent(this);
        repaint();
    }


    private void layoutLine(Graphics g) {
        drawIndex = cursorIndex;
        paintText(g);
    }

    private void drawCurrentLine(Graphics g) {
        int lineBegin;
        for (lineBegin = lineStartOf(savedLineNumber); textBuffer[lineBegin] != '\r' && textBuffer[lineBegin] != '\t'; lineBegin--) {}
        lineBegin++;
        int length = 0;
        while (textBuffer[lineBegin] != '\r' && textBuffer[lineBegin] != '\f') {
            lineBegin++;
            length++;
        }
        // keep the column inside the line
        if (savedColumn > length) {
            savedColumn = length;
        }
        this.cursorIndex = lineStartOf(savedLineNumber) + savedColumn;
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
                    leftMargin -= indentStep;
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
        drawIndex = this.cursorIndex;
        drawY = cursorY;
        layoutLine(g);
        drawCounter(g);
        if (runCancelled) {
            runCancelled = false;
            return;
        }
        if (!runSucceeded) {
            currentStatusIndex = 2;
            drawMode = 0;
            drawStatusItem(g, shownStatusIndex, currentStatusIndex, drawMode);
            shownStatusIndex = currentStatusIndex;
            return;
        }
        if (shownStatusIndex == 1) {
            return;
        }
        currentStatusIndex = 1;
        drawMode = 1;
        drawStatusItem(g, shownStatusIndex, currentStatusIndex, drawMode);
        shownStatusIndex = currentStatusIndex;
    }


    // appends the error text to the end of the line holding start
    public final void replaceLine(Graphics g, int start) {
        int count = textLength();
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


    public final boolean findMessageMark(int start) {
        int pos;
        for (pos = start; textBuffer[pos] != messageMark.charAt(0) && textBuffer[pos] != '\r'
                && textBuffer[pos] != '\f'; pos++) {}
        if (textBuffer[pos] == messageMark.charAt(0)) {
            codeEnd = pos;
            pos--;
            for (; textBuffer[pos] == spaceChar; pos--) {}
            codeEnd = pos;
            return true;
        }
        return false;
    }


    public final void clearLineMessage(int start) {
        int pos;
        for (pos = start; pos <= codeEnd && textBuffer[pos] != '\r' && textBuffer[pos] != '\f'; pos++) {}
        pos--;
        if (pos == codeEnd) {
            deleteRestOfLine(codeEnd);
        }
    }


    public final void scanStatements(Graphics g, int start) {
        jumpPending = false;
        gotoFound = false;
        loopBack = false;
        currentLine = start;
        parseStatement(g, currentLine);
        if (evaluating && (gotoFound || loopBack)) {
            statementStart = jumpTarget;
            loopBack = false;
            gotoFound = false;
            jumpPending = true;
            return;
        }
        if (lineFinished) {
            lineFinished = false;
            return;
        }
        if (hasFailed) {
            return;
        }
        int pos = this.cursor;
        while (textBuffer[pos] != commentChar && textBuffer[pos] != '\r' && textBuffer[pos] != '\f') {
            for (pos = this.cursor; textBuffer[pos] != commentChar && textBuffer[pos] != '\r'
                    && textBuffer[pos] != argSeparator && textBuffer[pos] != '\f'
                    && textBuffer[pos] != '{' && textBuffer[pos] != '}'; pos++) {}
            if (textBuffer[pos] == '{' || textBuffer[pos] == '}') {
                pos++;
            }
            currentLine = pos;
            if (textBuffer[pos] != commentChar && textBuffer[pos] != '\r' && textBuffer[pos] != '\f') {
                parseStatement(g, currentLine);
                if (evaluating && (gotoFound || loopBack)) {
                    statementStart = jumpTarget;
                    loopBack = false;
                    gotoFound = false;
                    jumpPending = true;
                    return;
                }
                if (hasFailed) {
                    return;
                }
                if (lineFinished) {
                    lineFinished = false;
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
        while (matchTerm(closeParen)) {
            if (matchBlock()) {
                rebuildDisplayBody();
                continue;
            }
            if (!findLocalDefinition()) {
                errorMessage = " not defined";
                formatError();
                return;
            }
            rebuildBoundBody();
        }
        expandSubscripts(g);
        if (hasFailed) {
            return;
        }
        expandCalls(g);
        if (hasFailed) {
            return;
        }
        declBuffer[0] = 'v';
        declBuffer[1] = 'a';
        declBuffer[2] = '\n';
        declText = new String(declBuffer);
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


    private void evaluateIfOperands(Graphics g, int pos, char op) {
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
        if (ifConditionFalse) {
            ifConditionFalse = false;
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
                    evaluateIfOperands(g, start, '>');
                    if (hasFailed) {
                        return;
                    }
                    if (!(leftValue > rightValue) && leftValue != rightValue) {
                        skipToBlockEnd(blockBegin);
                        ifConditionFalse = true;
                        return;
                    }
                    ifConditionFalse = false;
                    return;
                }
                evaluateIfOperands(g, start, '>');
                if (hasFailed) {
                    return;
                }
                if (leftValue > rightValue) {
                    ifConditionFalse = false;
                    return;
                }
                skipToBlockEnd(blockBegin);
                ifConditionFalse = true;
                return;
            }
            if (textBuffer[opIndex] == '<') {
                if (textBuffer[opIndex + 1] == '=') {
                    evaluateIfOperands(g, start, '<');
                    if (hasFailed) {
                        return;
                    }
                    if (!(leftValue < rightValue) && leftValue != rightValue) {
                        skipToBlockEnd(blockBegin);
                        ifConditionFalse = true;
                        return;
                    }
                    ifConditionFalse = false;
                    return;
                }
                evaluateIfOperands(g, start, '<');
                if (hasFailed) {
                    return;
                }
                if (leftValue < rightValue) {
                    ifConditionFalse = false;
                    return;
                }
                skipToBlockEnd(blockBegin);
                ifConditionFalse = true;
                return;
            }
            if (textBuffer[opIndex] == '!') {
                if (textBuffer[opIndex + 1] == '=') {
                    evaluateIfOperands(g, start, '!');
                    if (hasFailed) {
                        return;
                    }
                    if (leftValue == rightValue) {
                        skipToBlockEnd(blockBegin);
                        ifConditionFalse = true;
                        return;
                    }
                    ifConditionFalse = false;
                    return;
                }
            } else if (textBuffer[opIndex] == '=') {
                evaluateIfOperands(g, start, '=');
                if (hasFailed) {
                    return;
                }
                if (leftValue == rightValue) {
                    ifConditionFalse = false;
                    return;
                }
                skipToBlockEnd(blockBegin);
                ifConditionFalse = true;
                return;
            }
            // a lone '!' or no comparison at all
            errorMessage = "   'syntax error";
            reportError();
            hasFailed = true;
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
                for (pos = 0; valueBuffer[pos] != '\n'; pos++) {
                    argChars[pos] = valueBuffer[pos];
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
        declText = sliceText(pos, findLineEnd(pos));
        scanIndex = 0;
        copyIndex = 0;
        while (declText.charAt(scanIndex) != '\n') {
            definitionLine[copyIndex] = declText.charAt(scanIndex);
            scanIndex++;
            copyIndex++;
        }
        definitionLine[copyIndex] = '\n';
        copyIndex = 0;
        while (definitionLine[copyIndex] != '=') {
            copyIndex++;
        }
        copyIndex++;
        scanIndex = 0;
        // the text after '=' is the value to store
        while (definitionLine[copyIndex] != '\n') {
            definitionBody[scanIndex] = definitionLine[copyIndex];
            scanIndex++;
            copyIndex++;
        }
        definitionBody[scanIndex] = '\n';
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
        while (hasMoreSubstitutions(closeParen)) {
            substituteArgs();
        }
        while (matchTerm(closeParen)) {
            if (matchBlock()) {
                rebuildDisplayBody();
                continue;
            }
            if (!findLocalDefinition()) {
                errorMessage = " not defined";
                formatError();
                return;
            }
            rebuildBoundBody();
        }
        expandSubscripts(g);
        if (hasFailed) {
            return;
        }
        scanIndex = 0;
        copyIndex = 0;
        while (definitionLine[scanIndex] != '\n') {
            programChars[copyIndex] = definitionLine[scanIndex];
            scanIndex++;
            copyIndex++;
        }
        programChars[copyIndex] = '\t';
        programText = new String(programChars);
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
            while (functionDefinitions[scanIndex] != '=') {
                scanIndex++;
            }
            scanIndex++;
            valueStart = scanIndex;
            copyIndex = scanIndex;
            while (functionDefinitions[copyIndex] != '\r' && functionDefinitions[copyIndex] != '\f') {
                copyIndex++;
            }
            scanIndex = copyIndex;
            copyIndex = 0;
            while (functionDefinitions[scanIndex] != '\f') {
                defsTemp[copyIndex] = functionDefinitions[scanIndex];
                copyIndex++;
                scanIndex++;
            }
            defsTemp[copyIndex] = '\f';
            scanIndex = valueStart;
            copyIndex = 0;
            while (definitionBody[copyIndex] != '\n') {
                functionDefinitions[scanIndex] = definitionBody[copyIndex];
                copyIndex++;
                scanIndex++;
            }
            copyIndex = 0;
            while (defsTemp[copyIndex] != '\f') {
                functionDefinitions[scanIndex] = defsTemp[copyIndex];
                copyIndex++;
                scanIndex++;
            }
            functionDefinitions[scanIndex] = '\f';
            return;
        }
        scanIndex = 0;
        while (functionDefinitions[scanIndex] != '\f') {
            scanIndex++;
        }
        copyIndex = 0;
        while (headerBuffer[copyIndex] != '\n') {
            functionDefinitions[scanIndex] = headerBuffer[copyIndex];
            scanIndex++;
            copyIndex++;
        }
        functionDefinitions[scanIndex] = '=';
        scanIndex++;
        copyIndex = 0;
        while (definitionBody[copyIndex] != '\n') {
            functionDefinitions[scanIndex] = definitionBody[copyIndex];
            copyIndex++;
            scanIndex++;
        }
        functionDefinitions[scanIndex] = '\r';
        scanIndex++;
        functionDefinitions[scanIndex] = '\f';
    }


    // Looks up headerBuffer in functionDefinitions; entries end with '\r', the table ends with '\f'.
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
            if(functionDefinitions[scanIndex] == '\f' || headerBuffer[lineEnd] == '\n')
                break;
            if(functionDefinitions[scanIndex] == headerBuffer[lineEnd])
            {
                flag = true;
                lineEnd++;
            } else
            {
                flag = false;
            }
            if(!flag)
            {
                for(; functionDefinitions[scanIndex] != '\r' && functionDefinitions[scanIndex] != '\f' && scanIndex <= bufferSize2; scanIndex++) { }
                if(functionDefinitions[scanIndex] == '\f')
                    return false;
                lineEnd = 0;
            }
            // A full match counts only when the next table character is equalsChar; otherwise the
            // name was only a prefix of a longer entry name, so the rest of that entry is skipped.
            if(flag && headerBuffer[lineEnd] == '\n' && functionDefinitions[scanIndex] != '\f' && functionDefinitions[scanIndex + 1] != equalsChar)
            {
                for(; functionDefinitions[scanIndex] != '\r' && functionDefinitions[scanIndex] != '\f' && scanIndex <= bufferSize2; scanIndex++) { }
                if(functionDefinitions[scanIndex] == '\f')
                    return false;
                lineEnd = 0;
                flag = false;
            }
            scanIndex++;
        } while(true);
        // The loop's final increment left scanIndex one past the last matched character, so step
        // back onto it before walking to the entry start.
        scanIndex--;
        if(flag && headerBuffer[lineEnd] == '\n')
        {
            // An entry begins after a '\r' or a '\t'. The backward walk needs one of these before
            // the first entry, which is why matching starts at index 1.
            for(; functionDefinitions[scanIndex] != '\t' && functionDefinitions[scanIndex] != '\r';)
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
     * functionDefinitions, and sets hasFailed.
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
     * Same search as findGlobalDefinition, but for functionName in functionDefinitions. On a match
     * blockStart is the first character of the entry.
     */
    private boolean findFunctionDefinition()
    {
        boolean flag = false;
        scanIndex = 1;
        lineEnd = 0;
        do
        {
            if(functionDefinitions[scanIndex] == '\f' || functionName[lineEnd] == '\n')
                break;
            if(functionDefinitions[scanIndex] == functionName[lineEnd])
            {
                flag = true;
                lineEnd++;
            } else
            {
                flag = false;
            }
            if(!flag)
            {
                for(; functionDefinitions[scanIndex] != '\r' && functionDefinitions[scanIndex] != '\f' && scanIndex <= bufferSize2; scanIndex++) { }
                if(functionDefinitions[scanIndex] == '\f')
                    return false;
                lineEnd = 0;
            }
            if(flag && functionName[lineEnd] == '\n' && functionDefinitions[scanIndex] != '\f' && functionDefinitions[scanIndex + 1] != equalsChar)
            {
                for(; functionDefinitions[scanIndex] != '\r' && functionDefinitions[scanIndex] != '\f' && scanIndex <= bufferSize2; scanIndex++) { }
                if(functionDefinitions[scanIndex] == '\f')
                    return false;
                lineEnd = 0;
                flag = false;
            }
            scanIndex++;
        } while(true);
        scanIndex--;
        if(flag && functionName[lineEnd] == '\n')
        {
            for(; functionDefinitions[scanIndex] != '\t' && functionDefinitions[scanIndex] != '\r';)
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

                    if(ExpressionParser.functions.get(s) == null)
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
        // blockStart must point at an entry of textVariables, as set by the preceding lookup. The
        // value runs from after its '=' to the entry's '\r' or the table's '\f'.
        for(; textVariables[scanIndex] != '='; scanIndex++);
        scanIndex++;
        valueStart = scanIndex;
        scanIndex = 0;
        for(copyIndex = valueStart; textVariables[copyIndex] != '\r' && textVariables[copyIndex] != '\f';)
        {
            argChars[scanIndex] = textVariables[copyIndex];
            scanIndex++;
            copyIndex++;
        }

        argChars[scanIndex] = '\r';
        lineEndIndex = assignPos;
        spliceText(g);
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
        spliceText(g);
    }


    private void assignArrayElement(Graphics g)
    {
        // blockStart must come from findArrayElement, so it points into arrayElements.
        scanIndex = blockStart;
        for(; arrayElements[scanIndex] != '='; scanIndex++);
        scanIndex++;
        valueStart = scanIndex;
        scanIndex = 0;
        for(copyIndex = valueStart; arrayElements[copyIndex] != '\r' && arrayElements[copyIndex] != '\f';)
        {
            argChars[scanIndex] = arrayElements[copyIndex];
            scanIndex++;
            copyIndex++;
        }

        argChars[scanIndex] = '\r';
        lineEndIndex = assignPos;
        spliceText(g);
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
                programChars[0] = 'v';
                programChars[1] = 'a';
                programChars[2] = '=';
                int j = 3;
                i++;
                while(bodyText.charAt(i) != ']' && bodyText.charAt(i) != ',' && bodyText.charAt(i) != '\n')
                {
                    programChars[j] = bodyText.charAt(i);
                    i++;
                    j++;
                }
                programChars[j] = '\t';
                if(bodyText.charAt(i) == '\n')
                {
                    errorMessage = "  ']' expected";
                    reportError();
                    hasFailed = true;
                    return;
                }
                programText = new String(programChars);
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
                    programChars[0] = 'v';
                    programChars[1] = 'a';
                    programChars[2] = '=';
                    int l = 3;
                    k++;
                    while(bodyText.charAt(k) != ']')
                    {
                        programChars[l] = bodyText.charAt(k);
                        k++;
                        l++;
                    }
                    programChars[l] = '\t';
                    programText = new String(programChars);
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
     * Replaces the text after position i, up to the next ']' or ',', with valueBuffer. Position i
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
        while(valueBuffer[copyIndex] != '\n') 
        {
            tempBuffer[scanIndex] = valueBuffer[copyIndex];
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
        declBuffer = new char[bufferSize];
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
                declBuffer[copyIndex] = bodyText.charAt(scanIndex);
                copyIndex++;
            }
            scanIndex++;
        }
        // lenEnd is the first character after the ']'. substituteValue copies the rest of the line
        // from there.
        lenEnd = scanIndex + 1;
        // expandSubscripts resumes scanning from bracketStart once the value has been substituted.
        bracketStart = functionStart;
        declBuffer[copyIndex] = ']';
        copyIndex++;
        declBuffer[copyIndex] = '\n';
        if(findArrayElement())
            substituteValue();
        else
        {
            errorMessage = " is not defined";
            reportMessage(g, currentLine);
            hasFailed = true;
        }
    }


    /**
     * Replaces the text from functionStart to lenEnd with the value of the arrayElements entry at
     * blockStart. If a[2] holds 7, "x=a[2]+1" becomes "x=7+1".
     */
    private void substituteValue()
    {
        scanIndex = blockStart;
        for(; arrayElements[scanIndex] != '='; scanIndex++);
        scanIndex++;
        valueStart = scanIndex;
        scanIndex = 0;
        for(copyIndex = valueStart; arrayElements[copyIndex] != '\r' && arrayElements[copyIndex] != '\f';)
        {
            argChars[scanIndex] = arrayElements[copyIndex];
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
     * Same search over arrayElements, keyed by declBuffer (for example "a[2]"). On a match
     * blockStart is the start of the entry.
     */
    private boolean findArrayElement()
    {
        boolean flag = false;
        scanIndex = 1;
        lineEnd = 0;
        do
        {
            if(arrayElements[scanIndex] == '\f' || declBuffer[lineEnd] == '\n')
                break;
            if(arrayElements[scanIndex] == declBuffer[lineEnd])
            {
                flag = true;
                lineEnd++;
            } else
            {
                flag = false;
            }
            if(!flag)
            {
                for(; arrayElements[scanIndex] != '\r' && arrayElements[scanIndex] != '\f' && scanIndex <= bufferSize2; scanIndex++) { }
                if(arrayElements[scanIndex] == '\f')
                    return false;
                lineEnd = 0;
            }
            if(flag && declBuffer[lineEnd] == '\n' && arrayElements[scanIndex] != '\f' && arrayElements[scanIndex + 1] != equalsChar)
            {
                for(; arrayElements[scanIndex] != '\r' && arrayElements[scanIndex] != '\f' && scanIndex <= bufferSize2; scanIndex++) { }
                if(arrayElements[scanIndex] == '\f')
                    return false;
                lineEnd = 0;
                flag = false;
            }
            scanIndex++;
        } while(true);
        scanIndex--;
        if(flag && declBuffer[lineEnd] == '\n')
        {
            for(; arrayElements[scanIndex] != '\t' && arrayElements[scanIndex] != '\r';)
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
        while(valueBuffer[copyIndex] != '\n') 
        {
            tempBuffer[scanIndex] = valueBuffer[copyIndex];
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
        // The first lookup that matches wins. A function programText comes first, then boundBuffer,
        // then arrayElements, then textVariables, so a name in boundBuffer shadows one of the same
        // name further down.
        if(matchBlock())
            replaceFunctionBody(g);
        else
        if(findLocalDefinition())
            assignLocal(g);
        else
        if(findArrayElement())
            assignArrayElement(g);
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
        // Nothing follows position i on this line, so the statement is handled as an programText.
        if(textBuffer[i + 1] == '\r' || textBuffer[i + 1] == '\f')
        {
            dispatchAssignment(g);
        } else
        {
            if(scanNumber())
            {
                closeParen = 0;
                while(matchTerm(closeParen)) 
                    if(matchBlock())
                    {
                        rebuildDisplayBody();
                    } else
                    {
                        if(!findLocalDefinition())
                        {
                            errorMessage = " not defined";
                            formatError();
                            return;
                        }
                        rebuildBoundBody();
                    }
                expandSubscripts(g);
                if(hasFailed)
                    return;
                expandCalls(g);
                if(hasFailed)
                    return;
                appendResultCopy(g);
                declText = sliceText(currentLine, nameEnd);
                return;
            }
            isAssignment = false;
            if(matchBlock())
            {
                // A function programText copies its result only while evaluating. Any other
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


    // Replaces each call of a user function in bodyText by its value, computed as for "f(3)=".
    private void expandCalls(Graphics g)
    {
        String text = bodyText.substring(0, bodyText.indexOf('\n'));
        String target = declText;
        int open = text.indexOf('(');
        while(open >= 0)
        {
            int start = open;
            for(; start > 0 && (text.charAt(start - 1) >= 'a' && text.charAt(start - 1) <= 'z' || text.charAt(start - 1) >= '0' && text.charAt(start - 1) <= '9'); start--);
            int close = open;
            int depth = 0;
            do
            {
                if(text.charAt(close) == '(')
                    depth++;
                if(text.charAt(close) == ')')
                    depth--;
                close++;
            } while(depth > 0 && close < text.length());
            String name = text.substring(start, open);
            name.getChars(0, name.length(), declBuffer, 0);
            declBuffer[name.length()] = '\n';
            exprLength = name.length();
            if(depth == 0 && start < open && ExpressionParser.functions.get(name) == null && extractFunction(g))
            {
                programText = "va=" + text.substring(open + 1, close - 1) + "\t";
                evaluate(g);
                if(hasFailed)
                    return;
                int n;
                for(n = 0; valueBuffer[n] != '\n'; n++)
                    argChars[n] = valueBuffer[n];
                argChars[n] = '\r';
                evaluateDefinitions(g);
                if(hasFailed)
                    return;
                for(n = 0; valueBuffer[n] != '\n'; n++);
                text = text.substring(0, start) + new String(valueBuffer, 0, n) + text.substring(close);
                open = text.indexOf('(', start);
            } else
            {
                open = text.indexOf('(', open + 1);
            }
        }
        bodyText = text + '\n';
        declText = target;
    }


    /**
     * Same search over boundBuffer, keyed by declBuffer. On a match blockStart is the start of
     * the entry.
     */
    private boolean findLocalDefinition()
    {
        boolean flag = false;
        scanIndex = 1;
        lineEnd = 0;
        do
        {
            if(boundBuffer[scanIndex] == '\f' || declBuffer[lineEnd] == '\n')
                break;
            if(boundBuffer[scanIndex] == declBuffer[lineEnd])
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
            if(flag && declBuffer[lineEnd] == '\n' && boundBuffer[scanIndex] != '\f' && boundBuffer[scanIndex + 1] != equalsChar)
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
        if(flag && declBuffer[lineEnd] == '\n')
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
            while(valueBuffer[copyIndex] != '\n') 
            {
                boundBuffer[scanIndex] = valueBuffer[copyIndex];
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

            for(copyIndex = 0; declBuffer[copyIndex] != '\n';)
            {
                boundBuffer[scanIndex] = declBuffer[copyIndex];
                scanIndex++;
                copyIndex++;
            }

            boundBuffer[scanIndex] = '=';
            scanIndex++;
            for(copyIndex = 0; valueBuffer[copyIndex] != '\n';)
            {
                boundBuffer[scanIndex] = valueBuffer[copyIndex];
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
    private void evaluateUntilOperands(Graphics g, int i, char c)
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
     * Compares the two sides of the condition starting at i. When the condition holds, repeatDepth is
     * decremented. When it fails, jumpTarget is set from addressStack[repeatDepth] and loopBack is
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
                evaluateUntilOperands(g, j, '>');
                if(hasFailed)
                    return;
                if(leftValue > rightValue || leftValue == rightValue)
                    repeatDepth--;
                else
                {
                    jumpTarget = addressStack[repeatDepth];
                    loopBack = true;
                }
            } else
            {
                evaluateUntilOperands(g, j, '>');
                if(hasFailed)
                    return;
                if(leftValue > rightValue)
                    repeatDepth--;
                else
                {
                    jumpTarget = addressStack[repeatDepth];
                    loopBack = true;
                }
            }
        else
        if(textBuffer[i] == '<')
            if(textBuffer[i + 1] == '=')
            {
                evaluateUntilOperands(g, j, '<');
                if(hasFailed)
                    return;
                if(leftValue < rightValue || leftValue == rightValue)
                    repeatDepth--;
                else
                {
                    jumpTarget = addressStack[repeatDepth];
                    loopBack = true;
                }
            } else
            {
                evaluateUntilOperands(g, j, '<');
                if(hasFailed)
                    return;
                if(leftValue < rightValue)
                    repeatDepth--;
                else
                {
                    jumpTarget = addressStack[repeatDepth];
                    loopBack = true;
                }
            }
        else
        if(textBuffer[i] == '!')
        {
            // A '!' that is not followed by '=' leaves repeatDepth, jumpTarget and loopBack
            // unchanged.
            if(textBuffer[i + 1] == '=')
            {
                evaluateUntilOperands(g, j, '!');
                if(hasFailed)
                    return;
                if(leftValue != rightValue)
                    repeatDepth--;
                else
                {
                    jumpTarget = addressStack[repeatDepth];
                    loopBack = true;
                }
            }
        } else
        if(textBuffer[i] == '=')
        {
            evaluateUntilOperands(g, j, '=');
            if(hasFailed)
                return;
            if(leftValue == rightValue)
                repeatDepth--;
            else
            {
                jumpTarget = addressStack[repeatDepth];
                loopBack = true;
            }
        }
    }


	// Looks up the name in declBuffer among the definitions in textVariables; on success blockStart is the start of its line.
	private boolean findVariable() {
		boolean matched = false;
		// Scanning starts at 1, and the backward walk below stops only at '\t' or 13. For a match
		// on the first line to find its start, textVariables[0] must hold one of them.
		this.scanIndex = 1;
		this.matchIndex = 0;

		while (this.textVariables[this.scanIndex] != 12 && this.declBuffer[this.matchIndex] != '\n') {
			if (this.textVariables[this.scanIndex] == this.declBuffer[this.matchIndex]) {
				matched = true;
				++this.matchIndex;
			} else {
				matched = false;
			}

			if (!matched) {
				// skip to the end of the current definition line
				while (this.textVariables[this.scanIndex] != 13 && this.textVariables[this.scanIndex] != 12
						&& this.scanIndex <= this.bufferSize2) {
					++this.scanIndex;
				}

				if (this.textVariables[this.scanIndex] == 12) {
					return false;
				}

				this.matchIndex = 0;
			}

			// A full name match counts only when the very next character is equalsChar. Otherwise
			// the name was a prefix of a longer one, such as "ab" inside "abc", and the rest of
			// that line is skipped.
			if (matched && this.declBuffer[this.matchIndex] == '\n' && this.textVariables[this.scanIndex] != 12
					&& this.textVariables[this.scanIndex + 1] != this.equalsChar) {
				while (this.textVariables[this.scanIndex] != 13 && this.textVariables[this.scanIndex] != 12
						&& this.scanIndex <= this.bufferSize2) {
					++this.scanIndex;
				}

				if (this.textVariables[this.scanIndex] == 12) {
					return false;
				}

				this.matchIndex = 0;
				matched = false;
			}

			++this.scanIndex;
		}

		// Here scanIndex sits on the last character of the matched name. Stepping back to the line
		// break and then forward one leaves blockStart on the line's first character.
		--this.scanIndex;

		if (matched && this.declBuffer[this.matchIndex] == '\n') {
			while (this.textVariables[this.scanIndex] != '\t' && this.textVariables[this.scanIndex] != 13) {
				--this.scanIndex;
			}

			++this.scanIndex;
			this.blockStart = this.scanIndex;
			return true;
		}

		return false;
	}

	
	/**
	 * The tail after the old value is saved in defsTemp before the new value is written, because
	 * the new value may differ in length. For example, "x=5\r" becomes "x=123\r", and every later
	 * line moves two places right.
	 */
	private void updateAssignment(Graphics g) {
		if (this.findVariable()) {
		
			// The first '=' after the line start begins the value, which runs to the next 13 or
			// 12.
			for (this.scanIndex = this.blockStart; this.textVariables[this.scanIndex] != '='; ++this.scanIndex) {
			}
		
			this.valueStart = ++this.scanIndex;
			
			for (this.copyIndex = this.scanIndex; this.textVariables[this.copyIndex] != 13
					&& this.textVariables[this.copyIndex] != 12; ++this.copyIndex) {
			}
			
			this.scanIndex = this.copyIndex; this.copyIndex = 0;
			
			while (this.textVariables[this.scanIndex] != 12) {
				this.defsTemp[this.copyIndex] = this.textVariables[this.scanIndex];
				++this.copyIndex;
				++this.scanIndex;
			}
		
			this.defsTemp[this.copyIndex] = 12;
			this.scanIndex = this.valueStart;
			this.copyIndex = 0;
		
			while (this.valueBuffer[this.copyIndex] != '\n') {
				this.textVariables[this.scanIndex] = this.valueBuffer[this.copyIndex];
				++this.copyIndex;
				++this.scanIndex;
			}

			for (this.copyIndex = 0; this.defsTemp[this.copyIndex] != 12; ++this.scanIndex) {
				this.textVariables[this.scanIndex] = this.defsTemp[this.copyIndex];
				++this.copyIndex;
			}

			this.textVariables[this.scanIndex] = 12;
		} else {
			
			// With no existing entry, "name=value" and a 13 are written where the 12 was, followed
			// by a new 12.
			for (this.scanIndex = 0; this.textVariables[this.scanIndex] != 12; ++this.scanIndex) {
			}

			this.copyIndex = 0;
			
			while (this.declBuffer[this.copyIndex] != '\n') {
				this.textVariables[this.scanIndex] = this.declBuffer[this.copyIndex];
				++this.scanIndex;
				++this.copyIndex;
			}

			this.textVariables[this.scanIndex] = '=';
			++this.scanIndex;
			this.copyIndex = 0;

			while (this.valueBuffer[this.copyIndex] != '\n') {
				this.textVariables[this.scanIndex] = this.valueBuffer[this.copyIndex];
				++this.copyIndex;
				++this.scanIndex;
			}

			this.textVariables[this.scanIndex] = 13;
			++this.scanIndex;
			this.textVariables[this.scanIndex] = 12;
		}

	
	}


	private void parseStatement(Graphics g, int scanIndex) {
		int pos = scanIndex;
		// A statement that begins on a line end sets lineFinished and leaves cursor on that 13.
		if (this.textBuffer[pos] == 13) {
			this.lineFinished = true;
			this.cursor = pos;
			return;
		}

		// Spaces, argSeparator and '{' (123) are skipped, so a statement may follow a separator or
		// an opening brace.
		while (this.textBuffer[pos] == this.spaceChar || this.textBuffer[pos] == this.argSeparator
				|| this.textBuffer[pos] == 123) {
			++pos;
		}

		int start = pos;
		this.currentLine = start;

		this.header = "";

		// collect the leading identifier
		while ((this.textBuffer[pos] >= 97 && this.textBuffer[pos] <= 122)
				|| (this.textBuffer[pos] >= 48 && this.textBuffer[pos] <= 57)
				|| this.textBuffer[pos] == 95) {
			this.header = new StringBuffer().append(this.header).append(this.textBuffer[pos]).toString();
			++pos;
		}

		// The identifier stops at the first character outside a-z, 0-9 and '_'. An uppercase
		// letter therefore becomes the character the switch dispatches on.
		while (this.textBuffer[pos] == this.spaceChar) {
			++pos;
		}

		this.cursor = pos;

		switch (this.textBuffer[pos]) {
		case '\f':
			if (this.header.equals("")) {
				this.lineFinished = true;
				return;
			}

			this.errorMessage = " missing assignement(=)";
			this.reportMessage(g, start);

			return;
		case '\r':
			if (this.header.equals("repeat")) {
				while (this.textBuffer[pos] == this.spaceChar) {
					++pos;
				}

				if (this.textBuffer[pos] != 13) {
					if (this.textBuffer[pos] == 12) {
						return;
					}

					this.errorMessage = "   'repeat should be alone";
					this.reportError();
					this.hasFailed = true;

					return;
				}

				++this.repeatDepth;
				// The resume position is the character after the line's 13, i.e. the start of the
				// next line.
				this.addressStack[this.repeatDepth] = pos + 1;

				return;
			}

			if (this.header.equals("")) {
				this.lineFinished = true;
				++this.cursor;

				return;
			}

			this.errorMessage = " missing assignement(=)";
			this.reportMessage(g, start);

			return;
		case '"':
			this.lineFinished = true;

			return;
		case '(':
			if (this.header.equals("")) {
				this.errorMessage = "function's name not valid ";
				this.reportMessage(g, start);
				this.hasFailed = true;

				return;
			}

			if (this.header.equals("until")) {
				if (this.repeatDepth <= 0) {
					this.errorMessage = "   'until without repeat";
					this.reportError();
					this.hasFailed = true;

					return;
				}

				this.evaluateCondition(g, pos);

				return;
			}

			this.parseCall(g, pos);

			return;
		case '*':
		case '+':
		case '/':
			if (this.isMissingEquals(pos)) {
				this.errorMessage = "missing assignement (=) ";
				this.reportMessage(g, start);
				this.hasFailed = true;
			} else {
				this.parseAssignValue(g, pos);
			}

			return;
		case '-':
			if (this.header.equals("rc")) {
				--this.repeatDepth;

				return;
			}

			if (this.isMissingEquals(pos)) {
				this.errorMessage = "missing assignement (=) ";
				this.reportMessage(g, start);
				this.hasFailed = true;
			} else {
				this.parseAssignValue(g, pos);
			}

			return;
		case ':': {
			int next = pos + 1;

			while (this.textBuffer[next] == this.spaceChar) {
				++next;
			}

			// A ':' followed, after spaces, by equalsChar assigns to the name. Any other ':' ends a
			// label, and parsing restarts after it, recursively.
			if (this.textBuffer[next] == this.equalsChar) {
				this.assignPos = next;
				int length = this.header.length();

				this.declBuffer = new char[this.bufferSize];
				this.header.getChars(0, length, this.declBuffer, 0);
				this.declBuffer[length] = '\n';
				this.declText = new String(this.declBuffer);
				this.dispatchAssignment(g);
			} else {
				this.cursor = pos + 1;
				this.parseStatement(g, this.cursor);
			}

			return;
		}
		case '=':
			
			if (this.header.equals("")) {
				this.errorMessage = "   'no variable or function to be assigned";
				this.reportError();
				this.hasFailed = true;

				return;
			}

			if (this.header.charAt(0) >= 'a' && this.header.charAt(0) <= 'z') {
				int next = pos + 1;

				while (this.textBuffer[next] == this.spaceChar) {
					++next;
				}

				// A value starting with '<' is stored verbatim, without evaluation, up to '>',
				// argSeparator or the line end. For example, "s=<abc>" stores "abc" under s.
				if (this.textBuffer[next] == '<') {
					int len = 0;
					++next;

					while (this.textBuffer[next] != this.argSeparator && this.textBuffer[next] != 13
							&& this.textBuffer[next] != 12 && this.textBuffer[next] != '>') {
						this.valueBuffer[len] = this.textBuffer[next];
						++next;
						++len;
					}

					this.valueBuffer[len] = '\n';

					int length = this.header.length();

					this.declBuffer = new char[this.bufferSize];
					this.header.getChars(0, length, this.declBuffer, 0);
					this.declBuffer[length] = '\n';
					this.declText = new String(this.declBuffer);
					this.updateAssignment(g);

					return;
				}

				// nameEnd is the character before '=', so the span given to sliceText ends
				// just before the '='.
				this.nameEnd = pos - 1;
				this.assignPos = this.nameEnd + 1;
				this.rightSideStart = pos + 1;
				this.declText = this.sliceText(start, this.nameEnd);
				this.processStatement(g, pos);

				if (this.hasFailed) {
					return;
				}

				if (this.isAssignment) {
					this.appendLineEnd(g);
					return;
				}

				if (this.hasPrefix) {
					this.updateDefinition(g);
				}

				return;
			}

			this.errorMessage = "should start with letter";
			this.reportMessage(g, start);
			this.hasFailed = true;

			return;
		case '[': {
			if (this.isMissingEquals(pos)) {
				this.errorMessage = "missing assignement (=) ";
				this.reportMessage(g, start);
				this.hasFailed = true;

				return;
			}

			this.blockSkipped = true;

			int next = pos;

			this.exprBuffer = new char[this.bufferSize];
			this.scanIndex = 0;

			// The copy starts at '[' and stops before ']', and ']' and '\n' are then appended. For
			// example, "a[2]=5" gives "[2]\n".
			while (this.textBuffer[next] != ']' && this.textBuffer[next] != 13
					&& this.textBuffer[next] != 12) {
				this.exprBuffer[this.scanIndex] = this.textBuffer[next];
				++next;
				++this.scanIndex;
			}

			if (this.textBuffer[next] != ']') {
				this.errorMessage = "  ']' expected";
				this.reportError();
				this.hasFailed = true;

				return;
			}

			this.exprBuffer[this.scanIndex] = ']';

			++this.scanIndex;
			this.exprBuffer[this.scanIndex] = '\n';
			this.bodyText = new String(this.exprBuffer);

			// variables in the indices are replaced by their values, as on a right side
			this.closeParen = 0;
			while (this.matchTerm(this.closeParen)) {
				if (this.matchBlock()) {
					this.rebuildDisplayBody();
				} else {
					if (!this.findLocalDefinition()) {
						this.errorMessage = " not defined";
						this.formatError();
						return;
					}
					this.rebuildBoundBody();
				}
			}

			int after = next + 1;

			while (this.textBuffer[after] == this.spaceChar) {
				++after;
			}

			// After the brackets, ':' must be followed by '=', with spaces allowed between. No '='
			// means a plain expression, and '=' alone means an element assignment.
			if (this.textBuffer[after] == ':') {
				++after;

				while (this.textBuffer[after] == this.spaceChar) {
					++after;
				}

				if (this.textBuffer[after] != '=') {
					this.errorMessage = "   'Synthax error";
					this.reportError();
					this.hasFailed = true;

					return;
				}

				this.expandSubscripts(g);
				this.blockSkipped = false;
				this.setupAssignment(pos);
				this.dispatchAssignment(g);

				return;
			}
		
			if (this.textBuffer[after] != '=') {
				this.blockSkipped = false;
				this.parseAssignValue(g, next);

				return;
			}

			this.expandSubscripts(g);
			this.setupAssignment(pos);

			while (this.textBuffer[this.rightSideStart] == this.spaceChar) {
				++this.rightSideStart;
			}

			if (this.textBuffer[this.rightSideStart] != 13 && this.textBuffer[this.rightSideStart] != 12) {
				this.exprBuffer = new char[this.bufferSize];
				this.scanIndex = 0;

				int valuePos = this.rightSideStart;

				while (this.textBuffer[valuePos] != this.argSeparator
						&& this.textBuffer[valuePos] != 13
						&& this.textBuffer[valuePos] != 12
						&& this.textBuffer[valuePos] != '}') {
					this.exprBuffer[this.scanIndex] = this.textBuffer[valuePos];
					++valuePos;
					++this.scanIndex;
				}

				this.exprBuffer[this.scanIndex] = '\n';
				this.bodyText = new String(this.exprBuffer);
				this.parseVarDecl(g, pos);

				return;
			}

			this.processStatement(g, pos);

			return;
		}
		case '{':
			if (this.header.equals("else")) {
				this.skipBlock(pos);

				return;
			}

			this.errorMessage = "   'syntax error";
			this.reportError();
			this.hasFailed = true;

			return;
		case '}':
			// cursor stays on the '}', so the statement after it is scanned from there
			return;
		default:
			if (this.header.equals("until")) {
				if (this.repeatDepth <= 0) {
					this.errorMessage = "   'until without repeat";
					this.reportError();
					this.hasFailed = true;

					return;
				}

				this.evaluateCondition(g, pos);

				return;
			}

			if (this.header.equals("repeat")) {
				while (this.textBuffer[pos] == this.spaceChar) {
					++pos;
				}

				if (this.textBuffer[pos] != ';') {
					if (this.textBuffer[pos] == 12) {
						return;
					}

					this.errorMessage = "   'repeat should be alone";
					this.reportError();
					this.hasFailed = true;

					return;
				}

				++this.repeatDepth;
				// In this form, repeat is closed by ';' and the loop resumes just after it.
				this.addressStack[this.repeatDepth] = pos + 1;

				return;
			}

			if (this.header.equals("goto")) {
				this.parseGotoTarget(g, pos);

				if (!this.gotoFound) {
					this.errorMessage = "  'Etiket does not exist";
					this.reportError();
					this.hasFailed = true;

					return;
				}
			} else {
				if (this.header.equals("rc")) {
					--this.repeatDepth;

					return;
				}

				this.errorMessage = "   'Unexpected token";
				this.reportError();
				this.hasFailed = true;
			}

			return;
		}
	}


	/**
	 * Builds header plus bodyText in assignBuffer; for example, "a" and "[2]\n" give "a[2]\n". It
	 * then copies this into the existing declBuffer. An '=' must exist at or after n: assignPos
	 * lands on it and rightSideStart on the next character.
	 */
	private void setupAssignment(int n) {
		int length = this.header.length();

		this.assignBuffer = new char[this.bufferSize];
		this.header.getChars(0, length, this.assignBuffer, 0);
		this.assignBuffer[length] = '\n';
		int assignLength;
		for (assignLength = 0; this.assignBuffer[assignLength] != '\n'; ++assignLength) {
		}

		for (this.scanIndex = 0; this.bodyText.charAt(this.scanIndex) != '\n'; ++assignLength, ++this.scanIndex) {
			this.assignBuffer[assignLength] = this.bodyText.charAt(this.scanIndex);
		}

		this.assignBuffer[assignLength] = '\n';
		if (this.hasFailed) {
			return;
		}

		int j;
		for (j = n; this.textBuffer[j] != '='; ++j) {
		}

		this.assignPos = j;
		this.rightSideStart = j + 1;

		int k;
		for (k = 0; this.assignBuffer[k] != '\n'; ++k) {
			this.declBuffer[k] =this.assignBuffer[k];
		}

		this.declBuffer[k] = '\n';
		this.declText = new String(this.declBuffer);
	}


	/**
	 * The search stops at the line end, not at argSeparator, so an '=' in a later statement on the
	 * same line counts as found.
	 */
	private boolean isMissingEquals(int position) {
		int i;
		for (i = position; this.textBuffer[i] != '=' && this.textBuffer[i] != 13 && this.textBuffer[i] != 12; ++i) {
		}
		
		return (this.textBuffer[i] != '=' ? true : false);
	}


	private void parseVarDecl(Graphics g, int n) {
		this.declBuffer = new char[this.bufferSize];

		// The name is "va" while processStatement runs. It is replaced by the subscripted name
		// from assignBuffer before updateArrayElement stores the value.
		this.declBuffer[0] = 'v';
		this.declBuffer[1] = 'a';
		this.declBuffer[2] = '\n';
		this.declText = new String(this.declBuffer);

		this.blockSkipped = false;
		this.processStatement(g, n);

		if (this.hasFailed) {
			return;
		}

		int len;

		for (len = 0; this.assignBuffer[len] != '\n'; len++) {
			this.declBuffer[len] = this.assignBuffer[len];
		}

		this.declBuffer[len] = '\n';
		this.declText = new String(this.declBuffer);

		this.updateArrayElement(g);
	}


	private void reportError() {
		this.errorText =new StringBuffer().append(this.errorMessage).append('\n').toString();

		this.errorTextLength = this.errorText.length();
		// errorBuffer needs errorTextLength + 1 slots, because a second '\n' follows the copied
		// text.
		this.errorText.getChars(0, this.errorTextLength, this.errorBuffer, 0);
		this.errorBuffer[this.errorTextLength] = '\n';
		this.hasFailed = true;
	}


	// Finds the parenthesis closing the call and decides between a call assignment and a plain expression.
	private void parseCallArgs(Graphics g, int scanIndex) {
		// depth starts at 1 because scanIndex is just past the opening '('. For example, in
		// "f(g(1))=" depth goes 1, 2, 1, 0, and the '=' after the last ')' selects callFunction.
		int depth = 1;
		int start = scanIndex;

		while (true) {
			if (this.textBuffer[scanIndex] != ')' && this.textBuffer[scanIndex] != '(' && this.textBuffer[scanIndex] != 13
					&& this.textBuffer[scanIndex] != 12) {
				++scanIndex;
				continue;
			}

			if (this.textBuffer[scanIndex] == 13 || this.textBuffer[scanIndex] == 12) {
				this.errorMessage = "  ')' expected";
				this.reportError();
				this.hasFailed = true;

				return;
			}

			if (this.textBuffer[scanIndex] == '(') {
				++depth;
			} else if (--depth == 0) {
				++scanIndex;

				while (this.textBuffer[scanIndex] == this.spaceChar) {
					++scanIndex;
				}

				if (this.textBuffer[scanIndex] == '=') {
					this.callFunction(g, start);

					return;
				}

				this.parseAssignValue(g, start);

				return;
			}

			++scanIndex;
		}
	}


	private void parseCall(Graphics g, int n) {
		if (this.header.charAt(0) >= 'a' && this.header.charAt(0) <= 'z') {

			if (this.header.equals("if")) {
				this.handleIf(g, n);
				return;
			}

			if (this.isMissingEquals(n)) {
				this.errorMessage = "  'missing assignement '='";
				this.reportError();
				return;
			}

			this.parseCallArgs(g, n + 1);
			return;
			
		}

		this.errorMessage = "should start with leter";
		this.reportMessage(g, this.currentLine);
		this.hasFailed = true;

	}


	/**
	 * Performs the same in-place replace or append as updateAssignment, on arrayElements, with
	 * findArrayElement choosing the path.
	 */
	private void updateArrayElement(Graphics g) {
		if (this.findArrayElement()) {
			for (this.scanIndex = this.blockStart; this.arrayElements[this.scanIndex] != '='; ++this.scanIndex) {
			}

			this.valueStart = ++this.scanIndex;
			for (this.copyIndex = this.scanIndex; this.arrayElements[this.copyIndex] != 13
				&& this.arrayElements[this.copyIndex] != 12; ++this.copyIndex) {
			}

			this.scanIndex = this.copyIndex; this.copyIndex = 0;

			while (this.arrayElements[this.scanIndex] != 12) {
				this.defsTemp[this.copyIndex] = this.arrayElements[this.scanIndex];
				++this.copyIndex;
				++this.scanIndex;
			}

			this.defsTemp[this.copyIndex] = 12; this.scanIndex = this.valueStart;

			this.copyIndex = 0;
			while (this.valueBuffer[this.copyIndex] != '\n') {
				this.arrayElements[this.scanIndex] = this.valueBuffer[this.copyIndex];
				++this.copyIndex;
				++this.scanIndex;
			}
			this.copyIndex = 0;
			while (this.defsTemp[this.copyIndex] != 12) {
				this.arrayElements[this.scanIndex] = this.defsTemp[this.copyIndex];
				++this.copyIndex;
				++this.scanIndex;
			}
			this.arrayElements[this.scanIndex] = 12;
		} else {
			this.scanIndex = 0;

			while (this.arrayElements[this.scanIndex] != 12) {
				++this.scanIndex;
			}

			this.copyIndex = 0;
			
			while (this.declBuffer[this.copyIndex] != '\n') {
				this.arrayElements[this.scanIndex] = this.declBuffer[this.copyIndex];
				++this.scanIndex;
				++this.copyIndex;
			}

			this.arrayElements[this.scanIndex] = '=';
			++this.scanIndex;
			this.copyIndex = 0;

			while (this.valueBuffer[this.copyIndex] != '\n') {
				this.arrayElements[this.scanIndex] = this.valueBuffer[this.copyIndex];
				++this.copyIndex;
				++this.scanIndex;
			}

			this.arrayElements[this.scanIndex] = 13;
			++this.scanIndex;
			this.arrayElements[this.scanIndex] = 12;
		}

		// total pixel width of the variable lines
		this.scanIndex = 0; this.drawX = 0;
		
		while (this.arrayElements[this.scanIndex] != 12) {
			this.drawX += this.font.charWidth(this.arrayElements[this.scanIndex]);
			++this.scanIndex;
		}
	}


	private void parseAssignValue(Graphics graphics, int position) {
		// Walks back to the statement start (13, '\t' or argSeparator), which must exist before
		// position. It then copies forward to equalsChar or the line end.
		int index; for (index = position; this.textBuffer[index] != 13
				&& this.textBuffer[index] != 9 && this.textBuffer[index] != this.argSeparator; --index) {
		}

		int len = 0; ++index; this.exprBuffer = new char[this.bufferSize2];

		while (this.textBuffer[index] != 13 && this.textBuffer[index] != this.equalsChar
				&& this.textBuffer[index] != 12) {
			this.exprBuffer[len] = this.textBuffer[index];
			++len;
			++index;
		}

		this.exprBuffer[len] = '\n';

		// Only a statement ending in equalsChar is evaluated. One ending at a line or buffer end
		// has no effect.
		if (this.textBuffer[index] == this.equalsChar) {
			this.assignPos = index;
			this.bodyText = new String(this.exprBuffer);
			this.parseBody(graphics);
			
			if (this.hasFailed) {
				return;
			}
			
			// A NaN result stops here without storing anything and without setting hasFailed.
			if (Double.isNaN(this.lastValue)) {
				return;
			}

			this.scanIndex = 0;
			for (this.copyIndex = 0; this.valueBuffer[this.copyIndex] != '\n'; ++this.scanIndex, ++this.copyIndex) {
				this.argChars[this.scanIndex] = this.valueBuffer[this.copyIndex];
			}

			this.argChars[this.scanIndex] = 13;

			if (this.evaluating) {
				this.lineEndIndex = this.assignPos;

				this.spliceText(graphics);
			} else {
				this.spliceText(graphics);
			}
		}

	}


	private void parseGotoTarget(Graphics g, int pos) {
		int n = 0;
		
		while ((this.textBuffer[pos] >= '0' && this.textBuffer[pos] <= '9')
				|| (this.textBuffer[pos] >= 'a' && this.textBuffer[pos] <= 'z')) {
			this.functionName[n] = this.textBuffer[pos];
			++pos;
			++n;
		}

		this.functionName[n] = '\n';

		// gotoFound changes only while evaluating. Otherwise it keeps the value from an earlier
		// lookup, and the goto check in parseStatement reads that value.
		if (this.evaluating) {
			if (this.findMatchingDefinition(g)) {
				this.gotoFound = true;
				return;
			}

			this.gotoFound = false;
		}
	}


	/**
	 * Inserts argChars, without its 13, before textBuffer[lineEndIndex]; nothing is removed. For
	 * example, "abcd" with lineEndIndex 2 and argChars "12\r" gives "ab12cd". tempBuffer must hold
	 * the grown program.
	 */
	private void spliceProgram() {
		int n;
		
		this.drawX = 0;
		
		for (n = 0; n <= this.lineEndIndex - 1; ++n) {
			this.tempBuffer[n] = this.textBuffer[n];
		}
		
		this.copyIndex = 0;
		
		
		while (this.argChars[this.copyIndex] != 13) {
			this.tempBuffer[n] = this.argChars[this.copyIndex];
			++this.copyIndex;
			++n;
		}
		
		int tailIndex = this.lineEndIndex;
		
		
		while (this.textBuffer[tailIndex] != 12) {
			this.tempBuffer[n] = this.textBuffer[tailIndex];
			++n;
			++tailIndex;
		}
		
		this.tempBuffer[n] = 12;

		for (n = 0; this.tempBuffer[n] != 12; ++n) {
			this.textBuffer[n] = this.tempBuffer[n];
		}

		this.textBuffer[n] = 12;
	}


	/**
	 * For example, from "= f ( 3 )" declBuffer gets "f\n", exprLength 1 and argChars "3\r". When
	 * the first argument character is not a digit, '+' or '-', it returns false and leaves
	 * argChars unchanged.
	 */
	private boolean parseFunctionHeader(int scanIndex) {
		int copyIndex = scanIndex - 1;

		while (this.textBuffer[copyIndex] != '\t' 
			&& this.textBuffer[copyIndex] != 13
			&& this.textBuffer[copyIndex] != '<'
			&& this.textBuffer[copyIndex] != '>'
			&& this.textBuffer[copyIndex] != '=' 
			&& this.textBuffer[copyIndex] != this.argSeparator) {
			--copyIndex;
		}

		++copyIndex; int n = 0; this.exprLength = 0;

		while (this.textBuffer[copyIndex] != '(') {
			if (this.textBuffer[copyIndex] != this.spaceChar) {
				this.declBuffer[n] = this.textBuffer[copyIndex];
				++this.exprLength;
				++n;
			}

			++copyIndex;
		}
		
		this.declBuffer[n] = '\n';

		int argLength = 0;
		++copyIndex;

		while (this.textBuffer[copyIndex] == this.spaceChar) {
			++copyIndex;
		}

		if ((this.textBuffer[copyIndex] >= '0' && this.textBuffer[copyIndex] <= '9')
				|| this.textBuffer[copyIndex] == '+' || this.textBuffer[copyIndex] == '-') {
			while (this.textBuffer[copyIndex] != ')') {
				if (this.textBuffer[copyIndex] != this.spaceChar) {
					this.argChars[argLength] = this.textBuffer[copyIndex];
					++argLength;
				}

				++copyIndex;
			}

			this.argChars[argLength] = 13;
			return true;
		}

		return false;
	}


	/**
	 * Returns the index of the last character before 13, argSeparator or 12. If scanIndex already
	 * sits on one of these, the result is scanIndex - 1.
	 */
	private int findLineEnd(int scanIndex) {
		
		while (this.textBuffer[scanIndex] != 13 && this.textBuffer[scanIndex] != this.argSeparator && this.textBuffer[scanIndex] != 12) {
			++scanIndex;
		}

		--scanIndex;

		return scanIndex;
	}


	private void reportMessage(Graphics g, int n) {
		this.copyIndex = 0;

		while (this.textBuffer[n] != '=' && this.textBuffer[n] != 13 && this.textBuffer[n] != this.spaceChar
				&& this.textBuffer[n] != this.argSeparator && this.textBuffer[n] != 12) {
			this.declBuffer[this.copyIndex] = this.textBuffer[n];
			++n;
			++this.copyIndex;
		}

		this.declBuffer[this.copyIndex] = '\n';
		this.formatError();
	}


	/**
	 * The layout is three spaces, prefix, the first character of messageMark, the name, that
	 * character again, the message and '\n'. prefix and messageMark must be non-null, and
	 * messageMark must be non-empty.
	 */
	private void formatError() {
		this.errorBuffer[0] = 32;
		this.errorBuffer[1] = 32;
		this.errorBuffer[2] = 32;

		this.scanIndex = 0;
		this.copyIndex = 3;

		while (this.scanIndex <= this.prefix.length() - 1) {
			this.errorBuffer[this.copyIndex] = this.prefix.charAt(this.scanIndex);
			++this.scanIndex;
			++this.copyIndex;
		}

		this.errorBuffer[this.copyIndex] = this.messageMark.charAt(0);
		++this.copyIndex;
		this.scanIndex = 0;

		while (this.declBuffer[this.scanIndex] != '\n') {
			this.errorBuffer[this.copyIndex] = this.declBuffer[this.scanIndex];
			++this.scanIndex;
			++this.copyIndex;
		}

		this.errorBuffer[this.copyIndex] = this.messageMark.charAt(0);
		this.errorLength = this.errorMessage.length();
		++this.copyIndex;
		this.scanIndex = 0;

		while (this.scanIndex != this.errorLength) {
			this.errorBuffer[this.copyIndex] = this.errorMessage.charAt(this.scanIndex);
			++this.copyIndex;
			++this.scanIndex;
		}

		this.errorBuffer[this.copyIndex] = '\n';
		// The String spans the whole buffer, so characters from a longer earlier message remain
		// after the '\n'. Readers must stop at the '\n'.
		this.errorText = new String(this.errorBuffer);
		this.hasFailed = true;
	}


	/**
	 * Builds "name=value" and a closing '\t'; for example, "x\n" and "3+4\n" give "x=3+4\t".
	 * programText spans the whole buffer, so the '\t' marks the end.
	 */
	private void appendResultLine(Graphics graphics) {
		int srcIdx = 0; int dstIdx = 0;
		
		while (this.declText.charAt(srcIdx) != '\n') {
			this.programChars[dstIdx] = this.declText.charAt(srcIdx);
			++srcIdx;
			++dstIdx;
		}

		this.programChars[dstIdx] = '=';
		++dstIdx;

		int qIdx = 0;
		while (this.bodyText.charAt(qIdx) != '\n') {
			this.programChars[dstIdx] = this.bodyText.charAt(qIdx);
			++dstIdx;
			++qIdx;
		}

		this.programChars[dstIdx] = '\t';
		this.programText = new String(this.programChars);
		this.evaluate(graphics);
	}


	private void appendResultCopy(Graphics graphics) {
		int srcIdx = 0;
		int dstIdx = 0;
		
		while (this.declText.charAt(srcIdx) != '\n') {
			this.programChars[dstIdx] = this.declText.charAt(srcIdx);
			++srcIdx;
			++dstIdx;
		}

		this.programChars[dstIdx] = '=';
		++dstIdx;

		int qIdx = 0;
		while (this.bodyText.charAt(qIdx) != '\n') {
			this.programChars[dstIdx] = this.bodyText.charAt(qIdx);
			++dstIdx;
			++qIdx;
		}

		this.programChars[dstIdx] = '\t';
		this.programText = new String(this.programChars);
		this.evaluate(graphics);
		
	}


	/**
	 * Copies the value after the first '=' of the line at blockStart into argChars, ending it with
	 * 13.
	 */
	private void replaceFunctionBody(Graphics g) {
		this.scanIndex = this.blockStart;
		
		while (this.displayChars[this.scanIndex] != '=') {
			++this.scanIndex;
		}

		this.valueStart = ++this.scanIndex;
		this.scanIndex = 0;

		this.copyIndex = this.valueStart;
		
		while (this.displayChars[this.copyIndex] != 13 && this.displayChars[this.copyIndex] != 12) {
			this.argChars[this.scanIndex] = this.displayChars[this.copyIndex];
			++this.scanIndex;
			++this.copyIndex;
		}

		this.argChars[this.scanIndex] = 13;
		this.lineEndIndex = this.assignPos;

		this.spliceText(g);
	}


    // Reads a run of lowercase letters and digits starting at p; wordEnd receives the end position.
    private String readWord(final int p) {
        String value = "";
        int t = p;
        while (bodyText.charAt(t) != '\n' && bodyText.charAt(t) >= 'a' && bodyText.charAt(t) <= 'z'
                || bodyText.charAt(t) != '\n' && bodyText.charAt(t) >= '0' && bodyText.charAt(t) <= '9') {
            value += bodyText.charAt(t);
            t++;
        }
        this.wordEnd = t;
        return value;
    }


    /**
     * Finds the first lowercase word in bodyText, scanning from index 0, that stands as a term. It
     * copies the word into declBuffer with a '\n' terminator and sets termLength and spanLength to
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
                // Skips spaces after the word. It counts only when followed by + - * / ^ ) ] , : or
                // the line end, so "ab(" or "ab 2" is passed over and the search goes on.
                for (j = this.wordEnd; bodyText.charAt(j) == this.spaceChar; j++) {
                }
                if (bodyText.charAt(j) != '+' && bodyText.charAt(j) != '-' && bodyText.charAt(j) != '*' && bodyText.charAt(j) != '/' && bodyText.charAt(j) != '^' && bodyText.charAt(j) != ')' && bodyText.charAt(j) != ']' && bodyText.charAt(j) != ',' && bodyText.charAt(j) != ':' && bodyText.charAt(j) != '\n') {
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
        // findPattern and the rebuild methods use spanLength as the term length.
        this.spanLength = this.termLength;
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
    private boolean hasMoreSubstitutions(final int start) {
        spanLength = exprLength;
        return findPattern(start);
    }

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
        if (!open || this.declBuffer[j] != '\n' || matched != this.spanLength) {
            return false;
        }
        if ((bodyText.charAt(i + 1) < '0' || bodyText.charAt(i + 1) > '9') && (bodyText.charAt(i + 1) < 'a' || bodyText.charAt(i + 1) > 'z')) {
            this.functionStart = i - this.spanLength + 1;
            this.closeParen = i;
            return true;
        }
        return false;
    }


    /**
     * Looks up the entry named by declBuffer in displayChars, laid out as "\tname=value\r...\f".
     * Any mismatch skips to the next '\r', so a name matches only at the start of an entry, and a
     * full match counts only when equalsChar follows it. On success blockStart is the entry's first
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
            if (success && this.declBuffer[this.matchIndex] == '\n' && this.displayChars[this.scanIndex] != '\f' && this.displayChars[this.scanIndex + 1] != this.equalsChar) {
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
     * Replaces the spanLength characters at functionStart in bodyText with the value of the entry at
     * blockStart. For example, "2*ab+1\n" with functionStart 2, spanLength 2 and entry "ab=3\r" gives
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
        this.copyIndex = this.functionStart + this.spanLength;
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
        this.copyIndex = this.functionStart + this.spanLength;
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
                this.copyIndex++;
            }
            this.scanIndex++;
        }
        this.drawIndex = 0;
        while (this.argChars[this.drawIndex] != '\r') {
            if (count < 1998) {
                this.tempBuffer[this.copyIndex] = this.argChars[this.drawIndex];
                count++;
                this.copyIndex++;
            }
            this.drawIndex++;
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
        drawCounter(g);
    }


    // Prefixes the label text with three spaces.
    private void indentLabel() {
        // errorText must not contain '\n', the terminator here. errorBuffer and defsTemp need room
        // for its length plus four.
        this.errorTextLength = this.errorText.length();
        this.errorText.getChars(0, this.errorTextLength, this.errorBuffer, 0);
        this.errorBuffer[this.errorTextLength] = '\n';
        this.copyIndex = 3;
        this.scanIndex = 0;
        while (this.errorBuffer[this.scanIndex] != '\n') {
            this.defsTemp[this.copyIndex] = this.errorBuffer[this.scanIndex];
            this.scanIndex++;
            this.copyIndex++;
        }
        this.defsTemp[this.copyIndex] = '\n';
        this.defsTemp[0] = ' ';
        this.defsTemp[1] = ' ';
        this.defsTemp[2] = ' ';
        this.scanIndex = 0;
        while (this.defsTemp[this.scanIndex] != '\n') {
            this.errorBuffer[this.scanIndex] = this.defsTemp[this.scanIndex];
            this.scanIndex++;
        }
        this.errorBuffer[this.scanIndex] = '\n';
        this.hasFailed = true;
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
                this.scanIndex++;
            }
            this.copyIndex++;
        }
        this.textBuffer[this.scanIndex] = '\f';
        drawCounter(g);
    }


    /**
     * Copies the field at rightSideStart, spaces dropped, into exprBuffer and bodyText, stopping at
     * '\r', '\f', argSeparator or '}'. Returns true when the field holds anything besides digits,
     * '.', '+', '-' and 'e': "3.5e-2" gives false, "2*x" gives true.
     */
    private boolean scanNumber() {
        this.scanIndex = this.rightSideStart;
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
     * Copies textBuffer[first..last], both ends included and spaces dropped, into declBuffer with a '\n'
     * terminator: "a=b c+d" with first 2 and last 5 gives "bc+". The returned String spans all of
     * declBuffer.
     */
    private String sliceText(final int first, final int last) {
        this.matchIndex = 0;
        this.writeIndex = first;
        while (this.writeIndex <= last) {
            if (this.textBuffer[this.writeIndex] != this.spaceChar) {
                this.declBuffer[this.matchIndex] = this.textBuffer[this.writeIndex];
                this.matchIndex++;
            }
            this.writeIndex++;
        }
        this.declBuffer[this.matchIndex] = '\n';
        this.declText = new String(this.declBuffer);
        return this.declText;
    }


    /**
     * Stores valueBuffer as the value of the name in declBuffer. An existing entry gets its value
     * overwritten, and the text from its '\r' on is moved back from defsTemp: "\tab=3\rc=4\r\f"
     * with ab set to "10" becomes "\tab=10\rc=4\r\f". A new name is appended as "name=value\r"
     * followed by '\f'. All entries must fit the 4000 chars allocated in initBuffers.
     */
    private void appendLineEnd(final Graphics g) {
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
            while (this.valueBuffer[this.copyIndex] != '\n') {
                this.displayChars[this.scanIndex] = this.valueBuffer[this.copyIndex];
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
        while (this.valueBuffer[this.copyIndex] != '\n') {
            this.displayChars[this.scanIndex] = this.valueBuffer[this.copyIndex];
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
        this.textVariables = new char[4000];
        this.textVariables[0] = '\t';
        this.textVariables[1] = '\f';
        this.arrayElements = new char[4000];
        this.arrayElements[0] = '\t';
        this.arrayElements[1] = '\f';
        this.functionDefinitions = new char[4000];
        this.functionDefinitions[0] = '\t';
        this.functionDefinitions[1] = '\f';
        this.evaluating = true;
        repaint();
    }


    private void paintText(final Graphics g) {
        clearViewport(g);
        // Walk back to the first line that fits above the top margin.
        while (this.drawY >= this.marginTop && this.textBuffer[this.drawIndex] != '\t') {
            while (this.textBuffer[this.drawIndex] != '\r' && this.textBuffer[this.drawIndex] != '\t') {
                this.drawIndex--;
            }
            this.drawY -= this.font.getHeight();
            if (this.textBuffer[this.drawIndex] == '\t') {
                continue;
            }
            this.drawIndex--;
        }
        // The walk stopped either on the '\t' start marker, one step before the first line, or
        // just before a '\r', two steps before the next line. An empty first line above the screen
        // leaves it on '\t' just before that line's '\r'.
        if (this.textBuffer[this.drawIndex] == '\t' && !this.firstLineAboveScreen()) {
            this.drawIndex++;
        } else {
            this.drawIndex++;
            this.drawIndex++;
        }
        this.drawY = this.marginTop;
        while (this.drawY <= this.bottomY && this.textBuffer[this.drawIndex] != '\f') {
            this.drawX = this.leftMargin;
            while (this.textBuffer[this.drawIndex] != '\r' && this.textBuffer[this.drawIndex] != '\f') {
                setLineColor(g);
                // The anchor is the top left corner, so drawY is the top of the line.
                g.drawChar(this.textBuffer[this.drawIndex], this.drawX, this.drawY, Graphics.TOP | Graphics.LEFT);
                this.drawX += this.font.charWidth(this.textBuffer[this.drawIndex]);
                this.drawIndex++;
            }
            if (this.textBuffer[this.drawIndex] == '\f') {
                continue;
            }
            this.drawIndex++;
            this.drawY += this.font.getHeight();
        }
    }


    private void requestOpenScreen() {
        leaveModes();
        // The flag is set after leaveModes, so that call cannot reset it before repaint.
        this.openRequested = true;
        repaint();
    }


    private void requestDemoScreen() {
        leaveModes();
        this.demosRequested = true;
        repaint();
    }


    private void appendLabel(int k) {
        int i = 1;
        while (this.fileNameBuffer[i] != '\f') {
            if (this.labelIndex == 0) {
                this.slot0Chars[k] = this.fileNameBuffer[i];
            } else if (this.labelIndex == 1) {
                this.slot1Chars[k] = this.fileNameBuffer[i];
            } else if (this.labelIndex == 2) {
                this.slot2Chars[k] = this.fileNameBuffer[i];
            } else if (this.labelIndex == 3) {
                this.slot3Chars[k] = this.fileNameBuffer[i];
            }
            i++;
            k++;
        }
        if (this.labelIndex == 0) {
            this.slot0Chars[k] = '\t';
            k++;
            this.slot0Chars[k] = '0';
        } else if (this.labelIndex == 1) {
            this.slot1Chars[k] = '\t';
            k++;
            this.slot1Chars[k] = '1';
        } else if (this.labelIndex == 2) {
            this.slot2Chars[k] = '\t';
            k++;
            this.slot2Chars[k] = '2';
        } else if (this.labelIndex == 3) {
            this.slot3Chars[k] = '\t';
            k++;
            this.slot3Chars[k] = '3';
        }
    }


    /**
     * Serialises the text into the slot for labelIndex (0 slot0Chars, 1 slot1Chars, 2
     * slot2Chars, 3 slot3Chars) as "<length><text>\f\t<fileNameBuffer>\t<labelIndex>". For text "ab",
     * fileNameBuffer "x" and labelIndex 1 this gives "2ab\f\tx\t1". An empty fileNameBuffer is first filled from
     * fileSlotNames[labelIndex]; if that is empty too, the part after the second '\t' is left out.
     */
    private void buildLabel() {
        this.pivotIndex = this.textLength();
        final String rowText = Integer.toString(this.pivotIndex);
        int j = 0;
        int k = 0;
        for (k = 0; k < rowText.length(); k++) {
            if (this.labelIndex == 0) {
                this.slot0Chars[j] = rowText.charAt(k);
            } else if (this.labelIndex == 1) {
                this.slot1Chars[j] = rowText.charAt(k);
            } else if (this.labelIndex == 2) {
                this.slot2Chars[j] = rowText.charAt(k);
            } else if (this.labelIndex == 3) {
                this.slot3Chars[j] = rowText.charAt(k);
            }
            j++;
        }
        k = 0;
        while (this.textBuffer[k] != '\f') {
            if (this.labelIndex == 0) {
                this.slot0Chars[j] = this.textBuffer[k];
            } else if (this.labelIndex == 1) {
                this.slot1Chars[j] = this.textBuffer[k];
            } else if (this.labelIndex == 2) {
                this.slot2Chars[j] = this.textBuffer[k];
            } else if (this.labelIndex == 3) {
                this.slot3Chars[j] = this.textBuffer[k];
            }
            this.pivotIndex++;
            k++;
            j++;
        }
        if (this.labelIndex == 0) {
            this.slot0Chars[j] = '\f';
        } else if (this.labelIndex == 1) {
            this.slot1Chars[j] = '\f';
        } else if (this.labelIndex == 2) {
            this.slot2Chars[j] = '\f';
        } else if (this.labelIndex == 3) {
            this.slot3Chars[j] = '\f';
        }
        j++;
        if (this.labelIndex == 0) {
            this.slot0Chars[j] = '\t';
        } else if (this.labelIndex == 1) {
            this.slot1Chars[j] = '\t';
        } else if (this.labelIndex == 2) {
            this.slot2Chars[j] = '\t';
        } else if (this.labelIndex == 3) {
            this.slot3Chars[j] = '\t';
        }
        j++;
        if (this.fileNameBuffer[1] != '\f') {
            appendLabel(j);
            return;
        }
        int src = 0;
        int dst = 1;
        if (this.fileSlotNames[this.labelIndex].length() != 0) {
            for (; src < this.fileSlotNames[this.labelIndex].length(); src++) {
                this.fileNameBuffer[dst] = this.fileSlotNames[this.labelIndex].charAt(src);
                dst++;
            }
            this.fileNameBuffer[dst] = '\f';
            appendLabel(j);
        }
    }


    private void saveLabel(final Graphics g) {
        buildLabel();
        if (this.labelIndex == 0) {
            // The String spans the whole slot array, including characters left after the last one
            // written.
            this.slot0Text = new String(this.slot0Chars);
        } else if (this.labelIndex == 1) {
            this.slot1Text = new String(this.slot1Chars);
        } else if (this.labelIndex == 2) {
            this.slot2Text = new String(this.slot2Chars);
        } else if (this.labelIndex == 3) {
            this.slot3Text = new String(this.slot3Chars);
        }
        saveRecord(g);
    }


    /**
     * Finds the stored record whose parse sets labelIndex equal to the current one. labelIndex is
     * set to -10 before each load, so a record that leaves it unset cannot match. On a match recordFound
     * is true and foundRecordId holds the record id; otherwise recordFound is false. Either way labelIndex
     * ends at its value on entry.
     */
    private void loadRecords(final Graphics g) {
        final int k = this.labelIndex;
        RecordEnumeration renum = null;
        try {
            renum = this.recordStore.enumerateRecords(null, null, false);
        } catch (RecordStoreNotOpenException _ex) {
        }
        this.labelIndex = -10;
        while (renum.hasNextElement()) {
            try {
                this.foundRecordId = renum.nextRecordId();
                loadRecord(g, this.foundRecordId);
                if (this.labelIndex != k) {
                    this.labelIndex = -10;
                    continue;
                }
                this.recordFound = true;
                renum.destroy();
                return;
            } catch (final InvalidRecordIDException _ex) {
            }
        }
        this.recordFound = false;
        this.labelIndex = k;
        renum.destroy();
    }


    /**
     * Writes the slot string for labelIndex to the store named storeNames[0]. It replaces the
     * record found by loadRecords or adds a new one. With listingFiles false and searchOnly true,
     * loadRecord only parses during the search and leaves the slot strings as they are. Failures
     * are swallowed and the store is closed.
     */
    private void saveRecord(final Graphics g) {
        this.foundRecordId = 0;
        this.recordFound = false;
        this.recordStore = null;
        try {
            this.recordStore = RecordStore.openRecordStore(this.storeNames[0], true);
            this.listingFiles = false;
            this.searchOnly = true;
            loadRecords(g);
            this.searchOnly = false;
            byte[] rec = new byte[0];
            if (this.labelIndex == 0) {
                // getBytes uses the platform default encoding, the same one new String(rec) uses
                // in loadRecord.
                rec = this.slot0Text.getBytes();
            } else if (this.labelIndex == 1) {
                rec = this.slot1Text.getBytes();
            } else if (this.labelIndex == 2) {
                rec = this.slot2Text.getBytes();
            } else if (this.labelIndex == 3) {
                rec = this.slot3Text.getBytes();
            }
            if (this.recordFound) {
                this.recordStore.setRecord(this.foundRecordId, rec, 0, rec.length);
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
        this.messageTimer = new Timer();
        this.messageTimer.schedule(new UpdateTask(this), 1000L);
        this.fullRedraw = true;
    }


    private void showScreenSeven() {
        this.maxLength = 7;
        this.activated = true;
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
     * Reads record 1 of "master" as saveMaster writes it. The first start makes the serial from
     * the clock; every start that is not activated is counted, and at the cap the trial is over.
     */
    private void finishEdit() {
        int count = 0;
        try {
            this.fileStore = RecordStore.openRecordStore("master", true);
            if (this.fileStore.getNumRecords() > 0) {
                final byte[] rec = this.fileStore.getRecord(1);
                count = rec[0];
                for (int i = 0; i < 3; i++) {
                    this.licenseFlags[i] = rec[i + 1];
                }
                int i = 0;
                while (i < 10 && rec[i + 4] != 0) {
                    this.displayChars2[i] = (char) rec[i + 4];
                    i++;
                }
                this.displayChars2[i] = '\n';
            } else {
                final String serial = Long.toString(System.currentTimeMillis());
                serial.getChars(serial.length() - 10, serial.length(), this.displayChars2, 0);
                this.displayChars2[10] = '\n';
            }
            this.fileStore.closeRecordStore();
        } catch (final Exception ex) {
        }
        this.displayText = new String(this.displayChars2);
        if (this.licenseFlags[0] == 1 && this.licenseFlags[1] == 0 && this.licenseFlags[2] == 1) {
            this.showScreenSeven();
            return;
        }
        this.saveMaster(count + 1);
        this.fullRedraw = count + 1 >= 127;
    }


    /**
     * Parses one record. When neither listingFiles nor searchOnly is set, it also stores the text
     * in the slot for labelIndex, and for a non-negative labelIndex passes it through readToken
     * and copyTokenToLine. Exceptions end the load silently.
     */
    private void loadRecord(final Graphics g, final int recordId) {
        try {
            final byte[] rec = this.recordStore.getRecord(recordId);
            this.recordText = new String(rec);
            parseLabels();
            if (!this.listingFiles) {
                if (!this.searchOnly) {
                    if (this.labelIndex == 0) {
                        this.slot0Text = new String(rec);
                    } else if (this.labelIndex == 1) {
                        this.slot1Text = new String(rec);
                    } else if (this.labelIndex == 2) {
                        this.slot2Text = new String(rec);
                    } else if (this.labelIndex == 3) {
                        this.slot3Text = new String(rec);
                    }
                }
            }
            if (!this.listingFiles) {
                if (!this.searchOnly) {
                    if (this.labelIndex >= 0) {
                        readToken();
                        copyTokenToLine();
                    }
                }
            }
        } catch (final Exception ex) {
        }
    }


    // Reads the label index and its text from the tab-separated config text.
    private void parseLabels() {
        int pos;
        for (pos = 0; pos < 20 && this.recordText.charAt(pos) != '\t'; pos++) {
        }
        if (this.recordText.charAt(pos) == '\t') {
            pos++;
            while (this.recordText.charAt(pos) != '\t') {
                pos++;
            }
            // temp marks the start of the third field, which becomes the label text once the index
            // is known.
            pos++;
            int temp = pos;
            while (this.recordText.charAt(pos) != '\t') {
                pos++;
            }
            pos++;
            // Only the one character after the third tab is parsed, so the index is a single
            // digit; a non-digit throws NumberFormatException.
            this.labelIndex = Integer.parseInt(new StringBuffer().append("").append(this.recordText.charAt(pos)).toString());
            this.fileSlotNames[this.labelIndex] = "";
            while (this.recordText.charAt(temp) != '\t') {
                this.fileSlotNames[this.labelIndex] = new StringBuffer().append(this.fileSlotNames[this.labelIndex]).append(this.recordText.charAt(temp)).toString();
                temp++;
            }
        }
    }


    private void openHelp() {
        // leaveModes() runs first so the flag set after it is not cleared again.
        leaveModes();
        this.activationRequested = true;
        repaint();
    }


    private void requestSaveScreen() {
        // leaveModes() runs first so both flags set after it stay set.
        leaveModes();
        this.onFileNameRow = true;
        this.saveRequested = true;
        repaint();
    }


    // Copies the '\n'-terminated line of the current label into the text buffer, ending it with '\f'.
    private void copyLineToBuffer() {
        int i = 0;
        int j = 0;
        if (this.labelIndex == 0) {
            while (this.slot0Chars[j] != '\n') {
                this.textBuffer[i] = this.slot0Chars[j];
                j++;
                i++;
            }
            this.textBuffer[i] = '\f';
            return;
        }
        if (this.labelIndex == 1) {
            while (this.slot1Chars[j] != '\n') {
                this.textBuffer[i] = this.slot1Chars[j];
                j++;
                i++;
            }
            this.textBuffer[i] = '\f';
            return;
        }
        if (this.labelIndex == 2) {
            while (this.slot2Chars[j] != '\n') {
                this.textBuffer[i] = this.slot2Chars[j];
                j++;
                i++;
            }
            this.textBuffer[i] = '\f';
            return;
        }
        if (this.labelIndex == 3) {
            while (this.slot3Chars[j] != '\n') {
                this.textBuffer[i] = this.slot3Chars[j];
                j++;
                i++;
            }
            this.textBuffer[i] = '\f';
            return;
        }
    }


    // Reads the text up to the first tab of the current label's source; it holds the length that follows.
    private void readToken() {
        this.tabPos = 0;
        this.lengthText = "";
        if (this.labelIndex == 0) {
            while (this.slot0Text.charAt(this.tabPos) != '\t') {
                this.lengthText = new StringBuffer().append(this.lengthText).append(this.slot0Text.charAt(this.tabPos)).toString();
                this.tabPos++;
            }
            return;
        }
        if (this.labelIndex == 1) {
            while (this.slot1Text.charAt(this.tabPos) != '\t') {
                this.lengthText = new StringBuffer().append(this.lengthText).append(this.slot1Text.charAt(this.tabPos)).toString();
                this.tabPos++;
            }
            return;
        }
        if (this.labelIndex == 2) {
            while (this.slot2Text.charAt(this.tabPos) != '\t') {
                this.lengthText = new StringBuffer().append(this.lengthText).append(this.slot2Text.charAt(this.tabPos)).toString();
                this.tabPos++;
            }
            return;
        }
        if (this.labelIndex == 3) {
            while (this.slot3Text.charAt(this.tabPos) != '\t') {
                this.lengthText = new StringBuffer().append(this.lengthText).append(this.slot3Text.charAt(this.tabPos)).toString();
                this.tabPos++;
            }
            return;
        }
    }


    // Copies the number of characters read by readToken() into the current label's line, ending it with '\n'.
    private void copyTokenToLine() {
        // Throws NumberFormatException unless readToken() found only digits before the tab.
        int charCount = Integer.parseInt(this.lengthText);
        int temp = this.tabPos;
        int i = 0;
        if (this.labelIndex == 0) {
            while (temp <= charCount + this.tabPos) {
                this.slot0Chars[i] = this.slot0Text.charAt(temp);
                temp++;
                i++;
            }
            this.slot0Chars[i] = '\n';
            return;
        }
        if (this.labelIndex == 1) {
            while (temp <= charCount + this.tabPos) {
                this.slot1Chars[i] = this.slot1Text.charAt(temp);
                temp++;
                i++;
            }
            this.slot1Chars[i] = '\n';
            return;
        }
        if (this.labelIndex == 2) {
            while (temp <= charCount + this.tabPos) {
                this.slot2Chars[i] = this.slot2Text.charAt(temp);
                temp++;
                i++;
            }
            this.slot2Chars[i] = '\n';
            return;
        }
        if (this.labelIndex == 3) {
            while (temp <= charCount + this.tabPos) {
                this.slot3Chars[i] = this.slot3Text.charAt(temp);
                temp++;
                i++;
            }
            this.slot3Chars[i] = '\n';
            return;
        }
    }


    /**
     * Opens the first store (creating it if absent), reads it, and on success loads the record,
     * copies its line into textBuffer and lays out the text from the top.
     */
    private void loadFromStore(Graphics g) {
        this.drawMode = 0;
        this.currentStatusIndex = 0;
        drawStatusBar(g);
        // shownStatusIndex takes the currentStatusIndex value left by drawStatusBar(), so that call must come
        // first.
        this.shownStatusIndex = this.currentStatusIndex;
        this.searchOnly = true;
        // The label index is kept so it can be put back if reading the store does not set recordFound.
        int tempLabel = this.labelIndex;
        this.foundRecordId = 0;
        this.recordFound = false;
        this.recordStore = null;
        try {
            // If opening fails, recordStore stays null and the later closes are skipped by their
            // null checks.
            this.recordStore = RecordStore.openRecordStore(this.storeNames[0], true);
        }
        catch (Exception e) {
        }
        loadRecords(g);
        // On a failed read, the help state is set and the method returns without touching
        // textBuffer or the layout.
        if (!this.recordFound) {
            this.searchOnly = false;
            this.labelIndex = tempLabel;
            this.inHelp = true;
            try {
                if (this.recordStore != null) {
                    this.recordStore.closeRecordStore();
                }
                return;
            }
            catch (Exception re) {
                return;
            }
        }
        this.inHelp = false;
        this.searchOnly = false;
        loadRecord(g, this.foundRecordId);
        try {
            if (this.recordStore != null) {
                this.recordStore.closeRecordStore();
            }
        }
        catch (Exception re) {
        }
        // Runs after loadRecord() so it copies the line of the label the record selected.
        copyLineToBuffer();
        this.faceIndex = 0;
        this.fontStyleIndex = 1;
        this.fontSizeIndex = 2;
        // Face 0, style 1 and size 2 index into the static font tables, so those tables need at
        // least three entries.
        this.font = Font.getFont(fontFaces[this.faceIndex], fontStyles[this.fontStyleIndex], fontSizes[this.fontSizeIndex]);
        g.setFont(this.font);
        // Each of these buffers is reset to a bare '\t' start and '\f' end, with nothing between
        // them.
        this.displayChars[0] = '\t';
        this.displayChars[1] = '\f';
        this.boundBuffer[0] = '\t';
        this.boundBuffer[1] = '\f';
        this.arrayElements[0] = '\t';
        this.arrayElements[1] = '\f';
        this.textVariables[0] = '\t';
        this.textVariables[1] = '\f';
        // The font is already set on g when drawMenuEvalBar() and drawCounter() receive it.
        drawMenuEvalBar(g);
        drawCounter(g);
        this.complete = false;
        this.hasSavedPos = true;
        this.cursorIndex = 0;
        // The cursor and drawing position restart at the top-left margin, with cursorIndex 0.
        this.cursorY = this.marginTop;
        this.cursorX = this.marginLeft;
        this.leftMargin = this.marginLeft;
        this.drawIndex = this.cursorIndex;
        this.drawY = this.cursorY;
        paintText(g);
    }


    // Copies the selected example text into the text buffer, ending it with '\f'.
    private void loadExampleText() {
        int i = 0;
        if (this.selectedDemo == 0) {
            while (this.bisectionHelp.charAt(i) != '\f') {
                this.textBuffer[i] = this.bisectionHelp.charAt(i);
                i++;
            }
            this.textBuffer[i] = '\f';
            return;
        }
        if (this.selectedDemo == 1) {
            while (this.determinantHelp.charAt(i) != '\f') {
                this.textBuffer[i] = this.determinantHelp.charAt(i);
                i++;
            }
            this.textBuffer[i] = '\f';
            return;
        }
        if (this.selectedDemo == 2) {
            while (this.exampleText2.charAt(i) != '\f') {
                this.textBuffer[i] = this.exampleText2.charAt(i);
                i++;
            }
            this.textBuffer[i] = '\f';
            return;
        }
        if (this.selectedDemo == 3) {
            while (this.exampleText3.charAt(i) != '\f') {
                this.textBuffer[i] = this.exampleText3.charAt(i);
                i++;
            }
            this.textBuffer[i] = '\f';
            return;
        }
        if (this.selectedDemo == 4) {
            String text = "\tmaxiter=50;n=4\rs0=0;p0=0;s=s0;p=p0\reps1=0.0000001\reps2=0.01\ra[0]=1;a[1]=-2\ra[2]=1;a[3]=2\ra[4]=-2\rb[-2]=0;b[-1]=0\rc[-2]=0;c[-1]=0\rt1=eps1\rif(n=0){goto end}\rif(n=1){b[0]=a[0];b[1]=a[1];goto derzero}\rtest0:\ri=n\ret1:\rif(a[i]=0){if(i>1){x[i]=0;y[i]=0;n=n-1;goto et1}}\rdegtest:\rif(n>2){goto boucle}\rs2=-a[1]/a[0]\rp2=a[2]/a[0]\rgoto etiq2\rs=s0;p=p0\rboucle:\reps1=t1;niter=0\rif(a[n-2]=0){if(abs(s)+abs(p)=0){s=0.1;p=0.2}}\riter:\rniter=niter+1\rif(niter>maxiter){eps1=10*eps1;if(eps1>eps2){goto diverg};niter=1}\ri=0\rrepeat\rb[i]=a[i]+s*b[i-1]-p*b[i-2]\rc[i]=b[i]+s*c[i-1]-p*c[i-2]\ri=i+1\runtil i>n\rc[n-1]=c[n-1]-b[n-1]\rs1=b[n]*c[n-3]-b[n-1]*c[n-2]\rp1=b[n]*c[n-2]-b[n-1]*c[n-1]\rdelta=c[n-2]*c[n-2]-c[n-1]*c[n-3]\rs2=s+s1/delta\rp2=p+p1/delta\rif(abs(s2-s)<eps1){if(abs(p2-p)<eps1){goto etiq2}}\rs=s2;p=p2\rgoto iter\retiq2:\rdiscr=s2*s2/4-p2\rif(discr>0){goto solreel}\rif(discr=0){r=s2/2;x1=r;x2=r;y1=0;y2=0;goto sortie}\rcomplex:\rx1=s2/2;x2=s2/2\ry1=sqrt(-discr);y2=-y1\rgoto sortie\rsolreel:\rx1=s2/2+sign(s2)*sqrt(discr)\rx2=p2/x1\ry1=0;y2=0\rsortie:\rx[n]=x1;y[n]=y1\rx[n-1]=x2;y[n-1]=y2\rn=n-2\rif(n=1){goto derzero}\rif(n=0){goto end}\rsuite:\rk=0\rrepeat\ra[k]=b[k]\rk=k+1\runtil k>n\rgoto degtest\rderzero:\rx1=-b[1]/b[0]\rx[n]=x1;y[n]=0\rgoto end\rdiverg:\rno=<no solution>\rno:=\rend:\rx[1.0]:=\rx[2.0]:=\rx[3.0]:=\rx[4.0]:=\ry[1.0]:=\ry[2.0]:=\ry[3.0]:=\ry[4.0]:=\r\f";
            while (text.charAt(i) != '\f') {
                this.textBuffer[i] = text.charAt(i);
                i++;
            }
            this.textBuffer[i] = '\f';
            return;
        }
        if (this.selectedDemo == 5) {
            String text = "\t\repsilon=0.001;n=3\ra[1,1]=1;a[1,2]=3;a[1,3]=3;a[1,4]=0\ra[2,1]=2;a[2,2]=2;a[2,3]=0;a[2,4]=2\ra[3,1]=3;a[3,2]=3;a[3,3]=6;a[3,4]=11\rk=1\rrepeat\rp[k]=0\ri=1\rrepeat\rif(k<=1){goto et1}\rs=1\rrepeat\rif(i=l[s]){goto et2}\rs=s+1\runtil s>(k-1)\ret1:\rif(abs(p[k])<abs(a[i,k])){p[k]=a[i,k];l[k]=i}\ret2:\ri=i+1\runtil i>n\rif(abs(p[k])<epsilon){goto exit}\ri=1\rrepeat\rs=1\rrepeat\rif(i=l[s]){goto et3}\rs=s+1\runtil s>k\rl[n]=i\rw=a[i,k]/p[k]\rj=k\rrepeat\rm=l[k]\ra[i,j]=a[i,j]-w*a[m,j]\rj=j+1\runtil j>(n+1)\ret3:\ri=i+1\runtil i>n\rk=k+1\runtil k>(n-1)\rm=l[n]\rp[n]=a[m,n]\rx[n]=a[m,n+1]/p[n]\ri=n-1\rrepeat\rm=l[i]\rx[i]=a[m,n+1]\rj=i+1\rrepeat\rm=l[i]\rx[i]=x[i]-a[m,j]*x[j]\rj=j+1\runtil j>n\rx[i]=x[i]/p[i]\ri=i-1\runtil i<1\rdeterm=p[1]\rk=2\rrepeat\rdeterm=determ*p[k]\rk=k+1\runtil k>n\rx[1]:=\rx[2]:=\f";
            while (text.charAt(i) != '\f') {
                this.textBuffer[i] = text.charAt(i);
                i++;
            }
            this.textBuffer[i] = '\f';
            return;
        }
        if (this.selectedDemo == 6) {
            String text = "\t\ra[0]=1;a[1]=1;a[2]=-2\rx[0]=0;n=2\reps=0.00001;eps2=0.1\rmaxiter=30\rd[0]=a[0];c[0]=a[0]\rb[0]=a[0]\rif(n=0){goto exit}\rif(n=1){x[n]=-a[1]/a[0];goto exit}\ri=n+1\ret1:\ri=i-1\rif(i<1){goto exit}\rif(a[i]=0){x[i]=0;n=n-1;goto et1}\riter:\riter=1;eps1=eps\rx[n]=x[0]\rboucle:\ri=1\rrepeat\rb[i]=a[i]+x[n]*b[i-1]\rc[i]=b[i]+x[n]*c[i-1]\rd[i]=c[i]+x[n]*d[i-1]\ri=i+1\runtil i>n\ret1:\raa=(n-1)*(n-1)*c[n-1]*c[n-1]\rh=aa-n*b[n]*d[n-2]*(n-1)*2\rif(abs(h)!=0){goto et2}\ri=n\rrepeat\rx[i]=-a[1]/(n*a[0])\ri=i-1\runtil i<1\rgoto exit\ret2:\rif(c[n-1]=0){bb=sqrt(abs(h))}\relse{bb=c[n-1]+sign(c[n-1])*sqrt(abs(h))}\rif(bb=0){x[n]=x[n]+0.1;goto boucle}\rxr=x[n]-n*b[n]/bb\rcnormal:\rtest=abs(xr-x[n])\rx[n]=xr\rif(test<eps1){goto impres}\riter=iter+1\rif(iter<=maxiter){goto boucle}\reps1=10*eps1\riter=1\rif(eps1>=eps2){goto impres}\rgoto boucle\rimpres:\rx[n]=xr\rn=n-1\rx[0]=xr\rif(n=1){goto lineaire}\rif(n<=0){goto exit}\ri=0\rrepeat\ra[i]=b[i]\ri=i+1\runtil i>n\rgoto iter\rlineaire:\rx[n]=-b[1]/b[0]\rexit:\r\f";
            while (text.charAt(i) != '\f') {
                this.textBuffer[i] = text.charAt(i);
                i++;
            }
            this.textBuffer[i] = '\f';
            return;
        }
    }


    /**
     * Same layout reset as loadFromStore(), but the text comes from loadExampleText() instead of
     * the store.
     */
    private void prepareExample(Graphics g) {
        this.currentStatusIndex = 0;
        this.drawMode = 0;
        drawStatusBar(g);
        // shownStatusIndex takes the currentStatusIndex value left by drawStatusBar(), so that call must come
        // first.
        this.shownStatusIndex = this.currentStatusIndex;
        this.inList = false;
        this.pendingRedraw = false;
        // Must run before drawMenuEvalBar() and drawCounter(), which work from the text placed in
        // textBuffer.
        loadExampleText();
        this.faceIndex = 0;
        this.fontStyleIndex = 1;
        this.fontSizeIndex = 2;
        this.font = Font.getFont(fontFaces[this.faceIndex], fontStyles[this.fontStyleIndex], fontSizes[this.fontSizeIndex]);
        g.setFont(this.font);
        this.displayChars[0] = '\t';
        this.displayChars[1] = '\f';
        this.boundBuffer[0] = '\t';
        this.boundBuffer[1] = '\f';
        this.arrayElements[0] = '\t';
        this.arrayElements[1] = '\f';
        this.textVariables[0] = '\t';
        this.textVariables[1] = '\f';
        this.functionDefinitions[0] = '\t';
        this.functionDefinitions[1] = '\f';
        drawMenuEvalBar(g);
        drawCounter(g);
        this.complete = false;
        this.hasSavedPos = true;
        this.cursorIndex = 0;
        this.cursorY = this.marginTop;
        this.cursorX = this.marginLeft;
        this.leftMargin = this.marginLeft;
        this.drawIndex = this.cursorIndex;
        this.drawY = this.cursorY;
        paintText(g);
    }


    /**
     * Makes this canvas current and clears the pause flag before asking for a repaint.
     */
    public final void show() {
        this.display.setCurrent(this);
        this.isPaused = false;
        repaint();
    }


    private void requestPlotScreen() {
        // The plot screen opens only when the status is "Eval."; otherwise listingFiles and the
        // flags are cleared and evaluatePromptPending asks for an evaluation first.
        if (this.statusLabels[this.shownStatusIndex] == "Eval.") {
            leaveModes();
            this.plotRequested = true;
            repaint();
            return;
        }
        this.listingFiles = false;
        closeOverlays();
        this.evaluatePromptPending = true;
        repaint();
    }


    private void parseInput(final Graphics g) {
        // Build plot(lower,upper,function) from the input lines
        hasFailed = false;
        if (blinkState == 1) {
            caretDrawn = true;
            handleKeyInput(g);
        }
        int i, k, l;

        programChars = new char[bufferSize2];

        programChars[0] = 'p';
        programChars[1] = 'l';
        programChars[2] = 'o';
        programChars[3] = 't';
        programChars[4] = '(';
        k = 5;
        // find end of input
        i = 0;
        // 13 separates lines and 12 ends the buffer. The name, with optional arguments after
        // argSeparator, is on the first line from index 1; the last two lines are the lower and
        // upper bounds.
        while (plotFormBuffer[i] != 12) {
            i++;
        }
        // find start of the last line
        i--;
        while (plotFormBuffer[i] != 13) {
            i--;
        }
        // find start of the line before it
        i--;
        while (plotFormBuffer[i] != 13) {
            i--;
        }

        // Step from the 13 onto the first character of the lower-bound line.
        i++;
        // Parse lower bound
        while (plotFormBuffer[i] != 13) {
            // Bounds accept only digits, '.', '-' and '+' (ASCII 46, 45, 43); anything else aborts
            // with an error before any evaluation.
            if (plotFormBuffer[i] < 48 || plotFormBuffer[i] > 57) {
                if (plotFormBuffer[i] != 46 && plotFormBuffer[i] != 45 && plotFormBuffer[i] != 43) {
                    this.errorText = "Error Input Values";
                    showError(g);
                    return;
                }
            }
            programChars[k++] = plotFormBuffer[i++];
        }
        programChars[k++] = ',';
        // Parse upper bound
        i++;
        while (plotFormBuffer[i] != 12) {
            if (plotFormBuffer[i] < 48 || plotFormBuffer[i] > 57) {
                if (plotFormBuffer[i] != 46 && plotFormBuffer[i] != 45 && plotFormBuffer[i] != 43) {
                    this.errorText = "Error Input Values";
                    showError(g);
                    return;
                }
            }

            programChars[k++] = plotFormBuffer[i++];
        }
        programChars[k++] = ',';
        i = 1;
        l = 0;
        exprLength = 0;
        while (plotFormBuffer[i] != 13 && plotFormBuffer[i] != this.argSeparator) {
            programChars[k++] = plotFormBuffer[i];
            declBuffer[l] = plotFormBuffer[i];
            headerBuffer[l] = plotFormBuffer[i];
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
        if (plotFormBuffer[i] == this.argSeparator) {
            i++;
            int m = 0;
            while (plotFormBuffer[i] != 13) {
                argBuffer[m] = plotFormBuffer[i];
                m++;
                i++;
            }
            // argBuffer stays a lone '\n' when the first line has no argSeparator.
            argBuffer[m] = '\n';
            hasExtraArgs = true;
        }
        // The result has the form "plot(0,10,f)\t"; evaluate looks for the '\t' to find the end of
        // the expression.
        programChars[k++] = ')';
        programChars[k++] = '\t';
        declBuffer[l] = '\n';

        programText = new String(programChars);
        // Evaluate expression
        evaluate(g);
    }


    private void plotFunction(Graphics g, PlotExpression exp) {
        xStart = exp.start.evaluate(variables);
        xEnd = exp.end.evaluate(variables);

        if (exp.step != null) {
            xStep = exp.step.evaluate(variables);
        } else {
            // Without an explicit step the range is split into 200 intervals, whatever its sign.
            xStep = (xEnd - xStart) / 200.0;
        }
        // The sample count is range over step plus one: 0..10 with the default step 0.05 gives
        // 201. An empty range gives 0/0, NaN casts to 0, sz is 1 and nothing is plotted. A zero
        // step on a nonzero range casts Infinity to Integer.MAX_VALUE, the +1 wraps negative and
        // the plot is skipped too.
        int sz = (int) ((xEnd - xStart) / xStep) + 1;
        if (sz < 2) {
            return;
        }
        plotValues = new double[sz];
        startPlot(g);
    }


    //Draw function expressions
    private void drawExpressions(final Graphics g) {
        copyCurrentLine();
        callSubstituted = false;
        // hasNextCall rescans from the '=' on every call, so this loop moves on only because
        // drawSubstitutedLine rewrites codeBuffer and removes the call it found; a call it cannot
        // find ends the loop.
        while (hasNextCall()) {
            copyToken();
            //Check if function exists in list
            if (extractFunction(g)) {
                // Draw entire line with transformed expression
                drawSubstitutedLine(g);
                callSubstituted = true;
            } else {
                errorMessage = "  'Function does not exist";
                reportError();
                hasFailed = true;
                break;
            }
        }
        // definitionLine is overwritten only when at least one call was substituted.
        if (callSubstituted) {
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
            rowCount = plotValues.length;
            tapIndex = 0;
            // rowCount holds the number of samples; xStart, xEnd and plotValues are
            // passed to the progress canvas.
            new PlotProgressCanvas(midlet, xStart, xEnd, plotValues);
        } else {
            errorMessage = "  'Function does not exist";
            reportError();
            hasFailed = true;
        }
    }


    private boolean isTokenStart(int j) {
        while (textBuffer[j] != 13 && textBuffer[j] != '\t' && textBuffer[j] != this.equalsChar && textBuffer[j] != this.commentChar) {
            j--;
        }
        // This is not the beginning of a token, or it is inside a caption. Reject.
        if (textBuffer[j] == this.equalsChar || textBuffer[j] == this.commentChar) {
            return false;
        }

        return true;
    }


    private boolean matchSignature(final Graphics g) {
        boolean isMatch = false;
        int funcLength = exprLength + 1;
        char[] callPattern = new char[bufferSize2];
        // Copy function header
        int i = 0;
        while (declBuffer[i] != '\n') {
            callPattern[i] = declBuffer[i];
            i++;
        }
        callPattern[i] = '(';
        i++;
        callPattern[i] = '\n';
        i = 1;
        int l = 0;
        int k = 0;

        while (textBuffer[i] != 12 && callPattern[l] != '\n') {
            // Jump any spaces
            while (textBuffer[i] == this.spaceChar) {
                i++;
            }
            //If match, scan entire function name
            if (textBuffer[i] == callPattern[l]) {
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
        if (isMatch == true && callPattern[l] == '\n' && k == funcLength) {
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
                definitionLine[l] = textBuffer[functionStart];
                functionStart++;
                l++;
            }
            definitionLine[l] = '\n';
            return true;
        }
        return false;
    }


    private void parseSignature() {
        // Parse x(a,b) -> a,b
        int i = 0;
        while (definitionLine[i] != '(') {
            i++;
        }
        i++;
        exprLength = 0;
        int l = 0;
        while (definitionLine[i] != ')') {
            if (definitionLine[i] != this.spaceChar) {
                // Spaces are dropped, so "f(a, b)=a+b" gives declBuffer "a,b", exprLength 3 and
                // bodyText "a+b". The line must contain '(', ')' and '='.
                declBuffer[l] = definitionLine[i];
                exprLength++;
                l++;
            }
            i++;
        }
        declBuffer[l] = '\n';
        declText = new String(declBuffer);

        // Take the body after '='
        int j = 0;
        while (definitionLine[j] != '=') {
            j++;
        }
        j++;
        int m = 0;
        while (definitionLine[j] != '\n') {
            exprBuffer[m] = definitionLine[j];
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

        programChars = new char[bufferSize2];
        int i = 0;
        int l = 0;
        while (this.declText.charAt(i) != '\n') {
            programChars[l] = declText.charAt(i);
            i++;
            l++;
        }
        programChars[l] = '=';
        l++;
        for (int j = 0; bodyText.charAt(j) != '\n'; j++) {
            programChars[l] = bodyText.charAt(j);
            l++;
        }
        // The output is the parameter text, '=', the substituted body, then the '\t' end marker
        // evaluate expects, e.g. "a,b=2+b\t".
        programChars[l] = '\t';
        programText = new String(programChars);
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
                    String callName = "";
                    for (int nameIndex = 0; functionName[nameIndex] != '\n'; nameIndex++) {
                        callName = callName + functionName[nameIndex];
                    }
                    // Names registered in ExpressionParser.functions are left to the parser; only
                    // other names count as calls needing substitution.
                    if (ExpressionParser.functions.get(callName) == null) {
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
        while (definitionLine[l] != '\n') {
            codeBuffer[l] = definitionLine[l];
            l++;
        }
        codeBuffer[l] = '\n';
    }


    private void drawSubstitutedLine(final Graphics g) {
        scanIndex = 0;
        while (definitionLine[scanIndex] != '\n') {
            // dragStartX advances by each character's width, so the line is drawn left to right at y 0.
            g.drawChar(definitionLine[scanIndex], dragStartX, 0, Graphics.TOP | Graphics.LEFT);
            dragStartX += font.charWidth(definitionLine[scanIndex]);
            scanIndex++;
        }

        int i = 0;
        while (definitionLine[i] != '=') {
            i++;
        }
        i++;
        this.bodyStart = i;
        // Substitute function call with function definition expression in parentheses
        int l;
        for (l = 0; l < minRow; l++) {
            tempBuffer[l] = codeBuffer[l];
        }
        // The body is wrapped in parentheses to keep its precedence, e.g. codeBuffer "h(x)=g(x)*3"
        // with definitionLine "g(y)=y+1" becomes "h(x)=(y+1)*3", not y+1*3.
        tempBuffer[l] = '(';
        l++;
        for (i = this.bodyStart; definitionLine[i] != '\n'; i++, l++) {
            tempBuffer[l] = definitionLine[i];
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
            definitionLine[l] = codeBuffer[l];
            l++;
        }
        definitionLine[l] = '\n';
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

            programLength = scanIndex;

            final ExpressionParser parser = new ExpressionParser(programText, programLength, 0);
            final Expression exp = parser.parse(midlet);
            try {
                lastValue = exp.evaluate(variables);
                if (exp instanceof PlotExpression) {
                    // Cleared before plotting, so an AppError raised while plotting is stored in
                    // errorText without being drawn.
                    drawErrors = false;
                    plotFunction(g, (PlotExpression) exp);
                    plotDone = true;
                    return;

                }
                // A NaN result returns without touching valueBuffer, so the previous output stays.
                if (Double.isNaN(lastValue)) {
                    return;
                }
                result = parser.parsedValue;
                if (!Double.isNaN(result)) {
                    // valueBuffer gets the value's text followed by '\n', e.g. 2.5 gives "2.5" and
                    // spanLength 3; it needs room for length plus one chars.
                    this.valueText = Double.toString(lastValue);
                    spanLength = this.valueText.length();
                    this.valueText.getChars(0, spanLength, this.valueBuffer, 0);
                    this.valueBuffer[spanLength] = '\n';
                    return;
                }
                {
                    lastValue = result;
                    this.valueText = "'not a number'";
                    spanLength = this.valueText.length();
                    this.valueText.getChars(0, spanLength, this.valueBuffer, 0);
                    this.valueBuffer[spanLength] = '\n';
                    return;
                }
            } catch (final AppError appError) {
                if (drawErrors) {
                    this.errorText = appError.getMessage();
                    this.showError(g);
                    return;
                }
                {
                    this.errorText = appError.getMessage();
                    this.clearErrorState();
                    return;
                }
            }
        } catch (final AppError appError) {
            if (drawErrors) {
                this.errorText = appError.getMessage();
                this.showError(g);
                return;
            }
            {
                this.errorText = appError.getMessage();
                this.clearErrorState();
                return;
            }
        }

    }


    private void clearErrorState() {
        errorMessage = errorText;
        reportError();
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
