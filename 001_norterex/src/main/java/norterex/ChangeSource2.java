package norterex;

/**
 * snapshot returns an opaque token that matches later compares against the current state.
 */
public interface ChangeSource2 {
  void addListener5(SourceListener listener);
  void removeListener(SourceListener listener);

  boolean matches(Object snapshot);

  Object snapshot();
}
