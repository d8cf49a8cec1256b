package com.branoro.events;

/** Holder of the EventBus events that tell contact screens a contact changed. */
public class ContactChangeEvent {

    /** A contact was added. */
    public static class AddContactEvent {
    }

    /** A contact was removed. */
    public static class RemoveContactEvent {
    }

    /** A contact's memo (remark) changed. */
    public static class MemoEvent {
    }

    /** A contact's card changed. */
    public static class ChangeEvent {
    }
}
