package app.messages;

import java.util.HashMap;

public class MessageApi {
    public static final HashMap handlers = new HashMap();
}
