package co.callavan.xplots.core.config;

/// Turns a config value to and from what YAML holds: text, numbers, lists.
///
/// decode throws IllegalArgumentException with a message that reads after the key's name,
/// such as "isn't a length of time"; the value then falls back to its default.
public interface Codec<T> {
	T decode(Object value);

	Object encode(T value);
}
