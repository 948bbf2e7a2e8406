// Plain stand-in for the Bukkit API (stubs/), not the real one: only what the plug-in calls.
package org.bukkit.entity;

public class Monster extends Entity
{
	public Monster(EntityType type)
	{
		super(type);
	}
}
