/*
 * Lets Java code run a Kotlin suspend function and wait for its result. The instance is passed as
 * the continuation, and the coroutine later completes the internal future. await then blocks until
 * that has happened. It runs with an empty coroutine context.
 */
package norterex;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import org.jetbrains.annotations.NotNull;

public class FutureContinuation<T> implements Continuation<T> {
  private final CompletableFuture<T> future = new CompletableFuture<>();
  
  public void resumeWith(@NotNull Object result) {
    // On the JVM the result is either the raw value or a Result.Failure wrapper. Failures complete
    // the future exceptionally, so await throws ExecutionException around the original exception.
    if (result instanceof Result.Failure) {
      this.future.completeExceptionally(((Result.Failure)result).exception);
    } else {
      this.future.complete((T) result);
    } 
  }
  
  @NotNull
  public CoroutineContext getContext() {
    return EmptyCoroutineContext.INSTANCE;
  }
  
  // blocks until the coroutine has resumed
  public T await() throws InterruptedException, ExecutionException {
    return this.future.get();
  }
}
