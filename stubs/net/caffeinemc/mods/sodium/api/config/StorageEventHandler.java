// Stand-in for Sodium's StorageEventHandler: called after an option's change is applied.
package net.caffeinemc.mods.sodium.api.config;

public interface StorageEventHandler {
    void afterSave();
}
