package co.callavan.xplots.core.command;

/// What a command does. Throw a CommandFailure to refuse: the sender is told its message.
@FunctionalInterface
public interface Executor {
	void run(Invocation invocation);
}
