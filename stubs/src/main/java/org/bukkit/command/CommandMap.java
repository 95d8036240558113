// Stand-in for the Bukkit API: the server's commands by label, and running a command line.
package org.bukkit.command;

import java.util.List;

public interface CommandMap {

    /**
     * Registers the command under its name and aliases (lower case), where no other command holds
     * them, and always as {@code fallbackPrefix:label}. False when its name was taken.
     */
    boolean register(String fallbackPrefix, Command command);

    Command getCommand(String name);

    /** Runs a command line (a leading slash is dropped). False when no such command exists. */
    boolean dispatch(CommandSender sender, String commandLine);

    /** Completions for the last word of a command line: labels for the first word, else the command's. */
    List<String> tabComplete(CommandSender sender, String commandLine);
}
