// Stand-in for Play asset delivery (com.google.android.play.core.assetpacks): not the real library;
// only the members AssetPackManagerWrapper calls. Packs come from folders on disk, see AssetPackManager.
package com.google.android.play.core.assetpacks;

import java.io.File;

// Where an installed pack is: path() is its folder, assetsPath() the "assets" folder inside it.
public final class AssetPackLocation {
    private final File folder;

    AssetPackLocation(File folder) {
        this.folder = folder;
    }

    public String path() {
        return folder.getPath();
    }

    public String assetsPath() {
        return new File(folder, "assets").getPath();
    }
}
