package norterex;

class SizeColumn extends NumberColumn {
    /**
     * Size comes from getStart of a CommitEntry3; other items give -1.
     */
    protected long getSize(FileItem entry) {
        if (entry instanceof CommitEntry3) {
            return ((CommitEntry3) entry).getStart();
        } else {
            return -1L;
        }
    }

    @Override
    protected long toLong(Object o) {
        return this.getSize((FileItem) o);
    }
}
