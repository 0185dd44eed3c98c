package unnamed;

import IxnoVo.TextInputMIDlet;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;

/**
 * Full-screen canvas that holds the script text buffers, the demo scripts and the drawing
 * settings. Most fields are public, so other classes can read and change them directly; all of
 * them get their starting values in the constructor.
 */
public final class ScriptCanvas
extends Canvas
implements CommandListener {
    public Display display;
    public boolean active = false;
    public int argCount;
    public String[] cipherTable;
    public char completeMarkChar;
    public String[] fileNames;
    public String[] fileLabels;
    public String[] demoNames;
    public int maxLength;
    public int demoCount;
    public int cellIndex;
    public int bottomRow;
    public boolean editing;
    public boolean pendingAction;
    public int[] addressStack;
    public boolean dirty2;
    public final String exampleText3;
    public final String bisectionHelp;
    public final String exampleText2;
    public final String determinantHelp;
    public String assignToken;
    public boolean calculating;
    public boolean showResult;
    public boolean helpShown;
    public boolean errorFlag;
    public boolean editing2;
    public boolean drawAxes;
    public boolean dragging;
    public boolean hasSavedPos;
    public boolean autoScale;
    public boolean evalRequested;
    public boolean changed;
    public boolean alertShown;
    public boolean errorShown;
    public boolean changed2;
    public boolean decimal;
    public boolean animating;
    public boolean animating2;
    public boolean inHelp;
    public boolean inList;
    public String[] argumentStack;
    public int bufferSize;
    public char[] assignBuffer;
    public char[] currentLine2;
    public char[] lineBuffer;
    public char[] editBuffer;
    public char[] bufferF;
    public char[] bufferG;
    public char[] bufferH;
    public char[] functionName;
    public char[] codeBuffer;
    public boolean demoDirty;
    public boolean redrawFlag;
    public boolean cursorVisible;
    private TextInputMIDlet midlet;
    public Font font;
    public int bufferSize2;
    public char[] outputBuffer;
    public boolean hasDecimal;
    public String outputText;
    public String prefix;
    public char[] leftOperand2;
    public char[] headerBuffer;
    public char[] exprBuffer;
    public String bodyText;
    public char[] argBuffer;
    public char[] declBuffer;
    public String bodyText2;
    public char[] errorBuffer;
    public String errorText;
    public char[] bodyBuffer;
    public String errorText2;
    public String[] commands;
    public int[] colors;
    public int drawMode;
    public int coefIndex;
    public int leftMargin;
    public int indentStep;
    public int dragStartX;
    public int cursorX;
    public boolean hasFailed;
    public boolean evaluating;
    public int cursorY;
    public int currentStatusIndex;
    public int marginLeft;
    public int marginTop;
    public int gridRight;
    public int axisY;
    public int grayLevel;
    public int caretGray;
    public int frameCount;
    public int callDepth;
    public int blinkState;
    public char equalsChar;
    public char spaceChar;
    public char argSeparator;
    /**
     * Tables passed to Font.getFont. faceIndex, fontStyleIndex and fontSizeIndex each pick one
     * entry.
     */
    public static final int[] fontStyles;
    public static final int[] fontSizes;
    public static final int[] fontFaces;
    public int faceIndex;
    public int fontStyleIndex;
    public int fontSizeIndex;
    public int cursorIndex;
    public char[] textBuffer;
    public char[] tempBuffer;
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
    public boolean keyHeld;
    private boolean caretOn;
    public boolean lineMarked;
    private boolean caretDrawn;
    private boolean isPaused;
    public boolean menuVisible;
    public boolean saveDone;
    public boolean loadDone;
    public Hashtable cache;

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
        this.completeMarkChar = 34;
        // fileLabels is fileNames without the leading "Activate" entry. An index into one list is
        // therefore one less than the matching index into the other.
        this.fileNames = new String[]{"Activate", "New", "Open", "Save", "PLot", "Demos", "Help", "Exit"};
        this.fileLabels = new String[]{"New", "Open", "Save", "PLot", "Demos", "Help", "Exit"};
        this.demoNames = new String[]{"1-Solution of f(x)=0", "2-Determinant of Matrix", "3-Solution of Polynom", "4-Solution of Ax=B", "5-Integral of Function ", "6-differential system 1"};
        this.maxLength = 8;
        this.demoCount = 5;
        this.cellIndex = 0;
        this.bottomRow = 5;
        this.editing = false;
        this.pendingAction = true;
        // Fixed capacity of 20 entries, indices 0..19. Nothing in this class grows it.
        this.addressStack = new int[20];
        this.dirty2 = false;
        // These demo scripts are built but not kept
        new StringBuffer().append("\t").append(this.completeMarkChar).append("solve differential systems").append(this.completeMarkChar).append("of second order").append("\r").append("x0=0;h=0.1;m=10;n=2").append("\r").append("q=4").append("\r").append("teta[1]=1/2;teta[2]=1/2").append("\r").append("teta[3]=1;teta[4]=1").append("\r").append("y0[1]=1;y0[2]=0").append("\r").append("yp0[1]=0;yp0[2]=0").append("\r").append("b[1,0]=1/4;b[2,0]=1/4;b[2,1]=0;b[3,0]=0").append("\r").append("b[3,1]=0;b[4,3]=0;b[3,2]=1;b[4,0]=1/3").append("\r").append("b[4,1]=1/3;b[4,2]=1/3").append("\r").append("a[1,0]=1/2;a[2,1]=1/2").append("\r").append("a[2,0]=0;a[3,0]=0").append("\r").append("a[3,1]=0").append("\r").append("a[3,2]=1;a[4,0]=1/6").append("\r").append("a[4,3]=1/6;a[4,1]=1/3").append("\r").append("a[4,2]=1/3").append("\r").append("y0[1]=0;y0[2]=0.1").append("\r").append("j=0").append("\r").append("repeat").append("\r").append("i=0").append("\r").append("repeat").append("\r").append("if(j=0){if(i=0){goto proc1}}").append("\r").append("goto proc2").append("\r").append("proc1:").append("\r").append("x[0]=x0").append("\r").append("u[0]=x0").append("\r").append("k=1").append("\r").append("repeat").append("\r").append("v[k,0]=y0[k]").append("\r").append("y[k,0]=y0[k]").append("\r").append("vp[k,0]=yp0[k]").append("\r").append("yp[k,0]=yp0[k]").append("\r").append("k=k+1").append("\r").append("until k>n").append("\r").append("goto procf").append("\r").append("proc2:").append("\r").append("if(i=0){goto proc3}").append("\r").append("k=1").append("\r").append("repeat").append("\r").append("w[k]=y[k,i-1]").append("\r").append("f[k]=w[k]").append("\r").append("df[k]=yp[k,i-1]").append("\r").append("k=k+1").append("\r").append("until k>n").append("\r").append("x=u[i-1]").append("\r").append("g[1]=2*x*f[1]*f[1]+2*x*df[1]*df[1]-df[2]-cos(x)").append("\r").append("g[2]=2*f[1]*f[1]+f[2]+2*df[1]*df[1]-x*df[2]/2").append("\r").append("k=1").append("\r").append("repeat").append("\r").append("z[k,i-1]=g[k]").append("\r").append("k=k+1").append("\r").append("until k>n").append("\r").append("u[i]=u[0]+h*teta[i]").append("\r").append("k=1").append("\r").append("repeat").append("\r").append("y[k,i]=y[k,0]+h*teta[i]*yp[k,0]").append("\r").append("r=0").append("\r").append("repeat").append("\r").append("if(b[i,r]!=0){y[k,i]=y[k,i]+((h*h*b[i,r]*z[k,r])/2)}").append("\r").append("r=r+1").append("\r").append("until r>(i-1)").append("\r").append("yp[k,i]=yp[k,0]").append("\r").append("r=0").append("\r").append("repeat").append("\r").append("if(a[i,r]!=0){yp[k,i]=yp[k,i]+h*a[i,r]*z[k,r]}").append("\r").append("r=r+1").append("\r").append("until r>(i-1)").append("\r").append("k=k+1").append("\r").append("until k>n").append("\r").append("goto procf").append("\r").append("proc3:").append("\r").append("x[j]=u[q]").append("\r").append("u[0]=u[q]").append("\r").append("k=1").append("\r").append("repeat").append("\r").append("v[k,j]=y[k,q]").append("\r").append("vp[k,j]=yp[k,q]").append("\r").append("\r").append("yp[k,0]=yp[k,q]").append("\r").append("y[k,0]=y[k,q]").append("\r").append("k=k+1").append("\r").append("until k>n").append("\r").append("if(j=m){goto etiq}").append("\r").append("goto procf").append("\r").append("procf:").append("\r").append("i=i+1").append("\r").append("until i>q").append("\r").append("j=j+1").append("\r").append("until j>m").append("\r").append("etiq:").append("\r").append("v[1,1]:=;v[2,1]:=").append("\r").append('\f').append("").toString();
        // Uses n=2 equations and q=4 stages. Since teta[4]=1 and h=0.1, each outer pass moves u[0]
        // forward by h*teta[q]=0.1.
        new StringBuffer().append("\t").append(this.completeMarkChar).append("solve differential systems").append(this.completeMarkChar).append("of first order").append("\r").append("x0=0;h=0.1;m=10;n=2").append("\r").append("q=4").append("\r").append("teta[1]=1/2;teta[2]=1/2").append("\r").append("teta[3]=1;teta[4]=1").append("\r").append("a[1,0]=1/2;a[2,1]=1/2").append("\r").append("a[2,0]=0;a[3,0]=0").append("\r").append("a[3,1]=0").append("\r").append("a[3,2]=1;a[4,0]=1/6").append("\r").append("a[4,3]=1/6;a[4,1]=1/3").append("\r").append("a[4,2]=1/3").append("\r").append("y0[1]=0;y0[2]=0.1").append("\r").append("j=0").append("\r").append("repeat").append("\r").append("i=0").append("\r").append("repeat").append("\r").append("if(j=0){if(i=0){goto proc1}}").append("\r").append("goto proc2").append("\r").append("proc1:").append("\r").append("x[0]=x0").append("\r").append("u[0]=x0").append("\r").append("k=1").append("\r").append("repeat").append("\r").append("v[k,0]=y0[k]").append("\r").append("y[k,0]=y0[k]").append("\r").append("k=k+1").append("\r").append("until k>n").append("\r").append("goto procf").append("\r").append("proc2:").append("\r").append("if(i=0){goto proc3}").append("\r").append("k=1").append("\r").append("repeat").append("\r").append("w[k]=y[k,i-1]").append("\r").append("f[k]=w[k]").append("\r").append("k=k+1").append("\r").append("until k>n").append("\r").append("x=u[i-1]").append("\r").append("g[1]=f[2]").append("\r").append("g[2]=4*f[1]+0.1*x*x").append("\r").append("k=1").append("\r").append("repeat").append("\r").append("z[k,i-1]=g[k]").append("\r").append("k=k+1").append("\r").append("until k>n").append("\r").append("u[i]=u[0]+h*teta[i]").append("\r").append("k=1").append("\r").append("repeat").append("\r").append("y[k,i]=y[k,0]").append("\r").append("r=0").append("\r").append("repeat").append("\r").append("if(a[i,r]!=0){y[k,i]=y[k,i]+h*a[i,r]*z[k,r]}").append("\r").append("r=r+1").append("\r").append("until r>(i-1)").append("\r").append("k=k+1").append("\r").append("until k>n").append("\r").append("goto procf").append("\r").append("proc3:").append("\r").append("x[j]=u[q]").append("\r").append("u[0]=u[q]").append("\r").append("k=1").append("\r").append("repeat").append("\r").append("v[k,j]=y[k,q]").append("\r").append("y[k,0]=y[k,q]").append("\r").append("k=k+1").append("\r").append("until k>n").append("\r").append("if(j=m){goto etiq}").append("\r").append("goto procf").append("\r").append("procf:").append("\r").append("i=i+1").append("\r").append("until i>q").append("\r").append("j=j+1").append("\r").append("until j>m").append("\r").append("etiq:").append("\r").append("v[1,1]:=;v[2,1]:=").append("\r").append('\f').append("").toString();
        // Here h=(5-3)/12=1/6, and f is sampled at the 13 points x0 through x0+12h=x1. The weights
        // are 1,3,3,2,3,3,2,3,3,2,3,3,1.
        new StringBuffer().append("\t").append("x0=3\r").append(this.completeMarkChar).append("to:").append("\r").append("x1=5").append("\r").append("f(x)=1/x").append("\r").append("h=(x1-x0)/12").append("\r").append("r=f(x0)+3*f(x0+h)+3*f(x0+2*h)+2*f(x0+3*h)").append("\r").append("r=r+3*f(x0+4*h)+3*f(x0+5*h)+2*f(x0+6*h)+3*f(x0+7*h)").append("\r").append("r=r+3*f(x0+8*h)+2*f(x0+9*h)+3*f(x0+10*h)+3*f(x0+11*h)+f(x0+12*h)").append("\r").append("r:=").append("\r").append("\f").toString();
        // With x0=3, x1=5 and n=15, h=2/15. The end corrections sample f at x0-2h (about 2.733)
        // and x1+2h (about 5.267), outside [x0,x1], so f must be defined a little past both ends.
        // The loop adds f(x0+i*h) for i=3 through 12.
        new StringBuffer().append("\t").append(this.completeMarkChar).append("solve integral").append("\r").append(this.completeMarkChar).append("of regular function").append("\r").append(this.completeMarkChar).append("from:").append("\r").append("x0=3").append("\r").append(this.completeMarkChar).append("to:").append("\r").append("x1=5").append("\r").append(this.completeMarkChar).append("input function:").append("\r").append("f(x)=1/x").append("\r").append(this.completeMarkChar).append("method").append("\r").append("n=15;h=(x1-x0)/n").append("\r").append("r=11*(f(x0-2*h)+f(x1+2*h))").append("\r").append("r=r-82*(f(x0-h)+f(x1+h))").append("\r").append("r=r+1522*(f(x0+h)+f(x1-h))").append("\r").append("r=r+1429*(f(x0+2*h)+f(x1-2*h))").append("\r").append("r=r/1440").append("\r").append("r=r+0.5*(f(x0)+f(x1))").append("\r").append("i=3").append("\r").append("repeat").append("\r").append("r=r+f(x0+i*h)").append("\r").append("i=i+1").append("\r").append("until i>(n-3)").append("\r").append("r=r*h").append("\r").append(this.completeMarkChar).append("integral result:").append("\r").append("r:=").append("\r").append('\f').append("").toString();
        // Scripts are framed as a leading "\t", lines split by "\r", and a closing form feed. With
        // n=4, this one pivots on the largest entry of each column and factors into w. It then
        // solves by forward and back substitution, and any zero pivot jumps to et32.
        this.exampleText3 = new StringBuffer().append("\t").append(this.completeMarkChar).append("solve linear system").append("\r").append(this.completeMarkChar).append("ax=b by direct").append("\r").append(this.completeMarkChar).append("factorization").append("\r").append("\r").append(this.completeMarkChar).append("order of linear system").append("\r").append("n=4").append("\r").append("\r").append(this.completeMarkChar).append("working matrix").append("\r").append("w[2,2]=0;w[2,3]=0;w[2,4]=0").append("\r").append("w[3,2]=0;w[3,3]=0;w[3,4]=0").append("\r").append("w[4,2]=0;w[4,3]=0;w[4,4]=0").append("\r").append("\r").append(this.completeMarkChar).append("input matrix a").append("\r").append("a[1,1]=0.053;a[1,2]=2.0135").append("\r").append("a[1,3]=1.0172;a[1,4]=1.4521").append("\r").append("a[2,1]=1.2142;a[2,2]=1.5676").append("\r").append("a[2,3]=5.0431;a[2,4]=1.5834").append("\r").append("a[3,1]=2.0534;a[3,2]=7.9415").append("\r").append("a[3,3]=6.7123;a[3,4]=2.1421").append("\r").append("a[4,1]=3.9835;a[4,2]=9.1121").append("\r").append("a[4,3]=11.3451;a[4,4]=10.452").append("\r").append("\r").append(this.completeMarkChar).append("input vector b").append("\r").append("b[1]=12.94;b[2]=25.8123").append("\r").append("b[3]=46.6417;b[4]=98.051").append("\r").append("\r").append(this.completeMarkChar).append("method").append("\r").append("p=1").append("\r").append("amax=abs(a[1,1])").append("\r").append("j=2").append("\r").append("repeat").append("\r").append("if(abs(a[j,1])<amax){goto et2}").append("\r").append("amax=a[j,1]").append("\r").append("p=j").append("\r").append("et2:").append("\r").append("j=j+1").append("\r").append("until j>n").append("\r").append("if(amax=0){goto et32}").append("\r").append("if(p!=1){j=1;repeat;t=a[1,j];a[1,j]=a[p,j];a[p,j]=t;j=j+1;until j>n;t=b[1];b[1]=b[p];b[p]=t}").append("\r").append("w[1,1]=a[1,1]").append("\r").append("j=2").append("\r").append("repeat").append("\r").append("w[1,j]=a[1,j]").append("\r").append("w[j,1]=a[j,1]/w[1,1]").append("\r").append("j=j+1").append("\r").append("until j>n").append("\r").append("i=2;repeat").append("\r").append("j=i;repeat").append("\r").append("amax=0;sum=0;k=1").append("\r").append("repeat").append("\r").append("sum=sum+w[j,k]*w[k,i]").append("\r").append("k=k+1").append("\r").append("until k>(i-1)").append("\r").append("t=abs(a[j,i]-sum)").append("\r").append("if(t<amax){goto et10}").append("\r").append("amax=t;p=j").append("\r").append("et10:").append("\r").append("j=j+1").append("\r").append("until j>n").append("\r").append("et10:").append("\r").append("if(amax=0){goto et32}").append("\r").append("if(p!=i){j=1;repeat;t=a[i,j];a[i,j]=a[p,j];a[p,j]=t;t=w[i,j];w[i,j]=w[p,j];w[p,j]=t;j=j+1;until j>n;t=b[i];b[i]=b[p];b[p]=t}").append("\r").append("sum=0;k=1").append("\r").append("repeat").append("\r").append("sum=sum+w[i,k]*w[k,i]").append("\r").append("k=k+1").append("\r").append("until k>(i-1)").append("\r").append("w[i,i]=a[i,i]-sum").append("\r").append("if(w[i,i]=0){goto et32}").append("\r").append("j=i+1").append("\r").append("if(j>n){j=n}").append("\r").append("repeat").append("\r").append("sum=0;k=1").append("\r").append("repeat").append("\r").append("sum=sum+w[i,k]*w[k,j]").append("\r").append("k=k+1;until k >(i-1)").append("\r").append("w[i,j]=a[i,j]-sum").append("\r").append("sum=0;k=1").append("\r").append("repeat").append("\r").append("sum=sum+w[j,k]*w[k,i]").append("\r").append("k=k+1;until k>(i-1)").append("\r").append("w[j,i]=(a[j,i]-sum)/w[i,i]").append("\r").append("j=j+1;until j>n").append("\r").append("i=i+1;until i>(n-1)").append("\r").append("sum=0;k=1").append("\r").append("repeat").append("\r").append("sum=sum+w[n,k]*w[k,n]").append("\r").append("k=k+1;until k>(n-1)").append("\r").append("w[n,n]=a[n,n]-sum").append("\r").append("if(w[n,n]=0){goto et32}").append("\r").append("z[1]=b[1];i=2").append("\r").append("repeat").append("\r").append("sum=0;k=1").append("\r").append("repeat").append("\r").append("sum=sum+w[i,k]*z[k]").append("\r").append("k=k+1;until k>(i-1)").append("\r").append("z[i]=b[i]-sum").append("\r").append("i=i+1;until i>n").append("\r").append("x[n]=z[n]/w[n,n]").append("\r").append("i=n-1").append("\r").append("repeat").append("\r").append("sum=0;k=i+1").append("\r").append("repeat").append("\r").append("sum=sum+w[i,k]*x[k]").append("\r").append("k=k+1;until k>n").append("\r").append("x[i]=(z[i]-sum)/w[i,i]").append("\r").append("i=i-1;until i<1").append("\r").append("\r").append(this.completeMarkChar).append("solution:").append("\r").append("x[1]:=").append("\r").append("x[2]:=").append("\r").append("x[3]:=").append("\r").append("x[4]:=").append("\r").append("goto exit").append("\r").append("et32:").append("\r").append("no=<no unique solution").append("\r").append("no:=").append("\r").append("exit:").append("\r").append('\f').append("").toString();
        // f(0)=-0.5 and f(50)=2499/2502 have opposite signs, and the root is x=1. The first
        // midpoint is 25. The search stops on |f(x)| below eps=1e-8 or on an interval narrower
        // than eta=1e-7.
        this.bisectionHelp = new StringBuffer().append("\t").append(this.completeMarkChar).append("bissection method used").append("\r").append(this.completeMarkChar).append("to find solution of f(x)=0").append("\r").append(this.completeMarkChar).append("withine interval of [x1..x2]").append("\r").append("\r").append(this.completeMarkChar).append("given function:").append("\r").append("f(x)=(x^2-1)/(x^2+2)").append("\r").append("\r").append(this.completeMarkChar).append("interval [x1..x2]").append("\r").append("x1=0;x2=50").append("\r").append("\r").append(this.completeMarkChar).append("bissection method").append("\r").append("i=1;j=1;k=1").append("\r").append("eps=1e-8;eta=10*eps").append("\r").append("x=x2").append("\r").append("et1:").append("\r").append("g=f(x)").append("\r").append("if(abs(g)<eps){goto et2}").append("\r").append("if(i=1){i=2;g1=g;x=x1;goto et1}").append("\r").append("if(sign(g)=sign(g1)){if(j=1){goto et3};x2=x;goto et4}").append("\r").append("if(k=1){j=2;k=2;goto et5}").append("\r").append("x1=x").append("\r").append("et4:").append("\r").append("if(abs(x1-x2)<eta){goto et2}").append("\r").append("et5:").append("\r").append("x=(x1+x2)/2;goto et1").append("\r").append("et2:").append("\r").append("\r").append(this.completeMarkChar).append("solution is:").append("\r").append("x:=").append("\r").append("\r").append("goto exit").append("\r").append("et3:").append("\r").append(this.completeMarkChar).append("no solution:").append("\r").append("nosol=<no solution>").append("\r").append("nosol:=").append("\r").append("exit:").append("\r").append('\f').append("").toString();
        // The coefficients give x^4-11x^3+42x^2-64x+32 = (x-1)(x-2)(x-4)^2, so the expected roots
        // are 1, 2, 4 and 4, starting from x=6. Past maxiter=30 steps the tolerance grows tenfold
        // each time: 1e-4, 1e-3, 1e-2. Once it reaches 0.1 the current estimate is accepted.
        this.exampleText2 = new StringBuffer().append("\t").append(this.completeMarkChar).append("newton raphson method").append("\r").append(this.completeMarkChar).append("used to search solutions of").append(this.completeMarkChar).append("ploynom of degree n (pn(x))").append("\r").append("\r").append(this.completeMarkChar).append("ploynom order:").append("\r").append("n=4").append("\r").append("\r").append(this.completeMarkChar).append("given coefficients:").append("\r").append("a[0]=1;a[1]=-11;a[2]=42;a[3]=-64;a[4]=32").append("\r").append("\r").append("eps=1e-4").append("\r").append("maxiter=30").append("\r").append("x[0]=6").append("\r").append("if(n=0){goto end}").append("\r").append("if(n=1){y[n]=-a[1]/a[0];goto end}").append("\r").append("racnul:").append("\r").append("if(a[n]=0){y[n]=0;n=n-1;goto racnul}").append("\r").append("c[-1]=0;b[0]=a[0];x=x[0]").append("\r").append("iterate:").append("\r").append("eps1=eps;iter=0").append("\r").append("loop:").append("\r").append("iter=iter+1").append("\r").append("i=1").append("\r").append("repeat").append("\r").append("b[i]=a[i]+x*b[i-1]").append("\r").append("i=i+1").append("\r").append("until (i>n)").append("\r").append("i=0").append("\r").append("et2:").append("\r").append("if(i<=(n-1)){c[i]=b[i]+x*c[i-1];i=i+1;goto et2}").append("\r").append("if(c[n-1]=0){if(b[n]!=0){x=x+0.5;goto loop}}").append("\r").append("x1=x-b[n]/c[n-1]").append("\r").append("if(abs(x1-x)<eps1){goto impresn}").append("\r").append("if(iter>maxiter){eps1=10*eps1;w=0;iter=w;if(eps1>=0.1){goto impresn}}").append("\r").append("x=x1;goto loop").append("\r").append("impresn:").append("\r").append("x[n]=x1;n=n-1").append("\r").append("if(n=1){goto derzero}").append("\r").append("i=0").append("\r").append("et6:").append("\r").append("if(i<=n){a[i]=b[i];i=i+1;goto et6}").append("\r").append("goto iterate").append("\r").append("derzero:").append("\r").append("x=-b[1]/b[0];x[n]=x").append("\r").append("\r").append("end:").append("\r").append(this.completeMarkChar).append("results:").append("\r").append("x[1]:=").append("\r").append("x[2]:=").append("\r").append("x[3]:=").append("\r").append("x[4]:=").append("\f").toString();
        // Row i holds i^0 through i^5, a Vandermonde matrix on the nodes 1..6. Its determinant is
        // therefore 1!*2!*3!*4!*5! = 34560, which gives a known value to check the result against.
        this.determinantHelp = new StringBuffer().append("\t").append(this.completeMarkChar).append("determinant of a square matrix").append("\r").append(this.completeMarkChar).append("of order n a[n,n]").append("\r").append("\r").append(this.completeMarkChar).append("matrix elements input:").append("\r").append("a[1,1]=1;a[1,2]=1;a[1,3]=1").append("\r").append("a[1,4]=1;a[1,5]=1;a[1,6]=1").append("\r").append("a[2,1]=1;a[2,2]=2;a[2,3]=4").append("\r").append("a[2,4]=8;a[2,5]=16;a[2,6]=32").append("\r").append("a[3,1]=1;a[3,2]=3;a[3,3]=9").append("\r").append("a[3,4]=27;a[3,5]=81;a[3,6]=243").append("\r").append("a[4,1]=1;a[4,2]=4;a[4,3]=16").append("\r").append("a[4,4]=64;a[4,5]=256;a[4,6]=1024").append("\r").append("a[5,1]=1;a[5,2]=5;a[5,3]=25").append("\r").append("a[5,4]=125;a[5,5]=625;a[5,6]=3125").append("\r").append("a[6,1]=1;a[6,2]=6;a[6,3]=36").append("\r").append("a[6,4]=216;a[6,5]=1296;a[6,6]=7776").append("\r").append("\r").append(this.completeMarkChar).append("matrix order:").append("\r").append("n=6").append("\r").append("\r").append(this.completeMarkChar).append("gaussian algorithm").append("\r").append("deter1=1;signe=1").append("\r").append("k=1").append("\r").append("normal:").append("\r").append("if(abs(a[k,k])=0){goto echange}").append("\r").append("deter1=a[k,k]*deter1").append("\r").append("i=k+1").append("\r").append("repeat").append("\r").append("r=a[i,k]/a[k,k]").append("\r").append("j=k+1").append("\r").append("repeat").append("\r").append("a[i,j]=a[i,j]-r*a[k,j]").append("\r").append("j=j+1").append("\r").append("until (j>n)").append("\r").append("i=i+1").append("\r").append("until (i>n)").append("\r").append("goto back").append("\r").append("echange:").append("\r").append("m=k+1").append("\r").append("et4:").append("\r").append("l=m").append("\r").append("if(abs(a[l,k]=0{if(l<=n){m=m+1;goto et4}}").append("\r").append("if(m=n+1){goto detnul}").append("\r").append("j=k").append("\r").append("repeat").append("\r").append("r=a[k,j];a[k,j]=a[m,j];a[m,j]=r").append("\r").append("j=j+1").append("\r").append("until(j>=n)").append("\r").append("signe=-1*signe").append("\r").append("goto normal").append("\r").append("back:").append("\r").append("if(k<(n-1)){k=k+1;goto normal}").append("\r").append("deter=a[n,n]*deter1*signe").append("\r").append("end:").append("\r").append("\r").append(this.completeMarkChar).append("resulat:").append("\r").append("deter:=").append("\r").append("goto exit").append("\r").append("detnul:").append("\r").append("deter=<0>").append("\r").append("deter:=").append("\r").append("exit:").append("\f").toString();
        this.assignToken = "''";
        this.calculating = false;
        this.showResult = false;
        this.helpShown = false;
        this.errorFlag = false;
        this.editing2 = false;
        this.drawAxes = false;
        this.dragging = false;
        this.hasSavedPos = true;
        this.autoScale = false;
        this.evalRequested = false;
        this.changed = false;
        this.alertShown = false;
        this.errorShown = false;
        this.changed2 = false;
        this.decimal = false;
        this.animating = false;
        this.animating2 = false;
        this.inHelp = false;
        this.inList = false;
        // Holds at most four entries, indices 0..3.
        this.argumentStack = new String[4];
        // Every array below is sized from this value at the moment it is created. Changing
        // bufferSize afterwards does not resize them, and indices run 0..499.
        this.bufferSize = 500;
        this.assignBuffer = new char[this.bufferSize];
        this.currentLine2 = new char[this.bufferSize];
        this.lineBuffer = new char[this.bufferSize];
        this.editBuffer = new char[this.bufferSize];
        new String(this.editBuffer);
        this.bufferF = new char[this.bufferSize];
        this.bufferG = new char[this.bufferSize];
        new String(this.bufferG);
        this.bufferH = new char[this.bufferSize];
        this.functionName = new char[this.bufferSize];
        new String(this.functionName);
        this.codeBuffer = new char[this.bufferSize];
        this.demoDirty = false;
        this.redrawFlag = false;
        this.cursorVisible = false;
        // Sizes the second group of 500-character buffers, with the same rule: it must be set
        // first and does not resize the arrays later.
        this.bufferSize2 = 500;
        this.outputBuffer = new char[this.bufferSize2];
        this.hasDecimal = false;
        this.outputText = new String(this.outputBuffer);
        this.prefix = "'Variable ";
        this.leftOperand2 = new char[this.bufferSize2];
        this.headerBuffer = new char[this.bufferSize2];
        this.exprBuffer = new char[this.bufferSize2];
        this.bodyText = new String(this.exprBuffer);
        this.argBuffer = new char[this.bufferSize2];
        this.declBuffer = new char[this.bufferSize2];
        this.bodyText2 = new String(this.declBuffer);
        this.errorBuffer = new char[this.bufferSize2];
        this.errorText = new String(this.errorBuffer);
        this.bodyBuffer = new char[this.bufferSize2];
        this.errorText2 = new String(this.bodyBuffer);
        this.commands = new String[3];
        this.colors = new int[2];
        this.dragStartX = 0;
        this.hasFailed = false;
        this.evaluating = false;
        this.axisY = 0;
        this.grayLevel = 0;
        this.caretGray = 255;
        this.frameCount = 0;
        this.callDepth = 0;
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
        this.errorBuffer2 = new char[2002];
        this.line1Chars = new char[2002];
        this.line2Chars = new char[2002];
        this.coefBuffer = new char[2002];
        this.constBuffer = new char[2002];
        this.storeNames = new String[]{"File1", "File2", "File3"};
        this.matrixTitle = new String(this.errorBuffer2);
        this.lineText = new String(this.line1Chars);
        this.page2Text = new String(this.line2Chars);
        this.detTitle = new String(this.coefBuffer);
        this.configText = new String(this.constBuffer);
        this.fxBuffer = new char[2];
        new String(this.fxBuffer);
        // The 4000-character buffers are the largest here. Five of them, and textBuffer, get the
        // tab and form-feed framing once the font setup is reached.
        this.displayChars = new char[4000];
        // Only 50 characters, far shorter than the other text buffers.
        this.argChars = new char[50];
        this.charClassMap = new char[4000];
        this.boundBuffer = new char[4000];
        this.defsVariable = new char[4000];
        this.bracketChars = new char[4000];
        this.defsTemp = new char[4000];
        this.keyHeld = false;
        this.caretOn = false;
        this.lineMarked = false;
        this.caretDrawn = false;
        this.isPaused = false;
        this.menuVisible = false;
        this.saveDone = false;
        this.loadDone = false;
        this.cache = new Hashtable();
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
        this.charClassMap[0] = 9;
        this.charClassMap[1] = 12;
        this.displayChars[0] = 9;
        this.displayChars[1] = 12;
        this.boundBuffer[0] = 9;
        this.boundBuffer[1] = 12;
        this.defsVariable[0] = 9;
        this.defsVariable[1] = 12;
        this.bracketChars[0] = 9;
        this.bracketChars[1] = 12;
        // The three entries fill indices 0..2 of the commands array sized to 3 above.
        this.commands[0] = "N.Eval.";
        this.commands[1] = "Eval.";
        this.commands[2] = "Error";
        // Packed 0xRRGGBB values: 0xFF0000 is red, and 255 is 0x0000FF, which is blue, not a gray
        // level.
        this.colors[0] = 0xFF0000;
        this.colors[1] = 255;
        this.drawMode = 0;
        this.currentStatusIndex = 0;
        this.coefIndex = 0;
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

}
