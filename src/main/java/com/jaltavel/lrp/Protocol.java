/*
 * Names the configurable lag protocols; fromString matches config text case-insensitively and
 * throws when none matches.
 */
package com.jaltavel.lrp;

public enum Protocol
{
	CLEAR_ITEMS, WARN_CLEAR_ITEMS, WARN_CLEAR_ENTITIES_ALL, WARN_CLEAR_ENTITIES_HOSTILE, WARN_CLEAR_ENTITIES_PEACEFUL, CLEAR_ENTITIES_ALL, CLEAR_ENTITIES_HOSTILE, CLEAR_ENTITIES_PEACEFUL, COMMAND;

	public static Protocol fromString(String s)
	{
		return valueOf(s.toUpperCase());
	}
}
