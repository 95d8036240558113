package co.callavan.xplots.core;

/// A part of the plugin that runs between enable and disable: listeners, timers, hooks.
///
/// A reload disables every module and enables fresh ones from Setup.
public interface Module {
	void enable();

	void disable();
}
