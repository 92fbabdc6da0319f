/*
 * Declares a converter from Integer to SessionEnums.SessionType, with no members of its own.
 */
package unnamed;

public final class SessionTypeConverter
        implements ValueConverter<Integer, SessionEnums.SessionType> {
}
