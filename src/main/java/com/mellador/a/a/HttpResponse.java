package com.mellador.a.a;

/**
 * A parsed answer of the form {"data": {...}}.
 */
public class HttpResponse<T> {
    public T data;
}
