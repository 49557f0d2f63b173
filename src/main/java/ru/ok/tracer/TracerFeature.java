/*
 * One class serves several unrelated roles picked by constructor and classId: a named tracer
 * feature, a URL template that gains query parameters, an emoji matcher, a JSON error writer, a
 * background-thread Handler factory and a PlayCore warning logger. Most roles read the single name
 * field, set by whichever constructor ran. toString formats name by classId: 0 adds a prefix, 6
 * returns it bare, 16 wraps it in angle brackets, and other ids fall back to Object's form. build
 * copies a named instance into one with classId 5.
 */
package ru.ok.tracer;

import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.JsonWriter;
import android.util.Log;

import androidx.core.view.DifferentialMotionFlingController$$ExternalSyntheticLambda0;
import androidx.emoji2.text.EmojiProcessor$EmojiProcessCallback;
import androidx.emoji2.text.TypefaceEmojiRasterizer;

import com.google.android.gms.ads.internal.client.zzdg;
import com.google.android.gms.ads.internal.util.client.zzk;
import com.google.android.gms.ads.internal.util.client.zzl;
import com.google.android.gms.ads.internal.util.client.zzo;
import com.google.android.gms.internal.ads.zzgr;
import com.google.android.gms.internal.playcore_hsdp.zzg;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

public final class TracerFeature implements EmojiProcessor$EmojiProcessCallback, zzk, zzg {
    public String name;
    public final int classId;
    public static TracerFeature instance;

    public TracerFeature(int classId) {
        this.classId = classId;

        // classId 13 builds the name from the process UID and PID; any other id takes it from
        // zzgr.zza_4.zze(), cast to String.
        switch (classId) {
            case 13:
                name =
                        "UID: ["
                                + android.os.Process.myUid()
                                + "]  PID: ["
                                + android.os.Process.myPid()
                                + "] "
                                + "PhoneskyVerificationUtils";
                break;
            default:
                this.name = (String) zzgr.zza_4.zze();
        }
    }

    public TracerFeature(String name, int classId) {
        this.classId = classId;
        this.name = name;
    }


    public TracerFeature build() {
        // An unset name leads to the m$1 call with the error text and a null return; otherwise the
        // copy constructor makes the result.
        if (name == null) {
            DifferentialMotionFlingController$$ExternalSyntheticLambda0.m$1("Product type must be set");
            return null;
        }

        return new TracerFeature(this);
    }

    public TracerFeature(TracerFeature source) {
        // The copy takes only name and fixes classId at 5, so its toString uses the default Object
        // form.
        classId = 5;

        this.name = source.name;
    }

    public String generateUrl(Map map) {
        // Parses name as a URI and appends each map entry as a query parameter, so a name x with
        // entry a=1 becomes x?a=1; non-String keys or values make the casts throw
        // ClassCastException.
        Uri.Builder builder = Uri.parse(name).buildUpon();
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            builder.appendQueryParameter((String) entry.getKey(), (String) entry.getValue());
        }
        return builder.build().toString();
    }

    @Override
    public Object getResult() {
        return this;
    }

    @Override
    public boolean handleEmoji(
            CharSequence sequence, int offset, int end, TypefaceEmojiRasterizer rasterizer) {
        // On a match the cache keeps its low two bits, gains 4 and loses higher bits, so 11
        // becomes 7; the method returns false on a match and true otherwise.
        if (TextUtils.equals(sequence.subSequence(offset, end), name)) {
            rasterizer.mCache = rasterizer.mCache & 3 | 4;
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        switch (classId) {
            case 0:
                return "TracerFeature::".concat(name);
            case 6:
                return name;
            case 16:
                return "<" + name + ">";
            default:
                return super.toString();
        }
    }

    public void logWarning(String string) {
        // The message is built only when PlayCore logging is enabled at the WARN level.
        if (Log.isLoggable("PlayCore", Log.WARN))
            Log.w("PlayCore", new StringBuilder(this.name).append(" : ").append(string).toString());
    }

    @Override
    public void zza(JsonWriter writer) throws IOException {
        Object object = zzl.zzb;
        // A null name still produces the params object, just empty.
        writer.name("params").beginObject();
        String string = this.name;
        if (string != null) {
            writer.name("error_description").value(string);
        }
        writer.endObject();
    }

    @Override
    public Object zza() {
        // Each call starts a new thread at background priority. getLooper blocks until the thread
        // is running.
        HandlerThread handlerThread =
                new HandlerThread(name, android.os.Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        return new Handler(handlerThread.getLooper());
    }

    public TracerFeature(TracerFeature source, byte unused) {
        // Same copy as the one-argument copy constructor but with classId 11; the byte argument
        // only selects this overload.
        classId = 11;

        this.name = source.name;
    }

    public TracerFeature(int classId, boolean flag) {
        // name stays null here, so build on such an instance returns null.
        this.classId = classId;
    }

    public TracerFeature(zzdg client) {
        classId = 6;

        String string;
        // A RemoteException from the client is logged and leaves name null.
        try {
            string = client.zze();
        } catch (RemoteException remoteException) {
            zzo.zzg("", remoteException);
            string = null;
        }
        this.name = string;
    }
}
