/*
 * Listener type taken by Registry.addListener; its changed method carries no details of the
 * change.
 */
package norterex;

public interface RegistryChangeListener
{
   void changed();
}
