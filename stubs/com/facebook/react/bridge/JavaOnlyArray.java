/*
 * Unlike React Native's JavaOnlyArray, this stub has no getters or pushers.
 */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for React Native's JavaOnlyArray: a list-backed ReadableArray and WritableArray.
 */
public class JavaOnlyArray implements WritableArray {

    private final List<Object> list;

    private JavaOnlyArray(List<Object> list) {
        this.list = list;
    }

    public static JavaOnlyArray from(List list) {
        return new JavaOnlyArray(new ArrayList<Object>(list));
    }

    @Override
    public String toString() {
        return list.toString();
    }
}
