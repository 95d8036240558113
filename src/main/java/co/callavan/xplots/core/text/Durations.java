/*
 * Reads text such as "2w3d" into a Duration by adding up each number times its unit, and writes a
 * Duration back in whole units; parse and format share no state.
 */
package co.callavan.xplots.core.text;

import java.time.Duration;
import java.util.Locale;

/// A length of time written as numbers and units: "30m", "6h", "2w3d".
public final class Durations {
	private Durations() {
	}

	public static Duration parse(String text) {
		String s = text.strip().toLowerCase(Locale.ROOT);
		if (s.isEmpty()) throw new IllegalArgumentException("Give a time, such as 30m, 6h or 2w3d.");
		double seconds = 0;
		for (int i = 0; i < s.length(); ) {
			int start = i;
			while (i < s.length() && (Character.isDigit(s.charAt(i)) || s.charAt(i) == '.')) i++;
			// Each pair needs digits and then a unit letter: "m" alone has no digits, and "30"
			// runs off the end with no unit.
			if (i == start || i == s.length()) throw new IllegalArgumentException(
					"\"" + text + "\" isn't a time. Use a number then a unit: 30m, 6h, 2w3d.");
			double amount;
			try {
				amount = Double.parseDouble(s.substring(start, i));
			} catch (NumberFormatException bad) {
				throw new IllegalArgumentException("\"" + text + "\" isn't a time. Use a number then a unit: 30m, 6h, 2w3d.");
			}
			// For "1.5h" the amount 1.5 meets 'h' and adds 5,400 seconds.
			seconds += amount * switch (s.charAt(i)) {
				case 's' -> 1;
				case 'm' -> 60;
				case 'h' -> 3_600;
				case 'd' -> 86_400;
				case 'w' -> 604_800;
				default -> throw new IllegalArgumentException(
						"\"" + s.charAt(i) + "\" isn't a unit of time. Use w, d, h, m or s.");
			};
			i++;
		}
		// The cap applies to the sum, so "60000w" is refused; the total is then rounded to
		// milliseconds.
		if (seconds > 100 * 365L * 86_400) throw new IllegalArgumentException("\"" + text + "\" is more than 100 years.");
		return Duration.ofMillis(Math.round(seconds * 1_000));
	}

	/// How long something lasts, in at most two adjacent units.
	public static String format(Duration duration) {
		long total = Math.max(0, duration.toSeconds());
		long[] units = {604_800, 86_400, 3_600, 60, 1};
		char[] labels = {'w', 'd', 'h', 'm', 's'};
		StringBuilder out = new StringBuilder();
		int kept = 0;
		for (int i = 0; i < units.length && kept < 2; i++) {
			long n = total / units[i];
			if (n <= 0) {
				// A zero after a kept unit ends the output, so 3 days and 5 minutes give "3d",
				// never "3d 5m".
				if (kept > 0) break;
				continue;
			}
			if (!out.isEmpty()) out.append(' ');
			out.append(n).append(labels[i]);
			total -= n * units[i];
			kept++;
		}
		return out.isEmpty() ? "0s" : out.toString();
	}
}
