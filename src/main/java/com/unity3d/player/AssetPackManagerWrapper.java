/*
 * Wraps the asset pack manager in a process-wide singleton and turns its task and listener results
 * into calls on the caller's callback interfaces. Each result is posted to the Looper of the
 * thread that made the request. A download request first queries pack states, and any pack still
 * in progress is fetched. One shared StateUpdateListener is kept in pendingListener, and
 * pendingPacks holds the names still in flight. When the last pending pack reaches a final status,
 * that listener is unregistered and cleared, so the next fetch registers a new one; both fields
 * are guarded by locking the singleton.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class AssetPackManagerWrapper implements d {
  // Single instance, created by getInstance.
  private static AssetPackManagerWrapper instance = null;

  private AssetPackManager assetPackManager;

  private Object pendingListener;
  private HashSet pendingPacks;

  /**
   * Throws if an instance already exists, so getInstance is the only intended way to create one;
   * getInstance itself takes no lock.
   */
  private AssetPackManagerWrapper(Context context) {
    if (instance != null) {
      throw new RuntimeException("AssetPackManagerWrapper should be created only once. Use getInstance() instead.");
    }
    assetPackManager = AssetPackManagerFactory.getInstance(context);
    pendingPacks = new HashSet();
  }

  /**
   * Only the first call's context is used; later contexts are ignored once the instance exists.
   */
  static public d getInstance(Context context) {
    if (instance == null) {
      instance = new AssetPackManagerWrapper(context);
    }
    return instance;
  }

  /**
   * The first fetch registers a new shared listener bound to the given looper. Later fetches only
   * add their callback to it, so those callbacks are posted on the first requester's looper. The
   * name is recorded before fetch so that handleState can remove it when the pack finishes.
   */
  private void fetchPack(String assetPackName, IAssetPackManagerDownloadStatusCallback callback, Looper looper) {
    synchronized (instance) {
      if (pendingListener == null) {
        StateUpdateListener stateUpdateListener = new StateUpdateListener(callback, looper);
        assetPackManager.registerListener(stateUpdateListener);
        pendingListener = stateUpdateListener;
      } else {
        ((StateUpdateListener)pendingListener).addCallback(callback);
      }
      pendingPacks.add(assetPackName);
      assetPackManager.fetch(Collections.singletonList(assetPackName));
    }
  }

  @Override
  public final Object a(IAssetPackManagerDownloadStatusCallback callback) {
    StateUpdateListener stateUpdateListener = new StateUpdateListener(callback);
    assetPackManager.registerListener(stateUpdateListener);
    return stateUpdateListener;
  }

  @Override
  public final void a(Object handle) {
    if (handle instanceof StateUpdateListener) {
      assetPackManager.unregisterListener((StateUpdateListener)handle);
    }
  }

  @Override
  public final String a(String assetPackName) {
    AssetPackLocation location = assetPackManager.getPackLocation(assetPackName);
    if (location == null) {
      return "";
    } else {
      return location.assetsPath();
    }
  }

  /**
   * Captures the constructing thread's looper, so the confirmation result is delivered on the
   * thread that called a(Activity, callback).
   */
  private static class MobileDataListener implements OnSuccessListener {
    private IAssetPackManagerMobileDataConfirmationCallback callback;
    private Looper looper;

    private static class MobileDataResultRunnable implements Runnable {
      private boolean confirmed;
      private IAssetPackManagerMobileDataConfirmationCallback callback;

      MobileDataResultRunnable(IAssetPackManagerMobileDataConfirmationCallback inCallback,
                               boolean inConfirmed) {
        callback = inCallback;
        confirmed = inConfirmed;
      }

      @Override
      public final void run() {
        callback.onMobileDataConfirmationResult(confirmed);
      }
    }

    public MobileDataListener(IAssetPackManagerMobileDataConfirmationCallback inCallback) {
      callback = inCallback;
      looper = Looper.myLooper();
    }

    /**
     * Only Activity.RESULT_OK gives true, and any other result code gives false. Nothing is posted
     * when the callback is null.
     */
    private void dispatchResult(Integer result) {
      if (callback != null) {
        new Handler(looper).post(new MobileDataResultRunnable(callback, result == Activity.RESULT_OK));
      }
    }

    @Override
    public void onSuccess(Object o) {
      dispatchResult((Integer) o);
    }
  }

  @Override
  public final void a(Activity activity, IAssetPackManagerMobileDataConfirmationCallback callback) {
    // Only a success listener is attached, so a failed confirmation task produces no callback.
    assetPackManager.showCellularDataConfirmation(activity).addOnSuccessListener(new MobileDataListener(callback));
  }

  @Override
  public final void a(String[] assetPackNames, IAssetPackManagerDownloadStatusCallback callback) {
    for (String assetPackName : assetPackNames) {
      assetPackManager.getPackStates(Collections.singletonList(assetPackName)).addOnCompleteListener(new DownloadStatusListener(callback, assetPackName));
    }
  }

  @Override
  public final void a(String[] assetPackNames, IAssetPackManagerStatusQueryCallback callback) {
    assetPackManager.getPackStates(Arrays.asList(assetPackNames)).addOnCompleteListener(new StatusQueryListener(callback, assetPackNames));
  }

  private class StateUpdateListener implements AssetPackStateUpdateListener {
    private HashSet callbacks;
    private Looper looper;

    public StateUpdateListener(IAssetPackManagerDownloadStatusCallback inCallback) {
      this(inCallback, Looper.myLooper());
    }

    public StateUpdateListener(IAssetPackManagerDownloadStatusCallback inCallback, Looper inLooper) {
      callbacks = new HashSet();
      callbacks.add(inCallback);
      looper = inLooper;
    }

    /**
     * Snapshot taken under the listener's lock, so callbacks added after a post do not change a
     * runnable already queued.
     */
    private Set copyCallbacks(HashSet from) {
      return (Set)from.clone();
    }

    /**
     * For a final status, removes the pack from pendingPacks, and unregisters and clears the
     * shared listener once the set is empty. For example, with pending {a,b}, a completing leaves
     * {b} and keeps the listener; b failing then empties the set and removes it. Every state,
     * final or not, is then posted to the callbacks.
     */
    private synchronized void handleState(AssetPackState state) {
      // 4 is completed, 5 is failed, 0 is unknown.
      if (state.status() == 4
          || state.status() == 5
          || state.status() == 0) {
        synchronized (instance) {
          instance.pendingPacks.remove(state.name());
          if (instance.pendingPacks.isEmpty()) {
            instance.a(instance.pendingListener);
            instance.pendingListener = null;
          }
        }
      }
      if (callbacks.size() != 0) {
        new Handler(looper).post(new StatusUpdateRunnable(copyCallbacks(callbacks), state.name(), state.status(),
                                                          state.totalBytesToDownload(), state.bytesDownloaded(), state.transferProgressPercentage(), state.errorCode()));
      }
    }

    @Override
    public void onStateUpdate(AssetPackState state) {
      handleState(state);
    }

    public synchronized void addCallback(IAssetPackManagerDownloadStatusCallback inCallback) {
      callbacks.add(inCallback);
    }
  }

  private static class DownloadStatusListener implements OnCompleteListener {
    private IAssetPackManagerDownloadStatusCallback callback;
    private Looper looper;
    private String packName;

    public DownloadStatusListener(IAssetPackManagerDownloadStatusCallback inCallback, String inPackName) {
      callback = inCallback;
      looper = Looper.myLooper();
      packName = inPackName;
    }

    /**
     * bytesDownloaded is reported as totalBytes only for a completed status and as 0 otherwise,
     * and progress is always 0. For example, status 4 with 1000 total bytes reports 1000
     * downloaded.
     */
    private void reportStatus(String name, int status, int errorCode, long totalBytes) {
      // 4 is completed.
      new Handler(looper).post(new StatusUpdateRunnable(Collections.singleton(callback), name,
          status, totalBytes, status == 4 ? totalBytes : 0, 0, errorCode));
    }

    @Override
    public final void onComplete(Task task) {
      AssetPackStates states;
      try {
        states = (AssetPackStates)task.getResult();
      } catch(RuntimeExecutionException e) {
        // 0 is AssetPackStatus.UNKNOWN.
        reportStatus(packName, 0, 0, 0);
        return;
      }
      Map<String, AssetPackState> assetPackStates = states.packStates();
      if (assetPackStates.size() != 0) {
        for (AssetPackState state : assetPackStates.values()) {
          // 0 error code is no error; 4 is completed, 5 is failed, 0 is unknown.
          if (state.errorCode() == 0
              && state.status() != 4
              && state.status() != 5
              && state.status() != 0) {
            instance.fetchPack(state.name(), callback, looper);
          } else {
            reportStatus(state.name(), state.status(), state.errorCode(), states.totalBytes());
          }
        }
      }
    }
  }

  /**
   * The constructor takes totalBytes before bytesDownloaded, matching the order passed to
   * onStatusUpdate.
   */
  static private class StatusUpdateRunnable implements Runnable {
    private Set callbacks;
    private String packName;
    private int status;
    private long bytesDownloaded;
    private int progress;
    private long totalBytes;
    private int errorCode;

    StatusUpdateRunnable(Set inCallbacks, String inPackName, int inStatus,
                                long inTotalBytes, long inBytesDownloaded, int inProgress, int inErrorCode) {
      callbacks = inCallbacks;
      packName = inPackName;
      status = inStatus;
      bytesDownloaded = inBytesDownloaded;
      progress = inProgress;
      totalBytes = inTotalBytes;
      errorCode = inErrorCode;
    }

    @Override
    public final void run() {
      for (Object o : callbacks) {
        ((IAssetPackManagerDownloadStatusCallback)o).onStatusUpdate(packName, status, totalBytes,
            bytesDownloaded, progress, errorCode);
      }
    }
  }

  private static class StatusQueryListener implements OnCompleteListener {
    private IAssetPackManagerStatusQueryCallback callback;
    private Looper looper;
    private String[] packNames;

    public StatusQueryListener(IAssetPackManagerStatusQueryCallback inCallback, String[] inPackNames) {
      callback = inCallback;
      looper = Looper.myLooper();
      packNames = inPackNames;
    }

    private static class StatusQueryResultRunnable implements Runnable {
      private IAssetPackManagerStatusQueryCallback callback;
      private long totalBytes;
      private String[] names;
      private int[] statuses;
      private int[] errorCodes;

      StatusQueryResultRunnable(IAssetPackManagerStatusQueryCallback inCallback, long inTotalBytes,
          String[] inNames, int[] inStatuses, int[] inErrorCodes) {
        callback = inCallback;
        totalBytes = inTotalBytes;
        names = inNames;
        statuses = inStatuses;
        errorCodes = inErrorCodes;
      }

      @Override
      public final void run() {
        callback.onStatusResult(totalBytes, names, statuses, errorCodes);
      }
    }

    @Override
    public final void onComplete(Task task) {
      if (callback != null) {
        AssetPackStates states;
        try {
          states = (AssetPackStates) task.getResult();
        } catch (RuntimeExecutionException e) {
          String message = e.getMessage();
          for (String packName : packNames) {
            if (message.contains(packName)) {
              // 0 is AssetPackStatus.UNKNOWN.
              new Handler(looper)
                  .post(new StatusQueryResultRunnable(callback, 0, new String[]{packName}, new int[]{0}, new int[]{0}));
              return;
            }
          }
          // 0 is AssetPackStatus.UNKNOWN.
          int[] statuses = new int[packNames.length];
          int[] errorCodes = new int[packNames.length];
          for (int packCounter = 0; packCounter < packNames.length; ++packCounter) {
            statuses[packCounter] = 0;
            errorCodes[packCounter] = 0;
          }
          new Handler(looper)
              .post(new StatusQueryResultRunnable(callback, 0, packNames, statuses, errorCodes));
          return;
        }
        Map<String, AssetPackState> assetPackStates = states.packStates();
        // The arrays are sized and filled in the map's iteration order, so result order can differ
        // from the requested order, and names missing from the map are absent.
        String[] statusStringArray = new String[assetPackStates.size()];
        int[] statuses = new int[statusStringArray.length];
        int[] errorCodes = new int[statusStringArray.length];

        int packCounter = 0;
        for (AssetPackState assetPackState : assetPackStates.values()) {
          statusStringArray[packCounter] = assetPackState.name();
          statuses[packCounter] = assetPackState.status();
          errorCodes[packCounter] = assetPackState.errorCode();
          ++packCounter;
        }
        new Handler(looper)
            .post(new StatusQueryResultRunnable(callback, states.totalBytes(), statusStringArray, statuses, errorCodes));
      }
    }
  }

  @Override
  public final void a(String[] assetPackNames) {
    assetPackManager.cancel(Arrays.asList(assetPackNames));
  }

  @Override
  public final void b(String assetPackName) {
    assetPackManager.removePack(assetPackName);
  }
}
