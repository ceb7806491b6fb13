// Stand-in for the game engine's asset-pack interface (Unity, com.unity3d.player): not the real engine;
// only what AssetPackManagerWrapper implements or calls.
package com.unity3d.player;

public interface IAssetPackManagerDownloadStatusCallback {
    void onStatusUpdate(String name, int status, long totalBytes, long bytesDownloaded, int transferProgress,
                        int errorCode);
}
