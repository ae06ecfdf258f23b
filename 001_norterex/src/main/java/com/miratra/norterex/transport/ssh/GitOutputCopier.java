package com.miratra.norterex.transport.ssh;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import norterex.Logger2;
import norterex.SocketUtils;

/**
 * Copies Git's output into the socket to NorteRex until Git closes its side, then half-closes the
 * socket so NorteRex sees end of stream.
 */
class GitOutputCopier extends Thread {
    final InputStream input;
    final OutputStream output;
    final Logger2 logger;
    final Socket socket;

    GitOutputCopier(
        final String name,
        final InputStream input,
        final OutputStream output,
        final Logger2 logger,
        final Socket socket
    ) {
        super(name);
        this.input = input;
        this.output = output;
        this.logger = logger;
        this.socket = socket;
    }

    @Override
    public void run() {
        try {
            SocketUtils.pipe(input, output);
            logger.warn("git shutdown output stream, going to shutdown stream to NorteRex");
            // Only the output half is shut so the other copier can still read NorteRex's reply and
            // exit code from this socket.
            socket.shutdownOutput();
        } catch (final IOException e) {
            logger.error("error copying from git to NorteRex", e);
        }
    }
}
