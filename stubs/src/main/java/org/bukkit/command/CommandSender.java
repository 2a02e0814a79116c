// Stand-in for Bukkit's CommandSender, not the real interface: a player or the console.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
}
