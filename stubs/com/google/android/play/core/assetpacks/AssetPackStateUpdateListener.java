// Stand-in for Play asset delivery (com.google.android.play.core.assetpacks): not the real library;
// only the members AssetPackManagerWrapper calls. Packs come from folders on disk, see AssetPackManager.
package com.google.android.play.core.assetpacks;

public interface AssetPackStateUpdateListener {
    void onStateUpdate(AssetPackState state);
}
