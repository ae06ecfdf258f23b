/*
 * App restarter that finds the launch script inside the application directory.
 */
package com.miratra.norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

import norterex.AppPaths;
import norterex.AppRestarter;
import norterex.FrameManager;

class NorteRexScriptLauncher extends AppRestarter {

    NorteRexScriptLauncher(AppPaths appPaths, FrameManager frameManager, int restartDelayMillis) {
        super(appPaths, frameManager, restartDelayMillis);
    }

    @NotNull
    @Override
    protected Path findLauncher(@NotNull Path appDir) {
        // For an application directory appDir this returns appDir/bin/norterex.sh. The file is not
        // checked for existence here.
        return appDir.resolve("bin/norterex.sh");
    }

}
