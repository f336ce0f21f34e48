/*
 * Receives the position of the clicked adapter item.
 */
package com.evtelin.signature.help;

public interface LFIAdapterOnClickListener {
    void onClick(int position);
}
