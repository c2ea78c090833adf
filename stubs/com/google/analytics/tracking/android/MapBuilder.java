package com.google.analytics.tracking.android;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for Google Analytics' hit builder (an analytics service): it builds the event's map. */
public class MapBuilder {

	private final Map<String, String> map = new LinkedHashMap<String, String>();

	/**
	 * Plain key names here; Google Analytics' MapBuilder uses parameter keys such as &ec.
	 */
	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		MapBuilder builder = new MapBuilder();
		builder.map.put("hitType", "event");
		builder.map.put("category", category);
		builder.map.put("action", action);
		if (label != null) {
			builder.map.put("label", label);
		}
		if (value != null) {
			builder.map.put("value", value.toString());
		}
		return builder;
	}

	public Map<String, String> build() {
		return new LinkedHashMap<String, String>(map);
	}
}
