package app.parcel;

import android.os.Parcel;

/**
 * Utilities for writing field data in a length-backfilled layout. Fields whose payload
 * length isn't fixed up front (Strings) are prefixed with a length word; that length is
 * written as a placeholder 0 up front, and patched once the body has been written. Fields
 * whose payload is a fixed-size primitive (int, long) use an inline size encoded directly
 * in the header word.
 */
public abstract class ParcelWriter {

    /** Starts an object header. Pair with {@link #finishObjectHeader} to backfill the length. */
    public static int beginObjectHeader(Parcel parcel) {
        // 20293 is the id written in the object header word
        return writeHeaderStart(parcel, 20293);
    }

    /** Backfills the length of an object whose header was started with {@link #beginObjectHeader}. */
    public static void finishObjectHeader(Parcel parcel, int startPosition) {
        // The stored length runs from startPosition to the current position, so it excludes the
        // header word and the size word themselves.
        backfillSize(parcel, startPosition);
    }

    public static void writeIntField(Parcel parcel, int fieldId, int value) {
        // A 4-byte int fits inline. For fieldId 2 the header word is 2 | (4 << 16) = 0x00040002,
        // and no separate size word follows.
        writeHeader(parcel, fieldId, 4);
        parcel.writeInt(value);
    }

    public static void writeLongField(Parcel parcel, int fieldId, long value) {
        writeHeader(parcel, fieldId, 8);
        parcel.writeLong(value);
    }

    /**
     * A null {@code value} writes a zero-size header when {@code writeIfNull} is set, so the
     * field is still present on the wire and can be skipped (or treated as null) by the reader.
     * When {@code writeIfNull} is false and {@code value} is null the field is omitted entirely.
     */
    public static void writeStringField(Parcel parcel, int fieldId, String value, boolean writeIfNull) {
        if (value == null) {
            if (writeIfNull) {
                // A zero-size inline header lets a reader tell "present but null" apart from
                // "absent".
                writeHeader(parcel, fieldId, 0);
            }
            return;
        }
        int startPosition = writeHeaderStart(parcel, fieldId);
        parcel.writeString(value);
        backfillSize(parcel, startPosition);
    }

    /** Writes {@code fieldId | 0xFFFF0000} as the header word, then a placeholder size. Returns the position just after the size word. */
    private static int writeHeaderStart(Parcel parcel, int fieldId) {
        // The 0xFFFF in the high half means "size is in the next word". fieldId must fit in the
        // low 16 bits or it merges into that marker.
        parcel.writeInt(fieldId | 0xFFFF0000);
        parcel.writeInt(0); // placeholder
        return parcel.dataPosition();
    }

    /** Seeks back to {@code startPosition - 4}, writes the size in bytes of data written since then, and restores the cursor. */
    private static void backfillSize(Parcel parcel, int startPosition) {
        int endPosition = parcel.dataPosition();
        // startPosition - 4 is the placeholder word written by writeHeaderStart.
        parcel.setDataPosition(startPosition - 4);
        parcel.writeInt(endPosition - startPosition);
        parcel.setDataPosition(endPosition);
    }

    /**
     * Writes a field header whose size fits inline (shifted into the high 16 bits of the header
     * word). If {@code size} doesn't fit — which shouldn't happen for the fixed-size callers
     * above — falls back to the same 0xFFFF0000-marker + size-word form used by
     * {@link #writeHeaderStart}.
     */
    private static void writeHeader(Parcel parcel, int fieldId, int size) {
        // 0xFFFF itself is the long-form marker, so sizes of 0xFFFF or more need the separate size
        // word.
        if (size >= 0xFFFF) {
            parcel.writeInt(fieldId | 0xFFFF0000);
            parcel.writeInt(size);
        } else {
            parcel.writeInt(fieldId | (size << 16));
        }
    }
}
