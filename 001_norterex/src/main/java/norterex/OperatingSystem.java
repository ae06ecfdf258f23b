/*
 * Fixed platform constants, with the running platform picked once at class load by matching
 * os.name prefixes. getPlatformTag joins a platform's name with a CPU architecture, as in
 * "linux.x86_64".
 */
package norterex;

public final class OperatingSystem {
    public static final OperatingSystem WIN32 = new OperatingSystem("win32");
    public static final OperatingSystem MACOSX = new OperatingSystem("macosx");
    public static final OperatingSystem LINUX = new OperatingSystem("linux");
    public static final OperatingSystem SOLARIS = new OperatingSystem("solaris");
    public static final OperatingSystem FREEBSD = new OperatingSystem("freebsd");
    /**
     * Null when os.name matches none of the known prefixes, so callers must handle an unsupported
     * platform.
     */
    public static OperatingSystem current;
    private final String name;

    static {
        // Matching is by prefix, so any "Windows ..." release maps to WIN32.
        String osName = System.getProperty("os.name");
        if (osName.startsWith("Windows")) {
            current = WIN32;
        } else if (osName.startsWith("Linux")) {
            current = LINUX;
        } else if (osName.startsWith("Mac")) {
            current = MACOSX;
        } else if (osName.startsWith("SunOS")) {
            current = SOLARIS;
        } else if (osName.startsWith("FreeBSD")) {
            current = FREEBSD;
        } else {
            current = null;
        }
    }

    private OperatingSystem(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public String getPlatformTag() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.name).append(".");
        // The Windows tag ignores os.arch and is always x86_64.
        if (this == WIN32) {
            sb.append("x86_64");
        } else {
            String arch = System.getProperty("os.arch");
            // Maps "amd64" to "x86_64", so LINUX on amd64 gives "linux.x86_64"; other values such
            // as "aarch64" pass through unchanged.
            if ("amd64".equals(arch)) {
                arch = "x86_64";
            }
            sb.append(arch);
        }
        return sb.toString();
    }

    public String getName() {
        return this.name;
    }
}
