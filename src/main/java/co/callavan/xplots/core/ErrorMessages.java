/*
 * Holds the four refusal templates that commands send; XenaConfig.errorMessages returns them, and
 * SpecCommand reads them again on each run, so a reloaded config takes effect.
 */
package co.callavan.xplots.core;

import co.callavan.xplots.core.config.Comment;
import co.callavan.xplots.core.text.Message;

/// The refusals every command shares.
public record ErrorMessages(
		Message noPermission,
		@Comment("A command only a player can run, run from the console.")
		Message playersOnly,
		@Comment("<input> is what was typed, <min> and <max> the whole numbers allowed.")
		Message badNumber,
		@Comment("<usage> is how the command is written.")
		Message usage
) {
	/**
	 * Used whenever a config keeps the default errorMessages; Invocation fills input, min, max and
	 * usage when it throws its CommandFailure.
	 */
	public static final ErrorMessages DEFAULTS = new ErrorMessages(
			Message.of("<prefix><error>You don't have permission to do that."),
			Message.of("<prefix><error>Only a player can do that."),
			Message.of("<prefix><error><highlight><input></highlight> should be a whole number from <min> to <max>."),
			Message.of("<prefix><error>Usage: <highlight><usage></highlight>"));
}
