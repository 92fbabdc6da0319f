/*
 * Provides scalar shortcuts for RxJava Observables whose source yields at most one value through
 * Callable. tryScalarFlatMap handles a Callable source directly, mapping its value to an inner
 * ObservableSource, and reports whether it did so; flatMapJust wraps a fixed value in
 * ScalarMapObservable, which maps on every subscribe. On both paths, when the inner source is also
 * a Callable, its single value is emitted through ScalarSubscription, a small state machine kept
 * in its AtomicInteger; otherwise the observer subscribes to the inner source.
 */
package unnamed;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Function;
import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.fuseable.QueueDisposable;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

public final class ObservableCallables {
    public static <T, U> Observable<U> flatMapJust(
            T value, Function<? super T, ? extends ObservableSource<? extends U>> func) {
        return RxJavaPlugins.onAssembly(new ScalarMapObservable<>(value, func));
    }


    /**
     * Returns false without touching the observer when source is not a Callable, so the caller
     * must subscribe its own way; otherwise returns true after the observer has been given an
     * error, a completion or the inner source.
     */
    public static  <T, R> boolean tryScalarFlatMap(
            ObservableSource<T> source, Observer<? super R> observer, Function<? super T, ? extends ObservableSource<? extends R>> mainMapper) {
        if (source instanceof Callable) {

            T t;
            try {
                // The source is called synchronously on the subscribing thread; fatal errors are
                // rethrown, and any other throw reaches the observer as onError.
                t = ((Callable<T>) source).call();
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                EmptyDisposable.error(e, observer);
                return true;
            }

            // A null result counts as empty: the observer just completes and the mapper is never
            // called.
            if (t == null) {
                EmptyDisposable.complete(observer);
                return true;
            }

            ObservableSource<? extends R> r;

            try {
                r = ObjectHelper.requireNonNull(mainMapper.apply(t), "The mapper returned a null ObservableSource");
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                EmptyDisposable.error(e, observer);
                return true;
            }

            // An inner Callable is also called at once, so a single inner value is emitted without
            // a further subscribe.
            if (r instanceof Callable) {
                R u;

                try {
                    u = ((Callable<R>) r).call();
                } catch (Throwable e) {
                    Exceptions.throwIfFatal(e);
                    EmptyDisposable.error(e, observer);
                    return true;
                }

                if (u == null) {
                    EmptyDisposable.complete(observer);
                    return true;
                }

                ScalarSubscription<R> sr = new ScalarSubscription<>(observer, u);
                // onSubscribe comes before run so the observer can dispose or ask for fusion
                // before the value is emitted.
                observer.onSubscribe(sr);
                sr.run();
            } else {
                r.subscribe(observer);
            }

            return true;
        }
        return false;
    }


    /**
     * The AtomicInteger value is the state: 0 not started, 1 fused and ready for poll, 2 emitting
     * in run, 3 done, cleared or disposed.
     */
    public static final class ScalarSubscription<T> extends AtomicInteger implements QueueDisposable<T>, Runnable {
        /** The value to emit at most once to observer. */
        public final T value;
        /** The subscriber to emit to. */
        public final Observer<? super T> observer;

        public ScalarSubscription(Observer<? super  T> observer, T value) {
            this.observer = observer;
            this.value = value;
        }

        @Override
        public int requestFusion(int mode) {
            // Only synchronous fusion is accepted; state 1 lets the consumer take the value by
            // poll, and run then does nothing because the state is no longer 0.
            if ((mode & SYNC) != 0) {
                lazySet(1);
                return SYNC;
            }
            return NONE;
        }

        @Override
        public boolean offer(T value) {
            throw new UnsupportedOperationException("Should not be called!");
        }

        @Override
        public boolean offer(T v1, T v2) {
            throw new UnsupportedOperationException("Should not be called!");
        }

        @Override
        public void dispose() {
            set(3);
        }

        @Override
        public boolean isDisposed() {
            return get() == 3;
        }

        @Override
        public T poll() throws Exception {
            // Hands out the value once: the first poll in state 1 moves to 3, and later polls
            // return null.
            if (get() == 1) {
                lazySet(3);
                return value;
            }
            return null;
        }

        @Override
        public boolean isEmpty() {
            return get() != 1;
        }

        @Override
        public void clear() {
            lazySet(3);
        }

        @Override
        public void run() {
            // compareAndSet from 0 to 2 lets only one caller emit, and never after fusion or
            // dispose; if dispose sets 3 during onNext, onComplete is skipped.
            if (get() == 0 && compareAndSet(0, 2)) {
                observer.onNext(value);
                if (get() == 2) {
                    lazySet(3);
                    observer.onComplete();
                }
            }
        }
    }

    public static final class ScalarMapObservable<T, R> extends Observable<R> {
        public final T value;
        public final Function<? super T, ? extends ObservableSource<? extends R>> mapper;

        public ScalarMapObservable(T value, Function<? super T, ? extends ObservableSource<? extends R>> mapper) {
            this.value = value;
            this.mapper = mapper;
        }

        @Override
        public void subscribeActual(Observer<? super R> observer) {
            ObservableSource<? extends R> other;

            try {
                // The mapper runs again for every subscribing observer, on that observer's
                // subscribing thread.
                other = ObjectHelper.requireNonNull(mapper.apply(value),
                        "The mapper returned a null ObservableSource");
            } catch (Throwable e) {
                EmptyDisposable.error(e, observer);
                return;
            }

            // Same inner Callable shortcut as in tryScalarFlatMap: a null inner value completes at
            // once, otherwise one value is emitted.
            if (other instanceof Callable) {
                R u;

                try {
                    u = ((Callable<R>)other).call();
                } catch (Throwable ex) {
                    Exceptions.throwIfFatal(ex);
                    EmptyDisposable.error(ex, observer);
                    return;
                }

                if (u == null) {
                    EmptyDisposable.complete(observer);
                    return;
                }

                ScalarSubscription<R> sd = new ScalarSubscription<>(observer, u);
                observer.onSubscribe(sd);
                sd.run();
            } else {
                other.subscribe(observer);
            }
        }
    }

}
