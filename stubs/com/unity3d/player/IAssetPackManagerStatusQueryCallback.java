// Stand-in for the game engine's asset-pack interface (Unity, com.unity3d.player): not the real engine;
// only what AssetPackManagerWrapper implements or calls.
package com.unity3d.player;

public interface IAssetPackManagerStatusQueryCallback {
    void onStatusResult(long totalBytes, String[] names, int[] statuses, int[] errorCodes);
}
