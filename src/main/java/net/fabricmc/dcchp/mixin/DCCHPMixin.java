/*
 * Guards and persists the chat component's recent-chat list. When clearMessages runs with its
 * history flag set, the list is copied on entry and put back on return, so that clear keeps the
 * entries. Each addRecentChat call also triggers a full save through DCCHPConfig.
 */
package net.fabricmc.dcchp.mixin;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.dcchp.DCCHPConfig;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.util.ArrayListDeque;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ChatComponent.class)
public class DCCHPMixin {
	@Shadow
	private ArrayListDeque<String> recentChat;
	
	@Unique
	private final List<String> dcchp$backupHistory = new ArrayList<>();

	@Inject(method = "clearMessages", at = @At("HEAD"))
	private void dcchp$backupSentHistory(boolean clearHistory, CallbackInfo ci) {
		if (clearHistory) {
			dcchp$backupHistory.clear();
			dcchp$backupHistory.addAll(this.recentChat);
		}
	}

	@Inject(method = "clearMessages", at = @At("RETURN"))
	private void dcchp$restoreSentHistory(boolean clearHistory, CallbackInfo ci) {
		// An empty backup means the list was empty on entry, so whatever clearMessages did is left
		// in place.
		if (clearHistory && !dcchp$backupHistory.isEmpty()) {
			this.recentChat.clear();
			this.recentChat.addAll(dcchp$backupHistory);
			dcchp$backupHistory.clear();
		}
	}

	@Inject(method = "addRecentChat", at = @At("TAIL"))
	private void dcchp$onAddToHistory(String message, CallbackInfo ci) {
		if (DCCHPConfig.isLoaded && message != null && !message.trim().isEmpty()) {
			// The whole list is rewritten on every added message; save trims it to maxEntries in
			// the file only, not in memory.
			DCCHPConfig.save(this.recentChat);
		}
	}
}
