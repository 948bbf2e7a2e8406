// Plain stand-in for the Bukkit API (stubs/), not the real one: only what the plug-in calls.
package org.bukkit.entity;

public enum EntityType
{
	PLAYER, DROPPED_ITEM, PAINTING, ITEM_FRAME, LEASH_HITCH, PRIMED_TNT, MINECART, MINECART_CHEST, ARROW, ZOMBIE, SKELETON, CREEPER, COW, PIG, SHEEP, WOLF
}
