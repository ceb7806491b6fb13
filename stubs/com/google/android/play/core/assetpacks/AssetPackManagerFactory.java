// Stand-in for Play asset delivery (com.google.android.play.core.assetpacks): not the real library;
// only the members AssetPackManagerWrapper calls. Packs come from folders on disk, see AssetPackManager.
package com.google.android.play.core.assetpacks;

import android.content.Context;

public final class AssetPackManagerFactory {
    private AssetPackManagerFactory() {
    }

    public static AssetPackManager getInstance(Context context) {
        return new AssetPackManager(context);
    }
}
