/*
 * Defines a message type and its nested SessionDetails message, each with a builder, a registered
 * default instance and a lazily made parser. A builder starts from the default instance and calls
 * copyInstance on its first write. Each builder setter then goes through a static apply method to
 * the instance's own setter. The instance setters store a value and raise a bit in bitField0_ for
 * single fields, or append enum numbers to an int list for repeated ones. The base class asks
 * dynamicMethod, one switch, for new instances, builders, message info, the default instance and
 * the parser.
 */
package unnamed;

public final class SessionMessage
       extends MessageBase<SessionMessage, SessionMessage.SessionMessageBuilder> implements MessageAccessor {
  private SessionMessage() {
  }

  public static final class SessionMessageBuilder
         extends MessageBase.Builder<SessionMessage, SessionMessageBuilder> implements MessageAccessor {
    public SessionMessageBuilder() {
      super(SessionMessage.getDefaultInstance());
    }

    public SessionMessageBuilder(GeneratedArgs args) {
      this();
    }
  }

  @Override
  @SuppressWarnings({"unchecked", "fallthrough"})
  public final Object dynamicMethod(int method, Object arg0, Object arg1) {
    // The method number is shifted down by one to index GeneratedArgs.methodMap, so it must be at
    // least 1. A mapped value outside 1 to 7 falls out of the switch and ends in
    // UnsupportedOperationException.
    switch (GeneratedArgs.methodMap[method - 1]) {
      // new mutable instance
      case 1: {
        return new SessionMessage();
      }
      // new builder
      case 2: {
        // The builder constructor ignores its GeneratedArgs argument, so null is passed.
        return new SessionMessageBuilder(null);
      }
      // message info
      case 3: {
          Object[] objects = new Object[] {"", "", "", ""};
          String info = "";
          // Message info pairs the default instance with the info string and the object table.
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      // default instance
      case 4: {
        return DEFAULT_INSTANCE;
      }
      // lazily created parser
      case 5: {
        // Double-checked locking: the volatile field is read once without the lock and again
        // inside it, so concurrent first calls create and publish just one parser.
        Parser<SessionMessage> parser = PARSER;
        if (parser == null) {
          synchronized (SessionMessage.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<SessionMessage>(
                      DEFAULT_INSTANCE);
              PARSER = parser;
            }
          }
        }
        return parser;
    }
    // Case 6 answers with the byte 1 and case 7 with null, whatever the arguments.
    case 6: {
      return (byte) 1;
    }
    case 7: {
      return null;
    }
  }
  throw new UnsupportedOperationException();
}


/**
 * Created and registered once during class initialisation. Builders start from it and the parser
 * is built from it.
 */
private static final SessionMessage DEFAULT_INSTANCE;
static {
  DEFAULT_INSTANCE = new SessionMessage();
  registerDefaultInstance(SessionMessage.class, DEFAULT_INSTANCE);
}

public static SessionMessage getDefaultInstance() {
  return DEFAULT_INSTANCE;
}

/**
 * Stays null until case 5 of dynamicMethod first runs. It is volatile so that a parser written
 * under the lock is seen by threads that skip the lock.
 */
private static volatile Parser<SessionMessage> PARSER;

private int bitField0_;
private int version_;
private Metadata metadata_;
private SessionDetails details_;

/**
 * Nested message holding a connection kind, credentials, settings, an enabled flag and two
 * repeated enum lists. Its presence bits are 0x1 for kind, 0x4 for enabled, 0x8 for credentials
 * and 0x10 for settings.
 */
public static final class SessionDetails
       extends MessageBase<SessionDetails, SessionDetails.SessionDetailsBuilder> implements MessageAccessor {
    private SessionDetails() {
    }

    public static final class SessionDetailsBuilder
           extends MessageBase.Builder<SessionDetails, SessionDetailsBuilder> implements MessageAccessor {
      public SessionDetailsBuilder(GeneratedArgs args) {
        // The GeneratedArgs argument is never read.
        this();
      }
      public SessionDetailsBuilder() {
        super(SessionDetails.getDefaultInstance());
      }

      public final SessionDetailsBuilder setCredentials(SessionCredentials value)
      {
        // On the first write copyInstance runs and the flag is cleared, so later setters on this
        // builder skip the copy. Every setter below repeats this check.
        if (copyOnWrite) {
          copyInstance();
          copyOnWrite = false;
        }
        // The write reaches the instance through the static helper, whose setter throws on null
        // before storing anything.
        SessionDetails.applyCredentials(instance, value);
        return this;
      }

      public final SessionDetailsBuilder setKind(ConnectionKind value)
      {
        if (copyOnWrite) {
          copyInstance();
          copyOnWrite = false;
        }
        SessionDetails.applyKind(instance, value);
        return this;
      }

      public final SessionDetailsBuilder setSettings(SessionSettings value)
      {
        if (copyOnWrite) {
          copyInstance();
          copyOnWrite = false;
        }
        SessionDetails.applySettings(instance, value);
        return this;
      }

      public final SessionDetailsBuilder setEnabled(boolean value)
      {
        if (copyOnWrite) {
          copyInstance();
          copyOnWrite = false;
        }
        SessionDetails.applyEnabled(instance, value);
        return this;
      }

      /**
       * Appends rather than replaces: values already in the list stay, and duplicates are kept.
       */
      public final SessionDetailsBuilder addAllSessionTypes(Iterable<? extends SessionEnums.SessionType> values)
      {
        if (copyOnWrite) {
          copyInstance();
          copyOnWrite = false;
        }
        SessionDetails.applyAllSessionTypes(instance, values);
        return this;
      }

      public final SessionDetailsBuilder addAllSessionKinds(Iterable<? extends SessionEnums.SessionKind> values)
      {
        if (copyOnWrite) {
          copyInstance();
          copyOnWrite = false;
        }
        SessionDetails.applyAllSessionKinds(instance, values);
        return this;
      }
    }

    /**
     * These static helpers let the builder reach the instance setters; each passes its arguments
     * through unchanged.
     */
    public static void applyCredentials(SessionDetails message, SessionCredentials value) {
      message.setCredentials(value);
    }

    public static void applyKind(SessionDetails message, ConnectionKind value) {
      message.setKind(value);
    }

    public static void applySettings(SessionDetails message, SessionSettings value) {
      message.setSettings(value);
    }

    public static void applyEnabled(SessionDetails message, boolean value) {
      message.setEnabled(value);
    }

    public static void applyAllSessionKinds(SessionDetails message, Iterable values) {
      message.addAllSessionKinds(values);
    }

    /**
     * The builder is created from DEFAULT_INSTANCE through createBuilder.
     */
    public static SessionDetailsBuilder newBuilder() {
      return DEFAULT_INSTANCE.createBuilder();
    }

    public static void applyAllSessionTypes(SessionDetails message, Iterable values) {
      message.addAllSessionTypes(values);
    }

    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    public final Object dynamicMethod(int method, Object arg0, Object arg1) {
      // Same dispatch as the outer message, answering for SessionDetails.
      switch (GeneratedArgs.methodMap[method - 1]) {
        // new mutable instance
        case 1: {
          return new SessionDetails();
        }
        // new builder
        case 2: {
          return new SessionDetailsBuilder(null);
        }
        // message info
        case 3: {
            // Along with the info strings, the table holds the verifiers of ConnectionKind,
            // SessionType and SessionKind among its entries.
            Object[] objects = new Object[] {"", "", ConnectionKind.verifier(), "", "", "", "", "",
                SessionEnums.SessionType.verifier(), "", SessionEnums.SessionKind.verifier()};
            String info = "";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        // default instance
        case 4: {
          return DEFAULT_INSTANCE;
        }
        // lazily created parser
        case 5: {
          // Same double-checked lazy creation, here under the SessionDetails class lock.
          Parser<SessionDetails> parser = PARSER;
          if (parser == null) {
            synchronized (SessionDetails.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<SessionDetails>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
      }
      case 6: {
        return (byte) 1;
      }
      case 7: {
        return null;
      }
    }
    throw new UnsupportedOperationException();
  }


  private static final ValueConverter<Integer, SessionEnums.SessionType> sessionTypeConverter =
      new SessionTypeConverter();
  private static final ValueConverter<Integer, SessionEnums.SessionKind> sessionKindConverter =
      new SessionKindConverter();

  private static final SessionDetails DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new SessionDetails();
    registerDefaultInstance(SessionDetails.class, DEFAULT_INSTANCE);
  }

  public static SessionDetails getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile Parser<SessionDetails> PARSER;

  private int bitField0_;
  private int kind_;
  public final void setKind(ConnectionKind value) {
      // Only the enum's number is stored, not the enum itself, and bit 0x1 is raised. A null value
      // throws at getNumber before the bit is set.
      kind_ = value.getNumber();
      bitField0_ |= 0x00000001;
    }

  private SessionCredentials credentials_;
  public final void setCredentials(SessionCredentials value) {
      // Throws NullPointerException on null before the field or bit 0x8 changes.
      value.getClass();
  credentials_ = value;
        bitField0_ |= 0x00000008;
      }

      private boolean flag_;

      private IntList sessionTypes_ =
          emptyIntList();
      public final void addAllSessionTypes(Iterable<? extends SessionEnums.SessionType> values) {
        // The list starts as emptyIntList and is swapped for a mutable copy on the first add if it
        // cannot be modified. For example, adding [A, B] to the empty list stores A's number and
        // then B's. Repeated fields raise no presence bit.
        if (!sessionTypes_.isModifiable()) {
          sessionTypes_ = mutableCopy(sessionTypes_);
        }
        for (SessionEnums.SessionType value : values) {
          sessionTypes_.addInt(value.getNumber());
        }
      }

      private IntList sessionKinds_ =
        emptyIntList();
      public final void addAllSessionKinds(Iterable<? extends SessionEnums.SessionKind> values) {
        // Same copy-before-append rule as the session types list.
        if (!sessionKinds_.isModifiable()) {
          sessionKinds_ = mutableCopy(sessionKinds_);
        }
        for (SessionEnums.SessionKind value : values) {
          sessionKinds_.addInt(value.getNumber());
        }
      }

      private boolean enabled_;
    public final void setEnabled(boolean value) {
      // Bit 0x4 is raised even when the value is false, so presence is tracked apart from the
      // value.
      bitField0_ |= 0x00000004;
      enabled_ = value;
    }

    private SessionSettings settings_;
      public final void setSettings(SessionSettings value) {
        // Null check as in setCredentials; bit 0x10 marks the settings as present.
        value.getClass();
        settings_ = value;
        bitField0_ |= 0x00000010;
      }
    }
}
