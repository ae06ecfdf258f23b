package norterex;

interface EntryMetadata {

    FileKind getData();

    boolean isValid();

    long getSize();

    long getOffset();

    long getModified();

    String getName();

    String getPath();

    BlobHashSource getType();
}
