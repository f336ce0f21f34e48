/*
 * Declares a FileProvider subclass that adds no behaviour of its own.
 */
package com.evtelin.signature;

import android.support.v4.content.FileProvider;

public class BuglyFileProvider extends FileProvider {
}
