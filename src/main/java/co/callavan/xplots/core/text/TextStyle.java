package co.callavan.xplots.core.text;

import co.callavan.xplots.core.config.Codec;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.format.Style;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

/// A colour and decorations for text, written as words, "gray bold", or as MiniMessage
/// tags, "<#B48CFF><bold>". Gradients, rainbows, clicks and hovers are refused where
/// they are written.
public final class TextStyle {
	public static final TextStyle NONE = new TextStyle("", Style.empty());

	// Private-use character, never text anyone wrote.
	private static final String MARK = "\uE000";

	public static final Codec<TextStyle> CODEC = new Codec<>() {
		@Override
		public TextStyle decode(Object raw) {
			return TextStyle.parse(raw.toString());
		}

		@Override
		public Object encode(TextStyle value) {
			return value.tags;
		}
	};

	private final String tags;
	private final Style style;

	private TextStyle(String tags, Style style) {
		this.tags = tags;
		this.style = style;
	}

	/// The style as written.
	public String tags() {
		return tags;
	}

	public Style style() {
		return style;
	}

	public static TextStyle parse(String text) {
		String trimmed = text.trim();
		if (trimmed.isEmpty()) return NONE;
		// Words become tags: "gray bold" turns into "<gray><bold>". Anything starting with "<" is
		// used as written.
		String tags = trimmed.startsWith("<") ? trimmed
				: "<" + String.join("><", trimmed.split("\\s+")) + ">";

		// Two marks, so a gradient or rainbow shows up as marks of different styles.
		Component parsed = MiniMessage.miniMessage().deserialize(tags + MARK + MARK);
		if (!PlainTextComponentSerializer.plainText().serialize(parsed).equals(MARK + MARK)) {
			throw new IllegalArgumentException("isn't a colour or style, such as <gray> or <#B48CFF><bold>");
		}

		// A gradient leaves each mark a different colour.
		List<Style> marks = new ArrayList<>();
		collectMarkStyles(parsed, Style.empty(), marks);
		// One style shared by both marks means a plain colour. A gradient or rainbow gives two.
		if (marks.stream().distinct().count() > 1) {
			throw new IllegalArgumentException("can't be a gradient or rainbow; put those in the prefix or a message instead");
		}
		Style style = marks.isEmpty() ? Style.empty() : marks.getFirst();
		if (style.clickEvent() != null || style.hoverEvent() != null || style.insertion() != null) {
			throw new IllegalArgumentException("can only be colours and decorations, not clicks or hovers");
		}
		// The trimmed text is kept as written for encoding and equality, so "gray" and "<gray>"
		// are unequal though they share a style.
		return new TextStyle(trimmed, style);
	}

	// The style each mark ends up with, inherited down the component tree.
	private static void collectMarkStyles(Component at, Style inherited, List<Style> found) {
		// A child's own style wins, and the parent fills only what the child leaves unset.
		Style now = at.style().merge(inherited, Style.Merge.Strategy.IF_ABSENT_ON_TARGET);
		if (at instanceof TextComponent text) text.content().chars()
				.filter(c -> c == MARK.charAt(0)).forEach(c -> found.add(now));
		for (Component child : at.children()) collectMarkStyles(child, now, found);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof TextStyle s && tags.equals(s.tags);
	}

	@Override
	public int hashCode() {
		return tags.hashCode();
	}

	@Override
	public String toString() {
		return tags;
	}
}
