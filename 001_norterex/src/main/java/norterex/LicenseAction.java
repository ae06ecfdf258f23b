/*
 * Action that opens the installed license page in a browser; create sets its label and
 * description, and the constructor resolves the file URL once.
 */
package norterex;

import java.net.MalformedURLException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public final class LicenseAction extends BrowserOpenTask {

    private static final String licenseLabel = "Show the " + GitUser.getAuthorEmail() + " license agreement.";

    public static Action create(@NotNull AppPaths i, @NotNull ShellScope mc) {
        Action ji = new LicenseAction(i, mc);
        ji.setText("License Agreement");
        ji.setDescription(licenseLabel);
        return ji;
    }

    /**
     * @return The URL of the license document.
     */
    public static String getLicenseUrl(AppPaths i) {

        try {
            Path file = i.getInstallDir().resolve("license.html");

            // On Linux, if the install directory sits directly under /usr/share and has no
            // license.html, the file is looked up under the doc tree instead. An install dir of
            // /usr/share/app therefore gives /usr/share/doc/app/license.html.
            if (Platform2.isLinux()) {
                Path parent = i.getInstallDir().getParent();

                if (parent != null && "/usr/share".equals(PathUtils.getAbsolutePath(parent))
                    && !Files.isRegularFile(file)) {
                    // fall back to <parent>/doc/<install dir name>/
                    file = parent.resolve("doc").resolve(PathUtils.getName(i.getInstallDir())).resolve(PathUtils.getName(file));
                }
            }

            return file.toUri().toURL().toExternalForm();
        } catch (MalformedURLException e) {
            throw new BugException(e);
        }
    }

    public LicenseAction(@NotNull AppPaths i, @NotNull ShellScope mc) {
        super(null, getLicenseUrl(i), "Open Browser", mc);
    }
}
