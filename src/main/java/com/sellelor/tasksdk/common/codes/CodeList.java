/*
 * Holds a fixed table of byte codes.
 */
package com.sellelor.tasksdk.common.codes;

public class CodeList {
    /**
     * Fourteen values in strictly ascending order, with gaps between some of them.
     */
    public final static byte[] CODES = new byte[] {
            1,
            2,
            3,
            4,
            5,
            6,
            8,
            9,
            14,
            16,
            18,
            19,
            20,
            21
    };
}
