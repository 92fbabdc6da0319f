/*
 * A subclass implements dynamicMethod as a switch on the method codes, and the base and
 * BaseBuilder build on it by asking for mutable instances and builders. Default instances are
 * registered per class in a shared map. Repeated int fields start from the shared empty IntList
 * and are copied before any change.
 */
package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the generated lite messages: each message answers the numbered requests of
 * {@link #dynamicMethod} (see the method codes below, mapped through {@link MethodSwitchMap}).
 */
public abstract class LiteMessage<M extends LiteMessage<M, B>, B extends LiteMessage.BaseBuilder<M, B>> {
  /**
   * These codes run from 1 to 7 in order, the order MethodSwitchMap.ordinals lists them in.
   */
  public static final int NEW_MUTABLE_INSTANCE = 1;
  public static final int NEW_BUILDER = 2;
  public static final int BUILD_MESSAGE_INFO = 3;
  public static final int GET_DEFAULT_INSTANCE = 4;
  public static final int GET_PARSER = 5;
  public static final int GET_MEMOIZED_IS_INITIALIZED = 6;
  public static final int SET_MEMOIZED_IS_INITIALIZED = 7;

  /**
   * Concurrent, so registrations and lookups from different threads need no locking; a second
   * registration for the same class replaces the first.
   */
  private static final Map<Class<?>, LiteMessage<?, ?>> defaultInstanceMap =
      new ConcurrentHashMap<Class<?>, LiteMessage<?, ?>>();

  /**
   * The base and BaseBuilder call it with both arguments null.
   */
  public abstract Object dynamicMethod(int method, Object arg0, Object arg1);

  @SuppressWarnings("unchecked")
  protected final B createBuilder() {
    // The cast is unchecked, so a NEW_BUILDER case that returns another type fails with
    // ClassCastException where the result is used.
    return (B) dynamicMethod(NEW_BUILDER, null, null);
  }

  protected static <T extends LiteMessage<?, ?>> void registerDefaultInstance(
      Class<T> clazz, T defaultInstance) {
    defaultInstanceMap.put(clazz, defaultInstance);
  }

  protected static Object newMessageInfo(
      LiteMessage<?, ?> defaultInstance, String info, Object[] objects) {
    return new MessageInfo(defaultInstance, info, objects);
  }

  protected static IntList emptyIntList() {
    // Shared and not modifiable, so callers copy it with mutableCopy before adding.
    return IntList.EMPTY;
  }

  protected static IntList mutableCopy(IntList list) {
    return list.mutableCopy();
  }

  /** What BUILD_MESSAGE_INFO answers: the default instance with its field info. */
  public static final class MessageInfo {
    public final LiteMessage<?, ?> defaultInstance;
    public final String info;
    public final Object[] objects;

    MessageInfo(LiteMessage<?, ?> defaultInstance, String info, Object[] objects) {
      this.defaultInstance = defaultInstance;
      this.info = info;
      this.objects = objects;
    }
  }

  /** Parser tied to the default instance of its message type. */
  public static class InstanceParser<T> implements MessageParser<T> {
    public final T defaultInstance;

    public InstanceParser(T defaultInstance) {
      this.defaultInstance = defaultInstance;
    }
  }

  /**
   * Builds on a mutable instance; once that instance is shared ({@code copyOnWrite}), setters
   * copy it first.
   */
  public abstract static class BaseBuilder<M extends LiteMessage<M, B>, B extends BaseBuilder<M, B>> {
    protected final M defaultInstance;
    protected M instance;
    protected boolean copyOnWrite;

    @SuppressWarnings("unchecked")
    protected BaseBuilder(M defaultInstance) {
      this.defaultInstance = defaultInstance;
      // The builder starts on its own mutable instance, so building never touches the default
      // instance.
      this.instance = (M) defaultInstance.dynamicMethod(NEW_MUTABLE_INSTANCE, null, null);
      this.copyOnWrite = false;
    }

    /** Replaces the instance by a new mutable one holding the same field values. */
    @SuppressWarnings("unchecked")
    protected void copyInstance() {
      // The copy is shallow: field values are copied as they are, so lists and nested messages
      // stay shared with the old instance.
      M newInstance = (M) instance.dynamicMethod(NEW_MUTABLE_INSTANCE, null, null);
      try {
        // getDeclaredFields covers only the instance's own class, so fields declared in
        // superclasses are not copied; LiteMessage declares only static ones.
        for (Field field : instance.getClass().getDeclaredFields()) {
          if (!Modifier.isStatic(field.getModifiers())) {
            // Needed for private fields; without it, field access throws IllegalAccessException.
            field.setAccessible(true);
            field.set(newInstance, field.get(instance));
          }
        }
      } catch (IllegalAccessException e) {
        // Wrapped in an unchecked exception, so callers need not declare it.
        throw new IllegalStateException(e);
      }
      instance = newInstance;
    }
  }
}
