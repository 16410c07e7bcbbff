package com.zalralix.net.connection;

import com.zalralix.taskqueue.TaskHandle;
import com.zalralix.taskqueue.TaskListener;
import com.zalralix.taskqueue.TaskQueue;

/**
 * 网络请求队列
 */
public final class AssistCommandAdapter {

    private static AssistCommandAdapter instance = null;

    private final TaskQueue taskQueue;

    private AssistCommandAdapter() {
        taskQueue = new TaskQueue();
    }

    public static synchronized AssistCommandAdapter getInstance() {
        if (instance == null) {
            instance = new AssistCommandAdapter();
        }
        return instance;
    }

    public TaskHandle add(TaskListener listener) {
        return taskQueue.addTask(listener);
    }
}
