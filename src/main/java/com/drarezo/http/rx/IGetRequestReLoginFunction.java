package com.drarezo.http.rx;

/**
 * Marks a host that takes part in re-login after a request failed (parent of IOrgContext).
 */
public interface IGetRequestReLoginFunction {
}
