package co.callavan.xplots.core.command;

import java.util.Arrays;
import java.util.List;

/// A command made of child commands, each reached by its first word: /xplots field create.
public final class Subcommands {
	private Subcommands() {
	}

	/// The children's names for a usage line: "<create|delete|list>".
	public static String names(List<CommandSpec> children) {
		return "<" + String.join("|", children.stream().map(CommandSpec::name).toList()) + ">";
	}

	/// The first word completes to the children the sender may run; later words go to that
	/// child's completer, without the first.
	public static Completer completer(List<CommandSpec> children) {
		return (sender, args) -> {
			if (args.length <= 1) {
				return Completions.matching(args.length == 0 ? "" : args[0], children.stream()
						.filter(child -> child.allows(sender)).map(CommandSpec::name).toList());
			}
			CommandSpec child = find(children, args[0]);
			return child == null || !child.allows(sender) ? List.of()
					: child.completer().complete(sender, Arrays.copyOfRange(args, 1, args.length));
		};
	}

	/// Runs the child the first word names with the words after it. A missing or unknown word
	/// gives the group's usage.
	public static Executor executor(List<CommandSpec> children) {
		return invocation -> {
			CommandSpec child = invocation.arg(0) == null ? null : find(children, invocation.arg(0));
			if (child == null) throw invocation.usage();
			invocation.runChild(child);
		};
	}

	private static CommandSpec find(List<CommandSpec> children, String word) {
		return children.stream().filter(child -> child.answers(word)).findFirst().orElse(null);
	}
}
