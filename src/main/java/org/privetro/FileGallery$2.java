package org.privetro;

import com.google.android.gms.common.internal.zzah;
import com.google.android.gms.location.ActivityTransition;

import java.io.File;
import java.util.Comparator;

/**
 * Shared comparator: id 0 orders files newest first, any other id orders activity transitions.
 */
public final class FileGallery$2 implements Comparator {
   public final int classId;

   public FileGallery$2(int classId) {
      this.classId = classId;
   }

   @Override // java.util.Comparator
   public final int compare(Object left, Object right) {
       switch (this.classId) {
           case 0:
               // Arguments are swapped so the newer file sorts first: lastModified 200 comes
               // before 100.
               return Long.compare(((File) right).lastModified(), ((File) left).lastModified());
           default:
               ActivityTransition leftTransition = (ActivityTransition) left;
               ActivityTransition rightTransition = (ActivityTransition) right;
               zzah.checkNotNull(leftTransition);
               zzah.checkNotNull(rightTransition);
               int leftFirstKey = leftTransition.zza;
               int rightFirstKey = rightTransition.zza;
               // Orders by zza, then by zzb; 0 only when both keys are equal.
               if (leftFirstKey != rightFirstKey) {
                   // Compares rather than subtracts, so large key values cannot overflow into the
                   // wrong sign.
                   return leftFirstKey < rightFirstKey ? -1 : 1;
               }
               int leftSecondKey = leftTransition.zzb;
               int rightSecondKey = rightTransition.zzb;
               if (leftSecondKey == rightSecondKey) {
                   return 0;
               }
               return leftSecondKey < rightSecondKey ? -1 : 1;
       }
   }
}
