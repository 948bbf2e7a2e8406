// Plain stand-in for the Bukkit API (stubs/), not the real one.
package org.bukkit.event.player;

public class AsyncPlayerChatEvent
{
	private final String message;

	public AsyncPlayerChatEvent(String message)
	{
		this.message = message;
	}

	public String getMessage()
	{
		return message;
	}
}
