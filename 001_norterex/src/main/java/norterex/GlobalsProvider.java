/*
 * Single-method source of a fresh ClientContext for client environments.
 */
package norterex;

public interface GlobalsProvider
{
  ClientContext createClientEnvironmentGlobals();
}
