package co.callavan.xplots;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import standin.Console;
import standin.StandInServer;

/**
 * The stand-in server with xPlots loaded from the test class path, as the server loads a plugin,
 * driven by the console's lines. Everything the server prints is kept, and each run returns what
 * its lines printed.
 */
final class TestServer implements AutoCloseable {

	final Path folder;
	final StandInServer server;
	final Console console;
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private boolean stopped;

	/** A server in the folder; flags are the console's: --vault, --worldguard, --placeholderapi. */
	TestServer(Path folder, String... flags) {
		this.folder = folder;
		List<String> given = List.of(flags);
		try {
			Files.createDirectories(folder.resolve("plugins"));
			server = new StandInServer(folder, new PrintStream(output, true, StandardCharsets.UTF_8),
				given.contains("--vault"), given.contains("--worldguard"), given.contains("--placeholderapi"));
			server.load(XPlots.class.getClassLoader());
			server.start();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		console = new Console(server);
	}

	/** Changes a piece of plugins/xPlots/config.yml, as a server owner edits it. */
	static void edit(Path folder, String from, String to) throws IOException {
		Path file = folder.resolve("plugins/xPlots/config.yml");
		String text = Files.readString(file);
		if (!text.contains(from)) throw new IllegalArgumentException("config.yml has no " + from);
		Files.writeString(file, text.replace(from, to));
	}

	/** Runs console lines and gives back what they printed. */
	String run(String... lines) {
		int from = output().length();
		for (String line : lines) console.run(line);
		return output().substring(from);
	}

	/** Everything printed so far. */
	String output() {
		return output.toString(StandardCharsets.UTF_8);
	}

	/** The plugin as loaded. */
	XPlots plugin() {
		return (XPlots) server.getPluginManager().getPlugin("xPlots");
	}

	@Override
	public void close() {
		if (!stopped) {
			stopped = true;
			server.stop();
		}
	}
}
