package co.callavan.xplots.core.text;

import co.callavan.xplots.core.config.Comment;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.Style;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.Tag;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

/// How messages say things.
///
/// Messages name a shade, not a colour: <highlight> for names and values,
/// <success> for something done, <error> for something refused. Change a shade and
/// every message using it changes with it.
///
/// base is the style of plain text that carries no tag of its own.
public record Theme(

		@Comment({"<prefix> starts the default messages. Make it your server's name, such as",
				"\"<dark_gray>[<gradient:#B48CFF:#5EE08A>MyServer</gradient>]</dark_gray> \", or blank for none."})
		String prefix,

		@Comment("The colour of message text that has no tag of its own.")
		TextStyle base,

		@Comment("<highlight>: names and values, such as a player or a speed.")
		TextStyle highlight,

		@Comment("<success>: something turned on or done.")
		TextStyle success,

		@Comment("<error>: something refused or turned off.")
		TextStyle error
) {
	// parse throws on a bad style, so these literals must stay valid for the class to load.
	public static final Theme DEFAULTS = new Theme("<#B48CFF>»</#B48CFF> ",
			TextStyle.parse("<gray>"), TextStyle.parse("<#B48CFF>"),
			TextStyle.parse("<#5EE08A>"), TextStyle.parse("<#FF6B6B>"));

	/// Builds the shade tags and the rendered prefix.
	Compiled compile() {
		// base is not a tag. It is applied around whole messages in Message.chat.
		TagResolver shades = TagResolver.resolver(style("highlight", highlight),
				style("success", success), style("error", error));
		// The prefix is parsed once with the shade tags, so it may use <highlight> and the others
		// but not <prefix>.
		Component bar = prefix.isEmpty() ? Component.empty()
				: MiniMessage.miniMessage().deserialize(prefix, shades);
		// The prefix goes in as a finished component, so messages insert it without parsing it
		// again.
		return new Compiled(TagResolver.resolver(shades, Placeholder.component("prefix", bar)), base.style());
	}

	private static TagResolver style(String name, TextStyle style) {
		// Merging copies every field the shade sets, both colour and decorations.
		return TagResolver.resolver(name, Tag.styling(s -> s.merge(style.style())));
	}

	/// The theme in the form rendering wants.
	record Compiled(TagResolver tags, Style base) {
	}
}
