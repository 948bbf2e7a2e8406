// Plain stand-in for the Bukkit API (stubs/), not the real one.
package org.bukkit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class World
{
	private final String name;
	private final Map<String, Chunk> chunks = new LinkedHashMap<>();
	private boolean autoSave = true;
	private boolean keepSpawnInMemory = true;

	// A new world starts with its spawn chunk (0,0) loaded.
	public World(String name)
	{
		this.name = name;
		getChunkAt(0, 0);
	}

	public String getName()
	{
		return name;
	}

	// Loads the chunk, making it first if it is new.
	public Chunk getChunkAt(int x, int z)
	{
		Chunk c = chunks.computeIfAbsent(x + "," + z, k -> new Chunk(this, x, z));
		c.setLoaded(true);
		return c;
	}

	public Chunk[] getLoadedChunks()
	{
		return chunks.values().stream().filter(Chunk::isLoaded).toArray(Chunk[]::new);
	}

	// The entities of loaded chunks, players included, as a copy.
	public List<Entity> getEntities()
	{
		List<Entity> all = new ArrayList<>();
		for (Chunk c : getLoadedChunks()) all.addAll(List.of(c.getEntities()));
		return all;
	}

	public List<Player> getPlayers()
	{
		List<Player> players = new ArrayList<>();
		for (Entity e : getEntities()) if (e instanceof Player) players.add((Player)e);
		return players;
	}

	// The spawn chunk stays loaded while the world keeps its spawn in memory.
	public boolean unloadChunk(Chunk c)
	{
		if (!c.isLoaded() || (keepSpawnInMemory && c.getX() == 0 && c.getZ() == 0)) return false;
		c.setLoaded(false);
		return true;
	}

	public boolean isAutoSave()
	{
		return autoSave;
	}

	public void setAutoSave(boolean value)
	{
		autoSave = value;
	}

	public boolean getKeepSpawnInMemory()
	{
		return keepSpawnInMemory;
	}

	public void setKeepSpawnInMemory(boolean value)
	{
		keepSpawnInMemory = value;
	}
}
