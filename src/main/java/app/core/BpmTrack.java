/*
 * ControlGroup with a BPM value, which BeatSyncer uses to time switches.
 */
package app.core;

public class BpmTrack extends ControlGroup {
   private int bpm;

   public final int getBpm() {
      return this.bpm;
   }

   public final void setBpm(int bpm) {
      this.bpm = bpm;
   }
}
