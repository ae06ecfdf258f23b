package norterex;

/**
 * Operating system that decides how free memory is read from the system section.
 */
public enum OperatingSystem2
{
  win,
  linux,
  osx,
  other,
}
