/*
 * Immutable schedule record pairing a time with metadata, a playback state, two toggle flags, an
 * index and a length; the fields are public and also exposed through getters.
 */
package app.schedule;

public class ScheduledEntry implements Schedulable {
   public final long time;
   public final ScheduleMeta meta;
   public final PlaybackState state;
   public final ToggleFlags settings;
   public final int index;
   public final int length;

   public ScheduledEntry(long time, ScheduleMeta meta, PlaybackState state, ToggleFlags settings, int index, int length) {
      this.time = time;
      this.meta = meta;
      this.state = state;
      this.settings = settings;
      this.index = index;
      this.length = length;
   }

   @Override
   public PlaybackState getState() {
      return this.state;
   }

   @Override
   public ToggleFlags getSettings() {
      return this.settings;
   }

   public ScheduleMeta getMeta() {
      return this.meta;
   }

   public long getTime() {
      return this.time;
   }

   public boolean isBefore(long timestamp) {
      // Strict comparison: an entry at 1000 is before 1001 but not before 1000.
      return this.time < timestamp;
   }
}
