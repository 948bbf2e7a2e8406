// Plain stand-in for the Bukkit API (stubs/), not the real one.
package org.bukkit.entity;

public class Animals extends Entity
{
	public Animals(EntityType type)
	{
		super(type);
	}
}
