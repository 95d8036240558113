package co.callavan.xplots.core;

import co.callavan.xplots.core.config.Comment;

/// Where the newest version is read from, once at startup.
public record UpdateCheckerSettings(
		@Comment("Look for a new version when the server starts, and say in the console if one is out.")
		boolean enabled,
		@Comment("An address that answers with the newest version number as plain text.")
		String url
) {
	public static final UpdateCheckerSettings DEFAULTS = new UpdateCheckerSettings(true,
			"https://plugins.example/xplots/latest-version.txt");
}
