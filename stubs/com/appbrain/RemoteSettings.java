package com.appbrain;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for AppBrain's remote settings (an ad service, not rebuilt). */
public class RemoteSettings {

	/** Setting, not SDK: the values the AppBrain dashboard would serve, by name. */
	public static final Map<String, String> values = new HashMap<String, String>();

	public String get(String name, String defaultValue) {
		String value = values.get(name);
		return value == null ? defaultValue : value;
	}
}
