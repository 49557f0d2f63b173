/*
 * Drives MainActivity under Robolectric to check how projects reach disk and come back. Each test
 * draws a known two-layer picture with draw(), then triggers a save, an autosave, a picker answer
 * or a background pick. It then reads the files in the app's "privetro" folder or reopens them in
 * the activity. assertDrawing() checks exactly the state draw() leaves, so a test that clears the
 * surface before reopening proves the data came from disk. Saves made off the main thread are
 * awaited by polling for files, and picker answers go through pick().
 */
package org.privetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.privetro.surface.HistoryState;
import org.privetro.surface.Layer;
import org.privetro.surface.LayerStack;
import org.privetro.surface.Surface;
import org.privetro.surface.compatibility.HistoryStateV2;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Projects on disk: save and open, autosave, thumbnails, old files, background pictures. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {

    /**
     * Replaced by tests that imitate a new process, so activity must be read again from it after
     * each rebuild.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * The projects folder under the app's files directory; every file the tests check is resolved
     * against it.
     */
    private File dir;

    @Before
    public void setUp() {
        // With first_start off the activity opens on the projects list rather than onboarding,
        // which closeActiveScreen below then leaves.
        Prefs.instance.setValue("first_start", false);
        // A sheet 100 wide and 200 high.
        Prefs.instance.setValue("canvas_size", "200x100");
        dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "privetro");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // From the projects list to the canvas.
        activity.closeActiveScreen();
    }

    private static void idle() {
        // Runs the messages already queued on the main looper, so work posted by saves and
        // callbacks ends before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Two layers: a half transparent first one and the active second one, on a green sheet. */
    private void draw() {
        Surface surface = activity.mSurface;
        LayerStack layers = surface.getLayers();
        // Bitmaps and the layer list are changed only while holding the surface's lock.
        synchronized (surface) {
            layers.get(0).bitmap.setPixel(5, 5, Color.RED);
            // Half transparency blends the red dot in the flattened PNG, so its exact colour is
            // checked in the layer pack instead.
            layers.get(0).alpha = 128;
            layers.layers.add(new Layer(Bitmap.createBitmap(layers.width, layers.height,
                    Bitmap.Config.ARGB_8888), layers.nextName()));
            layers.get(1).bitmap.setPixel(20, 30, Color.BLUE);
            // Pixels set directly skip the touch path, so the flag is set by hand; the pinch test
            // in MenusTest shows that a sheet with hasStrokes false is not saved on back.
            surface.hasStrokes = true;
        }
        // Layer 1 becomes active, which assertDrawing sees as activeIndex 1 and a saved pack as
        // active 1.
        surface.selectLayer(1);
        surface.setBackgroundColor(Color.GREEN);
        // Records the edits as the current history state, which saves and oldProjectFileOpens
        // read.
        surface.getHistory().saveState();
    }

    private void assertDrawing() {
        Surface surface = activity.mSurface;
        LayerStack layers = surface.getLayers();
        assertEquals(2, layers.layers.size());
        assertEquals(1, layers.activeIndex);
        assertEquals(128, layers.get(0).alpha);
        assertEquals(Color.RED, layers.get(0).bitmap.getPixel(5, 5));
        assertEquals(Color.BLUE, layers.get(1).bitmap.getPixel(20, 30));
        // Layer 1 must stay transparent at (5, 5), so the red dot was not merged into the layer
        // above.
        assertEquals(0, layers.get(1).bitmap.getPixel(5, 5));
        assertEquals(Color.GREEN, surface.getBackgroundColor());
    }

    private void awaitAutosave(File dir) throws InterruptedException {
        File layers = new File(dir, "autosave.layers");
        // Polls up to 500 times at 10 ms, about five seconds; if the file never appears the loop
        // ends quietly and the assertion below fails.
        for (int i = 0; i < 500 && !layers.exists(); i++) Thread.sleep(10);
        // The autosave holds the helper's lock until all its files are written.
        synchronized (activity.getFileHelper()) {
            assertTrue(new File(dir, "autosave.png").exists());
        }
    }

    /** Answers the picker the activity started last with the given file, as a phone does: pause, result, resume. */
    private void pick(File file) {
        ShadowActivity shadow = shadowOf(activity);
        // Takes the latest startActivityForResult request; null means the action under test opened
        // no picker.
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertNotNull(request);
        // The result arrives between pause and resume, the lifecycle order a real picker gives.
        controller.pause();
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        controller.resume();
        // Lets work queued while the result was handled run before the caller asserts.
        idle();
    }

    private int projectCount() {
        int n = 0;
        // File.list returns null for a missing folder, so this needs a save to have created the
        // folder first.
        for (String name : dir.list()) {
            // Only image_*.png names count, so the .skr and .layers files and background copies
            // are not counted.
            if (name.startsWith("image_") && name.endsWith(".png")) n++;
        }
        return n;
    }

    @Test
    public void savedProjectOpensAgain() throws Exception {
        draw();
        // Back to the projects list saves the drawing under a new name.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        // The first save into an empty folder takes the name image_1.
        assertEquals("image_1", activity.getCurrentProjectName());
        File png = new File(dir, "image_1.png");
        assertTrue(new File(dir, "image_1.skr").exists());
        Bitmap picture = BitmapFactory.decodeFile(png.getPath());
        assertEquals(100, picture.getWidth());
        // (60, 150) lies in the lower half of the 100 x 200 sheet, far from both painted pixels,
        // so it shows the background flattened into the picture.
        assertEquals(Color.GREEN, picture.getPixel(60, 150));
        assertEquals(Color.BLUE, picture.getPixel(20, 30));
        // The pack is read through the project's PNG Uri and keeps each layer's own pixels and the
        // active index, which the flattened picture loses.
        FileHelper.Pack pack = FileHelper.readLayers(Uri.fromFile(png));
        assertEquals(1, pack.active);
        assertEquals(2, pack.layers.size());
        assertEquals(Color.RED, pack.layers.get(0).bitmap.getPixel(5, 5));

        activity.closeActiveScreen();
        // A cleared, white sheet means the assertDrawing below can only pass if the drawing came
        // back from the file.
        activity.mSurface.clear();
        activity.mSurface.setBackgroundColor(Color.WHITE);
        // Open from the actions menu: the picker answers with the project's picture.
        activity.showProjectsOrActionsMenu();
        activity.getActionsMenu().getListener().onShowProjects();
        pick(png);
        assertDrawing();
        assertEquals("image_1", activity.getCurrentProjectName());
        // Saving the opened project writes over it, with no second project.
        assertTrue(activity.saveCurrentProject());
        assertEquals("image_1", activity.getCurrentProjectName());
        assertEquals(1, projectCount());

        // A picture that is no project leaves a blank drawing of its own, saved apart.
        activity.open(Uri.fromFile(writePicture("photo.png")));
        draw();
        assertTrue(activity.saveCurrentProject());
        // With image_1 taken, the next name is image_2.
        assertEquals("image_2", activity.getCurrentProjectName());
        assertEquals(2, projectCount());
    }

    private File writePicture(String name) throws Exception {
        // A 10 x 20 opaque yellow PNG.
        File photo = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap bitmap = Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.YELLOW);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo;
    }

    @Test
    public void strokeOnAnOpenedProjectOutlivesTheProcess() throws Exception {
        draw();
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        RecyclerView grid = activity.findViewById(R.id.rv_projects);
        // The only card in the grid is image_1; clicking it reopens it on the canvas.
        grid.getChildAt(0).performClick();
        Surface surface = activity.mSurface;
        synchronized (surface) {
            // This change made after opening is the one that must survive; saveState puts it into
            // history before the pause autosaves.
            surface.getLayers().get(1).bitmap.setPixel(40, 40, Color.BLACK);
        }
        surface.getHistory().saveState();
        controller.pause();
        awaitAutosave(dir);
        // Stop and destroy, then a fresh controller, stand in for the process ending and starting
        // again.
        controller.stop().destroy();

        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        ((RecyclerView) activity.findViewById(R.id.rv_projects)).getChildAt(0).performClick();
        assertEquals(Color.BLACK, activity.mSurface.getLayers().get(1).bitmap.getPixel(40, 40));
    }

    @Test
    public void autosaveOnPauseComesBackOnStart() throws Exception {
        draw();
        // The drawing is never saved as a project, so the rebuilt activity can only have it from
        // the autosave.
        controller.pause();
        awaitAutosave(dir);
        controller.stop().destroy();

        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        assertDrawing();
    }

    @Test
    public void savedProjectGetsThumbnail() throws Exception {
        draw();
        List<Uri> ready = new ArrayList<>();
        PreviewThreadListener host = activity.getPreviewThreadListener();
        // Records each ready Uri and forwards it to the activity's own listener, so the grid still
        // gets its thumbnail.
        activity.getPreviewThread().setPreviewThreadListener(uri -> {
            ready.add(uri);
            host.onPreviewReady(uri);
        });
        activity.getOnBackPressedDispatcher().onBackPressed();
        // Up to about five seconds, idling the main looper on each pass so work the preview path
        // posts there runs.
        for (int i = 0; i < 500 && ready.isEmpty(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertEquals(Uri.fromFile(new File(dir, "image_1.png")), ready.get(0));
        RecyclerView grid = activity.findViewById(R.id.rv_projects);
        ImageView preview = grid.getChildAt(0).findViewById(R.id.iv_project_preview);
        Bitmap thumbnail = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        // The bottom-right corner is far from the painted pixels, so it shows the green
        // background.
        assertEquals(Color.GREEN, thumbnail.getPixel(thumbnail.getWidth() - 1, thumbnail.getHeight() - 1));
        // A destroyed activity leaves no preview thread running.
        controller.pause().stop().destroy();
        // Waits at most two seconds for the thread to end.
        activity.getPreviewThread().join(2000);
        assertFalse(activity.getPreviewThread().isAlive());
    }

    @Test
    public void oldProjectFileOpens() throws Exception {
        draw();
        // A file of an older version: the same state stored under a legacy serial id.
        HistoryState state = activity.mSurface.getHistory().getCurrentState();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(state);
        }
        byte[] data = bytes.toByteArray();
        // Java serialization writes a class descriptor as the class name followed directly by its
        // 8-byte serialVersionUID, so the id starts right after the name's first occurrence.
        byte[] name = HistoryState.class.getName().getBytes("UTF-8");
        int at = indexOf(data, name) + name.length;
        // ByteBuffer writes big-endian, the stream's byte order, over exactly those 8 bytes.
        ByteBuffer.wrap(data, at, 8).putLong(1200493792977023548L);
        dir.mkdirs();
        Files.write(new File(dir, "image_old.skr").toPath(), data);
        // The blank 4 x 4 picture only gives the Uri through which the .skr of the same stem is
        // found; it holds no drawing.
        File png = new File(dir, "image_old.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // Cleared first, so assertDrawing below can only pass from the file's contents.
        activity.mSurface.clear();
        HistoryState old = activity.getFileHelper().read(Uri.fromFile(png));
        // The legacy id is read into the compatibility class rather than HistoryState.
        assertTrue(old instanceof HistoryStateV2);
        activity.open(Uri.fromFile(png));
        assertDrawing();
        // The project name is the file stem.
        assertEquals("image_old", activity.getCurrentProjectName());
    }

    private static int indexOf(byte[] data, byte[] part) {
        // For each start i the bytes of part are compared in turn; a mismatch jumps to the next i
        // through the labelled continue.
        outer:
        for (int i = 0; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) continue outer;
            }
            return i;
        }
        // Fails the test instead of returning -1, which would put the id at a wrong offset.
        throw new AssertionError("class name not in the stream");
    }

    @Test
    public void pickedBackgroundIsCopied() throws Exception {
        File photo = writePicture("photo.png");
        activity.showProjectsOrActionsMenu();
        activity.getActionsMenu().getListener().onBackground();
        pick(photo);
        Uri background = activity.mSurface.backgroundFilePath;
        File copy = new File(background.getPath());
        // The background is copied into the projects folder under a background_ name, byte for
        // byte, and the surface points at the copy.
        assertEquals(dir, copy.getParentFile());
        assertTrue(copy.getName().startsWith("background_"));
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(copy.toPath())));
        // The new background is an undo step.
        assertEquals(background, activity.mSurface.getHistory().getCurrentState().backgroundFilePath);
    }

    @Test
    public void belowAndroidRStorageIsAskedAndOldFolderImported() throws Exception {
        // SDK_INT is a static field, so Q, below R, stays in force for this process until the
        // finally block sets it back.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try {
            // The old folder holds two project files, a background and an unrelated file.
            File old = new File(activity.getFilesDir(), "Privetro Projects");
            old.mkdirs();
            for (String name : new String[]{"image_a.png", "image_a.skr", "background_1", "notes.txt"}) {
                Files.write(new File(old, name).toPath(), new byte[]{1});
            }
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            activity = controller.get();
            // Built under Q, the activity asks for write storage on start.
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
            // Granted in the shadow application before the callback, so permission checks made
            // while handling the result agree with it.
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
            idle();
            File external = new File(Environment.getExternalStorageDirectory(), "privetro");
            assertTrue(new File(external, "image_a.png").exists());
            assertTrue(new File(external, "image_a.skr").exists());
            assertTrue(new File(external, "background_1").exists());
            // Only project and background files are imported.
            assertFalse(new File(external, "notes.txt").exists());
            // Read with a default of true, so this passes only when false was actually stored.
            assertFalse(Prefs.instance.sharedPreferences.getBoolean("PREF_FILES_IMPORTED_V2", true));
            // Once the request is answered, pausing autosaves again, into the external folder.
            draw();
            controller.pause();
            awaitAutosave(external);
        } finally {
            // Back to an SDK at or above R for the tests that follow.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
    }
}
