package com.zalralix.cache;

public final class AsyncResult
{
    public Object userObj;
    public Object result;
    public Throwable exception;

    public AsyncResult(Object userObj, Object result, Throwable exception)
    {
        this.userObj = userObj;
        this.result = result;
        this.exception = exception;
    }
}
