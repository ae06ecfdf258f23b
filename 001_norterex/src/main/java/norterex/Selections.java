package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

/**
 * Selection helper.
 */
public final class Selections {
    /**
     * Maps the selected elements to the new elements with the same names.
     *
     * If none of the selected elements is present anymore, the element adjacent to the selection is used.
     *
     * @param currentList  Current elements list
     * @param selectedKeys Selected elements of the current list
     * @param newElements  New elements
     * @param getName      Element to name mapper
     * @return Mapped set
     */
    public static <T> Set<T> selectMatching(List<? extends T> currentList, Set<? extends T> selectedKeys, List<? extends T> newElements,
            Function<T, String> getName) {
        return selectMatching(currentList, selectedKeys, newElements, true,  getName);
    }

    /**
     * Maps the selected elements to the new elements with the same names.
     *
     * @param currentList  Current elements list
     * @param selectedKeys Selected elements of the current list
     * @param newElements  New elements
     * @param getName      Element to name mapper
     * @param tryAdjacent  If none of the selected elements is present anymore, the element adjacent to the selection is used
     * @return Mapped set
     */
    public static <T> Set<T> selectMatching(List<? extends T> currentList, Set<? extends T> selectedKeys, List<? extends T> newElements,
            boolean tryAdjacent, Function<T, String> getName) {
        // Matching is by name, so a new element replaces an old one with the same name even if it
        // is a different object.
        Set<String> translated = CollectionUtils.transformInto(selectedKeys, getName, new HashSet<>());
        Set<T> mapped = new HashSet<>();
        for(T element : newElements) {
            if(translated.contains(getName.apply(element))){
                mapped.add(element);
            }
        }

        // Only when something was selected and none of it survives does the fallback run. It picks
        // the first unselected element after the first selected block, or else the last element
        // before it, and selects it by name if that name still exists.
        if(tryAdjacent && translated.size() > 0 && mapped.isEmpty()){
            T after = null;
            T before = null;
            boolean afterIt = false;
            for(T element : currentList) {
                if(selectedKeys.contains(element)){
                    afterIt = true;
                    continue;
                }
                if(afterIt){
                    after = element;
                    // Only the first run of selected elements counts; later unselected elements
                    // are ignored.
                    break;
                } else {
                    before = element;
                }
            }
            String name = after != null ? getName.apply(after) : (before != null ? getName.apply(before) : null);
            if(name != null) {
                for(T element : newElements) {
                    if(name.equals(getName.apply(element))) {
                        mapped.add(element);
                        break;
                    }
                }
            }
        }
        // The result is empty when nothing matches and no fallback is found, including when
        // selectedKeys is empty.
        return mapped;
    }
}
