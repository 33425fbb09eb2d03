/*
 * Turns MIDI traffic into EventBus events and sends configured note-on messages back to the
 * controller hardware. The constructor parses the asset midiConfig.json into a Midi config, which
 * every lookup reads. setMidiManager must run first, because onDeviceAdded opens each reported
 * device through the stored manager. When a device opens, its first output port feeds a
 * MidiInputReceiver, its first input port becomes the send target, and resetOutputs pushes a fixed
 * sequence of notes. The receiver matches note-on, note-off and control-change messages to config
 * entries by number, and the dispatch methods post the event for the matched action type.
 */
package app.midi;

import android.app.Application;
import android.media.midi.MidiDevice;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiInputPort;
import android.media.midi.MidiManager;
import android.media.midi.MidiOutputPort;
import android.media.midi.MidiReceiver;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.gartaro.djapp.core.models.InputContinousControl;
import com.gartaro.djapp.core.models.InputNotesOff;
import com.gartaro.djapp.core.models.InputNotesOn;
import com.gartaro.djapp.core.models.Midi;
import com.gartaro.djapp.core.models.OutputNotesOn;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import events.ColorEvent;
import events.PresetIndexEvent;
import events.SelectionEvent;
import events.SpecialEffectEvent;
import events.StrobeEvent;
import events.TapEvent;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import org.greenrobot.eventbus.EventBus;

/**
 * Matches incoming MIDI messages against midiConfig.json entries and posts events through
 * EventBus.getDefault().post. sendNote writes note-on messages to the most recently opened device.
 */
public final class MidiController implements MidiDeviceListener {
   /**
    * Send target for sendNote. Each opened device replaces it, so notes go to the most recently
    * opened device only.
    */
   private MidiInputPort midiInput;
   /**
    * Infos reported through onDeviceAdded; onDeviceRemoved takes them out again.
    */
   private final List connectedDevices = (List)(new ArrayList());
   /**
    * Keyed by device info so onDeviceRemoved can find and close the device that openDevice
    * returned for it.
    */
   private final Map<MidiDeviceInfo, MidiDevice> openedDevices = new ConcurrentHashMap<>();
   /**
    * Stays null until setMidiManager; onDeviceAdded throws UninitializedPropertyAccessException
    * while it is null.
    */
   private MidiManager midiManager;
   /**
    * Parsed once in the constructor. Every reader treats a null config, or a null list inside it,
    * as having no entries.
    */
   private Midi config;

   /**
    * Reads the whole asset as UTF-8 text and then parses it with Gson. Any failure, checked or
    * not, leaves the constructor unwrapped through sneakyThrow.
    */
   public MidiController(Application application) {
      super();
      try {
         Intrinsics.checkNotNullParameter(application, "application");
         InputStream json = application.getAssets().open("midiConfig.json");
         Intrinsics.checkNotNullExpressionValue(json, "application.assets.open(\"midiConfig.json\")");
         Reader reader = (Reader)(new InputStreamReader(json, Charsets.UTF_8));
         String str = "";
         BufferedReader bufferedReader = reader instanceof BufferedReader ? (BufferedReader)reader : new BufferedReader(reader, 8192);
         // Holds the read failure so that closeFinally can close the reader without masking it;
         // the read error is the one that propagates.
         Throwable error = null;

         try {
            str = TextStreamsKt.readText(bufferedReader);
         } catch (Throwable e) {
            error = e;
            throw e;
         } finally {
            CloseableKt.closeFinally(bufferedReader, error);
         }

         this.config = (new Gson()).fromJson(str, Midi.class);
      } catch (Throwable thrown) {
         // sneakyThrow itself throws, so this throw never runs; it only satisfies the compiler.
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Static bridges through which MidiInputReceiver reaches the config and the private dispatch
    * methods.
    */
   public static final Midi getConfig(MidiController controller) {
      return controller.config;
   }

   public static final void handleContinuous(MidiController controller, InputContinousControl control, int data2) {
      controller.dispatchContinuous(control, data2);
   }

   public static final void handleNotesOff(MidiController controller, InputNotesOff off) {
      controller.dispatchNotesOff(off);
   }

   public static final void handleNotesOn(MidiController controller, InputNotesOn on) {
      controller.dispatchNotesOn(on);
   }

   /**
    * Runs on the main looper as the openDevice callback. A null device gets no entry in
    * openedDevices and no port or reset work.
    */
   private static final void onDeviceOpened(MidiController controller, MidiDevice device) {
      Intrinsics.checkNotNullParameter(controller, "this$0");
      if (device == null) {
         return;
      }
      controller.openedDevices.put(device.getInfo(), device);
      // A receiver is attached only when the device has at least one output port; incoming
      // messages from port 0 then reach MidiInputReceiver.onSend.
      if (device.getInfo().getOutputPortCount() > 0) {
         MidiOutputPort port = device.openOutputPort(0);
         if (port != null) {
            port.connect((MidiReceiver)controller.new MidiInputReceiver());
         }
      }

      MidiInputPort previous = controller.midiInput;
      // The new port is stored before the old one is closed, so midiInput never refers to a port
      // that has already been closed. close errors are swallowed so the reset below still runs.
      controller.midiInput = device.openInputPort(0);
      if (previous != null) {
         try {
            previous.close();
         } catch (Exception e) {
            // close failures are ignored
         }
      }
      // Runs after midiInput points at the new device, so the reset notes reach that device.
      controller.resetOutputs();
   }

   /**
    * Collects the output entries in four groups by action type: unselected special, color and move
    * effects, then presets. It sends "Strobe Off" first and then each group in config order. For
    * example, two "Unselected Preset" entries with indexes 0 and 1 produce two more note-ons after
    * the effect groups. sendNote searches again by type and index, so two entries sharing both
    * values send the first one twice.
    */
   private final void resetOutputs() {
      Midi midi = this.config;
      Iterable outputs;
      Iterator iterator;
      Object element;
      ArrayList specialEffects;
      // With no config or no output list, the group stays null and is skipped when sending.
      if (midi != null) {
         outputs = midi.getOutputNotesOn();
         if (outputs != null) {
            specialEffects = new ArrayList();
            iterator = outputs.iterator();

            while (iterator.hasNext()) {
               element = iterator.next();
               OutputNotesOn it = (OutputNotesOn)element;
               if (Intrinsics.areEqual(it.getActionType(), "Unselected Special Effect")) {
                  specialEffects.add(element);
               }
            }
         } else {
            specialEffects = null;
         }
      } else {
         specialEffects = null;
      }

      midi = this.config;
      ArrayList colorEffects;
      if (midi != null) {
         outputs = midi.getOutputNotesOn();
         if (outputs != null) {
            colorEffects = new ArrayList();
            iterator = outputs.iterator();

            while (iterator.hasNext()) {
               element = iterator.next();
               OutputNotesOn it = (OutputNotesOn)element;
               if (Intrinsics.areEqual(it.getActionType(), "Unselected Color Effect")) {
                  colorEffects.add(element);
               }
            }
         } else {
            colorEffects = null;
         }
      } else {
         colorEffects = null;
      }

      midi = this.config;
      ArrayList moveEffects;
      if (midi != null) {
         outputs = midi.getOutputNotesOn();
         if (outputs != null) {
            moveEffects = new ArrayList();
            iterator = outputs.iterator();

            while (iterator.hasNext()) {
               element = iterator.next();
               OutputNotesOn it = (OutputNotesOn)element;
               if (Intrinsics.areEqual(it.getActionType(), "Unselected Move Effect")) {
                  moveEffects.add(element);
               }
            }
         } else {
            moveEffects = null;
         }
      } else {
         moveEffects = null;
      }

      midi = this.config;
      ArrayList presets = null;
      if (midi != null) {
         outputs = midi.getOutputNotesOn();
         if (outputs != null) {
            presets = new ArrayList();
            iterator = outputs.iterator();

            while (iterator.hasNext()) {
               element = iterator.next();
               OutputNotesOn it = (OutputNotesOn)element;
               if (Intrinsics.areEqual(it.getActionType(), "Unselected Preset")) {
                  presets.add(element);
               }
            }
         }
      }

      // Index -1 makes sendNote take the first "Strobe Off" entry whatever its index. With no such
      // entry, note 0 with velocity 0 is still sent.
      this.sendNote("Strobe Off", -1);
      Iterator notes;
      OutputNotesOn note;
      if (specialEffects != null) {
         notes = specialEffects.iterator();

         while (notes.hasNext()) {
            note = (OutputNotesOn)notes.next();
            this.sendNote(note.getActionType(), note.getIndex());
         }
      }

      if (colorEffects != null) {
         notes = colorEffects.iterator();

         while (notes.hasNext()) {
            note = (OutputNotesOn)notes.next();
            this.sendNote(note.getActionType(), note.getIndex());
         }
      }

      if (moveEffects != null) {
         notes = moveEffects.iterator();

         while (notes.hasNext()) {
            note = (OutputNotesOn)notes.next();
            this.sendNote(note.getActionType(), note.getIndex());
         }
      }

      if (presets != null) {
         notes = presets.iterator();

         while (notes.hasNext()) {
            note = (OutputNotesOn)notes.next();
            this.sendNote(note.getActionType(), note.getIndex());
         }
      }

   }

   /**
    * info is null when no controller entry matched, so actionType is null and nothing is posted.
    * The posted value is data2 * 2 * 255, so a controller value of 64 gives 32640 and 127 gives
    * 64770. The boolean is true for Master Dimmer and false for Sub Dimmer.
    */
   private final void dispatchContinuous(InputContinousControl info, int data2) {
      String actionType;
      if (info != null) {
         actionType = info.getActionType();
      } else {
         actionType = null;
      }

      if (Intrinsics.areEqual(actionType, "Master Dimmer")) {
         EventBus.getDefault().post(new ColorEvent(true, data2 * 2 * 255, info.getIndex()));
      } else if (Intrinsics.areEqual(actionType, "Sub Dimmer")) {
         EventBus.getDefault().post(new ColorEvent(false, data2 * 2 * 255, info.getIndex()));
      }

   }

   /**
    * Only "Stop Special Effect" posts anything, a SpecialEffectEvent with true; every other action
    * type, or a null info, posts nothing.
    */
   private final void dispatchNotesOff(InputNotesOff info) {
      String actionType;
      if (info != null) {
         actionType = info.getActionType();
      } else {
         actionType = null;
      }

      if (Intrinsics.areEqual(actionType, "Stop Special Effect")) {
         EventBus.getDefault().post(new SpecialEffectEvent(info.getIndex(), true));
      } else {
         Intrinsics.areEqual(actionType, "Jordan Special Flash Off");
      }

   }

   /**
    * Maps note-on action types to events. "Strobe" and "TapTempo" post events with no data. The
    * effect starts post SpecialEffectEvent with false, or SelectionEvent with true for move and
    * false for color, each carrying the entry index. Each case confirms its string with equals, so
    * a different string with the same hash posts nothing. A null or unknown type also posts
    * nothing.
    */
   private final void dispatchNotesOn(InputNotesOn info) {
      String actionType;
      if (info != null) {
         actionType = info.getActionType();
      } else {
         actionType = null;
      }

      if (actionType != null) {
         switch(actionType.hashCode()) {
         case -1808113343:
            if (actionType.equals("Strobe")) {
               EventBus.getDefault().post(new StrobeEvent());
               return;
            }
            break;
         case -1606406474:
            if (actionType.equals("Start Special Effect")) {
               EventBus.getDefault().post(new SpecialEffectEvent(info.getIndex(), false));
               return;
            }
            break;
         case -452118184:
            if (actionType.equals("TapTempo")) {
               EventBus.getDefault().post(new TapEvent());
               return;
            }
            break;
         case 323854049:
            if (actionType.equals("Call Preset")) {
               // Sticky posting keeps the last PresetIndexEvent in EventBus, so subscribers that
               // register later still receive the current preset index.
               EventBus.getDefault().postSticky(new PresetIndexEvent(info.getIndex()));
               return;
            }
            break;
         case 594960217:
            actionType.equals("Jordan Special Flash On");
            break;
         case 670886370:
            if (actionType.equals("Start Move Effect")) {
               EventBus.getDefault().post(new SelectionEvent(true, info.getIndex()));
               return;
            }
            break;
         case 856171596:
            if (actionType.equals("Start Color Effect")) {
               EventBus.getDefault().post(new SelectionEvent(false, info.getIndex()));
               return;
            }
         }
      }

   }

   /**
    * The lookup depends on the index. When index is 0 or more, the first output entry matching
    * both action type and index is used. A negative index matches the first entry with that action
    * type alone. The result is a three-byte note-on written to midiInput.
    */
   @Override
   public void sendNote(String actionType, int index) {
      Intrinsics.checkNotNullParameter(actionType, "actionType");
      Object found;
      Iterator iterator;
      if (index >= 0) {
         Midi midi = this.config;
         if (midi != null) {
            Iterable outputs = midi.getOutputNotesOn();
            if (outputs != null) {
               iterator = outputs.iterator();

               while (true) {
                  if (iterator.hasNext()) {
                     Object element = iterator.next();
                     OutputNotesOn it = (OutputNotesOn)element;
                     if (!Intrinsics.areEqual(it.getActionType(), actionType) || it.getIndex() != index) {
                        continue;
                     }

                     found = element;
                     break;
                  }

                  found = null;
                  break;
               }
            } else {
               found = null;
            }
         } else {
            found = null;
         }
      } else {
         Midi midi = this.config;
         if (midi != null) {
            Iterable outputs = midi.getOutputNotesOn();
            if (outputs != null) {
               iterator = outputs.iterator();

               while (true) {
                  if (iterator.hasNext()) {
                     Object element = iterator.next();
                     OutputNotesOn it = (OutputNotesOn)element;
                     if (!Intrinsics.areEqual(it.getActionType(), actionType)) {
                        continue;
                     }

                     found = element;
                     break;
                  }

                  found = null;
                  break;
               }
            } else {
               found = null;
            }
         } else {
            found = null;
         }
      }

      // Without a match, note and velocity both stay 0 and the message is still sent. Values from
      // the entry are narrowed to a byte, so only their low eight bits are sent.
      byte note = found != null ? (byte)((OutputNotesOn)found).getNote() : 0;
      byte[] midiData = new byte[32];
      // Status byte 0x90, a MIDI note-on on channel 1; it is the same value MidiInputReceiver
      // treats as note-on.
      midiData[0] = -112;
      midiData[1] = note;
      // Only the first three of the 32 bytes are sent; the rest stay zero and unused.
      midiData[2] = found != null ? (byte)((OutputNotesOn)found).getVelocity() : 0;

      try {
         MidiInputPort port = this.midiInput;
         if (port != null) {
            // Nothing is sent until a device has opened. Send exceptions are swallowed so that
            // callers such as resetOutputs keep going.
            port.send(midiData, 0, 3);
         }
      } catch (Exception e) {
         // send failures are ignored
      }

   }

   /**
    * Records the device and opens it asynchronously. Each call opens the device again, even one
    * already open.
    */
   @Override
   public void onDeviceAdded(MidiDeviceInfo device) {
      Intrinsics.checkNotNullParameter(device, "device");
      this.connectedDevices.add(device);
      MidiManager manager = this.midiManager;
      if (manager == null) {
         Intrinsics.throwUninitializedPropertyAccessException("midiManager");
         manager = null;
      }

      // The Handler on the main looper makes onDeviceOpened, and therefore resetOutputs, run on
      // the main thread.
      manager.openDevice(device, openedDevice -> onDeviceOpened(this, openedDevice), new Handler(Looper.getMainLooper()));
   }

   @Override
   public void onDeviceRemoved(MidiDeviceInfo device) {
      Intrinsics.checkNotNullParameter(device, "device");
      this.connectedDevices.remove(device);
      // Closes the device only if its open callback already stored it; a device still opening is
      // left as it is.
      MidiDevice opened = this.openedDevices.remove(device);
      if (opened != null) {
         try {
            opened.close();
         } catch (Exception e) {
            // close failures are ignored
         }
      }
   }

   @Override
   public void setMidiManager(MidiManager midiManager) {
      Intrinsics.checkNotNullParameter(midiManager, "midiManager");
      // Assigned before the replay below, because onDeviceAdded reads this field.
      this.midiManager = midiManager;
      // Devices connected before the caller registers its DeviceCallback are never reported to it.
      for (MidiDeviceInfo device : midiManager.getDevices()) this.onDeviceAdded(device);
   }

   // Rethrows a checked exception without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // Generics erase the cast to T, so the original throwable propagates unchanged and no
      // RuntimeException is ever returned.
      throw (T) thrown;
   }

   /**
    * Inner class, so it reads the enclosing controller's config. Status bytes are compared
    * exactly: note-on 0x90, note-off 0x80 and control change 0xB0, all on channel 1; any other
    * status, including other channels, is ignored.
    */
   public final class MidiInputReceiver extends MidiReceiver {
      // msg[offset] holds the status byte, msg[offset + 1] the note or controller number,
      // msg[offset + 2] the value.
      @Override
      public void onSend(byte[] msg, int offset, int count, long timestamp) {
         Intrinsics.checkNotNullParameter(msg, "msg");
         // Shorter messages are dropped. Only the three bytes starting at offset are read,
         // whatever count says.
         if (count < 3) {
            return;
         }
         // Masking and then casting back to byte keeps the signed value, so data bytes 0 to 127,
         // such as 0x40 = 64, compare as their plain numbers.
         int command = (byte)(msg[offset + 1] & 255);
         int data2 = (byte)(msg[offset + 2] & 255);
         byte commandByte = msg[offset];
         Object match;
         if (commandByte == -112) {
            Midi midi = MidiController.getConfig(MidiController.this);
            if (midi != null) {
               Iterable notesOn = midi.getInputNotesOn();
               if (notesOn != null) {
                  Iterator iterator = notesOn.iterator();

                  while (true) {
                     if (iterator.hasNext()) {
                        Object element = iterator.next();
                        InputNotesOn it = (InputNotesOn)element;
                        if (it.getNote() != command) {
                           continue;
                        }

                        match = element;
                        break;
                     }

                     match = null;
                     break;
                  }
               } else {
                  match = null;
               }
            } else {
               match = null;
            }

            // When no entry has this note, match is null and the dispatch posts nothing; only the
            // first matching entry is used.
            MidiController.handleNotesOn(MidiController.this, (InputNotesOn)match);
         } else if (commandByte == -128) {
            Midi midi = MidiController.getConfig(MidiController.this);
            if (midi != null) {
               Iterable notesOff = midi.getInputNotesOff();
               if (notesOff != null) {
                  Iterator iterator = notesOff.iterator();

                  while (true) {
                     if (iterator.hasNext()) {
                        Object element = iterator.next();
                        InputNotesOff it = (InputNotesOff)element;
                        if (it.getNote() != command) {
                           continue;
                        }

                        match = element;
                        break;
                     }

                     match = null;
                     break;
                  }
               } else {
                  match = null;
               }
            } else {
               match = null;
            }

            MidiController.handleNotesOff(MidiController.this, (InputNotesOff)match);
         } else if (commandByte == -80) {
            Midi midi = MidiController.getConfig(MidiController.this);
            if (midi != null) {
               Iterable controls = midi.getInputContinousControl();
               if (controls != null) {
                  Iterator iterator = controls.iterator();

                  while (true) {
                     if (iterator.hasNext()) {
                        Object element = iterator.next();
                        InputContinousControl it = (InputContinousControl)element;
                        if (it.getController() != command) {
                           continue;
                        }

                        match = element;
                        break;
                     }

                     match = null;
                     break;
                  }
               } else {
                  match = null;
               }
            } else {
               match = null;
            }

            MidiController.handleContinuous(MidiController.this, (InputContinousControl)match, data2);
         }

      }
   }
}
