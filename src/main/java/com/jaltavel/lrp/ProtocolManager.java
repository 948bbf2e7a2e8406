/*
 * Runs one configured server cleanup action and reports the result to players in chat. runProtocol
 * records when it ran, then clears dropped items or one kind of entity across every world, starts
 * a 60-second countdown before such a clear, or has the console run a configured command.
 * isProtocolActive stays true until the configured number of minutes has passed since that run.
 * Every chat message goes through sendMessage.
 */
package com.jaltavel.lrp;

import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.Wolf;
import org.bukkit.scheduler.BukkitRunnable;

public class ProtocolManager {
	
	enum Clear
	{
		ITEMS,
		ENTITIES
	}
	enum MobType {
		ALL,
		HOSTILE, // Monsters and angry wolves
		PEACEFUL // Animals
	}
	private String prefix = ChatColor.GRAY + "[" + ChatColor.RED + "LaggRemover" + ChatColor.GOLD + "Plus" + ChatColor.GRAY + "] ";
	private long lastRan = 0;
	private Main main;
	private Protocol protocol;
	private long cooldown;
	private boolean noMessages;
	public ProtocolManager(Main main)
	{
		this.main = main;
		protocol = main.getProtocol();
		// Stored in milliseconds so it can be compared with currentTimeMillis; for example, 5
		// minutes becomes 300000.
		cooldown = TimeUnit.MINUTES.toMillis(main.getProtocolCooldown());
		noMessages = main.getNoMessages();
	}

	public boolean isProtocolActive()
	{
		// For example, a run at 1000000 ms with a 300000 ms cooldown stays active until 1300000
		// ms.
		if (lastRan + cooldown > System.currentTimeMillis())
			return true;
		return false;
	}

	public void runProtocol() {
		// Set before the dispatch, so with a warning protocol the cooldown starts when the
		// countdown begins, not when the clear happens.
		lastRan = System.currentTimeMillis();
		if (protocol == Protocol.CLEAR_ITEMS)
		{
			clearItems();
		} else if (protocol == Protocol.WARN_CLEAR_ITEMS)
		{
			warn(Clear.ITEMS, null);
		} else if (protocol == Protocol.CLEAR_ENTITIES_ALL)
		{
			clearEntities(MobType.ALL);
		} else if (protocol == Protocol.WARN_CLEAR_ENTITIES_ALL)
		{
			warn(Clear.ENTITIES, MobType.ALL);
		} else if (protocol == Protocol.CLEAR_ENTITIES_HOSTILE)
		{
			clearEntities(MobType.HOSTILE);
		} else if (protocol == Protocol.WARN_CLEAR_ENTITIES_HOSTILE)
		{
			warn(Clear.ENTITIES, MobType.HOSTILE);
		} else if (protocol == Protocol.CLEAR_ENTITIES_PEACEFUL)
		{
			clearEntities(MobType.PEACEFUL);
		} else if (protocol == Protocol.WARN_CLEAR_ENTITIES_PEACEFUL)
		{
			warn(Clear.ENTITIES, MobType.PEACEFUL);
		} else if (protocol == Protocol.COMMAND)
		{
			Bukkit.dispatchCommand(Bukkit.getConsoleSender(), main.getProtocolCommand());
		}
	}

	@SuppressWarnings("deprecation")
	public void clearItems()
	{
		int items = 0;
		for (World w : Bukkit.getWorlds())
		{
			for (Entity e : w.getEntities())
			{
				if (e.getType() == EntityType.DROPPED_ITEM)
				{
					e.remove();
					items++;
				}
			}
		}
		sendMessage(ChatColor.GRAY + "Cleared " + ChatColor.RED + items + ChatColor.GRAY + " items.");
	}
	
	public void clearEntities(MobType type)
	{
		int entities = 0;
		for (World w : Bukkit.getWorlds())
		{
			for (Entity e : w.getEntities())
			{
				if (type == MobType.ALL)
				{
					// Under ALL, dropped items and every other entity are removed, except players,
					// paintings, item frames, leash hitches, primed TNT and any minecart type.
					if (!(e.getType() == EntityType.PLAYER || 
							e.getType() == EntityType.PAINTING || 
							e.getType() == EntityType.ITEM_FRAME || 
							e.getType() == EntityType.LEASH_HITCH || 
							e.getType() == EntityType.PRIMED_TNT || 
							e.getType().toString().contains("MINECART"))) // If it contains the word "MINECART" then it is a cart of some type
					{
						e.remove();
						entities++;
					}
				} else if (type == MobType.HOSTILE)
				{
					if (e instanceof Monster) // Monsters (except for wolves) are all hostile
					{
						e.remove();
						entities++;
					} else
					{
						// Wolves are not Monsters, so they are checked separately, and only angry
						// ones are removed.
						if (e.getType() == EntityType.WOLF)
						{
							Wolf wolf = ((Wolf) e);
							if (wolf.isAngry())
							{
								e.remove();
								entities++;
							}
						}
					}
				} else if (type == MobType.PEACEFUL)
				{
					if (e instanceof Animals)
					{
						e.remove();
						entities++;
					}
				}
			}
		}
		sendMessage(ChatColor.GRAY + "Cleared " + ChatColor.RED + entities + ChatColor.GRAY + " entities.");
	}
	
	public void warn(final Clear clear, final MobType type) 
	{
		new BukkitRunnable()
		{
			// Seconds left on the countdown; the task repeats every 20 ticks, which is one second
			// at the normal 20 ticks per second.
			private int time = 60;
			@Override
			public void run()
			{
				// The countdown reaches this point on the 61st run, after the count has gone from
				// 60 to 1; cancel stops the timer so the clear happens only once.
				if (time == 0)
				{
					if (clear == Clear.ENTITIES)
						clearEntities(type);
					else
						clearItems();
					cancel();
					return;
				}
				// Announces at 60, 30, 3, 2 and 1 seconds; at 1 the message uses the singular
				// "second".
				if (time == 60 || time == 30 || time <= 3)
					sendMessage(ChatColor.GRAY + "Clearing " + ((clear == Clear.ITEMS) ? "items" : "entities") + " in " + ChatColor.GOLD + time + ChatColor.GRAY + " second" + ((time > 1) ? "s." : "."));
				time--;
			}
		}.runTaskTimer(main, 0, 20);
	}
	
	private void sendMessage(String string)
	{
		for (Player p : Bukkit.getOnlinePlayers())
		{
			// When noMessages is set, only players with the lrp.view permission get the message.
			if (noMessages)
			{
				if (!p.hasPermission("lrp.view"))
					continue;
			}
			p.sendMessage(prefix + string);
		}
	}

}
