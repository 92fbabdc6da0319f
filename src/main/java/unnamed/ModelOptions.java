/*
 * Defines a lite message holding a model config, two sets of model conditions and an enabled flag,
 * plus a nested ModelConditions message with four on-device flags. Each type answers generic
 * requests through dynamicMethod, which picks an action from MethodSwitchMap.ordinals: a new
 * instance, a new builder, message info, the default instance, a shared parser, an initialization
 * byte or null. Each class builds and registers its default instance in a static initializer, and
 * each Builder starts from that instance.
 */
package unnamed;

public final class ModelOptions
    extends LiteMessage<ModelOptions, ModelOptions.Builder>
    implements MessageView {
  private static final ModelOptions DEFAULT_INSTANCE;
  private static volatile MessageParser<ModelOptions> PARSER;

  public static final class ModelConditions
      extends LiteMessage<ModelConditions, ModelConditions.Builder>
      implements MessageView {
    private static final ModelConditions DEFAULT_INSTANCE;
    private static volatile MessageParser<ModelConditions> PARSER;
    private boolean onDeviceIot_;
    private boolean onDeviceOptMobile_;
    private boolean onDevicePixel_;
    private boolean onDeviceTail_;
    private int bitField0_;

    public ModelConditions() {}

    @Override
    public final Object dynamicMethod(int method, Object arg1, Object arg2) {
      // The method code is 1-based and is shifted down by one to index MethodSwitchMap.ordinals,
      // so a code of 0 indexes -1 and throws; any ordinal not listed throws
      // UnsupportedOperationException.
      switch (MethodSwitchMap.ordinals[method - 1]) {
        case 1:
          return new ModelConditions();
        case 2:
          return new Builder(null);
        case 3:
          // The message info is built from DEFAULT_INSTANCE and this descriptor array, so it
          // relies on the static initializer having already set DEFAULT_INSTANCE.
          Object[] objects = new Object[] {
              "", "", "", "", ""
          };
          return LiteMessage.newMessageInfo(
              DEFAULT_INSTANCE,
              "",
              objects);
        case 4:
          return DEFAULT_INSTANCE;
        case 5:
          // Double-checked locking: the volatile PARSER is read once, then read again under the
          // class lock, so at most one parser is created and every caller gets that same instance.
          MessageParser<ModelConditions> parser = PARSER;
          if (parser == null) {
            synchronized (ModelConditions.class) {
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

    public static final class Builder extends LiteMessage.BaseBuilder<ModelConditions, Builder>
        implements MessageView {
      public Builder() {
        super(ModelConditions.getDefaultInstance());
      }

      /**
       * The MethodSwitchMap argument is ignored; dynamicMethod passes null and still gets a
       * builder over the default instance.
       */
      public Builder(MethodSwitchMap arg0) {
        this();
      }
    }

    static {
      // The default instance must be set and registered before getDefaultInstance or a Builder is
      // used, because both read DEFAULT_INSTANCE.
      ModelConditions defaultInstance = new ModelConditions();
      DEFAULT_INSTANCE = defaultInstance;
      LiteMessage.registerDefaultInstance(ModelConditions.class, defaultInstance);
    }

    public static ModelConditions getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }
  }

  private ModelConfig config_;
  private ModelOptions.ModelConditions primaryConditions_;
  private ModelOptions.ModelConditions secondaryConditions_;
  private boolean enabled_;
  private int bitField0_;

  public ModelOptions() {}

  @Override
  public final Object dynamicMethod(int method, Object arg1, Object arg2) {
    switch (MethodSwitchMap.ordinals[method - 1]) {
      case 1:
        return new ModelOptions();
      case 2:
        return new Builder(null);
      case 3:
        Object[] objects = new Object[] {
            "",
            "",
            "",
            "",
            ""
        };
        return LiteMessage.newMessageInfo(
            DEFAULT_INSTANCE,
            "",
            objects);
      case 4:
        return DEFAULT_INSTANCE;
      case 5:
        // Same lazy parser as in ModelConditions but locked on ModelOptions.class, so each message
        // type keeps its own parser.
        MessageParser<ModelOptions> parser = PARSER;
        if (parser == null) {
          synchronized (ModelOptions.class) {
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

  public static final class Builder extends LiteMessage.BaseBuilder<ModelOptions, Builder>
      implements MessageView {
    public Builder() {
      super(ModelOptions.getDefaultInstance());
    }

    public Builder(MethodSwitchMap arg0) {
      this();
    }
  }

  static {
    // Registers the outer default instance under ModelOptions.class, separately from the nested
    // ModelConditions registration.
    ModelOptions defaultInstance = new ModelOptions();
    DEFAULT_INSTANCE = defaultInstance;
    LiteMessage.registerDefaultInstance(ModelOptions.class, defaultInstance);
  }

  public static ModelOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }
}
