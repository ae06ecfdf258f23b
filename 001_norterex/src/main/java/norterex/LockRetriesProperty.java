/*
 * Setting for how many extra attempts GitLockFile.acquire makes; the default 0 means a single
 * attempt, with at most 100 retries.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class LockRetriesProperty extends @QPropDescI(
  key = "core.lockFile.acquireRetries",
  def = 0,
  max = 100,
  needsRestart = false,
  desc = "Specifies the maximum number of retries to acquire a lock file, like `.git/config.lock`."
) IntegerProperty {}
