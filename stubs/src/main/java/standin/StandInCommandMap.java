// Stand-in for the Paper server: the command map players and the console dispatch into.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import net.kyori.adventure.text.Component;

import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;

public final class StandInCommandMap implements CommandMap {

    private final StandInServer server;
    private final Map<String, Command> known = new ConcurrentSkipListMap<>();

    StandInCommandMap(StandInServer server) {
        this.server = server;
    }

    @Override
    public boolean register(String fallbackPrefix, Command command) {
        String prefix = fallbackPrefix.toLowerCase().trim();
        boolean named = known.putIfAbsent(command.getName().toLowerCase(), command) == null;
        known.put(prefix + ":" + command.getName().toLowerCase(), command);
        for (String alias : command.getAliases()) {
            known.putIfAbsent(alias.toLowerCase(), command);
            known.put(prefix + ":" + alias.toLowerCase(), command);
        }
        return named;
    }

    @Override
    public Command getCommand(String name) {
        return known.get(name.toLowerCase());
    }

    @Override
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] words = words(commandLine);
        Command command = getCommand(words[0]);
        if (command == null) {
            // The stub tells the sender itself and returns false; Paper's map only returns false
            // and leaves any message to the server.
            sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
            return false;
        }
        try {
            if (!command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length))
                    && !command.getUsage().isEmpty()) {
                sender.sendMessage(Component.text(command.getUsage().replace("<command>", words[0])));
            }
        } catch (RuntimeException exception) {
            // Exceptions are caught and reported here, where Paper's map wraps them in a
            // CommandException and throws it.
            server.warn("Unhandled exception executing command '" + words[0] + "'", exception);
            sender.sendMessage(Component.text("An internal error occurred while attempting to perform this command"));
        }
        return true;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = words(commandLine);
        if (words.length == 1) {
            List<String> labels = new ArrayList<>();
            known.forEach((label, command) -> {
                if (label.startsWith(words[0].toLowerCase()) && command.testPermissionSilent(sender)) {
                    labels.add(label);
                }
            });
            return labels;
        }
        Command command = getCommand(words[0]);
        if (command == null || !command.testPermissionSilent(sender)) {
            return List.of();
        }
        return command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The words of a line, split on each space, so a trailing space makes an empty last word. */
    private static String[] words(String commandLine) {
        return (commandLine.startsWith("/") ? commandLine.substring(1) : commandLine).split(" ", -1);
    }
}
