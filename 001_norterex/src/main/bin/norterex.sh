#!/bin/sh
# Starts NorteRex through the bootloader of this installation, which starts the newest build that is
# installed: this one, or a newer one from the per-user updates folder. The restart after an update
# runs it. The build needs Java 25: NORTEREX_JAVA_HOME, else the Temurin 25 JDK as the README's start
# picks it, else JAVA_HOME, else the java on the PATH.
dir=$(dirname "$(readlink -f "$0")")
java="${NORTEREX_JAVA_HOME:-$(ls -d /usr/lib/jvm/temurin-25-jdk-* 2>/dev/null | head -1)}"
java="${java:-$JAVA_HOME}"
exec "${java:+$java/bin/}java" -jar "$dir/../lib/bootloader.jar" "$@"
