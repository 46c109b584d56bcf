/*
 * Reads and writes nullable values to an Android Parcel, putting a presence flag before each value
 * so that null survives the round trip. A Parcel is read in order, so every read call must come in
 * the same order and for the same type as its matching write call. Most values use a one-byte
 * flag, 0 for null and 1 otherwise. A Boolean instead packs the flag and the value into a
 * two-element boolean array.
 */
package de.evlabex.accept.sdk.util;

import android.os.Parcel;

import java.math.BigInteger;

public class ParcelUtils {

    public static String readStringFromParcel (Parcel parcel) {
        // Any nonzero flag byte counts as present, and the string is read only then, so a null
        // written by writeStringToParcel uses up just the flag.
        boolean exists = parcel.readByte() != 0;
        String username = null;
        if (exists) {
            username = parcel.readString();
        }
        return username;
    }

    public static Integer readIntFromParcel (Parcel parcel) {
        boolean exists = parcel.readByte() != 0;
        Integer val = null;
        if (exists) {
            val = parcel.readInt();
        }
        return val;
    }

    public static Character readCharFromParcel (Parcel parcel) {
        boolean exists = parcel.readByte() != 0;
        char[] val = null;
        if (exists) {
            // The one-element array must match the single-char array written by
            // writeCharacterToParcel.
            val = new char[1];
            parcel.readCharArray(val);
        } else {
            return null;
        }
        return val[0];
    }

    public static byte[] readFixedByteArrayFromParcel (Parcel parcel, int len) {
        boolean exists = parcel.readByte() != 0;
        byte[] val = null;
        if (exists) {
            // len must equal the length that was written, since writeFixedByArrayToParcel stores
            // no length; readByteArray fills this preallocated array.
            val = new byte[len];
            parcel.readByteArray(val);
        }
        return val;
    }

    public static Boolean readBooleanFromParcel (Parcel parcel) {
        // Index 0 holds presence and index 1 holds the value, as laid out by writeBooleanToParcel.
        boolean exists[] = new boolean[2];
        parcel.readBooleanArray(exists);
        Boolean b = null;
        if (exists[0]) {
            b = exists[1];
        }
        return b;
    }

    public static BigInteger readBigIntFromParcel(Parcel parcel) {
        boolean exists = parcel.readByte() != 0;
        BigInteger val = null;
        if (exists) {
            val = (BigInteger)parcel.readSerializable();
        }
        return val;
    }

    public static byte[] readVarByteArrayFromParcel(Parcel parcel) {
        boolean exists = parcel.readByte() != 0;
        byte[] val = null;
        if (exists) {
            // The length stored by writeVarByteArrayToParcel sizes the array, so callers need not
            // know it in advance.
            int len = parcel.readInt();
            val = new byte[len];
            parcel.readByteArray(val);
        }
        return val;
    }


    public static void writeStringToParcel (Parcel parcel, String key) {
        if (key == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeString(key);
        }
    }

    public static void writeIntegerToParcel (Parcel parcel, Integer i) {
        if (i == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(i);
        }
    }

    public static void writeCharacterToParcel (Parcel parcel, Character c) {
        if (c == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            char[] carray = new char[1];
            carray[0] = c;
            parcel.writeCharArray(carray);
        }
    }

    public static void writeFixedByArrayToParcel(Parcel parcel, byte[] b) {
        if (b == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeByteArray(b);
        }
    }

    public static void writeBooleanToParcel (Parcel parcel, Boolean b) {
        boolean[] exists = new boolean[2];
        // A null Boolean is written as {false, false} and Boolean.TRUE as {true, true}.
        exists[0] = b != null ? true : false;
        exists[1] = (b != null) ? (boolean)b : false;
        parcel.writeBooleanArray(exists);
    }

    public static void writeBigIntToParcel (Parcel parcel, BigInteger integer) {
        if (integer == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            // Stored with Java serialization; readBigIntFromParcel casts it back to BigInteger.
            parcel.writeSerializable(integer);
        }
    }

    public static void writeVarByteArrayToParcel (Parcel parcel, byte[] b) {
        if (b == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            // Writing the length before the bytes is what lets readVarByteArrayFromParcel size its
            // buffer.
            parcel.writeInt(b.length);
            parcel.writeByteArray(b);
        }
    }
}
