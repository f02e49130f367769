// Stand-in for the Bukkit API's PluginCommand: a plugin.yml command handed to an executor.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public PluginCommand(String name, List<String> aliases, String permission, Plugin owner) {
        super(name, aliases, permission);
        this.owner = owner;
    }

    public Plugin getPlugin() { return owner; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public TabCompleter getTabCompleter() { return tabCompleter; }
    public void setTabCompleter(TabCompleter completer) { this.tabCompleter = completer; }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        // Bukkit throws a CommandException here instead of messaging the sender.
        if (!owner.isEnabled()) {
            sender.sendMessage("Cannot execute command '" + label + "' in plugin " + owner.getName() + " - plugin is disabled.");
            return true;
        }
        if (getPermission() != null && !getPermission().isEmpty() && !sender.hasPermission(getPermission())) {
            sender.sendMessage("\u00A7cI'm sorry, but you do not have permission to perform this command.");
            return true;
        }
        // Bukkit would run the owning plugin here and print the usage message on false.
        if (executor == null) return false;
        return executor.onCommand(sender, this, label, args);
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        List<String> result = null;
        // Unlike Bukkit, an executor that is also a TabCompleter is never asked.
        if (tabCompleter != null && owner.isEnabled()
                && (getPermission() == null || getPermission().isEmpty() || sender.hasPermission(getPermission()))) {
            result = tabCompleter.onTabComplete(sender, this, alias, args);
        }
        if (result == null) {
            result = new ArrayList<>();
            String last = args.length == 0 ? "" : args[args.length - 1].toLowerCase();
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (p.getName().toLowerCase().startsWith(last)) result.add(p.getName());
            }
        }
        return result;
    }
}
