/*
 * Flag that is never raised and ignores every request.
 */
package norterex;

class NoFlag implements Flag {
  @Override
  public boolean isRaised() {
    return false;
  }

  @Override
  public void setRequested(boolean requested) {
  }
}
