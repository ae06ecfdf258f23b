package norterex;

import java.io.IOException;

interface SizedSource extends StreamConsumer2 {
    long length() throws IOException, GitException;
}
