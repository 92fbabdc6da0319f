package unnamed;

/** Tells which numbers are values of an enum. */
public interface EnumValueVerifier {
}
