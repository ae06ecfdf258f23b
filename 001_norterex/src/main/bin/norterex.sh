#!/bin/sh
# Starts NorteRex through the bootloader of this installation, which starts the newest build that is
# installed: this one, or a newer one from the per-user updates folder. The restart after an update
# runs it.
dir=$(dirname "$(readlink -f "$0")")
java="${NORTEREX_JAVA_HOME:-$JAVA_HOME}"
exec "${java:+$java/bin/}java" -jar "$dir/../lib/bootloader.jar" "$@"
