package unnamed;

import java.nio.ByteBuffer;

// Binary messaging over named channels.
public interface BinaryMessenger {

  // Sends a binary message on the given channel.
  public void send(String channel, ByteBuffer message);

  // Registers a handler for messages on the given channel.
  public void setMessageHandler(String channel, x3 handler);

  // Sends a binary message; the reply is delivered to messageReply.
  public void sendWithReply(String channel, ByteBuffer message, y3 messageReply);

  // Returns a handle that can be passed to setMessageHandler.
  public x9 bindChannel(v10 codec);

  // Registers a handler for the given channel using a handle from bindChannel.
  public void setMessageHandler(String channel, x3 handler, x9 boundChannel);
}
