/*
 * Static helpers, all named m and told apart only by their parameter types, each forward to one
 * platform, stream or executor call and return its result. They share no state and need no call
 * order. The two executor overloads are the only ones with logic of their own: each shuts an
 * executor down and blocks until it has terminated, keeping the caller's interrupt status.
 */
package org.privetro.billing;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.LocaleList;
import android.telephony.TelephonyManager;
import android.widget.Toolbar;

import com.google.android.gms.internal.common.zzac;
import com.google.android.gms.internal.consent_sdk.zzds;
import com.google.android.gms.internal.play_billing.zzbx;
import com.google.common.util.concurrent.MoreExecutors$ListeningDecorator;
import com.google.common.util.concurrent.MoreExecutors$ScheduledListeningDecorator;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Optional;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

public abstract class BillingManager$$ExternalSyntheticApiModelOutline1 {
    public static Spliterator m(zzac collection) {
        // Builds a spliterator over the collection with a fixed characteristics value; the same
        // value is used for all three collection overloads.
        return Spliterators.spliterator(collection, 1296);
    }

    public static void m(MoreExecutors$ListeningDecorator decorator) {
        ExecutorService executorService = decorator.delegate;
        // The shutdown path runs unless the API level is above 23 and the decorator is the very
        // object returned by ForkJoinPool.commonPool().
        if (Build.VERSION.SDK_INT <= 23 || decorator != ForkJoinPool.commonPool()) {
            boolean terminated = false;
            // An already terminated delegate needs no shutdown, so the method returns without
            // calling shutdown.
            if (executorService.isTerminated()) {
                return;
            }
            decorator.shutdown();
            boolean interrupted = false;
            // Waits in one-day slices until the delegate reports termination; an interrupt does
            // not end the wait, it only changes how shutdown proceeds.
            while (!terminated) {
                try {
                    terminated = executorService.awaitTermination(1L, TimeUnit.DAYS);
                } catch (InterruptedException e) {
                    // Only the first interrupt escalates to shutdownNow; later interrupts just
                    // loop back into awaitTermination.
                    if (!interrupted) {
                        decorator.shutdownNow();
                        interrupted = true;
                    }
                }
            }
            // Restores the interrupt flag swallowed by the catch, so code after this call can
            // still see that the thread was interrupted.
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public static Spliterator m(zzds collection) {
        return Spliterators.spliterator(collection, 1296);
    }

    public static Optional m(Stream stream) {
        return stream.findFirst();
    }

    public static Spliterator m(zzbx collection) {
        return Spliterators.spliterator(collection, 1296);
    }

    public static Stream m(ArrayList arrayList) {
        return arrayList.stream();
    }

    public static Stream m(Stream stream, ProductIdPredicate filter) {
        return stream.filter(filter);
    }

    public static Object m(Optional optional) {
        // Returns null for an empty Optional, for example when findFirst found no matching
        // element.
        return optional.orElse(null);
    }

    public static boolean m(Activity activity) {
        return activity.isInMultiWindowMode();
    }

    public static void m(ConnectivityManager connectivityManager, ConnectivityManager.NetworkCallback networkCallback) {
        connectivityManager.registerDefaultNetworkCallback(networkCallback);
    }

    public static int m(TelephonyManager telephonyManager) {
        return telephonyManager.getDataNetworkType();
    }

    public static void m(Toolbar toolbar) {
        toolbar.setTitleMarginStart(0);
    }

    public static Locale m(LocaleList localeList) {
        Locale locale;
        locale = localeList.get(0);
        return locale;
    }

    /**
     * Same shutdown-and-wait routine as the ListeningDecorator overload, reached through the cast
     * below.
     */
    public static void m(MoreExecutors$ScheduledListeningDecorator scheduledDecorator) {
        // Relies on the scheduled decorator also being a ListeningDecorator so its delegate field
        // can be read; any other type would throw ClassCastException.
        MoreExecutors$ListeningDecorator decorator = (MoreExecutors$ListeningDecorator) scheduledDecorator;
        ExecutorService executorService = decorator.delegate;
        if (Build.VERSION.SDK_INT <= 23 || decorator != ForkJoinPool.commonPool()) {
            boolean terminated = false;
            if (executorService.isTerminated()) {
                return;
            }
            decorator.shutdown();
            boolean interrupted = false;
            while (!terminated) {
                try {
                    terminated = executorService.awaitTermination(1L, TimeUnit.DAYS);
                } catch (InterruptedException e) {
                    if (!interrupted) {
                        decorator.shutdownNow();
                        interrupted = true;
                    }
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
