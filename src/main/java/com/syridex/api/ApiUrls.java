package com.syridex.api;

/**
 * The API server's addresses. The server is the setting syridex.api (a system property), by
 * default this machine.
 */
public class ApiUrls {
    /**
     * The addresses are built once, when the class loads, so syridex.api must be set before
     * ApiUrls is first used.
     */
    public static final String HOST = System.getProperty("syridex.api", "http://localhost:8765");
    public static final String STUDENT_API = HOST + "/student";
    public static final String KEEP_API = HOST + "/keep";
    public static final String QUIZ = HOST + "/quiz";
}
