#!/bin/sh
# GIT_SSH of the Git processes NorteRex starts: forwards the SSH connection to NorteRex's own
# SSH client. NORTEREX_JAVA_HOME and NORTEREX_CLASSPATH come from NorteRex.
exec "$NORTEREX_JAVA_HOME/bin/java" -cp "$NORTEREX_CLASSPATH" com.miratra.norterex.transport.ssh.SgSshMain "$@"
