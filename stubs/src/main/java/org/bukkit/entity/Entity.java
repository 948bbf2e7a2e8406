// Plain stand-in for the Bukkit API (stubs/), not the real one.
package org.bukkit.entity;

import org.bukkit.Chunk;
import org.bukkit.World;

public class Entity
{
	private final EntityType type;
	private Chunk chunk;

	public Entity(EntityType type)
	{
		this.type = type;
	}

	public EntityType getType()
	{
		return type;
	}

	public World getWorld()
	{
		return chunk.getWorld();
	}

	public void setChunk(Chunk chunk)
	{
		this.chunk = chunk;
	}

	// Takes it out of its chunk.
	public void remove()
	{
		chunk.removeEntity(this);
	}
}
