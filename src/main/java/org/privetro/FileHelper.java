package org.privetro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.privetro.surface.HistoryState;
import org.privetro.surface.Layer;
import org.privetro.surface.LayerStack;
import org.privetro.surface.compatibility.HackedObjectInputStream;

/**
 * The projects folder: saves, autosave, opening, backgrounds and the pickers. A project is
 * image_NAME.png (the composed picture listed on the projects screen), image_NAME.skr (the
 * serialized HistoryState) and image_NAME.layers (active index, then each layer's name,
 * visibility, alpha and PNG pixels).
 */
public class FileHelper {

    /** A project's saved layers: the active index and the layers, bottom first. */
    public static final class Pack {
        public int active;
        public ArrayList<Layer> layers = new ArrayList<>();
    }

    private final MainActivity activity;

    /** Only stores the activity: it is built before the activity has a context. */
    public FileHelper(MainActivity activity) {
        this.activity = activity;
    }

    /** filesDir/privetro from Android R on, external storage/privetro below (as ProjectsScreen). */
    private File getProjectsDir() {
        File dir = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? new File(activity.getFilesDir(), "privetro")
                : new File(Environment.getExternalStorageDirectory(), "privetro");
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The autosave on pause (background thread): autosave.png, autosave.skr and autosave.layers.
     * A named drawing with strokes is also written to its project's files, as saveProject does.
     */
    public synchronized void savePreview(HistoryState state, Bitmap bitmap, boolean hasStrokes, String projectName,
                                         LayerStack.Snapshot snapshot) throws IOException {
        write(state, bitmap, "autosave", snapshot);
        if (hasStrokes && projectName != null) write(state, bitmap, stored(projectName), snapshot);
    }

    /** Writes the project and returns its stored name; a null name gets a new unique one. */
    public synchronized String saveProject(HistoryState state, Bitmap bitmap, String name, LayerStack.Snapshot snapshot)
            throws IOException {
        String stored;
        if (name == null) {
            File dir = getProjectsDir();
            int n = 1;
            while (new File(dir, "image_" + n + ".png").exists()) n++;
            stored = "image_" + n;
        } else {
            stored = stored(name);
        }
        write(state, bitmap, stored, snapshot);
        return stored;
    }

    /** A name from MainActivity.projectNameOf already holds "image_"; others get it. */
    private static String stored(String name) {
        return name.startsWith("image_") ? name : "image_" + name;
    }

    private void write(HistoryState state, Bitmap bitmap, String base, LayerStack.Snapshot snapshot)
            throws IOException {
        File dir = getProjectsDir();
        Bitmap picture = MainActivity.getBitmapFromMemoryFile(state, bitmap, true, false);
        if (picture == null) throw new IOException("The picture of " + base + " could not be made");
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(new File(dir, base + ".png")))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            picture.recycle();
        }
        try (ObjectOutputStream out = new ObjectOutputStream(
                new BufferedOutputStream(new FileOutputStream(new File(dir, base + ".skr"))))) {
            out.writeObject(state);
        }
        if (snapshot != null) {
            HistoryState layers = new HistoryState();
            layers.setLayers(snapshot.snapshot, snapshot.activeIndex);
            try (DataOutputStream out = new DataOutputStream(
                    new BufferedOutputStream(new FileOutputStream(new File(dir, base + ".layers"))))) {
                layers.writeLayers(out);
            }
        }
    }

    /** The autosave, read at start and resume; null when there is none. */
    public HistoryState getSavedState() {
        return read(Uri.fromFile(new File(getProjectsDir(), "autosave.png")));
    }

    /** The .skr beside the given .png, also from older versions; null when unreadable. Thread-safe. */
    public HistoryState read(Uri uri) {
        File skr = sibling(uri, ".skr");
        if (skr == null || !skr.exists()) return null;
        try (HackedObjectInputStream in = new HackedObjectInputStream(new BufferedInputStream(new FileInputStream(skr)))) {
            Object state = in.readObject();
            return state instanceof HistoryState ? (HistoryState) state : null;
        } catch (IOException | ClassNotFoundException | RuntimeException e) {
            return null;
        }
    }

    /** The .layers beside the given .png; null when the project has none or it cannot be read. */
    public static Pack readLayers(Uri uri) {
        File file = sibling(uri, ".layers");
        if (file == null || !file.exists()) return null;
        Pack pack = new Pack();
        ArrayList<Layer> layers = pack.layers;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            HistoryState stored = new HistoryState();
            stored.readLayers(in);
            pack.active = stored.activeIndex;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            for (int i = 0; i < stored.layerData.length; i++) {
                byte[] pixels = stored.layerData[i];
                Bitmap bitmap = BitmapFactory.decodeByteArray(pixels, 0, pixels.length, options);
                if (bitmap == null) throw new IOException("Layer " + stored.layerNames[i] + " could not be decoded");
                Layer layer = new Layer(bitmap, stored.layerNames[i]);
                layer.visible = stored.layerVisible[i];
                layer.alpha = stored.layerAlpha[i];
                layers.add(layer);
            }
            return pack;
        } catch (IOException | OutOfMemoryError e) {
            for (Layer layer : layers) layer.bitmap.recycle();
            return null;
        }
    }

    /** The file of the given project with its extension replaced by ext. */
    private static File sibling(Uri uri, String ext) {
        String name = uri == null ? null : MainActivity.projectNameOf(uri);
        if (name == null) return null;
        return new File(new File(uri.getPath()).getParentFile(), name + ext);
    }

    /** A background_* copy of the picked image in the projects folder; one already there is kept. */
    public Uri copyBackground(Uri uri) throws IOException {
        if (uri == null) throw new IOException("No background picked");
        File dir = getProjectsDir();
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            File file = new File(uri.getPath());
            if (file.getName().startsWith("background_") && dir.equals(file.getParentFile())) return uri;
        }
        File copy = new File(dir, "background_" + System.currentTimeMillis());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            if (in == null) throw new IOException("Cannot read " + uri);
            try (OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            }
        }
        return Uri.fromFile(copy);
    }

    /** Picker for a project picture; its result reaches MainActivity.onActivityResult. */
    public void openIntent(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(
                Intent.createChooser(intent, activity.getString(R.string.select_a_picture)), requestCode);
    }

    /** Picker for a background image; its result reaches MainActivity.onActivityResult. */
    public void backgroundIntent(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(
                Intent.createChooser(intent, activity.getString(R.string.select_background_picture)), requestCode);
    }
}
