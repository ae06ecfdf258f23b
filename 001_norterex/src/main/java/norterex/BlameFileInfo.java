/*
 * Presents license details as BuildInfo2: getRevision returns the licensee and getBranch the
 * license id, either of which may be null.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class BlameFileInfo implements BuildInfo2 {
    final LicenseDetails fileInfo;

    BlameFileInfo(LicenseDetails fileInfo) {
        this.fileInfo = fileInfo;
    }

    @Override
    @Nullable
    public String getRevision() {
        return fileInfo.getLicensee();
    }

    @Override
    @Nullable
    public String getBranch() {
        return fileInfo.getLicenseId();
    }
}
