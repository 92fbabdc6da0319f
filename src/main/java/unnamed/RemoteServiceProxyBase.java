/*
 * Base for binder clients: it builds request parcels stamped with its interface descriptor and
 * sends them as one-way transactions.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteServiceProxyBase implements IInterface {
  public final IBinder remote;
  public final String descriptor;

  public RemoteServiceProxyBase(IBinder remote, String descriptor) {
    this.remote = remote;
    this.descriptor = descriptor;
  }

  @Override
  public IBinder asBinder() {
    return remote;
  }

  public final Parcel obtainRequestParcel() {
    Parcel data = Parcel.obtain();
    // The interface token goes first so the receiving side can check the descriptor before it
    // reads any arguments.
    data.writeInterfaceToken(descriptor);
    return data;
  }

  /**
   * Transact binder request one-way; the parcel is recycled afterwards.
   */
  public final void transact(int requestCode, Parcel data) throws RemoteException {
    try {
      // With FLAG_ONEWAY no reply parcel is passed, so nothing comes back. The finally recycles
      // the request even when transact throws, so callers must not reuse the parcel.
      remote.transact(requestCode, data, null, IBinder.FLAG_ONEWAY);
    } finally {
      data.recycle();
    }
  }
}
