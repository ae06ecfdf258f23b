/*
 * Serves content parsed up front and ignores the resolve flag. It reports itself loaded, which
 * stops the stack from popping its layer, and returns a fixed LFS flag.
 */
package norterex;

class InMemoryContentSource implements ContentSource {
    final boolean lfsPointer;
    final PathFilter content;

    InMemoryContentSource(boolean lfsPointer, PathFilter content) {
        this.lfsPointer = lfsPointer;
        this.content = content;
    }

    @Override
    public boolean isLoaded() {
        return true;
    }

    @Override
    public boolean isLfsPointer() {
        return this.lfsPointer;
    }

    @Override
    public PathFilter getContent(boolean resolve) {
        return this.content;
    }
}
