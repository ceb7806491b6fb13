/*
 * Drives asset packs through the object from AssetPackManagerWrapper.getInstance, and appends each
 * download and query callback to one shared log as a string. Callbacks are compared only after
 * idle() has run the main looper's queued tasks and emptied the log, so each expected list holds
 * only what came after the previous idle().
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Asset packs through the wrapper, called as the engine calls it. */
@RunWith(RobolectricTestRunner.class)
public class AssetPackManagerWrapperTest {
    private static final String[] MAPS = {"maps"};
    /**
     * Each entry is n:s:b/t from the download lambda, so "maps:2:3/9" means n=maps, s=2, b=3 and
     * t=9; t=9 matches the 9 bytes written in newManager.
     */
    private static final List<String> PROGRESS = List.of("maps:1:0/9", "maps:2:3/9", "maps:2:6/9", "maps:2:9/9",
            "maps:3:9/9", "maps:4:9/9");
    private final List<String> log = new ArrayList<>();
    private final IAssetPackManagerDownloadStatusCallback download = (n, s, t, b, p, e) -> log.add(n + ":" + s + ":" + b + "/" + t);
    /**
     * Logs t, then the names joined by commas, then s and e as arrays, so "9:maps:[8][0]" means
     * t=9, n={maps}, s=[8] and e=[0].
     */
    private final IAssetPackManagerStatusQueryCallback query = (t, n, s, e) ->
            log.add(t + ":" + String.join(",", n) + ":" + Arrays.toString(s) + Arrays.toString(e));
    private File files;
    private d w;

    @Before
    public void newManager() throws Exception {
        // Sets the static instance field to null before getInstance is called, so the field holds
        // nothing from an earlier test when getInstance runs.
        Field instance = AssetPackManagerWrapper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Context app = RuntimeEnvironment.getApplication();
        files = app.getFilesDir();
        File source = new File(files, "assetpacks-source/maps/assets/level.txt");
        source.getParentFile().mkdirs();
        Files.write(source.toPath(), "123456789".getBytes());
        w = AssetPackManagerWrapper.getInstance(app);
    }

    /**
     * Runs every task queued on Robolectric's main looper, then returns a copy of the log and
     * clears it.
     */
    private List<String> idle() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> got = new ArrayList<>(log);
        log.clear();
        return got;
    }

    @Test
    public void queriesKnownAndUnknownPacks() {
        w.a(MAPS, query);
        w.a(new String[]{"maps", "nope"}, query);
        w.a(new String[]{"nope"}, download);
        assertEquals(List.of("9:maps:[8][0]", "0:nope:[0][0]", "nope:0:0/0"), idle());
    }

    @Test
    public void downloadsLocatesRemovesAndDownloadsAgain() throws Exception {
        w.a(MAPS, download);
        assertEquals(PROGRESS, idle());
        String assets = w.a("maps");
        assertEquals(new File(files, "assetpacks/maps/assets").getPath(), assets);
        assertEquals("123456789", new String(Files.readAllBytes(new File(assets, "level.txt").toPath())));
        w.a(MAPS, query);
        w.a(MAPS, download);
        assertEquals(List.of("9:maps:[4][0]", "maps:4:9/9"), idle());

        w.b("maps");
        assertEquals("", w.a("maps"));
        w.a(MAPS, query);
        assertEquals(List.of("9:maps:[8][0]"), idle());
        w.a(MAPS, download);
        assertEquals(PROGRESS, idle());
    }

    @Test
    public void cancelsADownloadAndConfirmsMobileData() {
        w.a(MAPS, (n, s, t, b, p, e) -> {
            log.add(n + ":" + s);
            // Calls w.a from inside the callback once s is 2; the expected log then ends at status
            // 6 and never shows 4.
            if (s == 2) w.a(new String[]{n});
        });
        List<String> got = idle();
        assertEquals("maps:6", got.get(got.size() - 1));
        assertFalse(got.contains("maps:4"));
        assertEquals("", w.a("maps"));

        w.a(Robolectric.buildActivity(Activity.class).setup().get(), ok -> log.add("mobile:" + ok));
        assertEquals(List.of("mobile:true"), idle());
    }
}
