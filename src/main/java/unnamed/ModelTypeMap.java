package unnamed;

/** The {@link EnumValueMap} of {@link ModelTypeMessage.ModelType}. */
public final class ModelTypeMap implements EnumValueMap<ModelTypeMessage.ModelType> {
}
