package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class TaskUtil {
    public static <T> AsyncResult<T> completed(T value) {
        AsyncResult<T> result = new AsyncResult<>();
        result.complete(value);
        return result;
    }

    /** Runs the call on the executor; the result completes with its value or its exception. */
    public static <T> AsyncResult<T> callAsync(Executor executor, Callable<T> call) {
        AsyncResult<T> result = new AsyncResult<>();
        executor.execute(() -> {
            try {
                result.complete(call.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        return result;
    }
}
