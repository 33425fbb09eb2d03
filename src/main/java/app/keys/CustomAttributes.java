/*
 * Keeps a bounded map of string attributes: keys and values are trimmed and cut to a maximum
 * length, and new keys stop being accepted once a maximum count is reached. Writes and snapshot
 * reads are synchronized on the instance, so getAttributes never exposes the live map.
 */
package app.keys;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import android.util.Log;

public class CustomAttributes {
   private final Map attributes = new HashMap();
   private final int maxAttributeCount;
   private final int maxAttributeLength;

   public CustomAttributes(final int maxAttributeCount, final int maxAttributeLength) {
      this.maxAttributeCount = maxAttributeCount;
      this.maxAttributeLength = maxAttributeLength;
   }

   /**
    * Null keys throw IllegalArgumentException; other keys go through the same trim-and-truncate as
    * values.
    */
   private String validateKey(String key) {
      if (key == null) {
         throw new IllegalArgumentException("Custom attribute key must not be null.");
      } else {
         return this.sanitize(key);
      }
   }

   public synchronized Map getAttributes() {
      return Collections.unmodifiableMap(new HashMap(this.attributes));
   }

   /**
    * Null passes through unchanged. With a limit of 5, "  abcdefg " trims to "abcdefg" and is then
    * cut to "abcde".
    */
   public String sanitize(String value) {
      if (value != null) {
         value = value.trim();
         if (value.length() > this.maxAttributeLength) {
            return value.substring(0, this.maxAttributeLength);
         }
      }

      return value;
   }

   public synchronized void addAttributes(Map attributesToAdd) {
      int ignoredCount = 0;

      for (Map.Entry entry : (Set<Map.Entry>) attributesToAdd.entrySet()) {
         String key = this.validateKey((String) entry.getKey());
         // New keys are dropped once the limit is reached; existing keys may still be updated
         if (this.attributes.size() >= this.maxAttributeCount && !this.attributes.containsKey(key)) {
            ++ignoredCount;
         } else {
            String value = (String) entry.getValue();
            // Null values are stored as an empty string; other values are sanitized first.
            if (value == null) {
               value = "";
            } else {
               value = this.sanitize(value);
            }

            this.attributes.put(key, value);
         }
      }

      // Skipped entries are reported once per call, as a single warning.
      if (ignoredCount > 0) {
         Log.w("FirebaseCrashlytics", "Ignored " + ignoredCount + " entries when adding custom keys. Maximum allowable: " + this.maxAttributeCount);
      }

   }
}
