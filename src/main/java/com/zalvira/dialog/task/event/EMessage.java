/*
 * Carries one integer id over EventBus; App's crash handler posts 200001.
 */
package com.zalvira.dialog.task.event;

public class EMessage {
    public int msgId;

    public EMessage(int msgId) {
        this.msgId = msgId;
    }
}
