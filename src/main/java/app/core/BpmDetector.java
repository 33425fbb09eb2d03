/*
 * Tap-tempo clock: onTap turns the gaps between taps into BPM readings and averages the last five,
 * and start runs a worker that calls the listener's onBeat once per beat period until stop. The
 * worker field is static, so all instances share one worker slot, and a thread that is no longer
 * in that slot leaves its loop.
 */
package app.core;

import android.os.SystemClock;
import android.util.Log;

import effect.pantilt.Effect;

public class BpmDetector {
   private static final float[] beatRatios = new float[]{0.0625F, 0.125F, 0.25F, 0.5F, 1.0F, 2.0F, 4.0F, 8.0F, 16.0F, 32.0F};
   private long lastTap;
   private long lastBeatTime = 0L;
   private int[] intervals = new int[5];
   private int intervalIndex = 0;
   private BpmListener listener;
   private boolean stopped = true;
   /**
    * Scheduled time of the last beat; zero means the next beat starts a new phase.
    */
   private long elapsedOffset;
   private static volatile Thread worker;
   private int bpm;
   private int previousBpm;
   private Runnable task = new Runnable() {
      @Override
      public void run() {
         while (!BpmDetector.this.stopped && Thread.currentThread() == worker) {
            BpmDetector.this.lastBeatTime = SystemClock.elapsedRealtime();
            if (BpmDetector.this.listener != null) {
               BpmDetector.this.listener.onBeat(BpmDetector.this, BpmDetector.this.lastBeatTime);
            }

            // Carry over how late the previous beat fired so beats do not drift
            long drift = 0L;
            if (BpmDetector.this.elapsedOffset > 0L) {
               // Example: period 500, previous offset 1000 and a beat at 1503 give drift 3, so the
               // next beat is due at 2000, not 2003.
               drift = BpmDetector.this.lastBeatTime - BpmDetector.this.elapsedOffset - (long)BpmDetector.this.getBeatPeriod();
            }

            BpmDetector.this.elapsedOffset = BpmDetector.this.lastBeatTime;
            BpmDetector.this.elapsedOffset = BpmDetector.this.elapsedOffset - drift;

            while ((float)(SystemClock.elapsedRealtime() - BpmDetector.this.elapsedOffset) < BpmDetector.this.getBeatPeriod()) {
               try {
                  // A pending interrupt is cleared and skips one sleep, and one that hits a sleep
                  // is caught; either way the wait runs to the end of the period.
                  if (!Thread.interrupted()) {
                     Thread.sleep(1L);
                  }
               } catch (InterruptedException e) {
                  System.out.println(Log.getStackTraceString(e));
               }
            }
         }
      }
   };

   public BpmDetector() {
      for(int i = 0; i < this.intervals.length; ++i) {
         this.intervals[i] = 120;
      }

      this.bpm = this.previousBpm = this.averageIntervals(this.intervals);
   }

   private int averageIntervals(int[] values) {
      int sum = 0;

      for (int value : values) {
         sum += value;
      }

      // Integer division truncates: 120, 120, 120, 120 and 100 average to 116.
      return sum / values.length;
   }

   public static float[] getBeatRatios() {
      return beatRatios;
   }

   public int getBpm() {
      return this.bpm;
   }

   public float beatDuration(app.effect.Effect effect, int beatDivision, int nBeats) {
      // Example: nBeats 5 and beatDivision 0 give (0 + 3) % 5 = 3 and track 1, ratio 0.125, so 62
      // ms at 120 BPM after truncation; a pan/tilt effect uses index 3, ratio 0.5, 250 ms. nBeats
      // 0 throws.
      int track = nBeats - 1 - (beatDivision + nBeats - 2) % nBeats;
      // Pan/tilt effects run on a slower ratio
      int ratioIndex = track;
      if (effect instanceof Effect) {
         ratioIndex = track + 2;
      }

      int duration = (int)(getBeatRatios()[ratioIndex] * this.getBeatPeriod());
      return (float)duration;
   }

   public long getLastBeat() {
      return this.lastBeatTime;
   }

   public float getBeatPeriod() {
      // Taps only yield 30 BPM or more, so this stays at or below 2000 ms; 120 BPM gives 500.
      return 60000.0F / (float)this.bpm;
   }

   public boolean isStopped() {
      return this.stopped;
   }

   public void onTap() {
      if (this.lastTap > 0L) {
         long tapTime = SystemClock.elapsedRealtime() - this.lastTap;
         // Gaps of 2 s or more restart the tap sequence without changing the tempo; a 500 ms gap
         // records 120 BPM.
         if (tapTime < 2000L && tapTime > 0L) {
            this.intervals[this.intervalIndex] = (int)(60000L / tapTime);
            ++this.intervalIndex;
            if (this.intervalIndex >= this.intervals.length) {
               this.intervalIndex = 0;
            }

            this.previousBpm = this.bpm;
            this.bpm = this.averageIntervals(this.intervals);
            if (this.listener != null) {
               this.listener.onBpmChanged(this, this.bpm, this.previousBpm);
            }

            this.lastBeatTime = SystemClock.elapsedRealtime();
            // Clearing the offset makes the worker end its wait and fire a beat right away, which
            // lines the beats up with this tap.
            this.elapsedOffset = 0L;
         }
      }

      this.lastTap = SystemClock.elapsedRealtime();
   }

   public void setListener(BpmListener listener) {
      this.listener = listener;
   }

   public void start() {
      if (!this.stopped) {
         Log.e("DEBUG_DJ_APP", "Bpm thread error");
      }

      // A worker still finishing its last wait is replaced when stopped; it exits after that
      // wait.
      if (worker != null && worker.getState() != Thread.State.TERMINATED) {
         Log.e("DEBUG_DJ_APP", "Bpm thread error");
         if (this.stopped) {
            worker = new Thread(this.task);
         }
      } else {
         worker = new Thread(this.task);
      }

      if (this.stopped && !worker.isAlive()) {
         this.stopped = false;
         worker.start();
      }

   }

   public void stop() {
      if (this.stopped) {
         Log.e("DEBUG_DJ_APP", "Bpm thread error");
      } else {
         this.stopped = true;
         worker.interrupt();
      }
   }

   public interface BpmListener {
      void onBeat(BpmDetector detector, long beatTime);

      void onBpmChanged(BpmDetector detector, int bpm, int previousBpm);
   }
}
