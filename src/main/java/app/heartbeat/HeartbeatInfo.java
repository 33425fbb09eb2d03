/*
 * Reports which heartbeat scope is active for an API key; COMBINED's value 3 is SDK's 1 plus
 * GLOBAL's 2.
 */
package app.heartbeat;

public interface HeartbeatInfo {
    HeartbeatInfo.Scope getStatus(String apiKey);


    public static enum Scope {
        NONE(0),
        SDK(1),
        GLOBAL(2),
        COMBINED(3);

        private final int value;

        private Scope(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }
}
