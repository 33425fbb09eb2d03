/*
 * Keeps one shared syncer that switches between BPM presets drawn at random from SettingsManager's
 * mood list. reset draws a track and calls advance, which moves current to previous, draws another
 * and calls scheduleBeat. scheduleBeat arms a Timer sized from the new track's BPM and the
 * detector's BPM. Each tick re-enters advance under the object's lock unless the mode is OFF. The
 * detector must be set before the first advance.
 */
package app.core;

import android.os.SystemClock;

import app.device2.SettingsManager;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import ranges.ClosedRange;
import ranges.IntRange;

public class BeatSyncer {
   public static final Companion companion = new Companion(null);
   private static BeatSyncer instance = new BeatSyncer();
   private BpmTrack previous;
   private BpmTrack current;
   private BpmDetector detector;
   private BeatListener listener;
   /**
    * BPM of the track that advance just moved to previous.
    */
   private int bpm;
   private Timer timer;
   private SyncMode mode = SyncMode.OFF;

   public static final BeatSyncer getInstance() {
      return instance;
   }

   // Picks a random preset, avoiding the previous one while there is another to choose
   private final BpmTrack pickRandomTrack() {
      if (SettingsManager.Companion.getMoodPresets().size() > 0) {
         // The range end acts as exclusive, so 4 presets give indexes 0 to 3.
         int index = this.randomInRange(new IntRange(0, SettingsManager.Companion.getMoodPresets().size()));

         while (SettingsManager.Companion.getMoodPresets().size() > 1
               && SettingsManager.Companion.getMoodPresets().valueAt(index) == this.previous) {
            index = this.randomInRange(new IntRange(0, SettingsManager.Companion.getMoodPresets().size()));
         }

         return (BpmTrack)SettingsManager.Companion.getMoodPresets().valueAt(index);
      } else {
         return null;
      }
   }

   private final int randomInRange(ClosedRange range) {
      Random r = new Random();
      // Returns start plus nextInt(end - start); an end equal to start throws
      // IllegalArgumentException.
      return r.nextInt(((Number)range.getEndInclusive()).intValue() - ((Number)range.getStart()).intValue()) + ((Number)range.getStart()).intValue();
   }

   public synchronized void advance() {
      if (this.timer != null) {
         this.timer.cancel();
      }

      if (this.timer != null) {
         this.timer.purge();
      }

      Integer currentBpm;
      if (this.current != null) {
         currentBpm = this.current.getBpm();
      } else {
         currentBpm = null;
      }

      // Throws NullPointerException when there is no current track, as before reset or after
      // setMode(OFF).
      Intrinsics.checkNotNull(currentBpm);
      this.bpm = currentBpm;
      this.previous = this.current;
      this.current = this.pickRandomTrack();
      this.scheduleBeat();
      if (this.listener != null) {
         this.listener.onBeat();
      }
   }

   // Schedules the next preset change after a delay scaled by the track BPM over the detected BPM
   public final synchronized void scheduleBeat() {
      Integer trackBpm;
      if (this.current != null) {
         trackBpm = this.current.getBpm();
      } else {
         trackBpm = null;
      }

      Intrinsics.checkNotNull(trackBpm);
      float trackBpmValue = (float)trackBpm.intValue();
      BpmDetector bpmDetector = this.detector;
      Intrinsics.checkNotNull(bpmDetector);
      // Works out to trackBpm / detectorBpm * 60 seconds: a 120 BPM track at a detected 120 BPM
      // waits 60 s, and at a detected 240 it waits 30 s; the two clock reads in the next line
      // cancel out.
      float relativeBpm = trackBpmValue / bpmDetector.getBpm() * 3600.0F / 60.0F;
      long now = SystemClock.elapsedRealtime();
      double delayMs = SystemClock.elapsedRealtime() + relativeBpm * 1000 - now;
      Timer newTimer = this.timer = new Timer();
      final long delay = (long)delayMs;
      // The delay serves as both first delay and period, so a zero delay throws
      // IllegalArgumentException; each tick's advance cancels this timer and arms a new one.
      newTimer.scheduleAtFixedRate(new TimerTask() {
         @Override
         public void run() {
            synchronized (BeatSyncer.this) {
               // Skips a tick that began before the mode switched to OFF.
               if (BeatSyncer.this.mode != SyncMode.OFF) {
                  BeatSyncer.this.advance();
               }
            }
         }
      }, delay, delay);
   }

   public final BpmTrack getPrevious() {
      return this.previous;
   }

   public final SyncMode getMode() {
      return this.mode;
   }

   public final void setDetector(BpmDetector detector) {
      this.detector = detector;
   }

   public final void setListener(BeatListener listener) {
      this.listener = listener;
   }

   public final synchronized void setMode(SyncMode mode) {
      Intrinsics.checkNotNullParameter(mode, "mode");
      if (this.timer != null) {
         this.timer.cancel();
      }

      if (this.timer != null) {
         this.timer.purge();
      }

      // Any mode change leaves the timer stopped until reset or advance runs.
      this.mode = mode;
      if (mode == SyncMode.OFF) {
         this.previous = null;
         this.current = null;
      }
   }

   public final synchronized void reset() {
      // Drawing first gives advance a current track to read; advance then draws a second one that
      // differs from it when more than one preset exists.
      this.current = this.pickRandomTrack();
      this.advance();
   }

   public enum SyncMode {
      OFF,
      SLOW,
      MEDIUM,
      HOT
   }

   public static final class Companion {
      private Companion() {
      }

      public final BeatSyncer getInstance() {
         return BeatSyncer.getInstance();
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }

   public interface BeatListener {
      void onBeat();
   }
}
