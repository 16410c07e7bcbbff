/*
 * Empty type through which addTask returns a Task to callers.
 */
package com.zalralix.taskqueue;

public interface TaskHandle {
}
