/*
 * Checks the update check against a local HTTP server on a random port. Each test edits config.yml
 * so the next TestServer asks the chosen path. The server answers a newer version, the running
 * version, or a 404, and counts each request. The counter shows whether a check was made even when
 * nothing is printed.
 */
package co.callavan.xplots;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 5: the console tells when another version is out, read from a local web server. */
class UpdateCheckTest {

	/**
	 * This must match the address in the default config.yml exactly, because edit replaces it as
	 * text.
	 */
	private static final String DEFAULT_URL = "https://plugins.example/xplots/latest-version.txt";

	@TempDir
	Path folder;

	private HttpServer web;
	/**
	 * The counter carries over between the servers started within one test.
	 */
	private final AtomicInteger answered = new AtomicInteger();

	/** Answers /new with 2.0.0, /same with the running 1.0.0, and /gone with a 404. */
	@BeforeEach
	void serve() throws IOException {
		// Port 0 takes a free port; url() reads it back.
		web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// Any path but /new answers 1.0.0, including /gone, which carries that body with a
			// 404.
			byte[] body = (path.equals("/new") ? "2.0.0\n" : "1.0.0").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(path.equals("/gone") ? 404 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
			answered.incrementAndGet();
		});
		web.start();
	}

	@AfterEach
	void stop() {
		web.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + web.getAddress().getPort() + path;
	}

	@Test
	void aNewVersionIsToldInTheConsole() throws Exception {
		// A first start only writes the default config.yml, so its address can be replaced.
		new TestServer(folder).close();
		TestServer.edit(folder, DEFAULT_URL, url("/new"));
		try (TestServer host = new TestServer(folder)) {
			host.until(() -> host.output().contains("[xPlots] A new version of xPlots is out: 2.0.0. This server runs 1.0.0."));
		}
	}

	@Test
	void theSameVersionSaysNothingAFailureOneLineAndOffAsksNothing() throws Exception {
		try (TestServer host = new TestServer(folder)) {
			host.until(() -> host.output().contains("WARN: Couldn't check for a new version at " + DEFAULT_URL));
			// A single warning splits the output into exactly two parts; a repeated warning would
			// give more.
			assertEquals(2, host.output().split("Couldn't check for a new version", -1).length, host.output());
		}
		TestServer.edit(folder, DEFAULT_URL, url("/same"));
		try (TestServer host = new TestServer(folder)) {
			// Waits up to five seconds for the first request, then 300 ms more so a second request
			// would be counted.
			for (int i = 0; i < 100 && answered.get() == 0; i++) Thread.sleep(50);
			Thread.sleep(300);
			assertEquals(1, answered.get());
			// A matching version prints nothing with the word "version".
			assertFalse(host.output().contains("version"), host.output());
		}
		TestServer.edit(folder, url("/same"), url("/gone"));
		try (TestServer host = new TestServer(folder)) {
			host.until(() -> host.output().contains("WARN: Couldn't check for a new version at " + url("/gone") + ": it answered 404"));
		}
		TestServer.edit(folder, "enabled: true", "enabled: false");
		try (TestServer host = new TestServer(folder)) {
			Thread.sleep(300);
			// The count stays at 2, one from /same and one from /gone, so a disabled check makes
			// no request.
			assertEquals(2, answered.get());
		}
	}
}
