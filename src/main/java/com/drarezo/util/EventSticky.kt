/*
 * Holds a sticky event name and prints it as EventSticky{event='name'}.
 */
package com.drarezo.util

/**
 * 粘性事件
 */
class EventSticky(var event: String)  {
    override fun toString(): String {
        return "EventSticky{" +
                "event='" + event + '\''.toString() +
                '}'.toString()
    }
}
