package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;

/**
 * Stand-in for Minecraft's client: each line of standard input is sent as chat, except :disconnect, which
 * clears the chat as leaving a world does, and :history, which prints what the up arrow would recall.
 */
public class Main {
	public static void main(String[] args) throws IOException {
		ChatComponent chat = new ChatComponent(new Minecraft());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			if (line.equals(":disconnect")) {
				chat.clearMessages(true);
			} else if (line.equals(":history")) {
				chat.getRecentChat().forEach(System.out::println);
			} else {
				chat.addRecentChat(line);
			}
		}
	}
}
