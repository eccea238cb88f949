/*
 * Stand-in for the maker's unpublished shared library (com.calvatro.swift.comm):
 * written from this project's callers, see README "Stand-ins".
 */
package com.calvatro.swift.comm.closeable;

import java.io.Closeable;
import java.io.IOException;

public class SwiftCloseAble {

    public static void close(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
