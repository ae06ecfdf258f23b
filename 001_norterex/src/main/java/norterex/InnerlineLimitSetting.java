/*
 * Declares an integer setting, default 1,000,000, that caps the token count for inner-change
 * calculation. TokenizedLines reads it once.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class InnerlineLimitSetting extends @QPropDescI(key = "compare.innerlineMaxTokens", def = 1_000_000, desc = "The maximum number of tokens for which inner-changes will be calculated. For a huge number of tokens, the calculation may require significant memory.") IntegerProperty {}
