package com.zalralix.taskqueue;

/** nodes that make up the internal linked list */
final class Node {

    /** The object contained in this node */
    Object value;

    /** The next node in the linked list */
    Node next;

    /** The queue to which this node instance belongs */
    final LinkedQueue owner;

    /**
     * A node starts unlinked; LinkedQueue sets next when it appends another node.
     */
    Node(LinkedQueue owner, Object o) {
        this.owner = owner;
        value = o;
        next = null;
    }
}
