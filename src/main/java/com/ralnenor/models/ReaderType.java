package com.ralnenor.models;

/**
 * The audio-jack reader types. The int value is what apps pass to Reader and what is stored as the
 * last used reader.
 */
public enum ReaderType
{
	AUTO_DETECT(0, "Auto Detect"),
	SHUTTLE_READER(1, "Shuttle"),
	RAMBLER_READER(2, "Rambler"),
	WALKER_READER(3, "Walker");

	/**
	 * This value is stored as the last used reader, so existing values must not be renumbered.
	 */
	public final int value;
	private final String publicName;

	ReaderType(int value, String publicName)
	{
		this.value = value;
		this.publicName = publicName;
	}

	public String getPublicName()
	{
		return this.publicName;
	}

	/**
	 * A code no type has, e.g. a stored 7, gives defaultValue, which may be null.
	 */
	public static ReaderType fromInteger(int code, ReaderType defaultValue)
	{
		for (ReaderType type : values()) {
			if (type.value == code) {
				return type;
			}
		}
		return defaultValue;
	}
}
