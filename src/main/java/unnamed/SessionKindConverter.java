package unnamed;

/** Converts wire numbers to {@link SessionEnums.SessionKind} values. */
public final class SessionKindConverter
        implements ValueConverter<Integer, SessionEnums.SessionKind> {
}
