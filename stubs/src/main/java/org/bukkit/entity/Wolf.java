// Plain stand-in for the Bukkit API (stubs/), not the real one.
package org.bukkit.entity;

public class Wolf extends Animals
{
	private final boolean angry;

	public Wolf(boolean angry)
	{
		super(EntityType.WOLF);
		this.angry = angry;
	}

	public boolean isAngry()
	{
		return angry;
	}
}
