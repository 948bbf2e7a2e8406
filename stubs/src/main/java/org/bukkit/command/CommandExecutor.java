// Plain stand-in for the Bukkit API (stubs/), not the real one.
package org.bukkit.command;

public interface CommandExecutor
{
	boolean onCommand(CommandSender sender, Command cmd, String label, String[] args);
}
