package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

// Parsing of label and matrix text, loading and preparing of stored and example
// text, and handling of the selected command.
public final class ScriptCanvas extends Canvas implements CommandListener {
    public Display display;
    public boolean calculating = false;
    public boolean errorFlag = false;
    public boolean frozen = false;
    public boolean waiting = false;
    public int charPos;
    public boolean ready;
    public int screenIndex;
    public int menuCount;
    public RecordStore recordStore;
    public boolean dirty2;
    public final String bisectionHelp;
    public final String exampleText3;
    public final String exampleText2;
    public final String determinantHelp;
    public boolean showExample;
    public boolean wrapped;
    public boolean editing;
    public boolean selecting;
    public boolean scrolled;
    public boolean evaluated;
    public boolean inputDone;
    public int pixelWidth;
    public String functionName2;
    public boolean menuOpen;
    public boolean evalRequested;
    public boolean listOpen;
    public boolean textOpen;
    public boolean decimal;
    public boolean animating;
    public boolean hasSavedPos;
    public boolean inHelp;
    public boolean inList;
    public String[] argumentStack;
    public boolean exampleActive;
    public Font font;
    public String[] commands;
    public int dragging;
    public int coefIndex;
    public int leftMargin;
    public int cursorX;
    public int cursorY;
    public int errorShown;
    public int marginLeft;
    public int marginTop;
    public int rowCount;
    public static final int[] fontStyles;
    public static final int[] fontSizes;
    public static final int[] fontFaces;
    public int faceIndex;
    public int fontStyleIndex;
    public int fontSizeIndex;
    public int cursorIndex;
    public char[] textBuffer;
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
    public char[] charClassMap;
    public char[] boundBuffer;
    public char[] defsVariable;
    public char[] bracketChars;
    private boolean isPaused;
    public boolean complete;
    public int drawY;
    public int colWidth;
    public int scrollOffset;
    public int topLine;

    // Reads the label index and its text from the tab-separated config text.
    private void parseLabels() {
        int pos;
        for (pos = 0; pos < 20 && this.configText.charAt(pos) != '\t'; pos++) {
        }
        if (this.configText.charAt(pos) == '\t') {
            pos++;
            while (this.configText.charAt(pos) != '\t') {
                pos++;
            }
            // temp marks the start of the third field, which becomes the label text once the index
            // is known.
            pos++;
            int temp = pos;
            while (this.configText.charAt(pos) != '\t') {
                pos++;
            }
            pos++;
            // Only the one character after the third tab is parsed, so the index is a single
            // digit; a non-digit throws NumberFormatException.
            this.labelIndex = Integer.parseInt(new StringBuffer().append("").append(this.configText.charAt(pos)).toString());
            this.argumentStack[this.labelIndex] = "";
            while (this.configText.charAt(temp) != '\t') {
                this.argumentStack[this.labelIndex] = new StringBuffer().append(this.argumentStack[this.labelIndex]).append(this.configText.charAt(temp)).toString();
                temp++;
            }
        }
    }

    private void openHelp() {
        // clearModes() runs first so the flag set after it is not cleared again.
        clearModes();
        this.decimal = true;
        repaint();
    }

    private void openOptions() {
        // clearModes() runs first so both flags set after it stay set.
        clearModes();
        this.hasSavedPos = true;
        this.animating = true;
        repaint();
    }

    // Copies the '\n'-terminated line of the current label into the text buffer, ending it with '\f'.
    private void copyLineToBuffer() {
        int i = 0;
        int j = 0;
        if (this.labelIndex == 0) {
            while (this.errorBuffer2[j] != '\n') {
                this.textBuffer[i] = this.errorBuffer2[j];
                j++;
                i++;
            }
            this.textBuffer[i] = '\f';
            return;
        }
        if (this.labelIndex == 1) {
            while (this.line1Chars[j] != '\n') {
                this.textBuffer[i] = this.line1Chars[j];
                j++;
                i++;
            }
            this.textBuffer[i] = '\f';
            return;
        }
        if (this.labelIndex == 2) {
            while (this.line2Chars[j] != '\n') {
                this.textBuffer[i] = this.line2Chars[j];
                j++;
                i++;
            }
            this.textBuffer[i] = '\f';
            return;
        }
        if (this.labelIndex == 3) {
            while (this.coefBuffer[j] != '\n') {
                this.textBuffer[i] = this.coefBuffer[j];
                j++;
                i++;
            }
            this.textBuffer[i] = '\f';
            return;
        }
    }

    // Reads the text up to the first tab of the current label's source; it holds the length that follows.
    private void readToken() {
        this.pixelWidth = 0;
        this.functionName2 = "";
        if (this.labelIndex == 0) {
            while (this.matrixTitle.charAt(this.pixelWidth) != '\t') {
                this.functionName2 = new StringBuffer().append(this.functionName2).append(this.matrixTitle.charAt(this.pixelWidth)).toString();
                this.pixelWidth++;
            }
            return;
        }
        if (this.labelIndex == 1) {
            while (this.lineText.charAt(this.pixelWidth) != '\t') {
                this.functionName2 = new StringBuffer().append(this.functionName2).append(this.lineText.charAt(this.pixelWidth)).toString();
                this.pixelWidth++;
            }
            return;
        }
        if (this.labelIndex == 2) {
            while (this.page2Text.charAt(this.pixelWidth) != '\t') {
                this.functionName2 = new StringBuffer().append(this.functionName2).append(this.page2Text.charAt(this.pixelWidth)).toString();
                this.pixelWidth++;
            }
            return;
        }
        if (this.labelIndex == 3) {
            while (this.detTitle.charAt(this.pixelWidth) != '\t') {
                this.functionName2 = new StringBuffer().append(this.functionName2).append(this.detTitle.charAt(this.pixelWidth)).toString();
                this.pixelWidth++;
            }
            return;
        }
    }

    // Copies the number of characters read by readToken() into the current label's line, ending it with '\n'.
    private void copyTokenToLine() {
        // Throws NumberFormatException unless readToken() found only digits before the tab.
        int pixelsToDraw = Integer.parseInt(this.functionName2);
        int temp = this.pixelWidth;
        int i = 0;
        if (this.labelIndex == 0) {
            while (temp <= pixelsToDraw + this.pixelWidth) {
                this.errorBuffer2[i] = this.matrixTitle.charAt(temp);
                temp++;
                i++;
            }
            this.errorBuffer2[i] = '\n';
            return;
        }
        if (this.labelIndex == 1) {
            while (temp <= pixelsToDraw + this.pixelWidth) {
                this.line1Chars[i] = this.lineText.charAt(temp);
                temp++;
                i++;
            }
            this.line1Chars[i] = '\n';
            return;
        }
        if (this.labelIndex == 2) {
            while (temp <= pixelsToDraw + this.pixelWidth) {
                this.line2Chars[i] = this.page2Text.charAt(temp);
                temp++;
                i++;
            }
            this.line2Chars[i] = '\n';
            return;
        }
        if (this.labelIndex == 3) {
            while (temp <= pixelsToDraw + this.pixelWidth) {
                this.coefBuffer[i] = this.detTitle.charAt(temp);
                temp++;
                i++;
            }
            this.coefBuffer[i] = '\n';
            return;
        }
    }

    /**
     * Opens the first store (creating it if absent), reads it, and on success loads the record,
     * copies its line into textBuffer and lays out the text from the top.
     */
    private void loadFromStore(Graphics g) {
        this.dragging = 0;
        this.errorShown = 0;
        drawStatusBar(g);
        // coefIndex takes the errorShown value left by drawStatusBar(), so that call must come
        // first.
        this.coefIndex = this.errorShown;
        this.showExample = true;
        // The label index is kept so it can be put back if reading the store does not set ready.
        int tempLabel = this.labelIndex;
        this.menuCount = 0;
        this.ready = false;
        this.recordStore = null;
        try {
            // If opening fails, recordStore stays null and the later closes are skipped by their
            // null checks.
            this.recordStore = RecordStore.openRecordStore(this.storeNames[0], true);
        }
        catch (Exception e) {
        }
        readStore(g);
        // On a failed read, the help state is set and the method returns without touching
        // textBuffer or the layout.
        if (!this.ready) {
            this.showExample = false;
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
        this.showExample = false;
        loadRecord(g, this.menuCount);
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
        this.bracketChars[0] = '\t';
        this.bracketChars[1] = '\f';
        this.defsVariable[0] = '\t';
        this.defsVariable[1] = '\f';
        // The font is already set on g when prepareLayout() and splitLines() receive it.
        prepareLayout(g);
        splitLines(g);
        this.complete = false;
        this.cursorIndex = 0;
        // The cursor and drawing position restart at the top-left margin, with cursorIndex 0.
        this.cursorY = this.marginTop;
        this.cursorX = this.marginLeft;
        this.leftMargin = this.marginLeft;
        this.colWidth = this.cursorIndex;
        this.drawY = this.cursorY;
        renderText(g);
    }

    // Copies the selected example text into the text buffer, ending it with '\f'.
    private void loadExampleText() {
        int i = 0;
        if (this.charPos == 0) {
            while (this.exampleText3.charAt(i) != '\f') {
                this.textBuffer[i] = this.exampleText3.charAt(i);
                i++;
            }
            this.textBuffer[i] = '\f';
            return;
        }
        if (this.charPos == 1) {
            while (this.determinantHelp.charAt(i) != '\f') {
                this.textBuffer[i] = this.determinantHelp.charAt(i);
                i++;
            }
            this.textBuffer[i] = '\f';
            return;
        }
        if (this.charPos == 2) {
            while (this.exampleText2.charAt(i) != '\f') {
                this.textBuffer[i] = this.exampleText2.charAt(i);
                i++;
            }
            this.textBuffer[i] = '\f';
            return;
        }
        if (this.charPos == 3) {
            while (this.bisectionHelp.charAt(i) != '\f') {
                this.textBuffer[i] = this.bisectionHelp.charAt(i);
                i++;
            }
            this.textBuffer[i] = '\f';
            return;
        }
        if (this.charPos == 4) {
            String text = "\tmaxiter=50;n=4\rs0=0;p0=0;s=s0;p=p0\reps1=0.0000001\reps2=0.01\ra[0]=1;a[1]=-2\ra[2]=1;a[3]=2\ra[4]=-2\rb[-2]=0;b[-1]=0\rc[-2]=0;c[-1]=0\rt1=eps1\rif(n=0){goto end}\rif(n=1){b[0]=a[0];b[1]=a[1];goto derzero}\rtest0:\ri=n\ret1:\rif(a[i]=0){if(i>1){x[i]=0;y[i]=0;n=n-1;goto et1}}\rdegtest:\rif(n>2){goto boucle}\rs2=-a[1]/a[0]\rp2=a[2]/a[0]\rgoto etiq2\rs=s0;p=p0\rboucle:\reps1=t1;niter=0\rif(a[n-2]=0){if(abs(s)+abs(p)=0){s=0.1;p=0.2}}\riter:\rniter=niter+1\rif(niter>maxiter){eps1=10*eps1;if(eps1>eps2){goto diverg};niter=1}\ri=0\rrepeat\rb[i]=a[i]+s*b[i-1]-p*b[i-2]\rc[i]=b[i]+s*c[i-1]-p*c[i-2]\ri=i+1\runtil i>n\rc[n-1]=c[n-1]-b[n-1]\rs1=b[n]*c[n-3]-b[n-1]*c[n-2]\rp1=b[n]*c[n-2]-b[n-1]*c[n-1]\rdelta=c[n-2]*c[n-2]-c[n-1]*c[n-3]\rs2=s+s1/delta\rp2=p+p1/delta\rif(abs(s2-s)<eps1){if(abs(p2-p)<eps1){goto etiq2}}\rs=s2;p=p2\rgoto iter\retiq2:\rdiscr=s2*s2/4-p2\rif(discr>0){goto solreel}\rif(discr=0){r=s2/2;x1=r;x2=r;y1=0;y2=0;goto sortie}\rcomplex:\rx1=s2/2;x2=s2/2\ry1=sqrt(-discr);y2=-y1\rgoto sortie\rsolreel:\rx1=s2/2+sign(s2)*sqrt(discr)\rx2=p2/x1\ry1=0;y2=0\rsortie:\rx[n]=x1;y[n]=y1\rx[n-1]=x2;y[n-1]=y2\rn=n-2\rif(n=1){goto derzero}\rif(n=0){goto end}\rsuite:\rk=0\rrepeat\ra[k]=b[k]\rk=k+1\runtil k>n\rgoto degtest\rderzero:\rx1=-b[1]/b[0]\rx[n]=x1;y[n]=0\rgoto end\rdiverg:\rno=<no solution>\rno:=\rend:\rx[1.0]:=\rx[2.0]:=\rx[3.0]:=\rx[4.0]:=\ry[1.0]:=\ry[2.0]:=\ry[3.0]:=\ry[4.0]:=\r\f";
            while (text.charAt(i) != '\f') {
                this.textBuffer[i] = text.charAt(i);
                i++;
            }
            this.textBuffer[i] = '\f';
            return;
        }
        if (this.charPos == 5) {
            String text = "\t\repsilon=0.001;n=3\ra[1,1]=1;a[1,2]=3;a[1,3]=3;a[1,4]=0\ra[2,1]=2;a[2,2]=2;a[2,3]=0;a[2,4]=2\ra[3,1]=3;a[3,2]=3;a[3,3]=6;a[3,4]=11\rk=1\rrepeat\rp[k]=0\ri=1\rrepeat\rif(k<=1){goto et1}\rs=1\rrepeat\rif(i=l[s]){goto et2}\rs=s+1\runtil s>(k-1)\ret1:\rif(abs(p[k])<abs(a[i,k])){p[k]=a[i,k];l[k]=i}\ret2:\ri=i+1\runtil i>n\rif(abs(p[k])<epsilon){goto exit}\ri=1\rrepeat\rs=1\rrepeat\rif(i=l[s]){goto et3}\rs=s+1\runtil s>k\rl[n]=i\rw=a[i,k]/p[k]\rj=k\rrepeat\rm=l[k]\ra[i,j]=a[i,j]-w*a[m,j]\rj=j+1\runtil j>(n+1)\ret3:\ri=i+1\runtil i>n\rk=k+1\runtil k>(n-1)\rm=l[n]\rp[n]=a[m,n]\rx[n]=a[m,n+1]/p[n]\ri=n-1\rrepeat\rm=l[i]\rx[i]=a[m,n+1]\rj=i+1\rrepeat\rm=l[i]\rx[i]=x[i]-a[m,j]*x[j]\rj=j+1\runtil j>n\rx[i]=x[i]/p[i]\ri=i-1\runtil i<1\rdeterm=p[1]\rk=2\rrepeat\rdeterm=determ*p[k]\rk=k+1\runtil k>n\rx[1]:=\rx[2]:=\f";
            while (text.charAt(i) != '\f') {
                this.textBuffer[i] = text.charAt(i);
                i++;
            }
            this.textBuffer[i] = '\f';
            return;
        }
        if (this.charPos == 6) {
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
        this.errorShown = 0;
        this.dragging = 0;
        drawStatusBar(g);
        // coefIndex takes the errorShown value left by drawStatusBar(), so that call must come
        // first.
        this.coefIndex = this.errorShown;
        this.inList = false;
        this.exampleActive = false;
        // Must run before prepareLayout() and splitLines(), which work from the text placed in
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
        this.bracketChars[0] = '\t';
        this.bracketChars[1] = '\f';
        this.defsVariable[0] = '\t';
        this.defsVariable[1] = '\f';
        this.charClassMap[0] = '\t';
        this.charClassMap[0] = '\f';
        prepareLayout(g);
        splitLines(g);
        this.complete = false;
        this.cursorIndex = 0;
        this.cursorY = this.marginTop;
        this.cursorX = this.marginLeft;
        this.leftMargin = this.marginLeft;
        this.colWidth = this.cursorIndex;
        this.drawY = this.cursorY;
        renderText(g);
    }

    /**
     * Makes this canvas current and clears the pause flag before asking for a repaint.
     */
    public final void show() {
        this.display.setCurrent(this);
        this.isPaused = false;
        repaint();
    }

    private void handleCommand() {
        // Only "Eval." requests evaluation; every other command stops calculating, clears the
        // flags and marks dirty2.
        if (this.commands[this.coefIndex] == "Eval.") {
            clearModes();
            this.evalRequested = true;
            repaint();
            return;
        }
        this.calculating = false;
        clearFlags();
        this.dirty2 = true;
        repaint();
    }
}
