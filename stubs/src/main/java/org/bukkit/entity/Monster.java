// Plain stand-in for the Bukkit API (stubs/), not the real one.
package org.bukkit.entity;

public class Monster extends Entity
{
	public Monster(EntityType type)
	{
		super(type);
	}
}
