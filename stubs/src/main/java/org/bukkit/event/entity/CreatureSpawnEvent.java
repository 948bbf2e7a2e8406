// Plain stand-in for the Bukkit API (stubs/), not the real one.
package org.bukkit.event.entity;

import org.bukkit.Location;

/**
 * Fired before a creature is added; a cancelled one is left out.
 */
public class CreatureSpawnEvent
{
	private final Location location;
	private boolean cancelled;

	public CreatureSpawnEvent(Location location)
	{
		this.location = location;
	}

	public Location getLocation()
	{
		return location;
	}

	public boolean isCancelled()
	{
		return cancelled;
	}

	public void setCancelled(boolean cancel)
	{
		cancelled = cancel;
	}
}
