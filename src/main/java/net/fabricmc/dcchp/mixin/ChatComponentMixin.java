/*
 * Restores the saved message history into the chat component's recent-chat list right after the
 * component's constructor returns, and only for the first component built while isLoaded is false.
 */
package net.fabricmc.dcchp.mixin;

import java.util.List;

import net.fabricmc.dcchp.DCCHPConfig;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.util.ArrayListDeque;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ChatComponent.class)
public abstract class ChatComponentMixin {
    @Shadow
    public abstract void addRecentChat(String message);

    @Shadow
    public abstract ArrayListDeque<String> getRecentChat();

    @Inject(method = "<init>", at = @At("RETURN"))
    private void dcchp$onInit(Minecraft minecraft, CallbackInfo ci) {
        // isLoaded is set even when loading failed or found nothing, which also turns on saving in
        // DCCHPMixin.
        if (!DCCHPConfig.isLoaded) {
            // Load and restore messages if previously saved
            List<String> loadedHistory = DCCHPConfig.loadHistory();
            if (loadedHistory != null && !loadedHistory.isEmpty()) {
                for (String message : loadedHistory) {
                    // Skipping messages already present collapses duplicates to their first
                    // occurrence. addRecentChat fires the save hook here, but isLoaded is still
                    // false, so nothing is written during the restore.
                    if (!this.getRecentChat().contains(message)) {
                        this.addRecentChat(message);
                    }
                }
            }
            DCCHPConfig.isLoaded = true;
        }
	}
}
