// Stand-in for Bukkit's AsyncPlayerChatEvent, not the real class: a chat line and the format it is
// printed with (%1$s the player's name, %2$s the message).
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class AsyncPlayerChatEvent extends Event {
    private final Player player;
    private final String message;
    private String format = "<%1$s> %2$s";

    public AsyncPlayerChatEvent(Player player, String message) {
        this.player = player;
        this.message = message;
    }

    public Player getPlayer() {
        return player;
    }

    public String getMessage() {
        return message;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        // Unchecked here; Bukkit throws on an invalid format.
        this.format = format;
    }
}
