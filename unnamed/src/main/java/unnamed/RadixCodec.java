/*
 * Encodes bytes as unpadded URL-safe Base64, then replaces each character with the one at the same
 * position in the constant's alphabet. URL_SAFE therefore leaves the text unchanged, and
 * SHUFFLED_M permutes it.
 */
package unnamed;

import java.util.Base64;

/**
 * Base-64 encodings without padding, each with its own 64-character alphabet.
 */
public enum RadixCodec {
	URL_SAFE("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_"),
	/** The URL-safe alphabet in an order of its own (shuffled with seed 'M'). */
	SHUFFLED_M(shuffled("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_", 'M'));

	private static final String URL_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";

	private final String alphabet;

	RadixCodec(String alphabet) {
		this.alphabet = alphabet;
	}

	public String encodeBytes(byte[] bytes) {
		String encoded = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
		StringBuilder out = new StringBuilder(encoded.length());
		for (int i = 0; i < encoded.length(); i++) {
			// The position in the URL alphabet picks the replacement. For example, 'B' at index 1
			// becomes the constant's second character.
			out.append(alphabet.charAt(URL_ALPHABET.indexOf(encoded.charAt(i))));
		}
		return out.toString();
	}

	private static String shuffled(String alphabet, long seed) {
		java.util.List<Character> chars = new java.util.ArrayList<>();
		for (char c : alphabet.toCharArray()) {
			chars.add(c);
		}
		// The fixed seed gives the same permutation on every run.
		java.util.Collections.shuffle(chars, new java.util.Random(seed));
		StringBuilder out = new StringBuilder();
		chars.forEach(out::append);
		return out.toString();
	}
}
