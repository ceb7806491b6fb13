// Stand-in for the game engine's asset-pack interface (Unity, com.unity3d.player): not the real engine;
// only what AssetPackManagerWrapper implements or calls.
package com.unity3d.player;

import android.app.Activity;

// The engine's asset-pack manager, implemented by AssetPackManagerWrapper.
public interface d {
    // Registers a listener for all pack state updates; returns a handle for a(Object).
    Object a(IAssetPackManagerDownloadStatusCallback callback);

    // Unregisters the listener behind a handle from a(IAssetPackManagerDownloadStatusCallback).
    void a(Object handle);

    // Path of an installed pack's assets, or "" if it is not installed.
    String a(String assetPackName);

    // Asks the user whether packs may be downloaded over mobile data.
    void a(Activity activity, IAssetPackManagerMobileDataConfirmationCallback callback);

    // Downloads the packs that are not installed, reporting progress to the callback.
    void a(String[] assetPackNames, IAssetPackManagerDownloadStatusCallback callback);

    // Queries the status of the packs.
    void a(String[] assetPackNames, IAssetPackManagerStatusQueryCallback callback);

    // Cancels the downloads of the packs.
    void a(String[] assetPackNames);

    // Removes an installed pack.
    void b(String assetPackName);
}
