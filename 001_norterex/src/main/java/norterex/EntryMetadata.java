package norterex;

interface EntryMetadata {

    FileKind getData();

    boolean isValid();

    long getModifiedTime();

    long getChangedTime();

    long getSize();

    String getName();

    String getPath();

    BlobHashSource getType();
}
