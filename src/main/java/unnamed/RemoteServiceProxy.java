/*
 * Holds a binder with its interface descriptor and returns that same binder from asBinder, making
 * no calls of its own.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public class RemoteServiceProxy implements IInterface {
  public final IBinder remote;
  public final String descriptor;

  public RemoteServiceProxy(IBinder remote, String descriptor) {
    this.remote = remote;
    this.descriptor = descriptor;
  }

  @Override
  public IBinder asBinder() {
    return remote;
  }
}
