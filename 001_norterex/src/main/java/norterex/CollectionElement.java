/*
 * Element for the XML tag "collection", carrying only TypedElement's key and type.
 */
package norterex;

final class CollectionElement extends TypedElement {
    public CollectionElement() {
        super("collection");
    }
}
