package norterex;

import org.jetbrains.annotations.NotNull;

public class EntryNameProvider implements NameProvider
{
    /**
     * Delegates so entry names sort the same way as everywhere NodeOrderComparator is used.
     */
    public static int compare(String name1, String name2)
    {
        return NodeOrderComparator.compareNames(name1, name2);
    }

    @NotNull public String nameOf(Describable2 entry)
    {
        final String description = entry.getDescription();

        return description;
    }

    @Override
    @NotNull public String getName(Object element)
    {
        // The element must be a Describable2, or the cast throws.
        return nameOf((Describable2)element);
    }
}
