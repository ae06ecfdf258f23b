/*
 * Adapts two Consumers to the LineSink callbacks. Normal lines go to the first Consumer and error
 * lines to the second, each passed straight through. finish does nothing, so any end-of-output
 * handling must happen elsewhere.
 */
package norterex;

import java.util.function.Consumer;

class ConsumerLineSink implements LineSink {

    /*-------------------------------*-Members-*--------------------------------*\
    |+------------------------------------------------------------------------+|
    \*------------------------------------------------------------------------*/
    private final Consumer onLine;
    /**
     * Receives only lines passed to onError, never lines passed to onLine.
     */
    private final Consumer onError;


    /*-----------------------------*-Constructors-*------------------------------*\
    |+------------------------------------------------------------------------+|
    \*------------------------------------------------------------------------*/
    public ConsumerLineSink(Consumer onLine, Consumer onError) {
        this.onLine = onLine;
        this.onError = onError;
    }


    /*----------------------------*-Public methods-*---------------------------*\
    |+------------------------------------------------------------------------+|
    \*------------------------------------------------------------------------*/
    @Override
    public void onLine(String line) {
        onLine.accept(line);
    }

    @Override
    public void onError(String line) {
        onError.accept(line);
    }

    /**
     * Nothing is buffered, so there is nothing to flush when output ends.
     */
    @Override
    public void finish() {
    }
}
