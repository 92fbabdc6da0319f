/*
 * Reads objects from a Parcel field by field: readObjectEnd checks the object header and gives the
 * object's end, each field is read as a header followed by its value or skipped, and checkAtEnd
 * confirms the object was read exactly.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads objects written field by field: each field starts with a header int holding its id in
 * the low 16 bits and its size in the high 16 bits, or 0xFFFF there and the size in the next int.
 */
public final class ParcelReader {
  /**
   * The field id that an object header must carry.
   */
  private static final int OBJECT_HEADER = 0x4F45;

  private ParcelReader() {}

  public static int readFieldHeader(Parcel parcel) {
    return parcel.readInt();
  }

  public static int fieldId(int header) {
    return header & 0xFFFF;
  }

  public static int readSize(Parcel parcel, int header) {
    // When the high 16 bits are all set, the size follows in its own int: header 0xFFFF0003 is
    // field 3 with its size in the next int, and 0x00080002 is field 2 of 8 bytes.
    if ((header & 0xFFFF0000) != 0xFFFF0000) {
      return (header >> 16) & 0xFFFF;
    }
    return parcel.readInt();
  }

  public static void skipField(Parcel parcel, int header) {
    int size = readSize(parcel, header);
    parcel.setDataPosition(parcel.dataPosition() + size);
  }

  public static int readInt(Parcel parcel, int header) {
    // The size is read only to move past an extended size int; the value is always the next 4
    // bytes.
    readSize(parcel, header);
    return parcel.readInt();
  }

  public static <T> T readParcelable(Parcel parcel, int header, Parcelable.Creator<T> creator) {
    int size = readSize(parcel, header);
    int position = parcel.dataPosition();
    // A size of 0 means a null value, and nothing is read.
    if (size == 0) {
      return null;
    }
    T result = creator.createFromParcel(parcel);
    // Jumps to the field's end whatever the creator read, so the next header is read from the
    // right place.
    parcel.setDataPosition(position + size);
    return result;
  }

  /** Reads the object header and returns the position where the object ends. */
  public static int readObjectEnd(Parcel parcel) {
    int header = readFieldHeader(parcel);
    int size = readSize(parcel, header);
    int start = parcel.dataPosition();
    if (fieldId(header) != OBJECT_HEADER) {
      throw new IllegalStateException("Expected object header. Got 0x" + Integer.toHexString(header));
    }
    int end = start + size;
    // end < start catches an int overflow from a huge size.
    if (end < start || end > parcel.dataSize()) {
      throw new IllegalStateException("Size read is invalid start=" + start + " end=" + end);
    }
    return end;
  }

  public static void checkAtEnd(Parcel parcel, int end) {
    // Fails both when the object was read too little and when it was read too far.
    if (parcel.dataPosition() != end) {
      throw new IllegalStateException("Overread allowed size end=" + end);
    }
  }
}
