/*
 * Declares the boolean preference ui.textFields.selectAll, default true, as a BooleanProperty.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

@QPropDescB(key = "ui.textFields.selectAll",
	def = true,
	desc = "By default the text in input fields will get selected. " +
		"To prevent this, set this option to `false`. ")
class SelectAllTextPref extends BooleanProperty
{
}
