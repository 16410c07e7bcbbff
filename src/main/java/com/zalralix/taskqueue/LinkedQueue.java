package com.zalralix.taskqueue;

/**
 * Singly linked FIFO without locking of its own. TaskQueue synchronizes on each instance around
 * every call.
 */
public final class LinkedQueue {

    /** Number of items in the queue. */
    private int size = 0;

    /** Node touched by the last add or remove */
    private Node cursor = null;

    /** Last node in the internal linked list (for faster add) */
    private Node tail = null;

    /** First (oldest added) node in the internal linked list */
    private Node head = null;

    public LinkedQueue() {
        super();
    }

    /**
     * Removes an object from the head of the queue.
     * @return The removed object, or null if the queue is empty
     */
    public final Object dequeue() {
        Object result = null;

        if (head != null) {
            result = head.value;

            // Node does not override equals, so this is an identity test for the last node.
            if (head.equals(tail)) {
                tail = null;
                head = null;
            } else {
                head = head.next;
            }

            --size;
            cursor = head;
        }

        return result;
    }

    /**
     * Adds an object to the end of the queue.
     * @param o The object to add to the queue.
     */
    public final void enqueue(final Object o) {
        if (head == null) {
        	head = tail = new Node(this, o);
            cursor = head;
        } else {
            Node n = new Node(this, o);
            tail.next = n;
            tail = tail.next;
            cursor = tail;
        }
        ++size;
    }

    /**
     * Determines if the queue is empty.
     * @return TRUE if the queue is empty; FALSE otherwise.
     */
    public final boolean isEmpty() {
        return head == null;
    }

    /**
     * Finds and removes an object anywhere in the queue
     * @param o The object to remove
     * @return TRUE if the object was found and removed; FALSE otherwise
     */
    public final boolean remove(final Object o) {
    	// Removes only the first node whose value equals o, compared with o.equals, so o must not
    	// be null. Afterwards cursor rests on the node before the removed one, or on the new head.
    	boolean removed = false;
    	
    	if (this.head != null) {
	        Node holdCursor = cursor;
	        
	        Node last = this.head;
	        Node lastHold = last;
	        if (!o.equals(lastHold.value)) {
	        	while (lastHold != null) {
	            	if (lastHold.next == null) {
	            		break;
	            	}
					if (o.equals(lastHold.next.value)) {
						// Keeps tail valid when the last node goes, since enqueue appends after
						// tail.
						if (lastHold.next == tail) {
							tail = lastHold;
						}
	                	lastHold.next = lastHold.next.next;
	                	removed = true;
	                	break;
	                }
	                lastHold = lastHold.next;
	            }
	            
	            if (removed) {
	            	last = lastHold;
	            	cursor = last;
	            } else {
	            	cursor = holdCursor;
	            }
	        } else {
	        	if (this.head.equals(tail)) {
	                tail = null;
	                this.head = null;
	            } else {
	            	this.head = this.head.next;
	            }
	        	
	        	last = this.head;
	            cursor = last;
	            removed = true;
	        }
	        
	        if (removed) {
	        	--size;
	        }
    	}

        return removed;
    }
}
