// Plain stand-in for the Bukkit API (stubs/), not the real one: only what the plug-in calls.
package org.bukkit.command;

public interface CommandExecutor
{
	boolean onCommand(CommandSender sender, Command cmd, String label, String[] args);
}
