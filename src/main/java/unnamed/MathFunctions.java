/*
 * Numeric helpers for the expression evaluator: number parsing that folds leading signs, a sign
 * function, and a power routine. power uses repeated multiplication for whole exponents and
 * series-based exp and ln for fractional ones.
 */
package unnamed;

public final class MathFunctions {
	static {
		new MathFunctions();
	}

    /**
     * Leading '+' and '-' are consumed and each '-' flips the sign, so "-+-2" gives 2.0. If no
     * digit follows the signs, including an empty remainder, the result is 1.0. Malformed digits
     * make Double.parseDouble throw NumberFormatException.
     */
    public static double parseNumber(String val) {
        int sign = 1;
        int i;
        for (i = 0; i < val.length() && (val.charAt(i) == '-' || val.charAt(i) == '+'); i++) {
            if (val.charAt(i) == '-') {
                sign = sign * -1;
            }
        }
        val = val.substring(i);
        if (val.length() > 0 && val.charAt(0) <= '9' && val.charAt(0) >= '0') {
            return ((Double.parseDouble(val)) * sign);
        } else {
            return 1.0;
        }
    }

    /**
     * Sums the Taylor series through the x^48/48! term; for a negative x it sums for -x and
     * returns the reciprocal.
     */
    private static double exp(double x) {
        if (x == 0) {
            return 1;
        }
        double expval = 1;
        boolean neg = false;
        if (x < 0) {
            neg = true;
            x = -x;
        }
        double t = x / 1;
        long i = 2;
        do {
            expval += t;
            t = t * x / i++;
        } while (i < 50);
        if (neg) {
            return 1.0 / expval;
        }
        return expval;
    }

    // scales x by powers of two, then sums the series of ln((1 + z) / (1 - z))
    private static double lnSeries(double x) {
        if (!(x > 0)) {
            return Double.NaN;
        }
        double sum = 0;
        int expf = 0;
        // Example x = 0.25: it doubles to 0.5, 1.0 and 2.0 with expf 3; then y = 1 and expf
        // becomes 2, so the result is 0 - 2 ln 2 = ln 0.25.
        while (x > 0 && x <= 1) {
            x *= 2;
            expf++;
        }
        double y = (x / 2);
        expf--;
        // Because y lies in (0.5, 1], z lies in (-1/3, 0], and the 25 odd-power terms converge
        // quickly.
        double z = (y - 1) / (y + 1);
        double r = z;
        double zz = z * z;
        long i = 1;
        do {
            sum += (r / (i));
            r *= zz;
            i += 2;
        } while (i < 50);
        double ret = (0 + (sum * 2));
        for (int j = 0; j < expf; j++) {
            ret -= 0.69314718055994530941723212145818;
        }
        return ret;
    }

    private static double ln(double x) {
        if (!(x > 0)) {
            return Double.NaN;
        }
        if (x == 1) {
            return 0;
        }
        // lnSeries handles only (0, 1], so larger inputs use ln x = -ln(1/x).
        if (x > 1) {
            return -lnSeries(1.0 / x);
        } else {
            return lnSeries(x);
        }
    }

	public static double power(double base, double exponent) {
		
		// A zero base returns 0 before the exponent is checked, so power(0, 0) is 0.
		if ((base) == 0) {
			return 0;
		}
		if((base) == 1) {
			return 1;
		}
		if((exponent) == 0) {
			return 1;
		}
		if((exponent) == 1) {
			return base;
		}
		long wholeExponent = (long) Math.floor(exponent);
		// Whole exponents: power(2, -3) multiplies 2 up to 8 and returns 0.125.
		if (exponent == wholeExponent) {
			boolean isNegative = false;
			if (exponent < 0.0) {
				isNegative = true;
			}
			long positiveExponent = isNegative ? -wholeExponent : wholeExponent;
			double res = base;
			for (long i = 1; i < positiveExponent; i++) {
				res *= base;
			}
			if (isNegative) {
				return 1 / res;
			} else {
				return res;
			}
		} else {
			// Fractional exponents use exp(exponent * ln base); for example, power(4, 0.5) =
			// exp(0.5 ln 4) ≈ 2. A negative base throws AppError.
			if (base > 0) {
				return exp(exponent * ln(base));
			} else {
				throw new AppError("'not a number");
			}
		}

	}

	/**
	 * Positive values give 1; all others, including 0, give -1.
	 */
	public static int sign(double val) {
		return val > 0 ? 1 : -1;
	}
}
