// Plain stand-in for the Bukkit API (stubs/), not the real one.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

/**
 * An online player with a fixed set of permissions; what it is sent prints with its name in
 * front, without colours.
 */
public class Player extends Entity implements CommandSender
{
	private final String name;
	private final Set<String> permissions;
	private final List<String> messages = new ArrayList<>();

	public Player(String name, Set<String> permissions)
	{
		super(EntityType.PLAYER);
		this.name = name;
		this.permissions = permissions;
	}

	public String getName()
	{
		return name;
	}

	@Override
	public void sendMessage(String message)
	{
		messages.add(message);
		System.out.println("[" + name + "] " + ChatColor.stripColor(message));
	}

	@Override
	public boolean hasPermission(String permission)
	{
		return permissions.contains(permission);
	}

	// What it was sent so far, for tests.
	public List<String> getMessages()
	{
		return messages;
	}
}
