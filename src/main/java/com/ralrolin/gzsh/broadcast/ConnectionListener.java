/*
 * A one-method callback interface whose implementers supply onConection, which takes no arguments.
 */
package com.ralrolin.gzsh.broadcast;

public interface ConnectionListener{
    void onConection();
}
