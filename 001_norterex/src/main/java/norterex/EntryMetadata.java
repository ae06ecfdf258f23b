package norterex;

interface EntryMetadata {

    FileKind getData();

    boolean isValid();

    long getModifiedTime();

    long getOffset();

    long getModified();

    String getName();

    String getPath();

    BlobHashSource getType();
}
