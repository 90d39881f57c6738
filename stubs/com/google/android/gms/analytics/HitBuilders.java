// Stand-in for Google Analytics' HitBuilders: the analytics service can't be had here. A hit is
// the map of what it was given, which Tracker logs.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {

	public static class EventBuilder {
		private final Map<String, String> m_Hit = new LinkedHashMap<String, String>();

		public EventBuilder() {
			m_Hit.put("type", "event");
		}

		public EventBuilder setCategory(String category) {
			m_Hit.put("category", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			m_Hit.put("action", action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			m_Hit.put("label", label);
			return this;
		}

		public EventBuilder setValue(long value) {
			m_Hit.put("value", Long.toString(value));
			return this;
		}

		public Map<String, String> build() {
			return new LinkedHashMap<String, String>(m_Hit);
		}
	}

	public static class ScreenViewBuilder {
		public Map<String, String> build() {
			Map<String, String> hit = new LinkedHashMap<String, String>();
			hit.put("type", "screenview");
			return hit;
		}
	}
}
