package app.resources2;

public final class ResourceIds {
  /**
   * Compile-time constant, so callers inline it; changing it requires recompiling them.
   */
  public static final int resourceId = 2131230873;
}
