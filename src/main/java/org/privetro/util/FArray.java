/*
 * Stores a growing sequence of floats in fixed blocks of F_SIZE values, so appending copies only
 * the outer array of block references, never stored floats. add, get and the inner Iterator map a
 * flat index to a block and an offset, and writes go through put, which grows storage one block at
 * a time. Serialization writes the count followed by each value.
 */
package org.privetro.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Optimized ArrayList-analog for float values
 *
 */
final public class FArray implements Serializable, Cloneable {
    private static final long serialVersionUID = -3986771937389970385L;

    /**
     * Block length; index 2345 maps to block 2, offset 345.
     */
    private static final int F_SIZE = 1000; // memory block rows size in FArray

    /**
     * Each element is a float[F_SIZE]; both fields are transient because writeObject and
     * readObject handle the contents.
     */
    transient Object[] rows;
    transient int size = 0;

    public FArray(int initialSize) {
        expand(Math.max(1, initialSize)); // at least 1 will be created
    }

    public FArray() {
        this(1);
    }

    private void expand(int initialSize) {
        // Rounds up to whole blocks, e.g. 2500 values need ceil(2.5) = 3 blocks; any existing
        // blocks are replaced.
        int rowsCount = (int)Math.ceil((float)initialSize/FArray.F_SIZE);
        this.rows = new Object[rowsCount];

        for (int i=0; i<rowsCount; i++) {
            this.rows[i] = new float[FArray.F_SIZE];
        }
    }

    public void add(float value) {
        int indexR = this.size / FArray.F_SIZE;
        int indexC = this.size % FArray.F_SIZE;

        put(indexR, indexC, value);
        this.size++;
    }

    private void put(int indexR, int indexC, float value) {
        // Appending in index order reaches at most one block past the end, so adding one block is
        // enough.
        if (indexR >= this.rows.length) {
            expand();
        }

        ((float[])this.rows[indexR])[indexC]= value;
    }

    public float get(int index) {
        int indexR = index / FArray.F_SIZE;
        int indexC = index % FArray.F_SIZE;

        return ((float[])this.rows[indexR])[indexC];
    }

    public int size() {
        return this.size;
    }

    private void expand() {
        int newSize = this.rows.length + 1;
        Object[] newRows = new Object[newSize];
        System.arraycopy(this.rows, 0, newRows, 0, this.rows.length);

        newRows[newSize-1] = new float[FArray.F_SIZE];
        this.rows = newRows;
    }

    @Override
    public FArray clone() {
        // new FArray(size) allocates ceil(size/F_SIZE) blocks, at least one, and each shared block
        // is copied in full.
        FArray clone = new FArray(this.size);
        clone.size = this.size;

        // the clone only holds enough rows for the used size
        int rowCount = Math.min(this.rows.length, clone.rows.length);
        for (int i=0; i<rowCount; i++) {
            float[] cols = (float[])this.rows[i];
            float[] c = (float[])clone.rows[i];
            System.arraycopy(cols, 0, c, 0, FArray.F_SIZE);
        }

        return clone;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeInt(this.size);

        Iterator iterator = iterator();
        while (iterator.hasNext()) {
            out.writeFloat(iterator.next());
        }
    }

    /**
     * rows is null after default deserialization because it is transient, so blocks for the stored
     * count are allocated before filling; with a count of 0 none exist until the first add.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        int size = in.readInt();

        this.size = size;
        expand(this.size);

        Iterator iterator = iterator();
        // size is already set, so the iterator's add never raises it and only writes each value in
        // order.
        for (int i=0; i<size; i++) {
            iterator.add(in.readFloat());
        }
    }

    public Iterator iterator() {
        return new Iterator();
    }

    public class Iterator {
        private int i = 0;
        private int indexR = 0;
        /**
         * indexC starts at -1 so the first iterate() lands on block 0, offset 0.
         */
        private int indexC = -1;

        public boolean hasNext() {
            return this.i < FArray.this.size;
        }

        private void iterate() {
            this.i++;
            this.indexC++;

            if (this.indexC == FArray.F_SIZE) {
                this.indexC = 0;
                this.indexR++;
            }
        }

        public float next() {
            iterate();
            return ((float[])FArray.this.rows[this.indexR])[this.indexC];
        }

        public void add(float value) {
            iterate();
            put(this.indexR, this.indexC, value);

            if (this.i > FArray.this.size) {
                FArray.this.size = this.i;
            }
        }

        public void reset() {
            this.i = 0;
            this.indexR = 0;
            this.indexC = -1;
        }

    }


}
