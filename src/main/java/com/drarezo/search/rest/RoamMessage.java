/*
 * Serializable holder for a single cid, which defaults to an empty string.
 */
package com.drarezo.search.rest;

import java.io.Serializable;

public class RoamMessage implements Serializable {
    public String cid = "";
}
