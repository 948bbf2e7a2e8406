// Plain stand-in for the Bukkit API (stubs/), not the real one.
package org.bukkit.entity;

public enum EntityType
{
	PLAYER, DROPPED_ITEM, PAINTING, ITEM_FRAME, LEASH_HITCH, PRIMED_TNT, MINECART, ZOMBIE, COW, WOLF
}
