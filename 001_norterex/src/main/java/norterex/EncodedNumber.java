/*
 * Wraps a BigInteger and converts it to and from text in two positional alphabets, to and from
 * two's-complement bytes, and through a modular power. Text is written and read most significant
 * digit first. The 64-symbol form groups digits into blocks of five separated by '-', and parsing
 * skips a '-' wherever it appears.
 */
package norterex;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EncodedNumber {

	/**
	 * Reads the 64-symbol form and turns a character outside that alphabet into an unchecked
	 * BugException.
	 */
	public static EncodedNumber parse(String s) {
		try {
			return parseDigits64(s);
		}
		catch (IOException e) {
			throw new BugException(e);
		}
	}

	public static EncodedNumber parseDigits64(String s) throws IOException {
		return new EncodedNumber(decode(s, digits64));
	}

	public static EncodedNumber parseDigits61(String s) throws IOException {
		return new EncodedNumber(decode(s, digits61));
	}

	public static EncodedNumber of(BigInteger n) {
		return new EncodedNumber(n);
	}

	public static EncodedNumber fromBytes(byte[] bytes) {
		return new EncodedNumber(new BigInteger(bytes));
	}

	public static EncodedNumber modPow(EncodedNumber n, ModPowPair mpp) {
		return of(n.value.modPow(mpp.second.value, mpp.first.value));
	}

	private final BigInteger value;

	private EncodedNumber(BigInteger value) {
		this.value = value;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof EncodedNumber)) return false;
		EncodedNumber e = (EncodedNumber) o;
		return value.equals(e.value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public String toString() {
		return toDigits64();
	}

	public BigInteger getValue() {
		return value;
	}

	/**
	 * A block size of Integer.MAX_VALUE means no '-' is ever inserted, so the 61-symbol text is
	 * one unbroken run.
	 */
	public String toDigits61() {
		return encode(value, digits61, Integer.MAX_VALUE, 0);
	}

	public byte[] toBytes() {
		return value.toByteArray();
	}

	public String toDigits64() {
		return encode(value, digits64, 5, 0);
	}

	/**
	 * Repeated mod and divide produce the least significant digit first, and each digit is
	 * inserted at the front, so blocks count from the right. Example with base 64 and blocks of
	 * five: 64^5 yields five '0' digits, then a '-', then '1', giving 1-00000.
	 */
	private static String encode(BigInteger value, List<Character> digits, int digitsPerBlock, int minEncodingLength) {
		// '-' is the block separator, so it cannot also be a digit.
		Assertions.assertTrue(!digits.contains('-'));

		BigInteger base = new BigInteger(String.valueOf(digits.size()));
		StringBuilder encoded = new StringBuilder();
		int digitsInThisBlock = 0;
		int encodingLength = 0;

		// A do-while, so zero still yields one digit; the loop also keeps adding zero digits until
		// minEncodingLength is reached.
		do {
			BigInteger remainder = value.mod(base);
			value = value.divide(base);
			char digit = digits.get(remainder.intValue());

			if (digitsInThisBlock == digitsPerBlock) {
				digitsInThisBlock = 0;
				encoded.insert(0, '-');
			}

			++digitsInThisBlock;
			encodingLength++;

			encoded.insert(0, digit);

		} while (!value.equals(BigInteger.ZERO) || (encodingLength < minEncodingLength));

		return encoded.toString();
	}

	private static BigInteger decode(String encoded, List<Character> digits) throws IOException {
		Assertions.assertTrue(!digits.contains('-'));

		BigInteger base = new BigInteger(String.valueOf(digits.size()));
		BigInteger result = BigInteger.ZERO;

		// Horner evaluation: each digit multiplies the running value by the base and adds the
		// digit's index, so "10" in the 64-symbol alphabet is 1*64+0 = 64.
		for (int i = 0; i < encoded.length(); i++) {
			char digit = encoded.charAt(i);
			if (digit == '-') continue;

			int value = digits.indexOf(digit);
			if (value == -1) throw new IOException("missing '-'");

			result = result.multiply(base).add(BigInteger.valueOf(value));
		}

		return result;
	}

	/**
	 * The order 0-9, A-Z, a-z, '<', '>' gives each character its digit value by its position.
	 */
	private static List<Character> buildDigits64() {
		List<Character> result = new ArrayList<Character>();

		for (int sep = 0; sep < 64; sep++) {
			char digit;
			if (sep < 10) {
				digit = (char) ('0' + sep);
			}
			else if (sep < 36) {
				digit = (char) ('A' + sep - 10);
			}
			else if (sep < 62) {
				digit = (char) ('a' + sep - 36);
			}
			else if (sep < 63) {
				digit = '<';
			}
			else {
				digit = '>';
			}

			result.add(digit);
		}

		return Collections.unmodifiableList(result);
	}

	/**
	 * Omits '0', so digit value zero is written '1', and the 61 symbols are 1-9, A-Z, a-z.
	 */
	private static List<Character> buildDigits61() {
		List<Character> result = new ArrayList<Character>();

		for (int sep = 0; sep < 61; sep++) {
			char digit;
			if (sep < 9) {
				digit = (char) ('1' + sep);
			}
			else if (sep < 35) {
				digit = (char) ('A' + sep - 9);
			}
			else {
				digit = (char) ('a' + sep - 35);
			}

			result.add(digit);
		}

		return Collections.unmodifiableList(result);
	}

	private static final List<Character> digits64 = buildDigits64();
	private static final List<Character> digits61 = buildDigits61();
}
