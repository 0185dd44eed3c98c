package unnamed;

import IxnoVo.TextInputMIDlet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Parses text[start, end) of the form "plot(a,b,f[,step])" or "[lhs=]expr[:]". The lhs is never
 * evaluated; a lhs "name(...)" marks a definition whose body is only checked. A run of signs
 * directly before a digit belongs to the number, so "-0.5^2" is 0.25 and "-2^2" is 4.
 */
public final class ExpressionParser {

	/** Builtin name -> Integer id, as BuiltinFunctionExpression numbers them. */
	static final Hashtable functions = new Hashtable();

	static {
		String[] names = {"sin", "cos", "tan", "asin", "acos", "atan", "sinh", "cosh", "abs", "tanh",
				"ln", "log", "exp", "sqrt", "floor", "sign", "ceil"};
		for (int i = 0; i < names.length; i++) {
			functions.put(names[i], new Integer(i));
		}
	}

	/** Value of the last number literal scanned, 0.0 when none. */
	public double parsedValue;
	/** Last name scanned. */
	public String identifier;
	private final String text;
	private final int end;
	private int pos;
	/** True while the body of a definition "name(...)=body" is read. */
	private boolean definition;

	public ExpressionParser(String text, int end, int start) {
		this.text = text;
		this.end = end;
		pos = start;
	}

	public Expression parse(TextInputMIDlet midlet) {
		int eq = pos;
		while (eq < end && text.charAt(eq) != '=') {
			eq++;
		}
		if (eq < end) {
			definition = text.substring(pos, eq).indexOf('(') >= 0;
			pos = eq + 1;
			Expression body = expr();
			done();
			return definition ? new ListExpression(new Expression[] {body}) : body;
		}
		if (end - pos > 5 && text.startsWith("plot(", pos)) {
			pos += 5;
			identifier = "plot";
			Vector args = new Vector();
			do {
				args.addElement(expr());
			} while (skip(','));
			close();
			done();
			if (args.size() < 3 || args.size() > 4) {
				throw new AppError("'plot needs 3 or 4 arguments");
			}
			PlotExpression plot = new PlotExpression();
			plot.start = (Expression) args.elementAt(0);
			plot.end = (Expression) args.elementAt(1);
			plot.step = args.size() == 4 ? (Expression) args.elementAt(3) : null;
			return plot;
		}
		Expression e = expr();
		done();
		return e;
	}

	private Expression expr() {
		Expression e = term();
		for (;;) {
			if (skip('+')) {
				e = new AddExpression(e, term());
			} else if (skip('-')) {
				e = new SubtractExpression(e, term());
			} else {
				return e;
			}
		}
	}

	private Expression term() {
		Expression e = factor();
		for (;;) {
			if (skip('*')) {
				e = new MultiplyExpression(e, factor());
			} else if (skip('/')) {
				e = new DivideExpression(e, factor());
			} else {
				return e;
			}
		}
	}

	private Expression factor() {
		char c = peek();
		Expression e;
		if (c == '-' || c == '+') {
			int i = pos;
			boolean negative = false;
			while (i < end && (text.charAt(i) == '-' || text.charAt(i) == '+')) {
				negative ^= text.charAt(i++) == '-';
			}
			if (i >= end || !digit(text.charAt(i))) {
				pos++;
				e = factor();
				return c == '-' ? new NegateExpression(e) : e;
			}
			pos = i;
			e = number(negative);
		} else {
			e = primary();
		}
		return skip('^') ? new PowerExpression(e, factor()) : e;
	}

	private Expression primary() {
		char c = peek();
		if (digit(c)) {
			return number(false);
		}
		if (c == '\u0001') {
			pos++;
			return new ConstantExpression(this, parsedValue = 1.0);
		}
		if (skip('(')) {
			Expression e = expr();
			close();
			return e;
		}
		if (c == '.') {
			throw new AppError("'invalid number");
		}
		if (c == '_' || (c >= 'a' && c <= 'z')) {
			int s = pos;
			while (pos < end && ((c = text.charAt(pos)) == '_' || (c >= 'a' && c <= 'z') || digit(c))) {
				pos++;
			}
			identifier = text.substring(s, pos);
			Integer id = (Integer) functions.get(identifier);
			if (skip('(')) {
				if (id == null && !definition) {
					throw new AppError(new StringBuffer().append("'Function ").append(identifier).append(" does not exist").toString());
				}
				Expression arg = expr();
				close();
				// a user function in a definition body: its argument is only checked
				return id == null ? arg : new BuiltinFunctionExpression(this, id.intValue(), arg);
			}
			if (id != null) {
				throw new AppError("'(' expected");
			}
			if (identifier.equals("pi")) {
				return new ConstantExpression(this, Math.PI);
			}
			if (identifier.equals("e")) {
				return new ConstantExpression(this, Math.E);
			}
			return new VariableExpression(identifier);
		}
		throw new AppError(c == 0 || c == ',' || c == ')' ? "'expression expected" : "'syntax error");
	}

	/** digit+ [ '.' digit* ] [ ('e'|'E') ['+'|'-'] digit+ ], pos at the first digit. */
	private Expression number(boolean negative) {
		int s = pos;
		skipDigits();
		if (pos < end && text.charAt(pos) == '.') {
			pos++;
			skipDigits();
		}
		if (pos < end && (text.charAt(pos) == 'e' || text.charAt(pos) == 'E')) {
			int i = pos + 1;
			if (i < end && (text.charAt(i) == '-' || text.charAt(i) == '+')) {
				i++;
			}
			if (i < end && digit(text.charAt(i))) {
				pos = i;
				skipDigits();
			}
		}
		if (pos < end && text.charAt(pos) == '.') {
			throw new AppError("'invalid number");
		}
		try {
			parsedValue = Double.parseDouble(text.substring(s, pos));
		} catch (NumberFormatException ex) {
			throw new AppError("'invalid number");
		}
		if (negative) {
			parsedValue = -parsedValue;
		}
		return new ConstantExpression(this, parsedValue);
	}

	private void skipDigits() {
		while (pos < end && digit(text.charAt(pos))) {
			pos++;
		}
	}

	private static boolean digit(char c) {
		return c >= '0' && c <= '9';
	}

	/** Skips spaces; the end, ':', '\r', '\n' and '\t' read as 0. */
	private char peek() {
		while (pos < end && text.charAt(pos) == ' ') {
			pos++;
		}
		char c = pos < end ? text.charAt(pos) : 0;
		return c == ':' || c == '\r' || c == '\n' || c == '\t' ? 0 : c;
	}

	private boolean skip(char c) {
		if (peek() != c) {
			return false;
		}
		pos++;
		return true;
	}

	private void close() {
		if (!skip(')')) {
			throw new AppError("')' expected");
		}
	}

	private void done() {
		if (peek() != 0) {
			throw new AppError("'syntax error");
		}
	}
}
