/*
 * Plugin entry point that reads config.yml into fields, starts the optional repeating tasks, and
 * registers the command executor and event listener, which read the settings back through getters.
 * onEnable must call loadConfig before anything that checks a flag. Every task id it schedules is
 * kept so onDisable can cancel them. It also supplies TPS readings capped at 20, a coloured TPS
 * string, used-memory figures and the shared chat prefix.
 */
package com.jaltavel.lrp;

import com.jaltavel.lrp.utils.Updater;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin
{
	// Config
	private boolean autoUnloadChunks;
	private boolean noSpawnChunks;
	private boolean smartLagAi;
	/**
	 * Threshold in ticks per second; measured TPS below it makes a chat message mentioning lag
	 * warn and clear items.
	 */
	private double tps;
	private int ram;
	private Protocol protocol;
	private String protocolCommand;
	private int protocolCooldown;
	private List<String> disabledWorlds;
	private boolean autoLagRemoval;
	private int autoLagRemovalTime;
	private boolean noMessages;
	private boolean limitMobs;
	private int limitMobsAt;
	private boolean autoUpdate;
	// Main
	private ProtocolManager protocolManager;
	/**
	 * Ids of every repeating task started in onEnable, cancelled together in onDisable.
	 */
	private List<Integer> scheduledTasks;
	private TPS tpsMonitor;
	/**
	 * Created lazily on the first getFreeRam call.
	 */
	private Runtime r;
	private final String prefix = ChatColor.GRAY + "[" + ChatColor.RED + "LaggRemover" + ChatColor.GOLD + "Plus" + ChatColor.GRAY + "] ";

	public void onEnable()
	{
		// Writes the bundled default config only when no config.yml exists, so edited settings are
		// kept.
		if (!new File(getDataFolder(), "config.yml").exists()) saveDefaultConfig();
		// Must exist before runChunkUnloader and the TPS monitor add their task ids to it.
		scheduledTasks = new ArrayList<>();
		loadConfig();
		protocolManager = new ProtocolManager(this);
		if (autoUpdate) new Updater(this, 101431, getDataFolder(), Updater.UpdateType.DEFAULT, true);
		if (autoUnloadChunks)
		{
			runChunkUnloader();
			getLogger().info("Enabled auto chunk unloading.");
		}
		if (smartLagAi)
		{
			getLogger().info("Enabled SmartLagAI.");
			tpsMonitor = new TPS();
			// Zero delay and a period of one tick, so the monitor runs every server tick.
			int task = Bukkit.getScheduler().scheduleSyncRepeatingTask(this, tpsMonitor, 0, 1);
			scheduledTasks.add(task);
		}
		if (!disabledWorlds.isEmpty())
		{
			for (String s : disabledWorlds)
			{
				// Names that match no loaded world are skipped without a message.
				if (Bukkit.getWorld(s) != null)
				{
					Bukkit.getWorld(s).setAutoSave(false);
					getLogger().info("Disabled auto save in world '" + s + "'");
				}
			}
		}
		getCommand("laggremoverplus").setExecutor(new LRPCommand(this));
		getServer().getPluginManager().registerEvents(new EventListener(this), this);
	}

	private void loadConfig()
	{
		autoUnloadChunks = getConfig().getBoolean("Auto-Unload-Chunks");
		noSpawnChunks = getConfig().getBoolean("No-Spawn-Chunks");
		smartLagAi = getConfig().getBoolean("Smart-Lag-Ai");
		tps = getConfig().getDouble("TPS");
		ram = getConfig().getInt("RAM");
		// A missing or unknown Lag-Protocol value makes fromString throw, which ends onEnable with
		// an exception.
		protocol = Protocol.fromString(getConfig().getString("Lag-Protocol"));
		protocolCommand = getConfig().getString("Lag-Command");
		protocolCooldown = getConfig().getInt("Protocol-Cooldown");
		disabledWorlds = getConfig().getStringList("Save-Disabled-Worlds");
		// Listing DISABLED anywhere in Save-Disabled-Worlds turns the feature off by emptying the
		// list.
		if (disabledWorlds.contains("DISABLED")) disabledWorlds.clear();
		autoLagRemoval = getConfig().getBoolean("Auto-Lag-Removal");
		autoLagRemovalTime = getConfig().getInt("Auto-Lag-Time");
		noMessages = getConfig().getBoolean("No-Messages");
		limitMobs = getConfig().getBoolean("Limit-Mobs");
		limitMobsAt = getConfig().getInt("Limit-Mobs-At");
		autoUpdate = getConfig().getBoolean("Auto-Update");
	}

	public void onDisable()
	{
		for (int taskId : scheduledTasks) Bukkit.getScheduler().cancelTask(taskId);
	}

	private void runChunkUnloader()
	{
		int task = Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable()
		{
			@Override
			public void run()
			{
				for (World w : Bukkit.getWorlds())
				{
					// A world with no players is unloaded whole and saved first; otherwise each
					// chunk with no player in it is unloaded.
					if (w.getPlayers().size() == 0) Bukkit.getServer().unloadWorld(w, true);
					else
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
							if (!hasPlayer) w.unloadChunk(c);
						}
					}
				}
			}
		}, 6000, 6000);
		scheduledTasks.add(task);
	}

	public double getTPS()
	{
		double tps = TPS.getTPS();
		// Caps readings above 20, e.g. 20.3 becomes 20.0.
		return tps > 20.0 ? 20 : tps;
	}

	/**
	 * Up to two decimals with no trailing zeros, e.g. 19.5 prints as 19.5 and 18.456 as 18.46.
	 */
	private DecimalFormat df = new DecimalFormat("#.##");

	public String getServerTPS()
	{
		double tps = getTPS();
		// Green from 15 up, yellow from 10, red below, e.g. 12.3 shows yellow.
		return ((tps >= 15 ? ChatColor.GREEN : tps >= 10 ? ChatColor.YELLOW : ChatColor.RED) + df.format(tps));
	}

	public long getFreeRam()
	{
		if (r == null) r = Runtime.getRuntime();
		// Computes heap in use (total minus free) in whole mebibytes, e.g. 300 MiB total with 100
		// MiB free returns 200.
		return ((r.totalMemory() - r.freeMemory()) / 1024) / 1024;
	}

	public boolean getAutoUnloadChunks()
	{
		return autoUnloadChunks;
	}

	public boolean getNoSpawnChunks()
	{
		return noSpawnChunks;
	}

	public boolean isSmartLagAiEnabled()
	{
		return smartLagAi;
	}

	public double getTps()
	{
		return tps;
	}

	public int getRam()
	{
		return ram;
	}

	public Protocol getProtocol()
	{
		return protocol;
	}

	public String getProtocolCommand()
	{
		return protocolCommand;
	}

	public int getProtocolCooldown()
	{
		return protocolCooldown;
	}

	public List<String> getDisabledWorlds()
	{
		return disabledWorlds;
	}

	public boolean getAutoLagRemoval()
	{
		return autoLagRemoval;
	}

	public int getAutoLagRemovalTime()
	{
		return autoLagRemovalTime;
	}

	public boolean getNoMessages()
	{
		return noMessages;
	}

	public boolean getLimitMobs()
	{
		return limitMobs;
	}

	public int getLimitMobsAt()
	{
		return limitMobsAt;
	}

	public boolean getAutoUpdate()
	{
		return autoUpdate;
	}

	public ProtocolManager getProtocolManager()
	{
		return protocolManager;
	}

	public String getPrefix()
	{
		return prefix;
	}
}
