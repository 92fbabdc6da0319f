/*
 * Pairs a version code with its ResultParcel; both public fields are set once by the constructor.
 */
package unnamed;

/** A response read by {@link ResponseCreator}: its version and its result. */
public final class ResponseParcel {
  public final int versionCode;
  public final ResultParcel result;

  public ResponseParcel(int versionCode, ResultParcel result) {
    this.versionCode = versionCode;
    this.result = result;
  }
}
