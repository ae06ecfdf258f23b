package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Expands attribute states using a map from attribute name to a list of further states.
 */
public class AttributeMacros {

    private final Map macrosByName;

    public static AttributeMacros empty() {
        return new AttributeMacros(Map.of());
    }

    AttributeMacros(Map macrosByName) {
        this.macrosByName = macrosByName;
    }

    /**
     * Each input state is kept and directly followed by its macro list, looked up by name only,
     * and the added states are not expanded again. Example: [binary] with the registry default
     * becomes [binary, diff unset, merge unset, text unset].
     */
    public PathState[] expand(PathState[] input) {
        List resultOfExpansionList = new ArrayList<>();
        for (PathState attributeValueState : input) {
            String attributeName = attributeValueState.getPath();
            resultOfExpansionList.add(attributeValueState);
            List list = (List)macrosByName.get(attributeName);
            if (list != null) {
                resultOfExpansionList.addAll(list);
            }
        }
        return (PathState[]) resultOfExpansionList.toArray(new PathState[0]);
    }
}
