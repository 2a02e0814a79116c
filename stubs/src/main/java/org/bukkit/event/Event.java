// Stand-in for Bukkit's Event, not the real class: what an event handler takes.
package org.bukkit.event;

public abstract class Event {
}
