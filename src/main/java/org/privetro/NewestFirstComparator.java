/*
 * Orders File objects by last-modified time, newest first, by comparing the right file against the
 * left; the stored classId never affects the result.
 */
package org.privetro;

import java.io.File;
import java.util.Comparator;

/**
 * Comparator of files: id 0 orders them newest first.
 */
public final class NewestFirstComparator implements Comparator {
   public final int classId;

   public NewestFirstComparator(int classId) {
      this.classId = classId;
   }

   @Override // java.util.Comparator
   public final int compare(Object left, Object right) {
       return Long.compare(((File) right).lastModified(), ((File) left).lastModified());
   }
}
