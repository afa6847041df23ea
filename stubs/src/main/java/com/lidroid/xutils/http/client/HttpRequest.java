// Stand-in for xUtils 2 HttpRequest: only its method names are used.
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod { GET, POST }
}
