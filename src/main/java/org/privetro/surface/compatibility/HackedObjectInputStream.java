/*
 * Deserializes sketch data while rewriting each class descriptor read from the stream: two fixed
 * serial ids are redirected to HistoryStateV2 and HistoryStateV3, and names under
 * "org.privetro.pro" are redirected to the matching class under "org.privetro".
 */
package org.privetro.surface.compatibility;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;

/**
 * Maps class descriptors of older serialized sketches onto the current classes:
 * known legacy HistoryState serial ids and classes from the "org.privetro.pro" package.
 */
public class HackedObjectInputStream extends ObjectInputStream {
    protected HackedObjectInputStream() throws IOException {
        super();
    }

    public HackedObjectInputStream(InputStream input) throws StreamCorruptedException, IOException {
        super(input);
    }

    /**
     * The serial id checks run before the name check, so a matching id wins; descriptors matching
     * no rule are returned unchanged.
     */
    @Override
    protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
        ObjectStreamClass resultClassDescriptor = super.readClassDescriptor();

        if (resultClassDescriptor.getSerialVersionUID() == 1200493792977023548L) {
            resultClassDescriptor = ObjectStreamClass.lookup(HistoryStateV2.class);
        } else if (resultClassDescriptor.getSerialVersionUID() == -297625389645410350L
        ) {
            resultClassDescriptor = ObjectStreamClass.lookup(HistoryStateV3.class);
        } else {
            String className = resultClassDescriptor.getName();
            if (className.startsWith("org.privetro.pro")) {
                // Every occurrence of the prefix is replaced, e.g. "org.privetro.pro.util.FArray"
                // becomes "org.privetro.util.FArray"; if that class cannot be loaded,
                // Class.forName throws ClassNotFoundException and the read fails.
                Class<?> localClass = Class.forName(className.replace("org.privetro.pro", "org.privetro"));
                resultClassDescriptor = ObjectStreamClass.lookup(localClass);
            }
        }

        return resultClassDescriptor;
    }
}
