package unnamed;

public final class ConfigStateConverter
        implements ValueConverter<Integer, SessionEnums.SessionType> {
}
