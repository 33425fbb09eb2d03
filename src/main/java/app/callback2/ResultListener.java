/*
 * Callback contract that receives a target together with its payload in one call.
 */
package app.callback2;

public interface ResultListener {
   void onResult(Target target, Payload payload);
}
