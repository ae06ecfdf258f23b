package norterex;

class SizeColumn extends NumberColumn {
    /**
     * Size comes from getStart of a RevisionFileEntry; other items give -1.
     */
    protected long getSize(FileItem entry) {
        if (entry instanceof RevisionFileEntry) {
            return ((RevisionFileEntry) entry).getStart();
        } else {
            return -1L;
        }
    }

    @Override
    protected long toLong(Object o) {
        return this.getSize((FileItem) o);
    }
}
