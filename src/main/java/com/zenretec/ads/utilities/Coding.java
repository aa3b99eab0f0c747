/*
 * Contract for objects that write their state into a given Coder.
 */
package com.zenretec.ads.utilities;

public interface Coding {
    
    void encode(Coder coder);

}
