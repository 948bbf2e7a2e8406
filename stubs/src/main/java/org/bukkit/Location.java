// Plain stand-in for the Bukkit API (stubs/), not the real one.
package org.bukkit;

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
