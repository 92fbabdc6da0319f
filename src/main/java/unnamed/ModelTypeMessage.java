/*
 * Defines a lite message carrying a model type and a version, answering generic requests through
 * dynamicMethod in the same way as the other lite messages. Its nested ModelType enum gives three
 * named constants the numbers 0, 1 and 2, and the message info array ends with ModelType's
 * verifier after three strings.
 */
package unnamed;

public final class ModelTypeMessage
    extends LiteMessage<ModelTypeMessage, ModelTypeMessage.Builder>
    implements MessageView {
  private static final ModelTypeMessage DEFAULT_INSTANCE;
  private static volatile MessageParser<ModelTypeMessage> PARSER;
  private int bitField0_;
  private int modelType_;
  private int version_;

  public ModelTypeMessage() {}

  @Override
  public final Object dynamicMethod(int method, Object arg1, Object arg2) {
    switch (MethodSwitchMap.ordinals[method - 1]) {
      case 1:
        return new ModelTypeMessage();
      case 2:
        return new Builder(null);
      case 3:
        // Unlike the other messages here, the descriptor array also holds an enum verifier object
        // alongside the strings.
        Object[] objects =
            new Object[] {"", "", "", ModelType.getVerifier()};
        return LiteMessage.newMessageInfo(
              DEFAULT_INSTANCE,
            "",
            objects);
      case 4:
        return DEFAULT_INSTANCE;
      case 5:
        // The parser is created lazily once, under the class lock, and then shared by all callers.
        MessageParser<ModelTypeMessage> parser = PARSER;
        if (parser == null) {
          synchronized (ModelTypeMessage.class) {
            parser = PARSER;
            if (parser == null) {
              parser = new LiteMessage.InstanceParser<>(DEFAULT_INSTANCE);
              PARSER = parser;
            }
          }
        }
        return parser;
      case 6:
        return (byte) 1;
      case 7:
        return null;
      default:
        throw new UnsupportedOperationException();
    }
  }

  public enum ModelType implements NumberedEnum {

    UNKNOWN_MODEL_TYPE(0),
    STABLE_MODEL(1),
    LATEST_MODEL(2),
    ;

    /**
     * CONVERTER maps between numbers and constants through ModelTypeMap; getVerifier returns a
     * separate shared verifier.
     */
    public static final EnumValueMap<ModelType> CONVERTER = new ModelTypeMap();

    public final int number;

    private ModelType(int value) {
      this.number = value;
    }

    public static EnumValueVerifier getVerifier() {
      return ModelTypeVerifier.INSTANCE;
    }

    @Override
    public final int getNumber() {
      return this.number;
    }

    @Override
    public final String toString() {
      // Gives identity details instead of just the name, such as the class name, an @ with the
      // identity hash in hex, then number=1 name=STABLE_MODEL; code that needs only the name
      // should call name().
      return "<" + ModelType.class.getName() + '@' + Integer.toHexString(System.identityHashCode(this)) + " number="
          + this.number + " name=" + name() + '>';
    }

  }


  public static final class Builder extends LiteMessage.BaseBuilder<ModelTypeMessage, Builder>
      implements MessageView {
    public Builder() {
      super(ModelTypeMessage.getDefaultInstance());
    }

    public Builder(MethodSwitchMap arg0) {
      this();
    }
  }

  static {
    // Runs once at class load, so DEFAULT_INSTANCE is registered before any Builder is created.
    ModelTypeMessage defaultInstance = new ModelTypeMessage();
    DEFAULT_INSTANCE = defaultInstance;
    LiteMessage.registerDefaultInstance(ModelTypeMessage.class, defaultInstance);
  }

  public static ModelTypeMessage getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }
}
