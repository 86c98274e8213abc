package com.mellador.a.a;

/**
 * What onFail gets when a request fails for good.
 */
public class HttpError<T> {
}
