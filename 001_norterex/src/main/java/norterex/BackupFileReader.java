package norterex;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * {@link XmlElementReader} with support for a backup file.
 */
public final class BackupFileReader {
    private static final Logger2 log=Log.getLogger("q.description.xml.utils");

    /**
     * Reads root element of the specified file, with support for a backup copy.
     * <p>
     * Backup copy is created by copying the successfully read file to the backup path.
     * <p>
     * If the file contents cannot be read, then the backup file is read instead.
     * If the backup file cannot be parsed either, {@link ConfigFormatException} is thrown.
     *
     * @throws ConfigFormatException if both the file and the backup file fail to parse.
     * @throws FileNotFoundException if the specified file does not exist.
     */
    public static ElementHolder readWithBackup(@NotNull Path path) throws FileNotFoundException, ConfigFormatException {
        // The backup lives in a ".backup" folder beside the file under the same name.
        Path backupFile=backupPath(path);
        try {
            ElementHolder res=readFile(path);
            try {
                // A failed backup write is only logged; the read still succeeds.
                Files.createDirectories(backupFile.getParent());
                FileUtils2.copyFileTo(path, backupFile);
            }
            catch (IOException e) {
                log.error("Failed to write backup file '"+backupFile+"' for file '"+path+"'", e);
            }
            return res;
        }
        catch (FileNotFoundException e) {
            // A missing file is rethrown and not replaced by the backup.
            throw e;
        }
        catch (NoSuchFileException e) {
            FileNotFoundException fnf=new FileNotFoundException(e.getMessage());
            fnf.initCause(e);
            throw fnf;
        }
        catch (IOException | ConfigFormatException e) {
            try {
                // An unreadable or unparsable file falls back to the last successfully read copy;
                // parse errors there propagate as they are.
                return readFile(backupFile);
            }
            catch (IOException e1) {
                throw new ConfigFormatException(e1);
            }
        }
    }

    public static Path backupPath(@NotNull Path path) {
        // Needs a parent directory, so a bare file name without one cannot be used.
        return path.getParent().resolve(".backup").resolve(PathUtils.getName(path));
    }

    private static ElementHolder readStream(InputStream stream) throws ConfigFormatException {
        return new XmlElementReader(stream, false).parse();
    }

    private static ElementHolder readFile(Path path) throws IOException, ConfigFormatException {
        try (InputStream stream=new BufferedInputStream(Files.newInputStream(path))) {
            return readStream(stream);
        }
    }
}
