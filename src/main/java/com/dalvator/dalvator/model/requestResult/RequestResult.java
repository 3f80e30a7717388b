package com.dalvator.dalvator.model.requestResult;

/**
 * Common base of the server's response envelopes ({"code":0,"msg":"ok","record":{...}}). Callers
 * read only the subclasses' record; a failure reaches them as an HTTP error, so no envelope field
 * is mapped here.
 */
public class RequestResult {
}
