/*
 * Singleton that loads tracernative when it is created and installs a native minidump writer for a
 * directory. A repeat install first uninstalls the earlier writer, and the flag changes together
 * with the native calls under one lock.
 */
package ru.ok.tracer.minidump;

public final class Minidump {
    public static final Minidump INSTANCE = new Minidump();

    public boolean installedMinidumpWriter;
    public final Object lock = new Object();

    public Minidump() {
        System.loadLibrary("tracernative");
    }

    public final void installMinidumpWriter(final String minidumpDir) {
        synchronized (this.lock) {
            if (this.installedMinidumpWriter) {
                this.uninstallMinidumpWriterImpl();
            }

            this.installMinidumpWriterImpl(minidumpDir);
            this.installedMinidumpWriter = true;
        }
    }

    private native void installMinidumpWriterImpl(String minidumpDir);

    private native void uninstallMinidumpWriterImpl();


}
