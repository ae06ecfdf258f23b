/*
 * Immutable pair of mode flags and two limits for ref mapping in grouped or single mode. The plain
 * factories take both limits from the two integer properties at the time of the call, while the
 * Limit variants use one given number for both. equals and hashCode cover all four fields, so
 * settings with the same values are equal.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;

public class LimitSettings {
  
  private static final IntegerProperty groupCanonicalLimitProp = new GroupCanonicalLimitProp();
  private static final IntegerProperty singleLimitProp = new SingleLimitProp();
  
  private final boolean grouped;
  private final boolean single;
  
  private final int groupLimit;
  private final int singleRefLimit;
  
  public static LimitSettings ofSingle() {
    return new LimitSettings(false,true);
  }
  
  public static LimitSettings ofSingleLimit(int limit) {
    return new LimitSettings(false,true,limit,limit);
  }
  
  public static LimitSettings ofGrouped() {
    return new LimitSettings(true,false);
  }
  
  public static LimitSettings ofGroupedLimit(int limit) {
    return new LimitSettings(true,false,limit,limit);
  }
  
  /**
   * Property values are read once, here; later property changes don't affect an existing instance.
   */
  private LimitSettings(boolean grouped, boolean single) {    
    this(
      grouped,
      single,
      groupCanonicalLimitProp.getValue(),
      singleLimitProp.getValue()
    );
  }
  
  LimitSettings(boolean grouped, boolean single, int groupLimit, int singleRefLimit) {
    this.grouped = grouped;
    this.single = single;
    
    this.groupLimit = groupLimit;
    this.singleRefLimit = singleRefLimit;
    
  }
  
  @Override
  public int hashCode() {
    // ofSingleLimit(5) hashes to 0, then 1, then 31*1+5 = 36, then 31*36+5 = 1121.
    int result = grouped ? 1 : 0;
    result = 31 * result + (single ? 1 : 0);
    result = 31 * result + groupLimit;
    result = 31 * result + singleRefLimit;
    return result;
  }
  
  @Override
  public boolean equals(Object obj) {
    // Requires the exact class, so a subclass instance never equals a LimitSettings.
    if (obj==null || obj.getClass()!=LimitSettings.class) return false;
    LimitSettings other = (LimitSettings)obj;
    return grouped==other.grouped && single==other.single && groupLimit==other.groupLimit && singleRefLimit==other.singleRefLimit;
  }
  
  public boolean isGrouped() {
    return grouped;
  }
  
  public boolean isSingle() {
    return single;
  }
  
  public int getGroupLimit() {
    return groupLimit;
  }
  
  public int getSingleRefLimit() {
    return singleRefLimit;
  }
  
}
