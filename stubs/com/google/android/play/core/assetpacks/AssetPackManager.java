// Stand-in for Play asset delivery (com.google.android.play.core.assetpacks): not the real library;
// only the members AssetPackManagerWrapper calls. Packs come from folders on disk, see below.
package com.google.android.play.core.assetpacks;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

// The packs that exist are the sub-folders of <files dir>/assetpacks-source; a pack's size is the sum of
// its files' bytes. fetch "downloads" a pack step by step on the main looper, telling every registered
// listener, and installs it by copying its folder to <files dir>/assetpacks/<name>.
public final class AssetPackManager {
    private static final String TAG = "AssetPackManager";
    private static final int PENDING = 1;
    private static final int DOWNLOADING = 2;
    private static final int TRANSFERRING = 3;
    private static final int COMPLETED = 4;
    private static final int FAILED = 5;
    private static final int CANCELED = 6;
    private static final int NOT_INSTALLED = 8;
    private static final int INTERNAL_ERROR = -100;
    /**
     * Download progress is simulated here: each pack moves through this many equal byte steps, one
     * per post to the main looper, where the real library transfers the pack over the network.
     */
    private static final int DOWNLOAD_STEPS = 3;

    private final File sourceRoot;
    private final File installRoot;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AssetPackStateUpdateListener> listeners = new CopyOnWriteArrayList<>();
    // Packs being downloaded, or whose download was canceled.
    private final Map<String, Download> downloads = new HashMap<>();

    AssetPackManager(Context context) {
        sourceRoot = new File(context.getFilesDir(), "assetpacks-source");
        installRoot = new File(context.getFilesDir(), "assetpacks");
    }

    public void registerListener(AssetPackStateUpdateListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(AssetPackStateUpdateListener listener) {
        listeners.remove(listener);
    }

    public synchronized Task<AssetPackStates> fetch(List<String> packNames) {
        Log.i(TAG, "fetch " + packNames);
        Task<AssetPackStates> known = getPackStates(packNames);
        if (!known.isSuccessful()) {
            return known;
        }
        for (String name : packNames) {
            Download download = downloads.get(name);
            if (!new File(installRoot, name).isDirectory() && (download == null || download.status == CANCELED)) {
                download = new Download(name, sizeOf(new File(sourceRoot, name)));
                downloads.put(name, download);
                dispatch(download.state());
                mainHandler.post(download);
            }
        }
        return getPackStates(packNames);
    }

    public synchronized Task<AssetPackStates> getPackStates(List<String> packNames) {
        Map<String, AssetPackState> states = new LinkedHashMap<>();
        for (String name : packNames) {
            AssetPackState state = stateOf(name);
            if (state == null) {
                return unknownPack(name);
            }
            states.put(name, state);
        }
        return Tasks.forResult(new AssetPackStates(states));
    }

    public synchronized AssetPackLocation getPackLocation(String packName) {
        File folder = new File(installRoot, packName);
        return folder.isDirectory() ? new AssetPackLocation(folder) : null;
    }

    // There is no dialog here: the user is taken to agree.
    public Task<Integer> showCellularDataConfirmation(Activity activity) {
        Log.i(TAG, "showCellularDataConfirmation for " + activity);
        return Tasks.forResult(Activity.RESULT_OK);
    }

    public synchronized AssetPackStates cancel(List<String> packNames) {
        Log.i(TAG, "cancel " + packNames);
        Map<String, AssetPackState> states = new LinkedHashMap<>();
        for (String name : packNames) {
            Download download = downloads.get(name);
            if (download != null && (download.status == PENDING || download.status == DOWNLOADING)) {
                download.status = CANCELED;
                dispatch(download.state());
            }
            AssetPackState state = stateOf(name);
            if (state != null) {
                states.put(name, state);
            }
        }
        return new AssetPackStates(states);
    }

    public synchronized Task<Void> removePack(String packName) {
        Log.i(TAG, "removePack " + packName);
        downloads.remove(packName);
        delete(new File(installRoot, packName));
        return Tasks.forResult(null);
    }

    // The state of a known pack, or null if there is no such pack.
    private AssetPackState stateOf(String name) {
        File source = new File(sourceRoot, name);
        if (!source.isDirectory()) {
            return null;
        }
        Download download = downloads.get(name);
        if (download != null) {
            return download.state();
        }
        long size = sizeOf(source);
        if (new File(installRoot, name).isDirectory()) {
            return new AssetPackState(name, COMPLETED, 0, size, size, 100);
        }
        return new AssetPackState(name, NOT_INSTALLED, 0, 0, size, 0);
    }

    private Task<AssetPackStates> unknownPack(String name) {
        Log.w(TAG, "unknown asset pack " + name);
        return Tasks.forException(new IllegalArgumentException("Unknown asset pack: " + name));
    }

    // Tells every registered listener, on the main looper.
    private void dispatch(final AssetPackState state) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "state " + state);
                for (AssetPackStateUpdateListener listener : listeners) {
                    listener.onStateUpdate(state);
                }
            }
        });
    }

    // One download, moved a step on each run: pending, downloading, transferring, completed (or failed).
    private final class Download implements Runnable {
        final String name;
        final long totalBytes;
        int status = PENDING;
        int errorCode = 0;
        int step = 0;

        Download(String name, long totalBytes) {
            this.name = name;
            this.totalBytes = totalBytes;
        }

        AssetPackState state() {
            // Bytes grow in equal thirds while downloading. For example, 900 total bytes give 300
            // after step 1 and 600 after step 2. Transfer progress is only ever 0 or 100 here,
            // while the real library reports the transfer percentage as it goes.
            long bytes = status == TRANSFERRING || status == COMPLETED ? totalBytes : totalBytes * step / DOWNLOAD_STEPS;
            return new AssetPackState(name, status, errorCode, bytes, totalBytes, status == COMPLETED ? 100 : 0);
        }

        @Override
        public void run() {
            synchronized (AssetPackManager.this) {
                if (downloads.get(name) != this || status == CANCELED) {
                    return;
                }
                if (status == PENDING || (status == DOWNLOADING && step < DOWNLOAD_STEPS)) {
                    status = DOWNLOADING;
                    step++;
                } else if (status == DOWNLOADING) {
                    status = TRANSFERRING;
                } else {
                    install();
                }
                dispatch(state());
                if (status == COMPLETED || status == FAILED) {
                    downloads.remove(name);
                } else {
                    mainHandler.post(this);
                }
            }
        }

        private void install() {
            File target = new File(installRoot, name);
            try {
                // Installing is a plain recursive copy of the source folder. Any copy error
                // becomes FAILED with INTERNAL_ERROR, where the real library has more specific
                // error codes such as network or storage errors.
                copy(new File(sourceRoot, name), target);
                status = COMPLETED;
            } catch (IOException e) {
                Log.e(TAG, "installing " + name + " failed", e);
                delete(target);
                status = FAILED;
                errorCode = INTERNAL_ERROR;
            }
        }
    }

    private static long sizeOf(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        for (File child : file.listFiles()) {
            size += sizeOf(child);
        }
        return size;
    }

    private static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            if (!to.isDirectory() && !to.mkdirs()) {
                throw new IOException("cannot create " + to);
            }
            for (String child : from.list()) {
                copy(new File(from, child), new File(to, child));
            }
            return;
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }

    private static void delete(File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                delete(child);
            }
        }
        file.delete();
    }
}
