/*
 * Lists the operating systems that JvmErrorLog.parse tells apart.
 */
package norterex;

public enum CrashLogPlatform
{
  win,
  linux,
  osx,
  other,
}
