// Plain stand-in for the Bukkit API (stubs/), not the real one.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager
{
	private final List<Listener> listeners = new ArrayList<>();

	public void registerEvents(Listener listener, JavaPlugin plugin)
	{
		listeners.add(listener);
	}

	// Hands the event to every @EventHandler method whose one parameter takes it.
	public void callEvent(Object event)
	{
		for (Listener l : listeners)
		{
			for (Method m : l.getClass().getMethods())
			{
				if (!m.isAnnotationPresent(EventHandler.class) || m.getParameterCount() != 1 || !m.getParameterTypes()[0].isInstance(event)) continue;
				try
				{
					m.invoke(l, event);
				}
				catch (ReflectiveOperationException e)
				{
					throw new RuntimeException(e.getCause());
				}
			}
		}
	}
}
