package com.meltavex.estate.utils.rx;

import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;

/**
 * Hands the two parts of a ComposeData2 to a two-argument callback.
 */
public class ComposeConsumer2<A, B> implements Consumer<ComposeData2<A, B>> {
    private final BiConsumer<A, B> consumer;

    public ComposeConsumer2(BiConsumer<A, B> consumer) {
        this.consumer = consumer;
    }

    @Override
    public void accept(ComposeData2<A, B> data) throws Exception {
        consumer.accept(data.first, data.second);
    }
}
