package unnamed;

import java.util.concurrent.CompletableFuture;

/** The future result of a camera operation. */
public class ResultFuture<V> extends CompletableFuture<V> {
}
