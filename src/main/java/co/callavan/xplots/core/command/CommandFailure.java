package co.callavan.xplots.core.command;

import co.callavan.xplots.core.text.Message;

import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.command.CommandSender;

/// A refusal thrown from a command. The framework sends its message to the sender.
public final class CommandFailure extends RuntimeException {
	private final transient Message message;
	private final transient TagResolver[] resolvers;

	public CommandFailure(Message message, TagResolver... resolvers) {
		// No stack trace: this is an answer to the sender, not a fault.
		super(message.template(), null, false, false);
		this.message = message;
		this.resolvers = resolvers;
	}

	/// The message, filled in with the resolvers, to the sender.
	void send(CommandSender sender) {
		message.send(sender, resolvers);
	}
}
