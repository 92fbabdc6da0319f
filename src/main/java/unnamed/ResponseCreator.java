package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/** Creates {@link ResponseParcel} instances from a parcel. */
public final class ResponseCreator
    implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int i = ParcelReader.readObjectEnd(parcel);
    int j = 0;
    ResultParcel head = null;
    while (parcel.dataPosition() < i) {
      int k = ParcelReader.readFieldHeader(parcel);
      switch (ParcelReader.fieldId(k)) {
        default:
          ParcelReader.skipField(parcel, k);
          break;
        case 2:
          head =
              ParcelReader.readParcelable(parcel, k, ResultParcel.CREATOR);
          break;
        case 1:
          j = ParcelReader.readInt(parcel, k);
          break;
        }
    }
    ParcelReader.checkAtEnd(parcel, i);
    return new ResponseParcel(j, head);
  }
  
  @Override
  public final Object[] newArray(int size) {
    return new ResponseParcel[size];
  }
}
