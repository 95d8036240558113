package co.callavan.xplots.core.config;

import co.callavan.xplots.core.text.Message;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.RecordComponent;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

/// How a config record is kept in a YAML file.
///
/// Each record component is a key in kebab case (maxPlots is max-plots), a nested record is a
/// section, a list is a list, an enum is its name in lower case with hyphens (LEFT_CORNER is
/// left-corner), a Message is its template, and any other type goes through a registered codec
/// or the public static CODEC its class holds. Strings, numbers and booleans are written plain.
///
/// Loading never fails: a missing or bad value takes its default and logs one warning naming
/// the key and the problem.
public final class ConfigSpec<C> {
	private static final String VERSION_KEY = "config-version";

	private final Class<C> type;
	private final C defaults;
	private final List<String> header;
	private final Map<Class<?>, Codec<?>> codecs;
	private final int version;

	private ConfigSpec(Builder<C> builder) {
		this.type = builder.type;
		this.defaults = builder.defaults;
		this.header = List.copyOf(builder.header);
		this.codecs = Map.copyOf(builder.codecs);
		this.version = builder.version;
	}

	public static <C> Builder<C> builder(Class<C> type, C defaults) {
		return new Builder<>(type, defaults);
	}

	/// The config the file holds. A missing file is first written from the defaults, with the
	/// header on top and each @Comment above its key.
	public C load(Path file, Logger logger) {
		String name = file.getFileName().toString();
		if (Files.notExists(file)) {
			try {
				Files.createDirectories(file.toAbsolutePath().getParent());
				Files.writeString(file, write());
			} catch (IOException failure) {
				logger.warning(name + " couldn't be written (" + failure + "); using the defaults.");
			}
			return defaults;
		}

		Object root;
		try (Reader reader = Files.newBufferedReader(file)) {
			root = new Yaml(new SafeConstructor(new LoaderOptions())).load(reader);
		} catch (IOException | YAMLException failure) {
			logger.warning(name + " couldn't be read, so every setting takes its default: " + failure.getMessage());
			return defaults;
		}
		// An empty file holds nothing, so each section is missing.
		if (root == null) root = Map.of();
		if (!(root instanceof Map<?, ?> settings)) {
			logger.warning(name + " doesn't hold settings as keys and values; using the defaults.");
			return defaults;
		}
		try {
			return type.cast(new Reading(name, logger).section("", settings, type, defaults));
		} catch (IllegalArgumentException refused) {
			// The record's own constructor turned the values down.
			logger.warning(name + ": the settings " + refused.getMessage() + "; using the defaults.");
			return defaults;
		}
	}

	/// The file made from the defaults.
	private String write() {
		StringBuilder out = new StringBuilder();
		for (String line : header) out.append(line.isEmpty() ? "#" : "# " + line).append('\n');
		if (!header.isEmpty()) out.append('\n');
		out.append(VERSION_KEY).append(": ").append(version).append('\n');
		writeSection(out, defaults, type, "");
		return out.toString();
	}

	private void writeSection(StringBuilder out, Object record, Class<?> recordType, String indent) {
		for (RecordComponent component : recordType.getRecordComponents()) {
			// A blank line between top-level settings keeps the file readable.
			if (indent.isEmpty()) out.append('\n');
			Comment comment = component.getAnnotation(Comment.class);
			if (comment != null) {
				for (String line : comment.value()) out.append(indent).append(line.isEmpty() ? "#" : "# " + line).append('\n');
			}
			out.append(indent).append(kebab(component.getName())).append(':');
			Object value = get(component, record);
			if (component.getType().isRecord()) {
				out.append('\n');
				writeSection(out, value, component.getType(), indent + "  ");
				continue;
			}
			Object encoded = encode(value, component.getGenericType());
			if (encoded instanceof List<?> list && !list.isEmpty()) {
				out.append('\n');
				for (Object item : list) out.append(indent).append("  - ").append(scalar(item)).append('\n');
			} else {
				out.append(' ').append(scalar(encoded)).append('\n');
			}
		}
	}

	/// One value as YAML writes it on a single line, quoted where it needs to be.
	private static String scalar(Object value) {
		DumperOptions options = new DumperOptions();
		options.setSplitLines(false);
		String dumped = new Yaml(options).dump(value).stripTrailing();
		if (dumped.indexOf('\n') < 0) return dumped;
		// Text over several lines would be a block; quoted, it stays on the key's line.
		options.setDefaultScalarStyle(DumperOptions.ScalarStyle.DOUBLE_QUOTED);
		return new Yaml(options).dump(value).stripTrailing();
	}

	/// A value as YAML holds it.
	private Object encode(Object value, Type valueType) {
		if (valueType instanceof ParameterizedType list) {
			Type element = list.getActualTypeArguments()[0];
			List<Object> encoded = new ArrayList<>();
			for (Object item : (List<?>) value) encoded.add(encode(item, element));
			return encoded;
		}
		Class<?> raw = (Class<?>) valueType;
		Codec<Object> codec = codec(raw);
		if (codec != null) return codec.encode(value);
		if (value instanceof Message message) return message.template();
		if (value instanceof Enum<?> constant) return constant.name().toLowerCase(Locale.ROOT).replace('_', '-');
		return value;
	}

	/// The codec registered for a type, else the public static CODEC the type holds, else null.
	@SuppressWarnings("unchecked")
	private Codec<Object> codec(Class<?> valueType) {
		Codec<?> codec = codecs.get(valueType);
		if (codec != null || valueType.isPrimitive() || valueType == String.class) return (Codec<Object>) codec;
		try {
			Field field = valueType.getField("CODEC");
			if (Modifier.isStatic(field.getModifiers()) && Codec.class.isAssignableFrom(field.getType())) {
				return (Codec<Object>) field.get(null);
			}
		} catch (NoSuchFieldException | IllegalAccessException none) {
			// no codec of its own
		}
		return null;
	}

	/// The default as the warning shows it: what the file would hold.
	private String describe(Object value, Type valueType) {
		if (value != null && value.getClass().isRecord()) return "its defaults";
		Object encoded = encode(value, valueType);
		return "".equals(encoded) ? "\"\"" : String.valueOf(encoded);
	}

	private static String kebab(String name) {
		StringBuilder key = new StringBuilder();
		for (char c : name.toCharArray()) {
			if (Character.isUpperCase(c)) key.append('-').append(Character.toLowerCase(c));
			else key.append(c);
		}
		return key.toString();
	}

	private static Object get(RecordComponent component, Object record) {
		try {
			Method accessor = component.getAccessor();
			accessor.setAccessible(true);
			return accessor.invoke(record);
		} catch (ReflectiveOperationException failure) {
			throw new IllegalStateException("Can't read " + component, failure);
		}
	}

	/// One read of a file, warning under its name.
	private final class Reading {
		private final String file;
		private final Logger logger;

		Reading(String file, Logger logger) {
			this.file = file;
			this.logger = logger;
		}

		/// A record from a section: each key read, or its default after a warning.
		Object section(String path, Map<?, ?> settings, Class<?> recordType, Object fallback) {
			RecordComponent[] components = recordType.getRecordComponents();
			Object[] values = new Object[components.length];
			for (int i = 0; i < components.length; i++) {
				RecordComponent component = components[i];
				String key = kebab(component.getName());
				String at = path.isEmpty() ? key : path + "." + key;
				Object standard = get(component, fallback);
				values[i] = standard;
				if (!settings.containsKey(key)) {
					warn(at, "is missing", standard, component.getGenericType());
					continue;
				}
				try {
					Object value = decode(at, settings.get(key), component.getGenericType(), standard);
					check(component.getAnnotation(Range.class), value);
					values[i] = value;
				} catch (IllegalArgumentException bad) {
					warn(at, bad.getMessage(), standard, component.getGenericType());
				}
			}
			return construct(recordType, components, values);
		}

		private void warn(String at, String problem, Object standard, Type valueType) {
			logger.warning(file + ": " + at + " " + problem + "; using " + describe(standard, valueType) + ".");
		}

		private Object decode(String at, Object raw, Type valueType, Object fallback) {
			if (raw == null) {
				// "key:" with nothing after it reads as blank text.
				if (valueType == String.class) return "";
				throw new IllegalArgumentException("has no value");
			}
			if (valueType instanceof ParameterizedType list) {
				if (!(raw instanceof List<?> items)) throw new IllegalArgumentException("isn't a list");
				Type element = list.getActualTypeArguments()[0];
				List<Object> decoded = new ArrayList<>();
				for (int i = 0; i < items.size(); i++) {
					try {
						decoded.add(decode(at, items.get(i), element, null));
					} catch (IllegalArgumentException bad) {
						throw new IllegalArgumentException("item " + (i + 1) + " " + bad.getMessage());
					}
				}
				return List.copyOf(decoded);
			}

			Class<?> type = (Class<?>) valueType;
			Codec<Object> codec = codecs.containsKey(type) ? codec(type) : null;
			if (codec != null) return codec.decode(raw);
			if (type == Message.class) return Message.of(text(raw));
			if (type == String.class) return text(raw);
			if (type == int.class || type == Integer.class) return (int) whole(raw, Integer.MIN_VALUE, Integer.MAX_VALUE);
			if (type == long.class || type == Long.class) return whole(raw, Long.MIN_VALUE, Long.MAX_VALUE);
			if (type == double.class || type == Double.class) {
				if (!(raw instanceof Number number) || Double.isNaN(number.doubleValue())) {
					throw new IllegalArgumentException("isn't a number");
				}
				return number.doubleValue();
			}
			if (type == boolean.class || type == Boolean.class) {
				if (!(raw instanceof Boolean flag)) throw new IllegalArgumentException("isn't true or false");
				return flag;
			}
			if (type.isEnum()) return constant(type, raw);
			if (type.isRecord()) {
				if (!(raw instanceof Map<?, ?> settings)) throw new IllegalArgumentException("isn't a section of settings");
				return section(at, settings, type, fallback);
			}
			codec = codec(type);
			if (codec != null) return codec.decode(raw);
			throw new IllegalStateException("No way to read a " + type.getName() + " for " + at);
		}

		private static String text(Object raw) {
			if (raw instanceof Map<?, ?> || raw instanceof List<?>) throw new IllegalArgumentException("isn't text");
			return raw.toString();
		}

		private static long whole(Object raw, long lowest, long highest) {
			// YAML reads a whole number past a long's reach as a BigInteger.
			if (raw instanceof BigInteger) throw new IllegalArgumentException("is too large");
			if (!(raw instanceof Integer || raw instanceof Long)) throw new IllegalArgumentException("isn't a whole number");
			long number = ((Number) raw).longValue();
			if (number < lowest || number > highest) throw new IllegalArgumentException("is too large");
			return number;
		}

		private static Object constant(Class<?> type, Object raw) {
			for (Object constant : type.getEnumConstants()) {
				String name = ((Enum<?>) constant).name();
				if (!(raw instanceof Map<?, ?> || raw instanceof List<?>)
					&& name.equals(raw.toString().strip().replace('-', '_').toUpperCase(Locale.ROOT))) {
					return constant;
				}
			}
			List<String> names = Arrays.stream(type.getEnumConstants())
				.map(constant -> ((Enum<?>) constant).name().toLowerCase(Locale.ROOT).replace('_', '-'))
				.toList();
			throw new IllegalArgumentException("isn't one of " + String.join(", ", names));
		}

		private static void check(Range range, Object value) {
			if (range == null || !(value instanceof Number number)) return;
			double n = number.doubleValue();
			if (n >= range.min() && n <= range.max()) return;
			if (range.max() == Double.POSITIVE_INFINITY) {
				throw new IllegalArgumentException("must be at least " + plain(range.min()));
			}
			if (range.min() == Double.NEGATIVE_INFINITY) {
				throw new IllegalArgumentException("must be at most " + plain(range.max()));
			}
			throw new IllegalArgumentException("must be from " + plain(range.min()) + " to " + plain(range.max()));
		}

		/// 1000.0 as 1000, 0.5 as 0.5.
		private static String plain(double n) {
			return n == Math.rint(n) ? Long.toString((long) n) : Double.toString(n);
		}

		private static Object construct(Class<?> recordType, RecordComponent[] components, Object[] values) {
			Class<?>[] types = Arrays.stream(components).map(RecordComponent::getType).toArray(Class<?>[]::new);
			try {
				Constructor<?> constructor = recordType.getDeclaredConstructor(types);
				constructor.setAccessible(true);
				return constructor.newInstance(values);
			} catch (InvocationTargetException refused) {
				// A record that checks its values refuses them with the same exception a codec uses.
				if (refused.getCause() instanceof IllegalArgumentException bad) throw bad;
				throw new IllegalStateException("Can't make a " + recordType.getName(), refused.getCause());
			} catch (ReflectiveOperationException failure) {
				throw new IllegalStateException("Can't make a " + recordType.getName(), failure);
			}
		}
	}

	public static final class Builder<C> {
		private final Class<C> type;
		private final C defaults;
		private final List<String> header = new ArrayList<>();
		private final Map<Class<?>, Codec<?>> codecs = new HashMap<>();
		private int version = 1;

		private Builder(Class<C> type, C defaults) {
			this.type = type;
			this.defaults = defaults;
		}

		/// Lines written as comments at the top of a new file.
		public Builder<C> header(String... lines) {
			header.addAll(List.of(lines));
			return this;
		}

		/// How settings of a type are read and written.
		public <T> Builder<C> codec(Class<T> valueType, Codec<T> codec) {
			codecs.put(valueType, codec);
			return this;
		}

		/// The version written into a new file as config-version.
		public Builder<C> version(int version) {
			this.version = version;
			return this;
		}

		public ConfigSpec<C> build() {
			return new ConfigSpec<>(this);
		}
	}
}
