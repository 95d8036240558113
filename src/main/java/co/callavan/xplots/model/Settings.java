/*
 * Turns a field's setting overrides, held as text, into checked values and into a merged
 * PlotSettings. check validates one key and value and returns a normalised form. apply runs every
 * stored override through check again before parsing it into a typed field. encode and decode
 * convert the override map to and from one "key=value;key=value" string. values feeds a tab list.
 */
package co.callavan.xplots.model;

import co.callavan.xplots.config.XPConfig;
import co.callavan.xplots.core.text.Durations;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Checks and applies a field's setting overrides, which arrive as plain text.
 * An unknown key or a bad value is rejected with a message that can be shown
 * to the player.
 */
public final class Settings {

    /** Every setting a field can override. */
    public static final List<String> KEYS = List.of(
            "price", "period", "max-prepaid", "starting-slots", "max-slots", "slot-price", "reset", "abandon-refund",
            "sign-position", "sign-rotation");

    /** The settings that steer where the signs stand. */
    public static final List<String> SIGN_KEYS = List.of("sign-position", "sign-rotation");

    private Settings() {}

    /** Checks and normalises. Throws one sentence fit to be said back to somebody. */
    public static String check(String key, String raw) {
        // Only the value is stripped and lowercased, so "TRUE" becomes "true"; the key must
        // already match exactly.
        String value = raw.strip().toLowerCase(Locale.ROOT);
        return switch (key) {
            case "price", "slot-price" -> {
                var n = number(value);
                // The finite check also rejects input like "1e400", which parses to infinity.
                if (n < 0 || !Double.isFinite(n)) throw new IllegalArgumentException("must be 0 or more");
                // Stored without a needless fraction: "4.0" becomes "4", "2.50" becomes "2.5".
                yield strip(n);
            }
            case "period", "max-prepaid" -> {
                var built = Durations.parse(value);
                if (built.toMinutes() < 1) throw new IllegalArgumentException("must be at least a minute");
                // Spaces are removed so the stored value stays one token; apply reads it back with
                // Durations.parse.
                yield Durations.format(built).replace(" ", "");
            }
            case "starting-slots" -> Integer.toString(whole(value, 0, 45));
            case "max-slots" -> Integer.toString(whole(value, 0, 45));
            // A trailing percent sign is allowed: "50%" is stored as "50".
            case "abandon-refund" -> Integer.toString(whole(value.replace("%", ""), 0, 100));
            case "sign-position" -> oneOf(SignPlacement.Position.class, value);
            case "sign-rotation" -> oneOf(SignPlacement.Rotation.class, value);
            case "reset" -> {
                if (!value.equals("true") && !value.equals("false"))
                    throw new IllegalArgumentException("must be true or false");
                yield value;
            }
            default -> throw new IllegalArgumentException("isn't a setting. Use one of: " + String.join(", ", KEYS));
        };
    }

    /** The defaults with the valid overrides applied; invalid ones are skipped. */
    public static XPConfig.PlotSettings apply(XPConfig.PlotSettings base, Map<String, String> values) {
        double price = base.price();
        var period = base.period();
        var maxPrepaid = base.maxPrepaid();
        int startingSlots = base.startingSlots();
        int maxSlots = base.maxSlots();
        double slotPrice = base.slotPrice();
        boolean reset = base.reset();
        int abandonRefund = base.abandonRefund();
        for (var entry : values.entrySet()) {
            try {
                // A bad override is skipped and the base value is kept, because check's exception
                // is caught below. NumberFormatException is a subclass of
                // IllegalArgumentException, so a parse failure here is skipped the same way.
                String v = check(entry.getKey(), entry.getValue());
                switch (entry.getKey()) {
                    case "price" -> price = Double.parseDouble(v);
                    case "period" -> period = Durations.parse(v);
                    case "max-prepaid" -> maxPrepaid = Durations.parse(v);
                    case "starting-slots" -> startingSlots = Integer.parseInt(v);
                    case "max-slots" -> maxSlots = Integer.parseInt(v);
                    case "slot-price" -> slotPrice = Double.parseDouble(v);
                    case "reset" -> reset = Boolean.parseBoolean(v);
                    case "abandon-refund" -> abandonRefund = Integer.parseInt(v);
                    // The sign keys pass check but change nothing here; Field.signPlacement reads
                    // them through SignPlacement.of instead.
                    default -> {}
                }
            } catch (IllegalArgumentException ignored) {}
        }
        // The maximum is raised to at least the starting count: starting 5 with maximum 3 gives
        // maximum 5.
        return new XPConfig.PlotSettings(price, period, maxPrepaid, startingSlots, Math.max(startingSlots, maxSlots), slotPrice, reset, abandonRefund);
    }

    /** "price=4;reset=false". */
    public static String encode(Map<String, String> values) {
        var out = new StringBuilder();
        values.forEach((key, value) -> {
            // A separator goes before every pair except the first, so one entry encodes as
            // "price=4".
            if (!out.isEmpty()) out.append(';');
            out.append(key).append('=').append(value);
        });
        return out.toString();
    }

    public static Map<String, String> decode(String text) {
        var out = new LinkedHashMap<String, String>();
        if (text == null) return out;
        for (var pair : text.split(";")) {
            int eq = pair.indexOf('=');
            // The pair is split at its first '=', so "a=b=c" gives key "a" and value "b=c". Pieces
            // with no '=' or an empty key are dropped, including the single empty piece from "". A
            // repeated key keeps its last value.
            if (eq > 0) out.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return out;
    }

    private static <E extends Enum<E>> String oneOf(Class<E> of, String value) {
        // A null fallback makes a miss come back as null, which gets the message listing every
        // constant's name.
        var parsed = SignPlacement.parse(of, value, null);
        if (parsed == null) throw new IllegalArgumentException("must be one of "
                + String.join(", ", Arrays.stream(of.getEnumConstants()).map(SignPlacement::name).toList()));
        return SignPlacement.name(parsed);
    }

    /** The allowed answers, for a tab list; empty when any value may be typed. */
    public static List<String> values(String key) {
        // Numeric and duration keys get an empty list, because any value may be typed for them.
        return switch (key) {
            case "sign-position" -> Arrays.stream(SignPlacement.Position.values()).map(SignPlacement::name).toList();
            case "sign-rotation" -> Arrays.stream(SignPlacement.Rotation.values()).map(SignPlacement::name).toList();
            case "reset" -> List.of("true", "false");
            default -> List.of();
        };
    }

    private static double number(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("must be a number");
        }
    }

    private static int whole(String value, int min, int max) {
        try {
            int n = Integer.parseInt(value);
            // A value out of range falls through to the same message as text that is not a number,
            // so "46" fails for the slot keys.
            if (n >= min && n <= max) return n;
        } catch (NumberFormatException ignored) {}
        throw new IllegalArgumentException("must be a whole number from " + min + " to " + max);
    }

    public static String strip(double value) {
        // Whole numbers below 1e15 are printed through a long, so 3.0 gives "3". Any other value
        // goes through BigDecimal, so 0.10 gives "0.1" and 1e20 is written out in full instead of
        // in exponent form.
        return value == Math.rint(value) && Math.abs(value) < 1e15 ? Long.toString((long) value) : BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }
}
