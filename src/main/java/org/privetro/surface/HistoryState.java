package org.privetro.surface;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.HashMap;

import org.privetro.OutOfMemoryException;

/**
 * One step of the drawing: sheet size, settings (20 background colour, 29 grid cell size, 30 grid
 * colour), background image and the layers, each kept as PNG bytes. Externalizable, so that
 * compatibility.HackedObjectInputStream can hand the data of files stored under older serial ids
 * to the HistoryStateV2/V3 subclasses.
 */
public class HistoryState implements Externalizable {
    private static final long serialVersionUID = 3L;

    public Point size;
    public HashMap<Integer, Object> settings = new HashMap<>();
    public Uri backgroundFilePath;
    public int activeIndex;
    public String[] layerNames = new String[0];
    public boolean[] layerVisible = new boolean[0];
    public int[] layerAlpha = new int[0];
    public byte[][] layerData = new byte[0][];

    public HistoryState() {
    }

    /** Keeps a copy of the layers (PNG bytes) with their names, visibility and alpha. */
    public void setLayers(ArrayList<Layer> layers, int active) {
        int n = layers.size();
        layerNames = new String[n];
        layerVisible = new boolean[n];
        layerAlpha = new int[n];
        layerData = new byte[n][];
        for (int i = 0; i < n; i++) {
            Layer l = layers.get(i);
            layerNames[i] = l.name;
            layerVisible[i] = l.visible;
            layerAlpha[i] = l.alpha;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            l.bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
            layerData[i] = bytes.toByteArray();
        }
        activeIndex = active;
    }

    /** New mutable layers made from the stored ones. */
    public ArrayList<Layer> getLayers() throws OutOfMemoryException {
        ArrayList<Layer> list = new ArrayList<>();
        if (layerData == null) return list;
        for (int i = 0; i < layerData.length; i++) {
            Layer l = new Layer(decode(i), layerNames[i]);
            l.visible = layerVisible[i];
            l.alpha = layerAlpha[i];
            list.add(l);
        }
        return list;
    }

    private Bitmap decode(int i) throws OutOfMemoryException {
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inMutable = true;
            Bitmap b = BitmapFactory.decodeByteArray(layerData[i], 0, layerData[i].length, o);
            if (b == null) b = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
            return b;
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryException(e);
        }
    }

    /** Draws the visible layers, with their alpha, onto dst (which has the sheet size). */
    public void readBitmap(Bitmap dst) throws OutOfMemoryException {
        if (layerData == null) return;
        Canvas c = new Canvas(dst);
        Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
        for (int i = 0; i < layerData.length; i++) {
            if (!layerVisible[i]) continue;
            Bitmap b = decode(i);
            p.setAlpha(layerAlpha[i]);
            c.drawBitmap(b, 0, 0, p);
            b.recycle();
        }
    }

    /** Frees the layer data this state holds; the state is not restored afterwards. */
    public void clean() {
        layerData = null;
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeInt(size.x);
        out.writeInt(size.y);
        out.writeObject(settings);
        out.writeObject(backgroundFilePath == null ? null : backgroundFilePath.toString());
        writeLayers(out);
    }

    /** The active index, then each layer's name, visibility, alpha and PNG bytes (also a project's .layers). */
    public void writeLayers(DataOutput out) throws IOException {
        out.writeInt(activeIndex);
        out.writeInt(layerData.length);
        for (int i = 0; i < layerData.length; i++) {
            out.writeUTF(layerNames[i]);
            out.writeBoolean(layerVisible[i]);
            out.writeInt(layerAlpha[i]);
            out.writeInt(layerData[i].length);
            out.write(layerData[i]);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        size = new Point(in.readInt(), in.readInt());
        settings = (HashMap<Integer, Object>) in.readObject();
        String path = (String) in.readObject();
        backgroundFilePath = path == null ? null : Uri.parse(path);
        readLayers(in);
    }

    /** Reads what writeLayers wrote. */
    public void readLayers(DataInput in) throws IOException {
        activeIndex = in.readInt();
        int n = in.readInt();
        layerNames = new String[n];
        layerVisible = new boolean[n];
        layerAlpha = new int[n];
        layerData = new byte[n][];
        for (int i = 0; i < n; i++) {
            layerNames[i] = in.readUTF();
            layerVisible[i] = in.readBoolean();
            layerAlpha[i] = in.readInt();
            layerData[i] = new byte[in.readInt()];
            in.readFully(layerData[i]);
        }
    }
}
