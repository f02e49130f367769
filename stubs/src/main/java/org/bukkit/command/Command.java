// Stand-in for the Bukkit API's Command: a named command with aliases and a permission.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public abstract class Command {
    private final String name;
    private final List<String> aliases;
    private final String permission;

    protected Command(String name, List<String> aliases, String permission) {
        this.name = name;
        this.aliases = new ArrayList<>(aliases);
        this.permission = permission;
    }

    public String getName() { return name; }
    public List<String> getAliases() { return aliases; }
    public String getPermission() { return permission; }

    public abstract boolean execute(CommandSender sender, String label, String[] args);

    /**
     * Abstract here, whereas Bukkit's Command gives a default that completes online player names.
     */
    public abstract List<String> tabComplete(CommandSender sender, String alias, String[] args);
}
