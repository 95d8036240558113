/*
 * Turns a config string into an Adventure sound with an optional volume and pitch, and plays it to
 * an audience. Blank text gives NONE, whose sound is null: play does nothing for it and isKnown
 * reports it as known. CODEC reads through parse and writes back the trimmed text, so a value
 * survives a save and reload.
 */
package co.callavan.xplots.core.text;

import co.callavan.xplots.core.config.Codec;

import io.papermc.paper.registry.RegistryAccess;
import io.papermc.paper.registry.RegistryKey;

import java.util.Locale;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.key.InvalidKeyException;
import net.kyori.adventure.key.Key;
import net.kyori.adventure.sound.Sound;

/// A sound, written "block.ender_chest.open" or with a volume and pitch
/// after the name: "block.ender_chest.open 1 0.8". NONE is no sound at all.
public final class SoundEffect {
	public static final SoundEffect NONE = new SoundEffect("", null);

	public static final Codec<SoundEffect> CODEC = new Codec<>() {
		@Override
		public SoundEffect decode(Object raw) {
			return SoundEffect.parse(raw.toString());
		}

		@Override
		public Object encode(SoundEffect value) {
			return value.text;
		}
	};

	private final String text;
	private final Sound sound;

	private SoundEffect(String text, Sound sound) {
		this.text = text;
		this.sound = sound;
	}

	public static SoundEffect parse(String text) {
		String[] parts = text.trim().toLowerCase(Locale.ROOT).split("\\s+");
		// Splitting an empty string yields one empty part, so blank or whitespace-only text lands
		// here.
		if (parts[0].isEmpty()) return NONE;
		if (parts.length > 3) throw new IllegalArgumentException("should be a sound name, then optionally a volume and a pitch");

		Key key;
		try {
			// A name without a namespace, as in the examples, takes Adventure's default minecraft
			// namespace.
			key = Key.key(parts[0]);
		} catch (InvalidKeyException bad) {
			throw new IllegalArgumentException("isn't a sound name, such as block.ender_chest.open");
		}
		// Missing numbers default to 1: "block.ender_chest.open 1 0.8" keeps volume 1 and sets
		// pitch 0.8, and every parsed sound gets the BLOCK source.
		float volume = parts.length > 1 ? number(parts[1], 0, 10, "a volume from 0 to 10") : 1;
		float pitch = parts.length > 2 ? number(parts[2], 0.5f, 2, "a pitch from 0.5 to 2") : 1;
		return new SoundEffect(text.trim(), Sound.sound(key, Sound.Source.BLOCK, volume, pitch));
	}

	private static float number(String text, float lowest, float highest, String wording) {
		try {
			float value = Float.parseFloat(text);
			// NaN parses but fails both bounds, so it reaches the throw like an out-of-range
			// value.
			if (value >= lowest && value <= highest) return value;
		} catch (NumberFormatException ignored) {
		}
		throw new IllegalArgumentException("should have " + wording + " after the name");
	}

	/// Whether the sound is one this server has. When the sound registry can't be reached,
	/// the sound is taken as known.
	public boolean isKnown() {
		if (sound == null) return true;
		try {
			return RegistryAccess.registryAccess().getRegistry(RegistryKey.SOUND_EVENT).get(sound.name()) != null;
		} catch (RuntimeException | LinkageError absent) {
			return true;
		}
	}

	public boolean isNone() {
		return sound == null;
	}

	/// Play for whoever is the audience.
	public void play(Audience to) {
		if (sound != null) to.playSound(sound, Sound.Emitter.self());
	}

	/// Play for the audience under the given sound source.
	public void play(Audience to, Sound.Source source) {
		// Builds a new sound from this one with the source swapped; the stored sound keeps BLOCK.
		if (sound != null) to.playSound(Sound.sound(sound).source(source).build(), Sound.Emitter.self());
	}

	@Override
	public boolean equals(Object other) {
		// Compares the trimmed text as written, not lowercased, so "Block.Ender_chest.open" and
		// its lowercase form differ though they play the same sound.
		return other instanceof SoundEffect s && text.equals(s.text);
	}

	@Override
	public int hashCode() {
		return text.hashCode();
	}

	@Override
	public String toString() {
		return text;
	}
}
