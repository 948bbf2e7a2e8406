// Plain stand-in for the Bukkit API (stubs/), not the real one.
package org.bukkit;

import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit
{
	private static Server server;

	// Each new stand-in server takes over, so tests can start one after another.
	static void setServer(Server s)
	{
		server = s;
	}

	public static Server getServer()
	{
		return server;
	}

	public static BukkitScheduler getScheduler()
	{
		return server.getScheduler();
	}

	public static World getWorld(String name)
	{
		return server.getWorld(name);
	}

	public static List<World> getWorlds()
	{
		return server.getWorlds();
	}

	public static List<Player> getOnlinePlayers()
	{
		return server.getOnlinePlayers();
	}

	public static ConsoleCommandSender getConsoleSender()
	{
		return server.getConsoleSender();
	}

	public static boolean dispatchCommand(CommandSender sender, String line)
	{
		return server.dispatchCommand(sender, line);
	}
}
