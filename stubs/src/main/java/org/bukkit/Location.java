// Plain stand-in for the Bukkit API (stubs/), not the real one: only what the plug-in calls.
package org.bukkit;

/**
 * A place, here only as fine as the chunk it lies in.
 */
public class Location
{
	private final Chunk chunk;

	public Location(Chunk chunk)
	{
		this.chunk = chunk;
	}

	public Chunk getChunk()
	{
		return chunk;
	}
}
