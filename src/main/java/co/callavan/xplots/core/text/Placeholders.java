package co.callavan.xplots.core.text;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.Tag;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

/// Resolver helpers.
///
/// text, component and click return MiniMessage tag resolvers to pass when sending a message.
public final class Placeholders {
	private Placeholders() {
	}

	/// A plain-text placeholder. It brings text and nothing else: a player naming "<script>" shows as
	/// the text <script>. This is the resolver to reach for: nearly every player-supplied value is one.
	public static TagResolver text(final String key, final Object value) {
		// String.valueOf turns a null value into the text "null".
		return Placeholder.unparsed(key, String.valueOf(value));
	}

	/// A placeholder carrying components of our own: text with a hover, a click, a gradient. Reserve it for
	/// values you constructed; wrap values the player typed before giving them to this, or their tags will act.
	public static TagResolver component(final String key, final Component value) {
		return Placeholder.component(key, value);
	}

	/// Text inserted into the template before parsing, such as a command or URL for a click. The tags in
	/// text are escaped, so nothing entered can turn the component into something it was not written as.
	public static TagResolver click(final String key, final String text) {
		// preProcessParsed splices the text into the template before parsing, so escapeTags is
		// what keeps any tags in it literal.
		return TagResolver.resolver(key, Tag.preProcessParsed(MiniMessage.miniMessage().escapeTags(text)));
	}
}
