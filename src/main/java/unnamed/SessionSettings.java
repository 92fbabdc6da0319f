/*
 * Holds the template type a Builder was given; build can be called more than once, and each call
 * makes a new settings object.
 */
package unnamed;

/** Settings of a capture session, made by its {@link Builder}. */
public final class SessionSettings {
  public final int templateType;

  SessionSettings(int templateType) {
    this.templateType = templateType;
  }

  public static final class Builder {
    /**
     * Stays -1 when setTemplateType is never called.
     */
    private int templateType = -1;

    public void setTemplateType(int templateType) {
      this.templateType = templateType;
    }

    public SessionSettings build() {
      return new SessionSettings(templateType);
    }
  }
}
