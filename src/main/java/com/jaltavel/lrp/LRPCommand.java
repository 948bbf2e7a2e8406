/*
 * Handles the /lrp command: the argument count picks a branch, the first argument names a
 * subcommand, and each subcommand checks its own permission or the lrp.* wildcard before acting.
 * Reports on TPS, memory, chunks and entities read Bukkit and the JVM runtime directly. Runs and
 * clears are handed to Main's ProtocolManager. Replies go through three sendMessage overloads: one
 * adds Main's prefix, one indents with an arrow, and one formats a help row. Memory sizes pass
 * through prettifyRam before display.
 */
package com.jaltavel.lrp;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class LRPCommand implements CommandExecutor
{
	/**
	 * Shared JVM runtime for memory figures: totalMemory is the heap currently reserved and
	 * freeMemory the unused part of it.
	 */
	private Runtime r = Runtime.getRuntime();
	private Main main;

	public LRPCommand(Main pl)
	{
		main = pl;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
	{
		// With no arguments the sender gets the help list, one row per subcommand.
		if (args.length == 0)
		{
			if (sender.hasPermission("lrp.help") || sender.hasPermission("lrp.*"))
			{
				sender.sendMessage(ChatColor.GRAY + "-==-=-==-> " + ChatColor.RED + "LaggRemover" + ChatColor.GOLD + "Plus" + ChatColor.GRAY + " <-==-=-==-");
				sendMessage(sender, "/lrp tps", "Check the server's current tps.");
				sendMessage(sender, "/lrp ram", "Get ram information.");
				sendMessage(sender, "/lrp gc", "Run the garbage collector and free up memory.");
				sendMessage(sender, "/lrp chunks", "Check the loaded chunks of all thw worlds.");
				sendMessage(sender, "/lrp unloadchunks", "Unload chunks from the worlds.");
				sendMessage(sender, "/lrp info", "View a bunch of server information.");
				sendMessage(sender, "/lrp runprotocol", "Run the config protocol.");
				sendMessage(sender, "/lrp clear items -w", "Clear dropped items. -w to warn");
				sendMessage(sender, "/lrp clear entities (type) -w", "Clear a type of entity. -w to warn");
			}
			else sendMessage(sender, ChatColor.RED + "You do not have permission for that command.");
		}
		else if (args.length == 1)
		{
			if (args[0].equalsIgnoreCase("tps"))
			{
				if (sender.hasPermission("lrp.tps") || sender.hasPermission("lrp.*")) sendMessage(sender, ChatColor.GRAY + "Current server tps: " + main.getServerTPS());
				else sendMessage(sender, ChatColor.RED + "You do not have permission for that command.");
			}
			else if (args[0].equalsIgnoreCase("ram"))
			{
				if (sender.hasPermission("lrp.ram") || sender.hasPermission("lrp.*"))
				{
					sender.sendMessage(ChatColor.GRAY + "-==-=-==- " + ChatColor.GOLD + "RAM Info" + ChatColor.GRAY + " -==-=-==-");
					sendMessage(sender, ChatColor.GRAY + "Total RAM: " + prettifyRam(r.totalMemory()), false);
					sendMessage(sender, ChatColor.GRAY + "Free RAM: " + prettifyRam(r.freeMemory()), false);
					// Used memory is reserved heap minus its free part, e.g. 512 MB total with 128
					// MB free shows 384 MB.
					sendMessage(sender, ChatColor.GRAY + "Used RAM: " + prettifyRam(r.totalMemory() - r.freeMemory()), false);
				}
				else sendMessage(sender, ChatColor.RED + "You do not have permission for that command.");
			}
			else if (args[0].equalsIgnoreCase("gc"))
			{
				if (sender.hasPermission("lrp.gc") || sender.hasPermission("lrp.*"))
				{
					// Used memory is sampled before and after System.gc(), and the difference is
					// reported. It can be negative if usage grew meanwhile, which prettifyRam then
					// prints in bytes.
					long before = r.totalMemory() - r.freeMemory();
					System.gc();
					long after = r.totalMemory() - r.freeMemory();
					sendMessage(sender, ChatColor.GRAY + "Freed up " + ChatColor.GOLD + prettifyRam(before - after) + ChatColor.GRAY + " of ram.");
				}
				else sendMessage(sender, ChatColor.RED + "You do not have permission for that command.");
			}
			else if (args[0].equalsIgnoreCase("chunks"))
			{
				if (sender.hasPermission("lrp.chunks") || sender.hasPermission("lrp.*"))
				{
					sendMessage(sender, ChatColor.GRAY + "Chunk information");
					for (World w : Bukkit.getWorlds())
					{
						// A world with zero loaded chunks reads "has no chunks loaded" instead of
						// "has 0".
						sendMessage(sender, ChatColor.GOLD + w.getName() + ChatColor.GRAY + " has " + ChatColor.GOLD + (w.getLoadedChunks().length == 0 ? "no" : w.getLoadedChunks().length) + ChatColor.GRAY + " chunks loaded.", false);
					}
				}
				else sendMessage(sender, ChatColor.RED + "You do not have permission for that command.");
			}
			else if (args[0].equalsIgnoreCase("unloadchunks"))
			{
				if (sender.hasPermission("lrp.unloadchunks") || sender.hasPermission("lrp.*"))
				{
					// Counts only chunks whose unloadChunk call returned true, so refused unloads
					// are not reported.
					int chunks = 0;
					for (World w : Bukkit.getWorlds())
					{
						for (Chunk c : w.getLoadedChunks())
						{
							boolean hasPlayer = false;
							for (Entity e : c.getEntities())
							{
								if (e instanceof Player)
								{
									hasPlayer = true;
									break;
								}
							}
							// A chunk holding any player entity is kept; all other loaded chunks
							// in every world are offered for unloading.
							if (!hasPlayer && w.unloadChunk(c)) chunks++;
						}
					}
					sendMessage(sender, ChatColor.GRAY + "Unloaded " + ChatColor.GOLD + chunks + ChatColor.GRAY + " chunks.");
				}
				else sendMessage(sender, ChatColor.RED + "You do not have permission for that command.");
			}
			else if (args[0].equalsIgnoreCase("info"))
			{
				if (sender.hasPermission("lrp.info") || sender.hasPermission("lrp.*"))
				{
					sender.sendMessage(ChatColor.GRAY + "-==-=-==- " + ChatColor.GOLD + "Server Info" + ChatColor.GRAY + " -==-=-==-");
					sendMessage(sender, ChatColor.GRAY + "Server TPS: " + main.getServerTPS(), false);
					sendMessage(sender, ChatColor.GRAY + "Total RAM: " + prettifyRam(r.totalMemory()), false);
					sendMessage(sender, ChatColor.GRAY + "Free RAM: " + prettifyRam(r.freeMemory()), false);
					sendMessage(sender, ChatColor.GRAY + "Used RAM: " + prettifyRam(r.totalMemory() - r.freeMemory()), false);
					World world = null;
					// -1 means the sender is not in any world
					int worldEnts = -1, entities = 0;
					// Sums entities over all worlds, and for a player sender also records the
					// count of the world they stand in.
					for (World w : Bukkit.getWorlds())
					{
						entities += w.getEntities().size();
						if (sender instanceof Player)
						{
							if (((Player)sender).getWorld().equals(w))
							{
								world = w;
								worldEnts = w.getEntities().size();
							}
						}
					}
					// A console sender leaves worldEnts at -1 and sees only the total. A player
					// sees their world's count and the total, e.g. "12 in world. 40 in total."
					sendMessage(sender, ChatColor.GRAY + "Entities: " + (worldEnts == -1 ? ChatColor.GOLD + "" + entities + ChatColor.GRAY + " in total." : ChatColor.GOLD + "" + worldEnts + ChatColor.GRAY + " in " + ChatColor.GOLD + world.getName() + ChatColor.GRAY + ". " + ChatColor.GOLD + "" + entities + ChatColor.GRAY + " in total."), false);
				}
				else sendMessage(sender, ChatColor.RED + "You do not have permission for that command.");
			}
			else if (args[0].equalsIgnoreCase("runprotocol"))
			{
				// Runs the configured protocol with no reply sent to the sender.
				if (sender.hasPermission("lrp.runprotocol") || sender.hasPermission("lrp.*")) main.getProtocolManager().runProtocol();
				else sendMessage(sender, ChatColor.RED + "You do not have permission for that command.");
			}
			else if (args[0].equalsIgnoreCase("clear"))
			{
				// Each usage line is shown only to senders holding its permission, so a sender may
				// see one, both or none.
				if (sender.hasPermission("lrp.clear.items") || sender.hasPermission("lrp.*")) sendMessage(sender, ChatColor.RED + "Usage: /lrp clear items -w");
				if (sender.hasPermission("lrp.clear.entities") || sender.hasPermission("lrp.*")) sendMessage(sender, ChatColor.RED + "Usage: /lrp clear entities (type) -w");
			}
			else sendMessage(sender, ChatColor.RED + "Invalid argument.");
		}
		else if (args.length >= 2 && args.length < 5)
		{
			// Reached with two to four arguments; clear is the only subcommand here.
			if (args[0].equalsIgnoreCase("clear"))
			{
				if (args[1].equalsIgnoreCase("items"))
				{
					// Exactly three arguments select the warned clear, whatever the third one
					// says. With two or four arguments the items are cleared at once.
					if (!sender.hasPermission("lrp.clear.items") && !sender.hasPermission("lrp.*")) sendMessage(sender, ChatColor.RED + "You do not have permission for that command.");
					else if (args.length == 3) main.getProtocolManager().warn(ProtocolManager.Clear.ITEMS, null);
					else main.getProtocolManager().clearItems();
				}
				else if (args[1].equalsIgnoreCase("entities"))
				{
					// Two arguments show usage. Three clear the named type immediately. Four warn
					// first, and the fourth argument is not inspected.
					if (!sender.hasPermission("lrp.clear.entities") && !sender.hasPermission("lrp.*")) sendMessage(sender, ChatColor.RED + "You do not have permission for that command.");
					else if (args.length == 2)
					{
						sendMessage(sender, ChatColor.RED + "Usage: /lrp clear entities (type) -w");
						sendMessage(sender, ChatColor.GRAY + "Types: " + ChatColor.GOLD + "all" + ChatColor.GRAY + "," + ChatColor.RED + "hostile" + ChatColor.GRAY + "," + ChatColor.GREEN + "peaceful");
					}
					else if (args.length == 3)
					{
						// A null result means the name matched no mob type, so the type list is
						// shown again.
						ProtocolManager.MobType type = parseMobType(args[2]);
						if (type != null) main.getProtocolManager().clearEntities(type);
						else
						{
							sendMessage(sender, ChatColor.RED + "Invalid type!");
							sendMessage(sender, ChatColor.GRAY + "Types: " + ChatColor.GOLD + "all" + ChatColor.GRAY + "," + ChatColor.RED + "hostile" + ChatColor.GRAY + "," + ChatColor.GREEN + "peaceful");
						}
					}
					else if (args.length == 4)
					{
						ProtocolManager.MobType type = parseMobType(args[2]);
						if (type != null) main.getProtocolManager().warn(ProtocolManager.Clear.ENTITIES, type);
						else
						{
							sendMessage(sender, ChatColor.RED + "Invalid type!");
							sendMessage(sender, ChatColor.GRAY + "Types: " + ChatColor.GOLD + "all" + ChatColor.GRAY + ", " + ChatColor.RED + "hostile" + ChatColor.GRAY + ", " + ChatColor.GREEN + "peaceful");
						}
					}
				}
				else sendMessage(sender, ChatColor.RED + "Invalid argument.");
			}
			else sendMessage(sender, ChatColor.RED + "Invalid argument.");
		}
		// Every path sends its own reply, so the server need not echo the usage.
		return true;
	}

	// Returns null for an unknown type name
	private ProtocolManager.MobType parseMobType(String name)
	{
		try
		{
			// Upper-casing lets "hostile" or "Hostile" match the constant; valueOf throws for any
			// name without one.
			return ProtocolManager.MobType.valueOf(name.toUpperCase());
		}
		catch (IllegalArgumentException ex)
		{
			return null;
		}
	}

	/**
	 * Help row format, e.g. "/lrp tps - Check the server's current tps." with the command in
	 * yellow.
	 */
	private void sendMessage(CommandSender sender, String command, String description)
	{
		sender.sendMessage(ChatColor.YELLOW + command + ChatColor.GRAY + " - " + description);
	}

	private void sendMessage(CommandSender sender, String message)
	{
		// Prefixed with Main's bracketed plugin tag for standalone replies.
		sender.sendMessage(main.getPrefix() + message);
	}

	private void sendMessage(CommandSender sender, String message, boolean prefix)
	{
		// Passing false swaps the tag for a gold " >> " indent, used for rows under a header.
		sender.sendMessage((prefix ? main.getPrefix() : ChatColor.GOLD + " >> ") + message);
	}

	/**
	 * Divides by 1024 until the value drops below 1024, counting steps to pick the unit, e.g. 1536
	 * bytes gives 1.5 with one step, printed as "1.5 KB".
	 */
	private String prettifyRam(long bytes)
	{
		double converted = bytes;
		int i = 0;
		// Negative input never enters the loop and stays in bytes, e.g. -2048 prints "-2048.0 B".
		while (converted >= 1024)
		{
			converted = converted / 1024.0;
			i++;
		}
		// Rounds to two decimals, e.g. 1.23456 becomes round(123.456) / 100 = 1.23.
		converted = Math.round(converted * 100.0) / 100.0;
		return converted + (i == 0 ? " B" : i == 1 ? " KB" : i == 2 ? " MB" : " GB");
	}
}
