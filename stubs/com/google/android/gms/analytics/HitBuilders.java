/*
 * Stand-in for Google Analytics hit builders (an outside analytics service, not served here): each
 * builds the hit as a map of its fields.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	protected static class HitBuilder<T extends HitBuilder<T>> {
		private final Map<String, String> hit = new HashMap<String, String>();

		HitBuilder(String type) {
			// Fields are stored under plain names such as "type" and "category" in this stub,
			// unlike Google Analytics, whose built maps use "&"-prefixed parameter keys such as
			// "&t" and "&ec".
			hit.put("type", type);
		}

		@SuppressWarnings("unchecked")
		T set(String field, String value) {
			hit.put(field, value);
			return (T) this;
		}

		public T setCategory(String category) {
			return set("category", category);
		}

		public T setLabel(String label) {
			return set("label", label);
		}

		public T setValue(long value) {
			return set("value", Long.toString(value));
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(hit);
		}
	}

	public static class EventBuilder extends HitBuilder<EventBuilder> {
		public EventBuilder() {
			super("event");
		}

		public EventBuilder setAction(String action) {
			return set("action", action);
		}
	}

	public static class TimingBuilder extends HitBuilder<TimingBuilder> {
		public TimingBuilder() {
			super("timing");
		}

		public TimingBuilder setVariable(String variable) {
			return set("variable", variable);
		}
	}
}
