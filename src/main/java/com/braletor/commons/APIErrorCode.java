package com.braletor.commons;

public class APIErrorCode {

    // Names the thread that writes the log line, e.g. "[SerialHandler-2] ".
    public static String GetLogPrefix() {
        return "[" + Thread.currentThread().getName() + "] ";
    }
}
