/*
 * Five log levels from DEBUG to NONE, exposed as an EnumEntries list built once from values().
 */
package logging;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum LogLevel {
   DEBUG,
   INFO,
   WARNING,
   ERROR,
   NONE;

   private static final EnumEntries<LogLevel> $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries<LogLevel> getEntries() {
      return $ENTRIES;
   }
}
