/*
 * Relays framed output of a remote process from a socket to two local streams and captures the
 * process exit code. Each frame is a two-byte mode char. Data frames ('o' and 'e') carry a signed
 * 16-bit length and that many bytes, which are copied in chunks of up to 1024 bytes. The '=' frame
 * ends the thread after storing a 4-byte exit code in slot 0 of the shared holder array. Any read
 * failure or unknown mode logs the error and terminates the JVM.
 */
package com.miratra.norterex.transport.ssh;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import norterex.Logger2;

class ProcessStreamPump extends Thread {

	final Socket socket;
	final OutputStream outputStream;
	final OutputStream errorStream;
	final Logger2 log;
	/**
	 * Single-slot out-parameter shared with the creator; only the '=' frame writes slot 0.
	 */
	final Integer[] exitCodeHolder;

	ProcessStreamPump(String name, Socket socket, OutputStream outputStream, OutputStream errorStream, Logger2 log, Integer[] exitCodeHolder) {
		super(name);
		this.socket = socket;
		this.outputStream = outputStream;
		this.errorStream = errorStream;
		this.log = log;
		this.exitCodeHolder = exitCodeHolder;
	}

	@Override
	public void run() {
		try {
			try (final InputStream socketStream = socket.getInputStream()) {
				DataInputStream inputStream = new DataInputStream(socketStream);
				final byte[] buffer = new byte[1024];
				// Each frame starts with a mode char: 'o' stdout data, 'e' stderr data, '=' exit code.
				while (true) {
					// DataInputStream.readChar consumes two bytes, big-endian.
					final char mode = inputStream.readChar();
					final OutputStream stream;
					switch (mode) {
						case 'o':
							stream = outputStream;
							break;
						case 'e':
							stream = errorStream;
							break;
						case '=':
							log.debug("reading return code");
							exitCodeHolder[0] = inputStream.readInt();
							// Returning here skips the System.exit below, so this is the only way
							// the thread ends without stopping the JVM.
							return;
						default:
							throw new IOException("unexpected mode " + (int) mode);
					}
					// Signed big-endian 16-bit value; the copy loop runs only while it is
					// positive.
					short length = inputStream.readShort();
					log.debug(length + " bytes waiting for " + mode);
					while (length > 0) {
						// For length 2500, full reads give chunks of 1024, 1024 and 452 bytes; a
						// short read just takes more iterations.
						final int chunkLength = Math.min(buffer.length, length);
						final int read = inputStream.read(buffer, 0, chunkLength);
						log.debug("got " + read + " bytes (from " + chunkLength + ")");
						if (read < 0) {
							throw new EOFException();
						}
						if (read > 0) {
							stream.write(buffer, 0, read);
							stream.flush();
							log.debug("sent to git");
							length -= read;
						}
					}
					log.debug("looping again");
				}
			} finally {
				log.debug("closing input stream from NorteRex");
			}
		} catch (EOFException eof) {
			log.error("eof while reading from NorteRex", eof);
		} catch (IOException io) {
			log.error("error reading input stream from NorteRex", io);
		}
		// Also reached after an unknown mode, because that IOException is caught above.
		System.exit(-1);
	}
}
