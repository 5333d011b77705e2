package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.util.ArrayListDeque;

/**
 * Stand-in for Minecraft's chat component: only the player's sent lines, which the up arrow recalls.
 */
public class ChatComponent {
	private ArrayListDeque<String> recentChat = new ArrayListDeque<>();

	public ChatComponent(Minecraft minecraft) {
	}

	public void addRecentChat(String message) {
		recentChat.add(message);
	}

	public ArrayListDeque<String> getRecentChat() {
		return recentChat;
	}

	public void clearMessages(boolean clearHistory) {
		if (clearHistory) {
			recentChat.clear();
		}
	}
}
