package com.jaltavel.lrp.utils;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.logging.Logger;

import org.bukkit.plugin.java.JavaPlugin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Asks the update API for the project's newest file and downloads it when its version differs
 * from the running one.
 */
public class Updater
{
	public enum UpdateType
	{
		// Check, and download a newer file.
		DEFAULT
	}

	private final JavaPlugin plugin;
	private final int id;
	private final File folder;
	private final boolean announce;
	private final Logger log;
	private final HttpClient client = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build();

	public Updater(JavaPlugin plugin, int id, File folder, UpdateType type, boolean announce)
	{
		this.plugin = plugin;
		this.id = id;
		this.folder = folder;
		this.announce = announce;
		log = plugin.getLogger();
		// Off the main thread, so enabling does not wait on the network.
		new Thread(this::check, "LaggRemoverPlus updater").start();
	}

	private void check()
	{
		// The property points the check at another server, e.g. one on this machine.
		String base = System.getProperty("lrp.update.url", "https://servermods.forgesvc.net");
		try
		{
			String files = get(base + "/servermods/files?projectIds=" + id, HttpResponse.BodyHandlers.ofString()).body();
			JsonArray list = JsonParser.parseString(files).getAsJsonArray();
			if (list.isEmpty()) throw new IOException("no files for project " + id);
			// The last file is the newest; its title ends in its version, e.g. "... v1.2".
			JsonObject newest = list.get(list.size() - 1).getAsJsonObject();
			String title = newest.get("name").getAsString();
			String version = title.substring(title.lastIndexOf(' ') + 1).replaceFirst("^[vV]", "");
			String running = plugin.getDescription().getVersion();
			if (version.equals(running))
			{
				if (announce) log.info("Up to date: version " + running + " is the newest.");
				return;
			}
			File target = new File(folder, newest.get("fileName").getAsString());
			folder.mkdirs();
			get(newest.get("downloadUrl").getAsString(), HttpResponse.BodyHandlers.ofFile(target.toPath()));
			if (announce) log.info("Found " + title + " (running " + running + "); downloaded it to " + target.getPath());
		}
		catch (IOException | RuntimeException e)
		{
			log.warning("Update check failed: " + e);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	private <T> HttpResponse<T> get(String url, HttpResponse.BodyHandler<T> handler) throws IOException, InterruptedException
	{
		HttpResponse<T> response = client.send(HttpRequest.newBuilder(URI.create(url)).build(), handler);
		if (response.statusCode() != 200) throw new IOException(url + " answered " + response.statusCode());
		return response;
	}
}
