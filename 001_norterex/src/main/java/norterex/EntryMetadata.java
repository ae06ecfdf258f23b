package norterex;

interface EntryMetadata {

    FileKind getData();

    boolean isValid();

    long getSize();

    long getOffset();

    long getModified();

    String getName();

    String getPath();

    FileSource3 getType();
}
