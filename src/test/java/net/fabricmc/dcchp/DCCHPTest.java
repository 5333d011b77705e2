/*
 * Runs the game in a separate JVM through Knot with the test class path, feeds chat lines on
 * standard input, and checks both what :history prints and what is saved in
 * config/dcchp/message-history.json. The static configGameDir is set as fabric.gameDir once per
 * class, so direct calls to DCCHPConfig read and write there. The child processes do not inherit
 * that property, so they resolve the config folder against their working directory, the per-test
 * gameDir.
 */
package net.fabricmc.dcchp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class DCCHPTest {
	@TempDir
	static Path configGameDir;
	@TempDir
	Path gameDir;

	@BeforeAll
	static void pointConfigAtTempDir() {
		System.setProperty("fabric.gameDir", configGameDir.toString());
	}

	/** Starts the game as the README does and returns what it prints. */
	private String start(String input) throws Exception {
		Process game = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), "net.fabricmc.loader.Knot")
				.directory(gameDir.toFile()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// Closing standard input gives Main end of input, which ends its read loop. Without it the
		// child would wait forever and readAllBytes would never return.
		try (OutputStream in = game.getOutputStream()) {
			in.write(input.getBytes());
		}
		String out = new String(game.getInputStream().readAllBytes());
		assertEquals(0, game.waitFor());
		return out;
	}

	private Path historyFile() {
		return gameDir.resolve("config/dcchp/message-history.json");
	}

	private void writeHistoryFile(String json) throws Exception {
		Files.createDirectories(historyFile().getParent());
		Files.writeString(historyFile(), json);
	}

	private String savedHistory() throws Exception {
		return JsonParser.parseString(Files.readString(historyFile())).getAsJsonObject().get("history").toString();
	}

	@Test
	void sentLinesSurviveDisconnectAndAreSaved() throws Exception {
		// The expected output still holds both lines after :disconnect cleared the recent chat.
		assertEquals("hello\nworld\n", start("hello\nworld\n:disconnect\n:history\n"));
		assertEquals("[\"hello\",\"world\"]", savedHistory());
	}

	@Test
	void savedLinesAreRestoredAtStart() throws Exception {
		start("hello\nworld\n");
		assertEquals("hello\nworld\n", start(":history\n"));
	}

	@Test
	void savedHistoryIsTrimmedToMaxEntries() throws Exception {
		writeHistoryFile("{\"maxEntries\": 2}");
		start("one\ntwo\nthree\n");
		assertEquals("[\"two\",\"three\"]", savedHistory());
	}

	@Test
	void persistRestartsFalseSkipsRestoreAndSave() throws Exception {
		String file = "{\"persistRestarts\": false, \"history\": [\"old\"]}";
		writeHistoryFile(file);
		assertEquals("new\n", start("new\n:history\n"));
		assertEquals(file, Files.readString(historyFile()));
	}

	@Test
	void configLoadRules() throws Exception {
		Path file = configGameDir.resolve("config/dcchp/message-history.json");
		Files.createDirectories(file.getParent());

		// An empty file is expected to give an empty history rather than an error.
		Files.writeString(file, "");
		assertEquals(List.of(), DCCHPConfig.loadHistory());

		// The non-string entry is expected to drop the entries after it too, not just itself.
		Files.writeString(file, "{\"history\": [\"kept\", {}, \"lost\"]}");
		assertEquals(List.of("kept"), DCCHPConfig.loadHistory());

		DCCHPConfig.clearHistory();
		assertFalse(Files.exists(file));
	}
}
