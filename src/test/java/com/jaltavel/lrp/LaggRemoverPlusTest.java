package com.jaltavel.lrp;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import com.sun.net.httpserver.HttpServer;

class LaggRemoverPlusTest
{
	static final String PREFIX = "[LaggRemoverPlus] ";
	/**
	 * World by world (world, world_nether, world_the_end): alice and bob, three items at 2,2, two
	 * zombies at 3,3, two wolves and a minecart at 4,4, and two cows at nether 1,1, as summoned in
	 * start.
	 */
	static final String START = "{PLAYER=2, DROPPED_ITEM=3, MINECART=1, ZOMBIE=2, WOLF=2} {COW=2} {}";
	@TempDir
	Path dir;
	Server server;
	File data;

	// A server with the plug-in, its default config changed by lines such as "TPS: 25", alice
	// (lrp.*, lrp.view) and bob (no permissions) in world, and the entities of START.
	void start(String... settings) throws Exception
	{
		File folder = Files.createTempDirectory(dir, "server").toFile();
		data = new File(folder, "plugins/LaggRemoverPlus");
		if (settings.length > 0)
		{
			String yml = Files.readString(Path.of("target/classes/config.yml"));
			// Each setting replaces the whole line whose key is the text before its first colon,
			// e.g. "TPS: 25" replaces the "TPS:" line. A key missing from the default file changes
			// nothing, and the setting is read as a replacement pattern, so a $ or \ in it would
			// not be kept as typed.
			for (String s : settings) yml = yml.replaceAll("(?m)^" + s.split(":")[0] + ":.*", s);
			data.mkdirs();
			Files.writeString(new File(data, "config.yml").toPath(), yml);
		}
		server = new Server(folder);
		server.loadPlugin(new File("target/classes"));
		run("join alice world 0 0 lrp.* lrp.view", "join bob world 1 0", "summon DROPPED_ITEM world 2 2 3", "summon ZOMBIE world 3 3 2", "summon WOLF world 4 4 1 angry", "summon WOLF world 4 4", "summon MINECART world 4 4", "summon COW world_nether 1 1 2");
		// Clearing the console here keeps the setup messages out of each test's first said.
		said("console");
	}

	void run(String... lines)
	{
		for (String line : lines) server.dispatchCommand(server.getConsoleSender(), line);
	}

	void ticks(int n)
	{
		for (int i = 0; i < n; i++) server.tick();
	}

	// What the console or a player was sent since the last call, without colours.
	String said(String who)
	{
		List<String> messages = who.equals("console") ? server.getConsoleSender().getMessages() : server.getPlayer(who).getMessages();
		String text = ChatColor.stripColor(String.join("\n", messages));
		// Emptying the returned list is what limits the next call to newer messages.
		messages.clear();
		return text;
	}

	// The entity counts by type of each world.
	String entities()
	{
		run("worlds");
		// The lazy match picks each world's counts out of the worlds lines, in the server's world
		// order.
		return String.join(" ", Pattern.compile("entities (\\{.*?\\})").matcher(said("console")).results().map(r -> r.group(1)).toList());
	}

	@Test
	void startWritesConfigAndEachCommandAsksPermission() throws Exception
	{
		start();
		assertTrue(new File(data, "config.yml").exists());
		run("lrp");
		assertTrue(said("console").contains("/lrp clear entities (type) -w - Clear a type of entity."));
		for (String sub : new String[] {"", "tps", "ram", "gc", "chunks", "unloadchunks", "info", "runprotocol", "clear items", "clear entities all"})
		{
			// With an empty sub the line is "lrp ", which the server trims to the bare command.
			run("sudo bob lrp " + sub);
			assertEquals(PREFIX + "You do not have permission for that command.", said("bob"), sub);
		}
		assertEquals(START, entities());
		// carol may clear items but not entities, so her first message is the refusal and only the
		// items go; PLAYER rises to 3 with her.
		run("join carol world 0 0 lrp.clear.items", "sudo carol lrp clear entities all", "sudo carol lrp clear items");
		assertTrue(said("carol").startsWith(PREFIX + "You do not have permission"));
		assertEquals("{PLAYER=3, MINECART=1, ZOMBIE=2, WOLF=2} {COW=2} {}", entities());
	}

	@Test
	void tpsFollowsTheTickRate() throws Exception
	{
		start();
		run("lrp tps");
		// Before any tick the figure is 20, sent in green, so the first raw message is checked
		// before colours are stripped.
		assertTrue(server.getConsoleSender().getMessages().remove(0).endsWith("Current server tps: " + ChatColor.GREEN + "20"));
		// Six ticks leave at least five 60 ms gaps between the first and the last, so at most 5 /
		// 0.3 s, about 16.7, which is under 17.5.
		for (int i = 0; i < 6; i++)
		{
			Thread.sleep(60);
			server.tick();
		}
		run("lrp tps");
		assertTrue(Double.parseDouble(said("console").replaceAll(".*: ", "")) < 17.5);
	}

	@Test
	void ramAndGcReportMemory() throws Exception
	{
		start();
		run("lrp ram", "lrp gc");
		assertTrue(Pattern.compile("Used RAM: [\\d.]+ [KMG]?B\\n.*Freed up -?[\\d.]+ [KMG]?B of ram.").matcher(said("console")).find());
	}

	@Test
	void chunksInfoAndUnloadKeepPlayerAndSpawnChunks() throws Exception
	{
		start();
		run("lrp chunks", "lrp info", "sudo alice lrp info");
		String console = said("console");
		// Loaded chunks are world 0,0 1,0 2,2 3,3 4,4, nether 0,0 1,1 and end 0,0. Unloading keeps
		// the two player chunks and each spawn chunk, so 4 go.
		assertTrue(console.contains(">> world has 5 chunks loaded.\n >> world_nether has 2 chunks loaded.\n >> world_the_end has 1 chunks loaded."));
		// 12 is the ten in world (two players, three items, two zombies, two wolves, a minecart)
		// plus the two cows; alice's line also gives her own world's 10.
		assertTrue(console.endsWith("Entities: 12 in total."));
		assertTrue(said("alice").endsWith("Entities: 10 in world. 12 in total."));
		run("lrp unloadchunks", "worlds");
		assertTrue(said("console").matches("(?s).*Unloaded 4 chunks.*chunks 0,0 1,0, .*chunks 0,0, .*chunks 0,0, .*"));
	}

	@Test
	void clearItemsNowAndAfterCountdown() throws Exception
	{
		start();
		run("lrp clear items");
		assertEquals(PREFIX + "Cleared 3 items.", said("alice"));
		run("summon DROPPED_ITEM world 2 2 2", "lrp clear items -w");
		// 1200 ticks at 20 a second is the 60 s countdown, so the 2 new items stay until one tick
		// more.
		ticks(1200);
		assertEquals("{PLAYER=2, DROPPED_ITEM=2, MINECART=1, ZOMBIE=2, WOLF=2} {COW=2} {}", entities());
		ticks(1);
		String countdown = PREFIX + "Clearing items in %d second%s\n";
		// The countdown reaches alice at 60, 30, 3, 2 and 1 seconds, with the singular for 1.
		assertEquals(String.format(countdown.repeat(5), 60, "s.", 30, "s.", 3, "s.", 2, "s.", 1, ".") + PREFIX + "Cleared 2 items.", said("alice"));
	}

	@Test
	void clearEntitiesByTypeOrShowUsage() throws Exception
	{
		start();
		run("lrp clear", "lrp clear entities", "lrp clear entities dragons", "lrp clear entities hostile");
		String usage = PREFIX + "Usage: /lrp clear entities (type) -w\n", types = PREFIX + "Types: all,hostile,peaceful";
		assertEquals(PREFIX + "Usage: /lrp clear items -w\n" + usage + usage + types + "\n" + PREFIX + "Invalid type!\n" + types, said("console"));
		// Hostile took both zombies and the angry wolf only.
		assertEquals("{PLAYER=2, DROPPED_ITEM=3, MINECART=1, WOLF=1} {COW=2} {}", entities());
	}

	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
		"CLEAR_ITEMS | {PLAYER=2, MINECART=1, ZOMBIE=2, WOLF=2} {COW=2} {}",
		"WARN_CLEAR_ITEMS | {PLAYER=2, MINECART=1, ZOMBIE=2, WOLF=2} {COW=2} {}",
		"CLEAR_ENTITIES_ALL | {PLAYER=2, MINECART=1} {} {}",
		"WARN_CLEAR_ENTITIES_ALL | {PLAYER=2, MINECART=1} {} {}",
		"CLEAR_ENTITIES_HOSTILE | {PLAYER=2, DROPPED_ITEM=3, MINECART=1, WOLF=1} {COW=2} {}",
		"WARN_CLEAR_ENTITIES_HOSTILE | {PLAYER=2, DROPPED_ITEM=3, MINECART=1, WOLF=1} {COW=2} {}",
		"CLEAR_ENTITIES_PEACEFUL | {PLAYER=2, DROPPED_ITEM=3, MINECART=1, ZOMBIE=2} {} {}",
		"WARN_CLEAR_ENTITIES_PEACEFUL | {PLAYER=2, DROPPED_ITEM=3, MINECART=1, ZOMBIE=2} {} {}",
		"COMMAND | {PLAYER=2, DROPPED_ITEM=3, MINECART=1, ZOMBIE=3, WOLF=2} {COW=2} {}"})
	void runProtocolDoesTheConfiguredKind(Protocol protocol, String left) throws Exception
	{
		// The expected ZOMBIE=3 for COMMAND is the one summon of the Lag-Command; 1201 ticks also
		// cover the countdown of the WARN_ kinds.
		start("Lag-Protocol: " + protocol, "Lag-Command: summon ZOMBIE world 3 3");
		run("lrp runprotocol");
		ticks(1201);
		assertEquals(left, entities());
	}

	@Test
	void noMessagesReachOnlyViewers() throws Exception
	{
		start("No-Messages: true");
		run("lrp clear items");
		// alice holds lrp.view and still hears; bob hears nothing.
		assertEquals(PREFIX + "Cleared 3 items.", said("alice"));
		assertEquals("", said("bob"));
	}

	@Test
	void lagInChatClearsItemsOnlyWhileTheProtocolIsActive() throws Exception
	{
		start("TPS: 25", "Lag-Protocol: COMMAND", "Lag-Command: say Removing lag.");
		// Before runprotocol this chat gives alice nothing; after it she gets the protocol's say
		// and then the item countdown.
		run("chat bob so much lag");
		ticks(1);
		assertEquals("", said("alice"));
		run("lrp runprotocol", "chat bob so much lag");
		ticks(1);
		assertEquals("[Server] Removing lag.\n" + PREFIX + "Clearing items in 60 seconds.", said("alice"));
	}

	@Test
	void limitMobsCancelsSpawnsInAFullChunk() throws Exception
	{
		start("Limit-Mobs-At: 4");
		// The chunk already holds 2 zombies, so with a limit of 4 only 2 more come and the spawn
		// events for the other 3 are cancelled.
		run("summon ZOMBIE world 3 3 5");
		assertEquals("Summoned 2 of 5 ZOMBIE in world at chunk 3,3", said("console"));
	}

	@Test
	void newWorldsDropTheirSpawnChunk() throws Exception
	{
		start();
		run("createworld extra", "lrp unloadchunks", "worlds");
		// The new world is announced through WorldInitEvent; afterwards it keeps no spawn in
		// memory, so its 0,0 chunk unloads and it lists no chunks.
		assertTrue(said("console").contains("extra: auto-save true, keep-spawn-in-memory false, chunks, "));
	}

	@Test
	void autoUnloadRunsEvery6000TicksUntilDisabled() throws Exception
	{
		start();
		ticks(5999);
		assertEquals(START, entities());
		ticks(1);
		// After 6000 ticks only world is listed, and only its two players are counted: the other
		// worlds, which hold no players, were unloaded, as were the chunks holding the rest.
		assertEquals("{PLAYER=2}", entities());
		start("Save-Disabled-Worlds: [world_nether, nowhere]");
		// Once the plug-in is disabled, 6000 ticks unload nothing, so all three worlds are still
		// listed; world_nether has auto-save off and the unknown name nowhere raises no error.
		server.stop();
		ticks(6000);
		run("worlds");
		assertTrue(said("console").matches("world: auto-save true, .*\nworld_nether: auto-save false, .*\nworld_the_end: auto-save true, .*"));
		// With DISABLED in the list, world keeps auto-save on.
		start("Save-Disabled-Worlds: [world, DISABLED]");
		run("worlds");
		assertTrue(said("console").startsWith("world: auto-save true, "));
	}

	void awaitUpdater() throws InterruptedException
	{
		// Only live threads are listed, so an updater that has already finished is not waited for.
		for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().equals("LaggRemoverPlus updater")) t.join();
	}

	@Test
	void autoUpdateDownloadsANewerFileOnly() throws Exception
	{
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The array lets the handler see the title change between the two starts.
		String[] newest = {"LaggRemoverPlus v1.1"};
		String base = "http://127.0.0.1:" + http.getAddress().getPort();
		http.createContext("/", x ->
		{
			// Only the files query gets the JSON list, whose last entry the updater takes as
			// newest; any other path, such as the download, gets the body "jar".
			byte[] body = (x.getRequestURI().toString().equals("/servermods/files?projectIds=101431") ? "[{\"name\":\"LaggRemoverPlus v0.9\"},{\"name\":\"" + newest[0] + "\",\"downloadUrl\":\"" + base + "/new.jar\",\"fileName\":\"LaggRemoverPlus.jar\"}]" : "jar").getBytes();
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		http.start();
		System.setProperty("lrp.update.url", base);
		try
		{
			start("Auto-Update: true");
			awaitUpdater();
			assertEquals("jar", Files.readString(new File(data, "LaggRemoverPlus.jar").toPath()));
			// Each start uses a new folder, so no jar from the first run is left. The expected
			// result means v1.0 matches the running version, so nothing is downloaded.
			newest[0] = "LaggRemoverPlus v1.0";
			start("Auto-Update: true");
			awaitUpdater();
			assertFalse(new File(data, "LaggRemoverPlus.jar").exists());
		}
		finally
		{
			http.stop(0);
		}
	}
}
