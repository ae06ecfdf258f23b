/*
 * Wraps another Script so its inputs carry the helper environment from
 * ProcessLauncher.setupEnvironment.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

// Adds the NorteRex helper variables to the environment before delegating.
class EnvironmentInjectingTransport extends ForwardingCommandRunner {

  final RemoteCommandFactory factory;

  EnvironmentInjectingTransport(RemoteCommandFactory factory, Script handler) {
    super(handler);

    this.factory = factory;
  }

  @Override
  public void setInputs(@NotNull Map<String, String> inputs) {
    // Edits the map in place before delegating, so the wrapped script sees the added variables.
    ProcessLauncher.setupEnvironment(getClass(), factory.transportContext.getMaxSessions(), factory.transportContext.getPaths(), inputs);

    super.setInputs(inputs);
  }
}
