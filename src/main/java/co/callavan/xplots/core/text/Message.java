package co.callavan.xplots.core.text;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

/// A message: MiniMessage text, rendered against the current theme.
///
/// The theme supplies <highlight>, <success>, <error> and <prefix>. Without resolvers the render
/// is cached until the theme changes; with resolvers it is parsed on every call.
public final class Message {
	private static final MiniMessage MINI_MESSAGE = MiniMessage.miniMessage();
	/**
	 * isEmpty compares against this instance. of() returns it for every blank template.
	 */
	private static final Message EMPTY = new Message("");

	private static volatile Theme.Compiled theme = Theme.DEFAULTS.compile();

	private final String template;

	/// The cached render without resolvers, with the theme it was rendered under.
	private volatile Parsed parsed;

	private Message(String template) {
		this.template = template;
	}

	/// A message from raw MiniMessage. Blank text gives the empty message.
	public static Message of(String template) {
		return template.isBlank() ? EMPTY : new Message(template);
	}

	/// The message that shows nothing.
	public static Message empty() {
		return EMPTY;
	}

	/// Apply a reloaded theme. Cached renders are redone on their next use.
	public static void theme(Theme next) {
		// The theme is compiled once here. Each message notices the new reference on its next
		// render.
		theme = next.compile();
	}

	/// The template.
	public String template() {
		return template;
	}

	/// Whether the message will show as nothing.
	public boolean isEmpty() {
		return this == EMPTY;
	}

	/// Render the message on its own, with the theme's tags and any extra resolvers.
	public Component render(final TagResolver... resolvers) {
		if (isEmpty()) return Component.empty();
		// The volatile is read once so the tags and the cache check use the same theme.
		Theme.Compiled theme = Message.theme;
		if (resolvers.length > 0) return MINI_MESSAGE.deserialize(template, TagResolver.resolver(theme.tags(), //
				TagResolver.resolver(resolvers)));

		Parsed parsed = this.parsed;
		// Two threads may both parse. Whichever write lands is a correct render for that theme.
		if (parsed == null || parsed.theme != theme) this.parsed = parsed = new Parsed(theme,
				MINI_MESSAGE.deserialize(template, theme.tags()));
		return parsed.component;
	}

	/// Send the message to an audience, unless it is empty.
	public void send(final Audience to, final TagResolver... resolvers) {
		if (isEmpty()) return;
		to.sendMessage(chat(resolvers));
	}

	/// The message as shown in chat, in the theme's base style.
	public Component chat(final TagResolver... resolvers) {
		Component component = render(resolvers);
		Theme.Compiled theme = Message.theme;
		return theme.base().isEmpty() ? component : Component.text().style(theme.base()).append(component).build();
	}

	/// A render and the theme it was made with. Reference equality on the theme tells a reloaded one.
	private record Parsed(Theme.Compiled theme, Component component) {
	}

	@Override
	public boolean equals(Object other) {
		// Equality depends only on the template, not on the cached render.
		return other instanceof Message m && template.equals(m.template);
	}

	@Override
	public int hashCode() {
		return template.hashCode();
	}

	@Override
	public String toString() {
		return template;
	}
}
