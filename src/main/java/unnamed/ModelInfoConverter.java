/*
 * Declares an EnumValueMap for ModelInfo values, with no members of its own.
 */
package unnamed;

public final class ModelInfoConverter implements EnumValueMap<ModelInfo> {
}
