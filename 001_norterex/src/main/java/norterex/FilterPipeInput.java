/*
 * A piped input stream that marks its owning FilterPipe as input-closed whenever it is closed.
 */
package norterex;

import java.io.IOException;
import java.io.PipedInputStream;

class FilterPipeInput extends PipedInputStream {
    final FilterPipe owner;

    FilterPipeInput(FilterPipe owner) {
        this.owner = owner;
    }

    @Override
    public void close() throws IOException {
        super.close();
        owner.inputClosed = true;
    }
}
