// Stand-in for the server's console sender: has every permission, prints `[console] text`.
package org.bukkit.craftbukkit;

import org.bukkit.command.ConsoleCommandSender;

final class CraftConsoleSender implements ConsoleCommandSender {
    private final CraftServer server;

    CraftConsoleSender(CraftServer server) { this.server = server; }

    @Override public void sendMessage(String message) { server.print("[console] " + message); }
    @Override public boolean hasPermission(String permission) { return true; }
    @Override public String getName() { return "CONSOLE"; }
}
