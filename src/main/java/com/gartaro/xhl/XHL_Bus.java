/*
 * Holds enums that give each bus type and each device support state an int value, read through
 * getValue.
 */
package com.gartaro.xhl;

public class XHL_Bus {

    public enum BusType {
        /**
         * BT_Unknown is -1; the other types run 0 to 4 in declaration order.
         */
        BT_Unknown(-1),
        BT_DasUsb(0),
        BT_DasUsbSecondary(0 + 1),
        BT_DasNet(0 + 2),
        BT_Artnet(0 + 3),
        BT_DasTest(0 + 4);

        private final int value;

        private BusType(int value) {
            this.value = value;
        }

        /**
         * Only BT_Artnet has a configuration class; every other type, BT_Unknown included, yields
         * null.
         */
        public XHL_BusConfiguration createInstance(long obj) {
            if (this.equals(BT_Artnet)) {
                return new XHL_ArtNetBusConfiguration(obj);
            } else {
                return null;
            }
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Values run 0 to 10 in declaration order.
     */
    public enum SupportState {
        SS_Supported(0),
        SS_SupportedButWrongDongle(0 + 1),
        SS_SupportedButWrongNap(0 + 2),
        SS_SupportedButTooOldFirmware(0 + 3),
        SS_SupportedButTooRecentFirmware(0 + 4),
        SS_FilteredDevice(0 + 5),
        SS_NotSupported(0 + 6),
        SS_AlreadyUsed(0 + 7),
        SS_Unknown(0 + 8),
        SS_PermissionDenied(0 + 9),
        SS_TotallyUnknown(0 + 10);

        private final int value;

        private SupportState(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }
}
