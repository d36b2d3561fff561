/* Stand-in for the NoHttp library (not served by any registry): the request methods its callers name. */
package com.yolanda.nohttp;

public enum RequestMethod {
    GET, POST
}
