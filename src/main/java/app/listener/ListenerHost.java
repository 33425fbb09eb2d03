/*
 * Lets a host accept one listener that is notified with a change event.
 */
package app.listener;

public interface ListenerHost {
   void setListener(Listener listener);

   public interface Listener {
      void onChanged(ChangeEvent event);
   }
}
