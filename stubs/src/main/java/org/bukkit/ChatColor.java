// Plain stand-in for the Bukkit API (stubs/), not the real one.
package org.bukkit;

public enum ChatColor
{
	GREEN('a'), RED('c'), YELLOW('e'), GOLD('6'), GRAY('7');

	private final char code;

	ChatColor(char code)
	{
		this.code = code;
	}

	@Override
	public String toString()
	{
		return "\u00a7" + code;
	}

	public static String stripColor(String s)
	{
		return s.replaceAll("\u00a7.", "");
	}
}
