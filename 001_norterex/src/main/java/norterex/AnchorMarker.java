/*
 * Empty marker type; DetailsPanel compares its instances by identity or by subtype.
 */
package norterex;

public class AnchorMarker {

}
