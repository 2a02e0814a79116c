// Stand-in for Bukkit's Command, not the real class: what an executor is handed with each command.
package org.bukkit.command;

public class Command {
}
