package com.meltavex.estate.utils.rx;

/**
 * Two results combined into one item, e.g. by Observable.zip(a, b, ComposeData2::new).
 */
public class ComposeData2<A, B> {
    public final A first;
    public final B second;

    public ComposeData2(A first, B second) {
        this.first = first;
        this.second = second;
    }
}
