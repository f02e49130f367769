// Stand-in for the Bukkit API's CommandSender: someone who runs commands and gets messages.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String permission);

    String getName();
}
