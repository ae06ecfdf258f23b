package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A parsed XML document, holding its root element.
 */
public final class ElementHolder {
    /**
     * The root element; it never changes for this holder.
     */
    private final XmlElement element;

    public ElementHolder(@NotNull XmlElement element) {
        this.element=element;
    }

    @NotNull
    public XmlElement getElement() {
        return element;
    }
}
