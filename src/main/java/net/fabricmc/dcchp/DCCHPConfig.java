/*
 * Keeps the chat component's recent-chat list across restarts by reading and writing a
 * pretty-printed JSON object under the loader's config directory; the object holds the two
 * settings and a history array. The settings live in static fields that loadHistory overwrites
 * from the file, so the persistRestarts value that save checks depends on whether a load ran
 * first. Load and save errors are printed to stderr and swallowed, so the caller gets an empty or
 * partial list, or the file stays unchanged.
 */
package net.fabricmc.dcchp;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

public class DCCHPConfig {
	private static final Path CONFIG_DIR = FabricLoader.getInstance().getConfigDir().resolve("dcchp");
	private static final Path FILE_PATH = CONFIG_DIR.resolve("message-history.json");
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	
	public static boolean persistRestarts = true;
	public static int maxEntries = 100;
	/**
	 * The chat mixin sets this after its first restore so that later components skip reloading,
	 * and the save hook on addRecentChat checks it before writing.
	 */
	public static boolean isLoaded = false;

	/**
	 * Loads the chat history from disk.
	 */
	public static List<String> loadHistory() {
		List<String> loadedHistory = new ArrayList<>();

		if (!Files.exists(FILE_PATH)) {
			return loadedHistory; // Return empty if no file exists
		}

		try (Reader reader = Files.newBufferedReader(FILE_PATH)) {
			JsonObject json = GSON.fromJson(reader, JsonObject.class);
			if (json == null) return loadedHistory; // Handle empty files

			if (json.has("persistRestarts")) {
				persistRestarts = json.get("persistRestarts").getAsBoolean();
			}

			if (json.has("maxEntries")) {
				maxEntries = json.get("maxEntries").getAsInt();
			}

			// persistRestarts may just have been read from the file, so a file that stores false
			// yields an empty list even when it has history.
			if (json.has("history") && persistRestarts) {
				JsonArray arr = json.getAsJsonArray("history");
				for (int i = 0; i < arr.size(); i++) {
					// An element that is an object, array or JSON null makes getAsString throw,
					// which ends the loop and keeps only the entries read before it.
					String msg = arr.get(i).getAsString();
					if (msg != null && !msg.trim().isEmpty()) {
						loadedHistory.add(msg);
					}
				}
			}
		} catch (Exception e) {
			System.err.println("[DCCHP] Failed to load message history");
			e.printStackTrace();
		}

		return loadedHistory;
	}

	/**
	 * Saves the given chat history lines to disk.
	 * @param currentHistory the current history deque/list
	 */
	public static void save(Iterable<String> currentHistory) {
		if (!persistRestarts) {
			return;
		}

		try {
			Files.createDirectories(CONFIG_DIR);

			JsonObject json = new JsonObject();
			json.addProperty("persistRestarts", persistRestarts);
			json.addProperty("maxEntries", maxEntries);

			JsonArray arr = new JsonArray();
			
			List<String> list = new ArrayList<>();
			for (String s : currentHistory) list.add(s);
			
			// Get the most recent lines up to max history size
			int start = Math.max(0, list.size() - maxEntries);
			for (int i = start; i < list.size(); i++) {
				String msg = list.get(i);
				if (msg != null && !msg.trim().isEmpty()) {
					arr.add(msg);
				}
			}
			json.add("history", arr);

			// Writing a sibling temp file and then moving it over the target keeps a crash
			// mid-write from leaving a truncated history file.
			Path tempFile = CONFIG_DIR.resolve("message-history.json.tmp");
			try (Writer writer = Files.newBufferedWriter(tempFile)) {
				GSON.toJson(json, writer);
			}

			Files.move(tempFile, FILE_PATH, StandardCopyOption.ATOMIC_MOVE,
					StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception e) {
			System.err.println("[DCCHP] Failed to save message history");
			e.printStackTrace();
		}
	}

	/**
	 * Only the file is removed; the static settings and any in-memory history stay as they are.
	 */
	public static void clearHistory() {
		try {
			Files.deleteIfExists(FILE_PATH);
		} catch (IOException e) {
			System.err.println("[DCCHP] Failed to delete history file");
			e.printStackTrace();
		}
	}
}
