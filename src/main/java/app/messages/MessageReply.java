package app.messages;

import app.channel.EventSink;

import java.util.ArrayList;
import java.util.Arrays;

// A pending reply to a message; kind tells the type of its result.
public class MessageReply {
    public final int kind;
    public final ArrayList results = new ArrayList();
    public final EventSink reply;

    public MessageReply(int kind, EventSink reply) {
        this.kind = kind;
        this.reply = reply;
    }

    public void fail(Exception exception) {
        reply.send(Arrays.asList(exception.getClass().getName(), exception.getMessage()));
    }
}
