// Plain stand-in for the Bukkit API (stubs/), not the real one.
package org.bukkit.command;

public class PluginCommand extends Command
{
	private CommandExecutor executor;

	public PluginCommand(String name)
	{
		super(name);
	}

	public void setExecutor(CommandExecutor executor)
	{
		this.executor = executor;
	}

	// As on a real server, an executor that returns false gets the usage echoed.
	public boolean execute(CommandSender sender, String label, String[] args)
	{
		boolean done = executor != null && executor.onCommand(sender, this, label, args);
		if (!done) sender.sendMessage("/" + label);
		return done;
	}
}
