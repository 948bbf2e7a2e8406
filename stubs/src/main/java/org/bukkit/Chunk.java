// Plain stand-in for the Bukkit API (stubs/), not the real one.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Entity;

/**
 * Keeps its entities while unloaded, so they come back when it is loaded again.
 */
public class Chunk
{
	private final World world;
	private final int x, z;
	private final List<Entity> entities = new ArrayList<>();
	private boolean loaded;

	public Chunk(World world, int x, int z)
	{
		this.world = world;
		this.x = x;
		this.z = z;
	}

	public Entity[] getEntities()
	{
		return entities.toArray(new Entity[0]);
	}

	public World getWorld()
	{
		return world;
	}

	public int getX()
	{
		return x;
	}

	public int getZ()
	{
		return z;
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	void setLoaded(boolean loaded)
	{
		this.loaded = loaded;
	}

	public void addEntity(Entity e)
	{
		e.setChunk(this);
		entities.add(e);
	}

	public void removeEntity(Entity e)
	{
		entities.remove(e);
	}
}
