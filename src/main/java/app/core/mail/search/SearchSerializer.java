/*
 * Turns a LocalSearch into a byte array through a Parcel using Java serialization, and reads it
 * back the same way. Both methods recycle their Parcel in a finally block, even when writing or
 * reading throws.
 */
package app.core.mail.search;

import android.os.Parcel;

import com.drarezo.mail.search.LocalSearch;

/**
 * A LocalSearch as bytes (an intent extra of the message list) and back.
 */
public class SearchSerializer {

    public static byte[] serialize(LocalSearch search) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeSerializable(search);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    public static LocalSearch deserialize(byte[] bytes) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the read position at the end of the data, so it is reset to 0
            // before readSerializable.
            parcel.setDataPosition(0);
            return (LocalSearch) parcel.readSerializable();
        } finally {
            parcel.recycle();
        }
    }
}
