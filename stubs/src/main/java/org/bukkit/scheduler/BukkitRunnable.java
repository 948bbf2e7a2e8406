// Plain stand-in for the Bukkit API (stubs/), not the real one.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable
{
	private int taskId;

	public void runTaskTimer(JavaPlugin plugin, long delay, long period)
	{
		taskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, this, delay, period);
	}

	public void cancel()
	{
		Bukkit.getScheduler().cancelTask(taskId);
	}
}
