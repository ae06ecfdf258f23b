package norterex;

interface EntryMetadata {

    FileKind getData();

    boolean isValid();

    long getModifiedTime();

    long getChangedTime();

    long getModified();

    String getName();

    String getPath();

    BlobHashSource getType();
}
