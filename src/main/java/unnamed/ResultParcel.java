/*
 * Reads a ResultParcel from a Parcel by walking past its fields without keeping any, so every
 * result read is an empty ResultParcel. The reader finds where the object ends, skips field after
 * field until the position reaches that end, and checks the end before returning.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/** The result inside a {@link ResponseParcel}; its fields are read past. */
public final class ResultParcel {
  public static final Parcelable.Creator<ResultParcel> CREATOR =
      new Parcelable.Creator<ResultParcel>() {
        @Override
        public ResultParcel createFromParcel(Parcel parcel) {
          int end = ParcelReader.readObjectEnd(parcel);
          // Each pass reads one field header and skips that field, moving the position forward; an
          // object with no fields leaves the loop at once.
          while (parcel.dataPosition() < end) {
            ParcelReader.skipField(parcel, ParcelReader.readFieldHeader(parcel));
          }
          ParcelReader.checkAtEnd(parcel, end);
          return new ResultParcel();
        }

        @Override
        public ResultParcel[] newArray(int size) {
          return new ResultParcel[size];
        }
      };
}
