package com.velvovik.library.net;

public enum RequestMethod {
    GET,
    POST
}
