/*
 * Immutable capture settings whose constructor is package-private, so code outside the package
 * creates them only through Builder.
 */
package unnamed;

/** Settings of a single capture request, made by its {@link Builder}. */
public final class CaptureSettings {
  public final int templateType;

  CaptureSettings(int templateType) {
    this.templateType = templateType;
  }

  public static final class Builder {
    /**
     * Stays -1 when setTemplateType is never called, and build passes that value on unchanged.
     */
    private int templateType = -1;

    public void setTemplateType(int templateType) {
      this.templateType = templateType;
    }

    public CaptureSettings build() {
      return new CaptureSettings(templateType);
    }
  }
}
