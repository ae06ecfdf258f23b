/*
 * Wraps a session command's stdin stream so that closing it also sends an SSH channel end-of-file
 * message for that session, telling the remote command that no more input follows.
 */
package com.miratra.norterex.transport.ssh;

import java.io.FilterOutputStream;
import java.io.OutputStream;

import lombok.SneakyThrows;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.common.Message;
import net.schmizz.sshj.common.SSHPacket;
import net.schmizz.sshj.connection.channel.direct.Session;

class EofOutputStream extends FilterOutputStream {
  final SSHClient client;
  final Session session;

  EofOutputStream(SshRemoteCommandTransport reader, OutputStream channel, SSHClient client, Session session) {
    super(channel);
    this.client = client;
    this.session = session;
  }

  @Override
  @SneakyThrows
  public void close() {
    try {
      super.close();
    } finally {
      // Sent from finally, so the EOF packet goes out even when closing the wrapped stream throws.
      this.client.getTransport().write(new SSHPacket(Message.CHANNEL_EOF).putUInt32(this.session.getRecipient()));
    }
  }
}
