// Plain stand-in for the Bukkit API (stubs/), not the real one.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * The top-level keys of a YAML file; a missing key reads as false, 0, null or an empty list.
 */
public class FileConfiguration
{
	private final Map<String, Object> values = new HashMap<>();

	public FileConfiguration(File file)
	{
		if (!file.exists()) return;
		try (Reader in = new FileReader(file))
		{
			Map<String, Object> map = new Yaml().load(in);
			if (map != null) values.putAll(map);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	public boolean getBoolean(String path)
	{
		return Boolean.TRUE.equals(values.get(path));
	}

	public int getInt(String path)
	{
		return values.get(path) instanceof Number n ? n.intValue() : 0;
	}

	public double getDouble(String path)
	{
		return values.get(path) instanceof Number n ? n.doubleValue() : 0;
	}

	public String getString(String path)
	{
		Object value = values.get(path);
		return value == null ? null : value.toString();
	}

	public List<String> getStringList(String path)
	{
		List<String> list = new ArrayList<>();
		if (values.get(path) instanceof List<?> l) for (Object o : l) list.add(String.valueOf(o));
		return list;
	}
}
