/*
 * Defines a final class whose no-argument constructor passes zero to its superclass constructor.
 */
package com.google.android.gms.ads.mediation;

import kotlin.text.CharsKt;

public final class MediationAppOpenAdConfiguration extends CharsKt {
    public MediationAppOpenAdConfiguration() {
        super(0);
    }
}
