package co.callavan.xplots.core;

import co.callavan.xplots.core.text.Theme;

/// What the framework reads from a plugin's config.
public interface XenaConfig {
	/// The framework's own refusals: no permission, players only, a bad number, usage.
	default ErrorMessages errorMessages() {
		return ErrorMessages.DEFAULTS;
	}

	Theme theme();

	UpdateCheckerSettings updateChecker();
}
