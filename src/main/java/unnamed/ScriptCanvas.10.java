package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Character buffers use in-band terminators. 12 ('\f') ends a whole buffer, 13 ('\r') ends a line
 * or definition, and '\n' ends a name, value or message. Scans stop on these, not on array length,
 * so every buffer must keep its terminator.
 */
public final class ScriptCanvas extends Canvas implements CommandListener {

	public char[] displayChars, defsVariable, declBuffer, bodyBuffer, argChars, textBuffer, editBuffer, displayChars2 = new char[13], assignBuffer, bracketChars, outputBuffer, defsTemp, tempBuffer, errorBuffer, exprBuffer;
	public boolean ready, hasDecimal, hasPrefix, inputReady, active = false, cancelled = false, blockSkipped, isAssignment, evaluating, busy;
	public Font font;
	public int lastKey, copyIndex, writeIndex, labelIndex, depthCount, cursor, assignPos, valueStart, scanIndex, lineHeight, lineEnd, lineEndIndex, columnNumber, cursorIndex, blockStart, 
	currentLine, bottomPadding, drawX, drawY, bufferSize, bufferSize2, errorLength, exprLength, errorTextLength, cursorLine, callDepth, bottomRow, matchIndex;
	public int [] addressStack;
	/**
	 * fontSize counts open repeat blocks, and addressStack[fontSize] holds where the innermost
	 * block resumes. Pushes pre-increment, so index 0 is never written.
	 */
	public short fontSize;
	public double leftOperand, rightValue, lastValue;
	public String bodyText, encodedRemainder, bodyText2, prefix, header, assignToken, errorMessage, outputText, errorText, displayText2; 
	public char spaceChar, argSeparator, colonChar;
	public boolean  cursorBlink = false,hasFailed; 
	public boolean demoDirty = false, dirty2;
	public String[] demoNames;
	public Display display;

	// Looks up the name in declBuffer among the definitions in defsVariable; on success blockStart is the start of its line.
	private boolean findVariable() {
		boolean matched = false;
		// Scanning starts at 1, and the backward walk below stops only at '\t' or 13. For a match
		// on the first line to find its start, defsVariable[0] must hold one of them.
		this.scanIndex = 1;
		this.matchIndex = 0;

		while (this.defsVariable[this.scanIndex] != 12 && this.declBuffer[this.matchIndex] != '\n') {
			if (this.defsVariable[this.scanIndex] == this.declBuffer[this.matchIndex]) {
				matched = true;
				++this.matchIndex;
			} else {
				matched = false;
			}

			if (!matched) {
				// skip to the end of the current definition line
				while (this.defsVariable[this.scanIndex] != 13 && this.defsVariable[this.scanIndex] != 12
						&& this.scanIndex <= this.bufferSize2) {
					++this.scanIndex;
				}

				if (this.defsVariable[this.scanIndex] == 12) {
					return false;
				}

				this.matchIndex = 0;
			}

			// A full name match counts only when the very next character is colonChar. Otherwise
			// the name was a prefix of a longer one, such as "ab" inside "abc", and the rest of
			// that line is skipped.
			if (matched && this.declBuffer[this.matchIndex] == '\n' && this.defsVariable[this.scanIndex] != 12
					&& this.defsVariable[this.scanIndex + 1] != this.colonChar) {
				while (this.defsVariable[this.scanIndex] != 13 && this.defsVariable[this.scanIndex] != 12
						&& this.scanIndex <= this.bufferSize2) {
					++this.scanIndex;
				}

				if (this.defsVariable[this.scanIndex] == 12) {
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
			while (this.defsVariable[this.scanIndex] != '\t' && this.defsVariable[this.scanIndex] != 13) {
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
			for (this.scanIndex = this.blockStart; this.defsVariable[this.scanIndex] != '='; ++this.scanIndex) {
			}
		
			this.valueStart = ++this.scanIndex;
			
			for (this.copyIndex = this.scanIndex; this.defsVariable[this.copyIndex] != 13
					&& this.defsVariable[this.copyIndex] != 12; ++this.copyIndex) {
			}
			
			this.scanIndex = this.copyIndex; this.copyIndex = 0;
			
			while (this.defsVariable[this.scanIndex] != 12) {
				this.defsTemp[this.copyIndex] = this.defsVariable[this.scanIndex];
				++this.copyIndex;
				++this.scanIndex;
			}
		
			this.defsTemp[this.copyIndex] = 12;
			this.scanIndex = this.valueStart;
			this.copyIndex = 0;
		
			while (this.bodyBuffer[this.copyIndex] != '\n') {
				this.defsVariable[this.scanIndex] = this.bodyBuffer[this.copyIndex];
				++this.copyIndex;
				++this.scanIndex;
			}

			for (this.copyIndex = 0; this.defsTemp[this.copyIndex] != 12; ++this.scanIndex) {
				this.defsVariable[this.scanIndex] = this.defsTemp[this.copyIndex];
				++this.copyIndex;
			}

			this.defsVariable[this.scanIndex] = 12;
		} else {
			
			// With no existing entry, "name=value" and a 13 are written where the 12 was, followed
			// by a new 12.
			for (this.scanIndex = 0; this.defsVariable[this.scanIndex] != 12; ++this.scanIndex) {
			}

			this.copyIndex = 0;
			
			while (this.declBuffer[this.copyIndex] != '\n') {
				this.defsVariable[this.scanIndex] = this.declBuffer[this.copyIndex];
				++this.scanIndex;
				++this.copyIndex;
			}

			this.defsVariable[this.scanIndex] = '=';
			++this.scanIndex;
			this.copyIndex = 0;

			while (this.bodyBuffer[this.copyIndex] != '\n') {
				this.defsVariable[this.scanIndex] = this.bodyBuffer[this.copyIndex];
				++this.copyIndex;
				++this.scanIndex;
			}

			this.defsVariable[this.scanIndex] = 13;
			++this.scanIndex;
			this.defsVariable[this.scanIndex] = 12;
		}

	
	}

	private void parseStatement(Graphics g, int scanIndex) {
		int pos = scanIndex;
		// A statement that begins on a line end sets hasDecimal and leaves cursor on that 13.
		if (this.textBuffer[pos] == 13) {
			this.hasDecimal = true;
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
				this.hasDecimal = true;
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

				++this.fontSize;
				// The resume position is the character after the line's 13, i.e. the start of the
				// next line.
				this.addressStack[this.fontSize] = pos + 1;

				return;
			}

			if (this.header.equals("")) {
				this.hasDecimal = true;
				++this.cursor;

				return;
			}

			this.errorMessage = " missing assignement(=)";
			this.reportMessage(g, start);

			return;
		case '"':
			this.hasDecimal = true;

			return;
		case '(':
			if (this.header.equals("")) {
				this.errorMessage = "function's name not valid ";
				this.reportMessage(g, start);
				this.hasFailed = true;

				return;
			}

			if (this.header.equals("until")) {
				if (this.fontSize <= 0) {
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
				--this.fontSize;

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

			// A ':' followed, after spaces, by colonChar assigns to the name. Any other ':' ends a
			// label, and parsing restarts after it, recursively.
			if (this.textBuffer[next] == this.colonChar) {
				this.assignPos = next;
				int length = this.header.length();

				this.declBuffer = new char[this.bufferSize];
				this.header.getChars(0, length, this.declBuffer, 0);
				this.declBuffer[length] = '\n';
				this.bodyText2 = new String(this.declBuffer);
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
						this.bodyBuffer[len] = this.textBuffer[next];
						++next;
						++len;
					}

					this.bodyBuffer[len] = '\n';

					int length = this.header.length();

					this.declBuffer = new char[this.bufferSize];
					this.header.getChars(0, length, this.declBuffer, 0);
					this.declBuffer[length] = '\n';
					this.bodyText2 = new String(this.declBuffer);
					this.updateAssignment(g);

					return;
				}

				// columnNumber is the character before '=', so the span given to extractSpan ends
				// just before the '='.
				this.columnNumber = pos - 1;
				this.assignPos = this.columnNumber + 1;
				this.bottomPadding = pos + 1;
				this.bodyText2 = this.extractSpan(start, this.columnNumber);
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

			while (this.textBuffer[this.bottomPadding] == this.spaceChar) {
				++this.bottomPadding;
			}

			if (this.textBuffer[this.bottomPadding] != 13 && this.textBuffer[this.bottomPadding] != 12) {
				this.exprBuffer = new char[this.bufferSize];
				this.scanIndex = 0;

				int valuePos = this.bottomPadding;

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
				this.handleElse(pos);

				return;
			}

			this.errorMessage = "   'syntax error";
			this.reportError();
			this.hasFailed = true;

			return;
		case '}':
			++this.cursor;

			return;
		default:
			if (this.header.equals("until")) {
				if (this.fontSize <= 0) {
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

				++this.fontSize;
				// In this form, repeat is closed by ';' and the loop resumes just after it.
				this.addressStack[this.fontSize] = pos + 1;

				return;
			}

			if (this.header.equals("goto")) {
				this.parseGotoTarget(g, pos);

				if (!this.inputReady) {
					this.errorMessage = "  'Etiket does not exist";
					this.reportError();
					this.hasFailed = true;

					return;
				}
			} else {
				if (this.header.equals("rc")) {
					--this.fontSize;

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
	 * lands on it and bottomPadding on the next character.
	 */
	private void setupAssignment(int n) {
		int length = this.header.length();

		this.assignBuffer = new char[this.bufferSize];
		this.header.getChars(0, length, this.assignBuffer, 0);
		this.assignBuffer[length] = '\n';
		int n2;
		for (n2 = 0; this.assignBuffer[n2] != '\n'; ++n2) {
		}

		for (this.scanIndex = 0; this.bodyText.charAt(this.scanIndex) != '\n'; ++n2, ++this.scanIndex) {
			this.assignBuffer[n2] = this.bodyText.charAt(this.scanIndex);
		}

		this.assignBuffer[n2] = '\n';
		if (this.hasFailed) {
			return;
		}

		int j;
		for (j = n; this.textBuffer[j] != '='; ++j) {
		}

		this.assignPos = j;
		this.bottomPadding = j + 1;

		int k;
		for (k = 0; this.assignBuffer[k] != '\n'; ++k) {
			this.declBuffer[k] =this.assignBuffer[k];
		}

		this.declBuffer[k] = '\n';
		this.bodyText2 = new String(this.declBuffer);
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
		// from assignBuffer before updateVariableLine stores the value.
		this.declBuffer[0] = 'v';
		this.declBuffer[1] = 'a';
		this.declBuffer[2] = '\n';
		this.bodyText2 = new String(this.declBuffer);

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
		this.bodyText2 = new String(this.declBuffer);

		this.updateVariableLine(g);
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
	 * Performs the same in-place replace or append as updateAssignment, on bracketChars, with
	 * findProcDefinition choosing the path.
	 */
	private void updateVariableLine(Graphics g) {
		if (this.findProcDefinition()) {
			for (this.scanIndex = this.blockStart; this.bracketChars[this.scanIndex] != '='; ++this.scanIndex) {
			}

			this.valueStart = ++this.scanIndex;
			for (this.copyIndex = this.scanIndex; this.bracketChars[this.copyIndex] != 13
				&& this.bracketChars[this.copyIndex] != 12; ++this.copyIndex) {
			}

			this.scanIndex = this.copyIndex; this.copyIndex = 0;

			while (this.bracketChars[this.scanIndex] != 12) {
				this.defsTemp[this.copyIndex] = this.bracketChars[this.scanIndex];
				++this.copyIndex;
				++this.scanIndex;
			}

			this.defsTemp[this.copyIndex] = 12; this.scanIndex = this.valueStart;

			this.copyIndex = 0;
			while (this.bodyBuffer[this.copyIndex] != '\n') {
				this.bracketChars[this.scanIndex] = this.bodyBuffer[this.copyIndex];
				++this.copyIndex;
				++this.scanIndex;
			}
			this.copyIndex = 0;
			while (this.defsTemp[this.copyIndex] != 12) {
				this.bracketChars[this.scanIndex] = this.defsTemp[this.copyIndex];
				++this.copyIndex;
				++this.scanIndex;
			}
			this.bracketChars[this.scanIndex] = 12;
		} else {
			this.scanIndex = 0;

			while (this.bracketChars[this.scanIndex] != 12) {
				++this.scanIndex;
			}

			this.copyIndex = 0;
			
			while (this.declBuffer[this.copyIndex] != '\n') {
				this.bracketChars[this.scanIndex] = this.declBuffer[this.copyIndex];
				++this.scanIndex;
				++this.copyIndex;
			}

			this.bracketChars[this.scanIndex] = '=';
			++this.scanIndex;
			this.copyIndex = 0;

			while (this.bodyBuffer[this.copyIndex] != '\n') {
				this.bracketChars[this.scanIndex] = this.bodyBuffer[this.copyIndex];
				++this.copyIndex;
				++this.scanIndex;
			}

			this.bracketChars[this.scanIndex] = 13;
			++this.scanIndex;
			this.bracketChars[this.scanIndex] = 12;
		}

		// total pixel width of the variable lines
		this.scanIndex = 0; this.drawX = 0;
		
		while (this.bracketChars[this.scanIndex] != 12) {
			this.drawX += this.font.charWidth(this.bracketChars[this.scanIndex]);
			++this.scanIndex;
		}
	}

	private void parseAssignValue(Graphics graphics, int position2) {
		// Walks back to the statement start (13, '\t' or argSeparator), which must exist before
		// position2. It then copies forward to colonChar or the line end.
		int position3; for (position3 = position2; this.textBuffer[position3] != 13
				&& this.textBuffer[position3] != 9 && this.textBuffer[position3] != this.argSeparator; --position3) {
		}

		int len = 0; ++position3; this.exprBuffer = new char[this.bufferSize2];

		while (this.textBuffer[position3] != 13 && this.textBuffer[position3] != this.colonChar
				&& this.textBuffer[position3] != 12) {
			this.exprBuffer[len] = this.textBuffer[position3];
			++len;
			++position3;
		}

		this.exprBuffer[len] = '\n';

		// Only a statement ending in colonChar is evaluated. One ending at a line or buffer end
		// has no effect.
		if (this.textBuffer[position3] == this.colonChar) {
			this.assignPos = position3;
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
			for (this.copyIndex = 0; this.bodyBuffer[this.copyIndex] != '\n'; ++this.scanIndex, ++this.copyIndex) {
				this.argChars[this.scanIndex] = this.bodyBuffer[this.copyIndex];
			}

			this.argChars[this.scanIndex] = 13;

			if (this.evaluating) {
				this.lineEndIndex = this.assignPos;

				this.applyBodyLine(graphics);
			} else {
				this.storeResult(graphics);
			}
		}

	}

	private void parseGotoTarget(Graphics g, int pos) {
		int n = 0;
		
		while ((this.textBuffer[pos] >= '0' && this.textBuffer[pos] <= '9')
				|| (this.textBuffer[pos] >= 'a' && this.textBuffer[pos] <= 'z')) {
			this.editBuffer[n] = this.textBuffer[pos];
			++pos;
			++n;
		}

		this.editBuffer[n] = '\n';

		// inputReady changes only while evaluating. Otherwise it keeps the value from an earlier
		// lookup, and the goto check in parseStatement reads that value.
		if (this.evaluating) {
			if (this.findMatchingDefinition(g)) {
				this.inputReady = true;
				return;
			}

			this.inputReady = false;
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
		
		int n2 = this.lineEndIndex;
		
		
		while (this.textBuffer[n2] != 12) {
			this.tempBuffer[n] = this.textBuffer[n2];
			++n;
			++n2;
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

		int n2 = 0;
		++copyIndex;

		while (this.textBuffer[copyIndex] == this.spaceChar) {
			++copyIndex;
		}

		if ((this.textBuffer[copyIndex] >= '0' && this.textBuffer[copyIndex] <= '9')
				|| this.textBuffer[copyIndex] == '+' || this.textBuffer[copyIndex] == '-') {
			while (this.textBuffer[copyIndex] != ')') {
				if (this.textBuffer[copyIndex] != this.spaceChar) {
					this.argChars[n2] = this.textBuffer[copyIndex];
					++n2;
				}

				++copyIndex;
			}

			this.argChars[n2] = 13;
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
	 * The layout is three spaces, prefix, the first character of assignToken, the name, that
	 * character again, the message and '\n'. prefix and assignToken must be non-null, and
	 * assignToken must be non-empty.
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

		this.errorBuffer[this.copyIndex] = this.assignToken.charAt(0);
		++this.copyIndex;
		this.scanIndex = 0;

		while (this.declBuffer[this.scanIndex] != '\n') {
			this.errorBuffer[this.copyIndex] = this.declBuffer[this.scanIndex];
			++this.scanIndex;
			++this.copyIndex;
		}

		this.errorBuffer[this.copyIndex] = this.assignToken.charAt(0);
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
	 * outputText spans the whole buffer, so the '\t' marks the end.
	 */
	private void appendResultLine(Graphics graphics) {
		int srcIdx = 0; int dstIdx = 0;
		
		while (this.bodyText2.charAt(srcIdx) != '\n') {
			this.outputBuffer[dstIdx] = this.bodyText2.charAt(srcIdx);
			++srcIdx;
			++dstIdx;
		}

		this.outputBuffer[dstIdx] = '=';
		++dstIdx;

		int qIdx = 0;
		while (this.bodyText.charAt(qIdx) != '\n') {
			this.outputBuffer[dstIdx] = this.bodyText.charAt(qIdx);
			++dstIdx;
			++qIdx;
		}

		this.outputBuffer[dstIdx] = '\t';
		this.outputText = new String(this.outputBuffer);
		this.evaluate(graphics);
	}

	private void appendResultCopy(Graphics graphics) {
		int srcIdx = 0;
		int dstIdx = 0;
		
		while (this.bodyText2.charAt(srcIdx) != '\n') {
			this.outputBuffer[dstIdx] = this.bodyText2.charAt(srcIdx);
			++srcIdx;
			++dstIdx;
		}

		this.outputBuffer[dstIdx] = '=';
		++dstIdx;

		int qIdx = 0;
		while (this.bodyText.charAt(qIdx) != '\n') {
			this.outputBuffer[dstIdx] = this.bodyText.charAt(qIdx);
			++dstIdx;
			++qIdx;
		}

		this.outputBuffer[dstIdx] = '\t';
		this.outputText = new String(this.outputBuffer);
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

		this.applyBodyLine(g);
	}

}
