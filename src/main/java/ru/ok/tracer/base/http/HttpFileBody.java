/*
 * Holds one untyped reference, file, and implements several unrelated callback and body
 * interfaces. Each method casts that reference to the type its role needs: a File when streaming
 * an HTTP request body, TelemetryData when writing a parcel to a remote service, a BillingManager
 * for billing connection events, a byte array for JSON params, and so on. The constructor used and
 * the object stored therefore decide which methods may be called, since a cast that does not match
 * throws ClassCastException. The static generate helper never touches the field.
 */
package ru.ok.tracer.base.http;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;
import android.util.JsonWriter;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.zzco;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.internal.client.zzba;
import com.google.android.gms.ads.internal.util.client.zzb;
import com.google.android.gms.ads.internal.util.client.zzf;
import com.google.android.gms.ads.internal.util.client.zzk;
import com.google.android.gms.ads.internal.util.client.zzl;
import com.google.android.gms.ads.nonagon.signalgeneration.zzbc;
import com.google.android.gms.ads.query.QueryInfoGenerationCallback;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.internal.service.zai;
import com.google.android.gms.common.internal.service.zap;
import com.google.android.gms.internal.ads.zzatw;
import com.google.android.gms.internal.ads.zzaub;
import com.google.android.gms.internal.ads.zzbis;
import com.google.android.gms.internal.ads.zzbjg;
import com.google.android.gms.internal.ads.zzblf;
import com.google.android.gms.internal.ads.zzcgo;
import com.google.android.gms.internal.ads.zzdml;
import com.google.android.gms.internal.ads.zzesg;
import com.google.android.gms.internal.ads.zzfzg;
import com.google.android.gms.internal.ads.zzgj;
import com.google.android.gms.internal.ads.zzhcv;
import com.google.android.gms.internal.ads.zzhfl;
import com.google.android.gms.internal.appset.zzr;
import com.google.android.gms.internal.base.zaa;
import com.google.android.gms.internal.base.zac;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.zzw;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;

import org.privetro.billing.BillingManager;

/**
 * An implementation of {@link HttpRequestBody} that streams the contents of a {@link File}.
 * <p>
 * The file contents are not checked for the '\r\n--' sequence.
 */
public final class HttpFileBody implements zzk, zzatw, zzfzg, zzhcv, RemoteCall, Continuation, HttpRequestBody {

    public static HttpFileBody colorPickerPreferenceManager;

    /**
     * Read by nearly every instance method; its runtime type must match the cast in whichever
     * method is called, for example a File for getContentLength and writeTo.
     */
    public Object file;

    public HttpFileBody(Context context) {
        // Stores the SharedPreferences file named after the app's package, opened in private mode.
        this.file = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public HttpFileBody(Object file) {
        this.file = file;
    }

    /**
     * Leaves file null, so any method that dereferences it throws NullPointerException until it is
     * assigned.
     */
    public HttpFileBody() {}

    public static void generate(final Context context, final AdRequest adRequest, final QueryInfoGenerationCallback listener) {
        zzbjg.zza(context);
        boolean runInBackground = false;
        // Background execution needs both flags to be true; the second flag is only read when the
        // first is on.
        if (((Boolean) zzblf.zzj.zze()).booleanValue()) {
            zzbis flag = zzbjg.zzmO;
            if (((Boolean) zzba.zza.zzd.zzd(flag)).booleanValue()) {
                runInBackground = true;
            }
        }
        if (runInBackground) {
            // Hands the context, request and listener to an executor so the work leaves the
            // calling thread.
            zzb.zzb.execute(new zzco(8, context, adRequest, listener));
        } else {
            // Otherwise the work runs on the calling thread and receives only the request's zza
            // member.
            new zzgj(1, context, adRequest.zza).zzb(listener);
        }
    }

    /**
     * Builds a parcel with the service's interface token and the stored TelemetryData, then sends
     * it as a one-way transaction (flag 1, no reply parcel) before completing the task with null.
     */
    @Override
    public void accept(Object serviceConnection, Object taskCompletionZapSource) {
        // transact() throws a checked exception that accept() does not declare
        try {
            BaseGmsClient serviceConnection2 = (zap) serviceConnection;
            TaskCompletionSource taskCompletionZapSource2 = (TaskCompletionSource) taskCompletionZapSource;
            zaa service = (zai) serviceConnection2.getService();
            Parcelable parcelable = (TelemetryData) file;

            Parcel obtain = Parcel.obtain();
            obtain.writeInterfaceToken(service.zab);
            int i = zac.$r8$clinit;
            // Writes a 0 marker in place of a null object and a 1 before a present one, so the
            // receiving side can tell the two apart.
            if (parcelable == null) {
                obtain.writeInt(0);
            } else {
                obtain.writeInt(1);
                parcelable.writeToParcel(obtain, 0);
            }
            try {
                service.zaa.transact(1, obtain, null, 1);
            } finally {
                // Recycling in finally returns the parcel to the pool even when transact throws.
                obtain.recycle();
            }
            // Reached only after transact returns; if it throws, the task is left uncompleted and
            // the exception propagates.
            taskCompletionZapSource2.zza.zzb(null);
        } catch (Throwable thrown) {
            // Rethrows checked exceptions such as RemoteException unchanged rather than wrapping
            // them.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public long getContentLength() {
        // File.length returns 0 for a missing file, so the advertised length can be 0 while
        // writeTo later fails to open it.
        return ((File) file).length();
    }

    @Override
    public String getContentType() {
        return "application/octet-stream";
    }

    public void onBillingServiceDisconnected() {
        BillingManager billingManager = (BillingManager) file;
        // Marks billing unavailable before retrying so callers see it as down while backoff runs.
        billingManager.isBillingInitialized = false;
        billingManager.retryBillingServiceConnectionWithExponentialBackoff();
    }

    public void onBillingSetupFinished(BillingResult billingResult) {
        // Only a zero code resets reconnectMilliseconds to 1000, marks billing ready and queries
        // products then purchases; any other code schedules another retry.
        if (billingResult.zza == 0) {
            BillingManager billingManager = (BillingManager) file;
            billingManager.reconnectMilliseconds = 1000L;
            billingManager.isBillingInitialized = true;

            billingManager.queryProductDetails();
            billingManager.queryPurchases();
        } else {
            ((BillingManager) file).retryBillingServiceConnectionWithExponentialBackoff();
        }
    }

    @Override
    public Object then(zzw task) {
        zzr appSetClient = (zzr) file;
        // Successful tasks and tasks with zzd set pass through unchanged, as do failures that are
        // not ApiException.
        if (task.isSuccessful() || task.zzd) {
            return task;
        }
        Exception exception = task.getException();
        if (!(exception instanceof ApiException)) {
            return task;
        }
        int zza = ((ApiException) exception).mStatus.zza;
        // Status 15 gives a new failed task with a timeout message; 17 and 43001 to 43003 retry
        // through getAppSetIdInfo; 43000 gives an internal-error failure; any other status returns
        // the original task.
        if (zza != 15) {
            if (zza != 17 && zza != 43001 && zza != 43002 && zza != 43003) {
                if (zza == 43000) {
                    zzw failed = new zzw();
                    failed.zza(new Exception("Failed to get app set ID due to an internal error. Please try again later."));
                    return failed;
                }
                return task;
            }
            return appSetClient.zzb.getAppSetIdInfo();
        }
        zzw failed = new zzw();
        failed.zza(new Exception("The operation to get app set ID timed out. Please try again later."));
        return failed;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        // Copies in 8192-byte chunks; on failure closeFinally closes the stream, adding any close
        // error as suppressed, and the original error is rethrown.
        FileInputStream inputStream = new FileInputStream((File) file);
        try {
            ByteStreamsKt.copyTo(inputStream, outputStream, 8192);
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                CloseableKt.closeFinally(inputStream, th);
            }
        }
        // Reached only when the copy succeeds, so the stream is closed exactly once on each path.
        inputStream.close();
    }

    @Override
    public void zza(JsonWriter jsonWriter) throws IOException {
        Object paramsFactory = zzl.zzb;

        jsonWriter.name("params").beginObject();

        int i;
        // The stored object must be a byte array here.
        byte[] bytes = (byte[]) file;
        String encodeToString;
        i = bytes.length;
        // Flag 0 is Base64.DEFAULT, so the encoded text includes padding and line breaks.
        encodeToString = Base64.encodeToString(bytes, 0);
        // Small bodies are inlined, larger ones are reported by digest only
        if (i < 10000) {
            jsonWriter.name("body").value(encodeToString);
        } else {
            // The digest is taken over the Base64 text, not the raw bytes; if it is null, no body
            // field is written at all.
            String digest = zzf.zzG(encodeToString, "MD5");
            if (digest != null) {
                jsonWriter.name("bodydigest").value(digest);
            }
        }
        // Always the raw byte count, written whichever branch ran.
        jsonWriter.name("bodylength").value(i);
        jsonWriter.endObject();
    }

    @Override
    public void zzb(Object result) {
        zzdml receiver = (zzdml) file;
        zzbc signal = (zzbc) result;
        // Locking the receiver serializes this call with the zzs call in zza(Throwable).
        synchronized (receiver) {
            receiver.zzs(new zzesg(22, signal));
        }
    }

    @Override
    public void zzb(int id, long j, String error) {
        // Passes the time elapsed since the start timestamp j, in milliseconds, rather than j
        // itself.
        long currentTimeMillis = System.currentTimeMillis() - j;
        ((com.google.android.gms.ads.internal.zzk) file).zzj.zzh(id, currentTimeMillis, null, null, error);
    }

    @Override
    public void zza(int id, long j) {
        long currentTimeMillis = System.currentTimeMillis() - j;
        ((com.google.android.gms.ads.internal.zzk) file).zzj.zzb(id, currentTimeMillis);
    }

    @Override
    public void zza(zzaub event) {
        ((zzcgo) file).zzd(event);
    }

    @Override
    public void zza(Throwable th) {
        zzdml receiver = (zzdml) file;
        // May be null when the throwable carries no message.
        String message = th.getMessage();
        synchronized (receiver) {
            receiver.zzs(new zzhfl(message, 8));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at run time, so any Throwable escapes without being declared; the
        // return type only lets callers write throw sneakyThrow(...), since it never returns.
        throw (T) thrown;
    }
}
