/*
 * Holds an integer per DmxChannel and per BaseController in two separate maps, written by the
 * setters and read back by the getters until clear empties both.
 */
package app.core;

import app.calibration.DmxChannel;
import app.channels.BaseController;

import java.util.HashMap;
import java.util.Set;

public class IndexRegistry {
   private HashMap keyIndices = new HashMap();
   private HashMap colorIndices = new HashMap();

   public Set getChannels() {
      // Returns the live key view, so it reflects later sets and clear.
      return this.keyIndices.keySet();
   }

   public Integer getChannelLevel(DmxChannel key) {
      // Returns null for a channel never set, so unboxing the result to int would throw.
      return (Integer)this.keyIndices.get(key);
   }

   public Integer getControllerLevel(BaseController colorPicker) {
      return (Integer)this.colorIndices.get(colorPicker);
   }

   public void setChannelLevel(DmxChannel key, int index) {
      this.keyIndices.put(key, index);
   }

   public void setControllerLevel(BaseController colorPicker, int index) {
      this.colorIndices.put(colorPicker, index);
   }

   /**
    * Empties both maps, as when a new project starts.
    */
   public void clear() {
      this.keyIndices.clear();
      this.colorIndices.clear();
   }
}
