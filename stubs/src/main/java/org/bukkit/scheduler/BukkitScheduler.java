// Plain stand-in for the Bukkit API (stubs/), not the real one.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Runs repeating tasks on the server's ticks.
 */
public class BukkitScheduler
{
	private static class Task
	{
		final Runnable runnable;
		final long period;
		long nextRun;

		Task(Runnable runnable, long nextRun, long period)
		{
			this.runnable = runnable;
			this.nextRun = nextRun;
			this.period = period;
		}
	}

	private final Map<Integer, Task> tasks = new LinkedHashMap<>();
	private int nextId = 1;
	private long currentTick;

	// A delay of 0 runs the task at the next tick.
	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable runnable, long delay, long period)
	{
		tasks.put(nextId, new Task(runnable, currentTick + Math.max(delay, 1), Math.max(period, 1)));
		return nextId++;
	}

	public void cancelTask(int id)
	{
		tasks.remove(id);
	}

	// One server tick: runs each task that is due and not cancelled by one run before it.
	public void tick()
	{
		currentTick++;
		for (Map.Entry<Integer, Task> e : new ArrayList<>(tasks.entrySet()))
		{
			Task t = e.getValue();
			if (t.nextRun > currentTick || !tasks.containsKey(e.getKey())) continue;
			t.nextRun = currentTick + t.period;
			t.runnable.run();
		}
	}
}
