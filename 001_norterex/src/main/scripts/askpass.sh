#!/bin/sh
# GIT_ASKPASS of the Git processes NorteRex starts: hands Git's prompt to the running NorteRex and
# prints its answer. NORTEREX_JAVA_HOME and NORTEREX_CLASSPATH come from NorteRex.
exec "$NORTEREX_JAVA_HOME/bin/java" -cp "$NORTEREX_CLASSPATH" com.miratra.norterex.transport.askpass.SgAskPasswordMain "$@"
