package co.callavan.xplots;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.Console;
import standin.StandInServer;

/**
 * The stand-in server with xPlots loaded from the test class path, as the server loads a plugin,
 * driven by the console's lines. Everything the server prints is kept, and each run returns what
 * its lines printed.
 */
final class TestServer implements AutoCloseable {

	/** Four 9×9 plots: market-1's sign at 5 64 9, market-2's at 16 64 9, market-3's at 13 64 10, market-4's at 24 64 10. */
	static final String[] MARKET = {"xplots select world 0 63 0 29 70 19", "xplots field create market size:9 path:2",
		"xplots confirm", "wait 1"};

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

	/** Ticks in real time until done, for work done off the server thread; at most five seconds. */
	void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			server.tick();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean(), output());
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
