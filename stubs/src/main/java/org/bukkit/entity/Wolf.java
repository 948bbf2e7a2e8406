// Plain stand-in for the Bukkit API (stubs/), not the real one: only what the plug-in calls.
package org.bukkit.entity;

/**
 * A wolf is an animal, angry or not.
 */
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
