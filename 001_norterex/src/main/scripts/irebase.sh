#!/bin/sh
# GIT_SEQUENCE_EDITOR of NorteRex's interactive rebases: lets the running NorteRex rewrite the todo
# file. NORTEREX_JAVA_HOME and NORTEREX_CLASSPATH come from NorteRex.
exec "$NORTEREX_JAVA_HOME/bin/java" -cp "$NORTEREX_CLASSPATH" com.miratra.norterex.SgRebaseInteractiveMain "$@"
