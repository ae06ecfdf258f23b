#!/bin/sh
# Starts NorteRex from the jars beside this script. Git runs it as its credential helper
# ("norterex.sh --credential"), also when NorteRex itself did not start Git.
dir=$(dirname "$(readlink -f "$0")")
java="${NORTEREX_JAVA_HOME:-$JAVA_HOME}"
exec "${java:+$java/bin/}java" -cp "$dir/*" com.miratra.norterex.NorteRex "$@"
