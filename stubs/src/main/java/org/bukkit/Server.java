// Plain stand-in for a Minecraft server with the Bukkit API (stubs/), not the real one.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.Wolf;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.world.WorldInitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server
{
	private static final Logger LOG = Logger.getLogger("Server");
	private final File folder;
	private final Map<String, World> worlds = new LinkedHashMap<>();
	private final List<Player> players = new ArrayList<>();
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final Map<String, PluginCommand> commands = new HashMap<>();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final PluginManager pluginManager = new PluginManager();
	private final ConsoleCommandSender console = new ConsoleCommandSender();

	// Plug-ins keep their data in folder/plugins/<name>.
	public Server(File folder)
	{
		this.folder = folder;
		Bukkit.setServer(this);
		for (String name : new String[] {"world", "world_nether", "world_the_end"}) worlds.put(name, new World(name));
	}

	// Loads a plug-in jar, or a folder of classes, by its plugin.yml, and enables it.
	public void loadPlugin(File file) throws Exception
	{
		URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
		Map<String, Object> yml;
		try (InputStream in = loader.findResource("plugin.yml").openStream())
		{
			yml = new Yaml().load(in);
		}
		String name = (String)yml.get("name");
		JavaPlugin plugin = (JavaPlugin)loader.loadClass((String)yml.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, new PluginDescriptionFile(name, String.valueOf(yml.get("version"))), new File(folder, "plugins/" + name));
		@SuppressWarnings("unchecked")
		Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>)yml.getOrDefault("commands", Map.of());
		for (Map.Entry<String, Map<String, Object>> e : declared.entrySet())
		{
			PluginCommand command = new PluginCommand(e.getKey());
			commands.put(e.getKey().toLowerCase(), command);
			if (e.getValue().get("aliases") instanceof List<?> aliases) for (Object alias : aliases) commands.put(alias.toString().toLowerCase(), command);
		}
		plugins.add(plugin);
		plugin.onEnable();
	}

	public void tick()
	{
		scheduler.tick();
	}

	public void stop()
	{
		for (JavaPlugin plugin : plugins) plugin.onDisable();
	}

	public BukkitScheduler getScheduler()
	{
		return scheduler;
	}

	public PluginManager getPluginManager()
	{
		return pluginManager;
	}

	public ConsoleCommandSender getConsoleSender()
	{
		return console;
	}

	public PluginCommand getPluginCommand(String name)
	{
		return commands.get(name.toLowerCase());
	}

	public World getWorld(String name)
	{
		return worlds.get(name);
	}

	public List<World> getWorlds()
	{
		return new ArrayList<>(worlds.values());
	}

	public List<Player> getOnlinePlayers()
	{
		return new ArrayList<>(players);
	}

	public Player getPlayer(String name)
	{
		for (Player p : players) if (p.getName().equalsIgnoreCase(name)) return p;
		return null;
	}

	// The first world and worlds holding players stay.
	public boolean unloadWorld(World world, boolean save)
	{
		if (world == getWorlds().get(0) || !world.getPlayers().isEmpty()) return false;
		worlds.remove(world.getName());
		return true;
	}

	// A plug-in's command by name or alias, else one of the server's own; a leading / is optional.
	public boolean dispatchCommand(CommandSender sender, String line)
	{
		String[] words = line.trim().replaceFirst("^/", "").split("\\s+");
		if (words[0].isEmpty()) return false;
		String label = words[0].toLowerCase();
		String[] args = Arrays.copyOfRange(words, 1, words.length);
		PluginCommand command = commands.get(label);
		try
		{
			if (command != null) command.execute(sender, label, args);
			else if (!runOwnCommand(sender, label, args)) sender.sendMessage("Unknown command: " + label);
			// An unknown label gets a message and still returns true here, whereas Bukkit's
			// dispatchCommand returns false when no target is found.
			return true;
		}
		catch (RuntimeException e)
		{
			// An exception from a command is logged and gives false here; Bukkit's command map
			// instead wraps it in a CommandException that reaches the caller.
			LOG.warning("Could not run '" + line.trim() + "': " + e);
			return false;
		}
	}

	private boolean runOwnCommand(CommandSender sender, String label, String[] a)
	{
		switch (label)
		{
			case "say" ->
			{
				// Goes to every player and the console, as on a real server.
				String text = "[Server] " + String.join(" ", a);
				for (Player p : players) p.sendMessage(text);
				console.sendMessage(text);
			}
			case "summon" -> summon(sender, EntityType.valueOf(a[0].toUpperCase()), worlds.get(a[1]).getChunkAt(Integer.parseInt(a[2]), Integer.parseInt(a[3])), a.length > 4 ? Integer.parseInt(a[4]) : 1, a.length > 5 && a[5].equalsIgnoreCase("angry"));
			case "join" ->
			{
				Player p = new Player(a[0], Set.of(Arrays.copyOfRange(a, 4, a.length)));
				worlds.get(a[1]).getChunkAt(Integer.parseInt(a[2]), Integer.parseInt(a[3])).addEntity(p);
				players.add(p);
				sender.sendMessage(a[0] + " joined " + a[1] + " at chunk " + a[2] + "," + a[3]);
			}
			case "sudo" -> dispatchCommand(getPlayer(a[0]), String.join(" ", Arrays.copyOfRange(a, 1, a.length)));
			case "chat" ->
			{
				String message = String.join(" ", Arrays.copyOfRange(a, 1, a.length));
				Player p = getPlayer(a[0]);
				pluginManager.callEvent(new AsyncPlayerChatEvent(message));
				console.sendMessage("<" + p.getName() + "> " + message);
			}
			case "createworld" ->
			{
				World w = new World(a[0]);
				worlds.put(a[0], w);
				pluginManager.callEvent(new WorldInitEvent(w));
				sender.sendMessage("Created world " + a[0]);
			}
			case "worlds" ->
			{
				for (World w : getWorlds()) sender.sendMessage(describe(w));
			}
			default ->
			{
				return false;
			}
		}
		return true;
	}

	// A creature first goes through CreatureSpawnEvent and is left out when a listener cancels it.
	private void summon(CommandSender sender, EntityType type, Chunk chunk, int count, boolean angry)
	{
		int came = 0;
		for (int i = 0; i < count; i++)
		{
			Entity e = switch (type)
			{
				case WOLF -> new Wolf(angry);
				case ZOMBIE -> new Monster(type);
				case COW -> new Animals(type);
				default -> new Entity(type);
			};
			if (e instanceof Monster || e instanceof Animals)
			{
				CreatureSpawnEvent event = new CreatureSpawnEvent(new Location(chunk));
				pluginManager.callEvent(event);
				if (event.isCancelled()) continue;
			}
			chunk.addEntity(e);
			came++;
		}
		sender.sendMessage("Summoned " + came + " of " + count + " " + type + " in " + chunk.getWorld().getName() + " at chunk " + chunk.getX() + "," + chunk.getZ());
	}

	private String describe(World w)
	{
		StringBuilder chunks = new StringBuilder();
		for (Chunk c : w.getLoadedChunks()) chunks.append(" ").append(c.getX()).append(",").append(c.getZ());
		Map<EntityType, Integer> counts = new TreeMap<>();
		for (Entity e : w.getEntities()) counts.merge(e.getType(), 1, Integer::sum);
		return w.getName() + ": auto-save " + w.isAutoSave() + ", keep-spawn-in-memory " + w.getKeepSpawnInMemory() + ", chunks" + chunks + ", entities " + counts;
	}

	// Starts in the working folder: loads plugins/*.jar, then ticks 20 times a second, running
	// the lines typed on standard input between ticks until "stop" or the end of input.
	public static void main(String[] args) throws Exception
	{
		// Log lines go where command output goes, in order.
		System.setErr(System.out);
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
		Server server = new Server(new File("."));
		File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars)
		{
			try
			{
				server.loadPlugin(jar);
			}
			catch (Exception | LinkageError e)
			{
				LOG.log(Level.SEVERE, "Could not load " + jar, e);
			}
		}
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() ->
		{
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in)))
			{
				for (String line; (line = in.readLine()) != null;) lines.add(line);
			}
			catch (Exception e)
			{
				LOG.warning("Console closed: " + e);
			}
			lines.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		LOG.info("Done. Type a command, or stop.");
		for (long next = System.nanoTime();; next += 50_000_000L)
		{
			server.tick();
			for (String line; (line = lines.poll()) != null;)
			{
				if (line.trim().replaceFirst("^/", "").equalsIgnoreCase("stop"))
				{
					LOG.info("Stopping the server");
					server.stop();
					System.exit(0);
				}
				server.dispatchCommand(server.console, line);
			}
			Thread.sleep(Math.max(0, (next + 50_000_000L - System.nanoTime()) / 1_000_000L));
		}
	}
}
