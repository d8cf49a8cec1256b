package app.rx.lifecycle;

import io.reactivex.FlowableTransformer;

/**
 * A transformer that a list stream is composed with (for example to end it with a lifecycle);
 * it hands the same type on.
 */
public interface ListTransformer<T> extends FlowableTransformer<T, T> {
}
