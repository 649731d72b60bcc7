/*
 * Immutable EventBus payload carrying a message type and optional text. It is built only through
 * the factory methods, and the one-argument form stores an empty message instead of null.
 */
package top.bdz.buduozhuan.util;

import top.bdz.buduozhuan.enums.MessageType;

/**
 * @Description: EventBus 消息
 */
public class MessageEvent {

    private MessageType type;

    private String message;

    public static MessageEvent newInstance(MessageType type) {
        return newInstance(type, "");
    }

    public static MessageEvent newInstance(MessageType type, String message) {
        MessageEvent event = new MessageEvent();
        event.type = type;
        event.message = message;
        return event;
    }

    public MessageType getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
