/*
 * A CompletableFuture subclass that adds nothing of its own and serves as the asynchronous result
 * type.
 */
package unnamed;

import java.util.concurrent.CompletableFuture;

public class AsyncResult<T> extends CompletableFuture<T> {
}
