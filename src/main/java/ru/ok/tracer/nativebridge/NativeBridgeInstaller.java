/*
 * Loads tracernative when the class initialises; installBridge passes the NativeBridgeImpl
 * singleton to native code.
 */
package ru.ok.tracer.nativebridge;

public abstract class NativeBridgeInstaller {
    static {
        System.loadLibrary("tracernative");
    }

    public static void installBridge() {
        nativeInstallBridge(NativeBridgeImpl.INSTANCE);
    }

    private final static native void nativeInstallBridge(NativeBridge bridge);
}
