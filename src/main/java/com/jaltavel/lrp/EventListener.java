/*
 * Applies Main's settings to server events: new worlds stop keeping spawn chunks loaded, chat
 * mentioning lag triggers an item clear or a garbage collection, and spawns are cancelled in
 * crowded chunks.
 */
package com.jaltavel.lrp;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.world.WorldInitEvent;

public class EventListener implements Listener
{
	private Main main;

	public EventListener(Main pl)
	{
		main = pl;
	}

	@EventHandler
	public void onWorldInit(WorldInitEvent e)
	{
		if (main.getNoSpawnChunks()) e.getWorld().setKeepSpawnInMemory(false);
	}

	@EventHandler
	public void onChat(AsyncPlayerChatEvent e)
	{
		if (e.getMessage().contains("lag") && main.isSmartLagAiEnabled() && main.getProtocolManager().isProtocolActive())
		{
			// Measured TPS below the configured threshold warns and clears items; otherwise a
			// garbage collection runs.
			if (main.getTPS() < main.getTps()) main.getProtocolManager().warn(ProtocolManager.Clear.ITEMS, null);
			else System.gc();
		}
	}

	@EventHandler
	public void onSpawn(CreatureSpawnEvent e)
	{
		// Every entity in the chunk counts toward the limit.
		if (main.getLimitMobs() && e.getLocation().getChunk().getEntities().length >= main.getLimitMobsAt()) e.setCancelled(true);
	}
}
