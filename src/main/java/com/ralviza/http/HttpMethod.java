/*
 * Selects the branch HttpRequest.run takes; any value other than Download is sent as a Post.
 */
package com.ralviza.http;

/**
 * Post sends the added params (multipart when a file is added) and parses the JSON answer;
 * Download writes the response body into the File given as the request's object.
 */
public enum HttpMethod {
    Post,
    Download
}
