package app.core.mail.event;

/** EventBus event that carries nothing: its type is the message. */
public class DrawerOpenedEvent {
}
