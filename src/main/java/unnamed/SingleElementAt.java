/*
 * Emits, as a Single, the element at a zero-based index of an Observable source, or a default
 * value if the source completes first. subscribeActual wraps each downstream observer in a
 * SingleElementAtSubscriber. The subscriber counts onNext calls and uses its done flag so only one
 * terminal signal reaches downstream. It is also the Disposable that downstream holds, and it
 * forwards dispose to upstream.
 */
package unnamed;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.NoSuchElementException;

public final class SingleElementAt<T> extends Single<T> {

    public final ObservableSource<T> source;

    public final long index;

    public final T defaultValue;

    public SingleElementAt(ObservableSource<T> source, long index, T defaultValue) {
        this.source = source;
        this.index = index;
        this.defaultValue = defaultValue;
    }

    @Override
    public void subscribeActual(final SingleObserver<? super T> t) {
        source.subscribe(new SingleElementAtSubscriber<T>(t, index, defaultValue));
    }

    public static final class SingleElementAtSubscriber<T> implements Observer<T>, Disposable {

        public final SingleObserver<? super T> downstream;

        public final long index;

        public final T defaultValue;

        public Disposable upstream;

        public long count;

        public boolean done;

        public SingleElementAtSubscriber(SingleObserver<? super T> actual, long index, T defaultValue) {
            this.downstream = actual;
            this.index = index;
            this.defaultValue = defaultValue;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // validate rejects a second subscription and keeps the first upstream.
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;

                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onNext(T t) {
            if (done) {
                return;
            }

            // count holds how many elements have been skipped. With index 2 and items a, b, c,
            // count goes from 0 to 1 to 2, and c is emitted.
            long c = count;
            if (c == index) {
                done = true;
                // Upstream is disposed before success is signalled, and done makes any later
                // onNext return at once.
                upstream.dispose();
                downstream.onSuccess(t);
                return;
            }
            count = c + 1;
        }

        @Override
        public void onError(Throwable e) {
            // After a terminal signal the error cannot go downstream, so it is passed to the
            // global RxJavaPlugins handler.
            if (done) {
                RxJavaPlugins.onError(e);
            } else {
                done = true;
                downstream.onError(e);
            }
        }

        @Override
        public void onComplete() {
            if (!done) {
                done = true;

                // Reached when the source ends with fewer than index + 1 elements; a null default
                // turns this into NoSuchElementException.
                T v = defaultValue;
                if (v != null) {
                    downstream.onSuccess(v);
                } else {
                    downstream.onError(new NoSuchElementException());
                }
            }
        }

        @Override
        public void dispose() {
            upstream.dispose();
        }

        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }

    }
}
