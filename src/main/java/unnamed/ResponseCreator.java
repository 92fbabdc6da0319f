/*
 * Rebuilds a ResponseParcel by reading field headers until the object's end position: field 1 is
 * the version code, field 2 a nested ResultParcel, and any other field is skipped. Absent fields
 * leave the version code at 0 and the result null.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/** Creates {@link ResponseParcel} instances from a parcel. */
public final class ResponseCreator
    implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = ParcelReader.readObjectEnd(parcel);
    int versionCode = 0;
    ResultParcel result = null;
    while (parcel.dataPosition() < end) {
      int header = ParcelReader.readFieldHeader(parcel);
      switch (ParcelReader.fieldId(header)) {
        default:
          ParcelReader.skipField(parcel, header);
          break;
        case 2:
          result =
              ParcelReader.readParcelable(parcel, header, ResultParcel.CREATOR);
          break;
        case 1:
          versionCode = ParcelReader.readInt(parcel, header);
          break;
        }
    }
    ParcelReader.checkAtEnd(parcel, end);
    return new ResponseParcel(versionCode, result);
  }
  
  @Override
  public final Object[] newArray(int size) {
    // Returns a ResponseParcel array of the given size with every slot null.
    return new ResponseParcel[size];
  }
}
