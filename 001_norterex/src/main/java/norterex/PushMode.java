package norterex;

/** Push modes. */
public enum PushMode {
 /** Normal push: will be rejected if update is non-fast-forward. */
 off,
 /** Non-fast-forward pushes allowed if remote-tracking branch is up-to-date, still fails for unexpected updates on remote side. */
 withLease,
 /** All updates allowed on remote, even if some dangling commits will be abandoned. */
 overwrite;




 /**
  * The force flag maps to withLease, never to overwrite.
  */
 public static PushMode fromForceFlag(boolean forcePush) {
  return forcePush ? PushMode.withLease : PushMode.off;
 }
}
