/*
 * Pairs an integer state code with a message string.
 */
package com.obtavan.auction.model;

import java.io.Serializable;

public class StateModel implements Serializable {
    public int state;
    public String msg;

}
