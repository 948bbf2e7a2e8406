// Plain stand-in for the Bukkit API (stubs/), not the real one.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;

/**
 * The server console: it holds every permission and prints what it is sent without colours.
 */
public class ConsoleCommandSender implements CommandSender
{
	private final List<String> messages = new ArrayList<>();

	@Override
	public void sendMessage(String message)
	{
		messages.add(message);
		System.out.println(ChatColor.stripColor(message));
	}

	@Override
	public boolean hasPermission(String permission)
	{
		return true;
	}

	// What it was sent so far, for tests.
	public List<String> getMessages()
	{
		return messages;
	}
}
