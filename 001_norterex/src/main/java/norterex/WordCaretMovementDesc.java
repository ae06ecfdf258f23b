/*
 * Declares the string setting that WordCaretMovement.currentMode reads on every event; only win,
 * gtk, mac and word-boundaries select a mode, while the default system leaves word movement events
 * as received.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProperty;

class WordCaretMovementDesc extends @QPropDescS(key = "styledtext.wordCaretMovementType", def = "system", desc = "This option defines how the caret is moved word-wise: "
  + "system = system default, "
  + "win = word start (Windows), "
  + "gtk = left: word or puntuation start, right: word or punctuation end (Linux), "
  + "mac = left: word start, right: word end (MacOS), "
  + "word-boundaries = word start and end.", options = "system,win,gtk,mac,word-boundaries", needsRestart = false) StringProperty {
}
