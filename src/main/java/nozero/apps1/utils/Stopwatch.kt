/*
 * Keeps a running total of timed spans: start opens a span, stop adds it to the total, and
 * getElapsedTime adds any still-open span to that total on each call.
 */
package nozero.apps1.utils

/** Accumulating stopwatch: start/stop may repeat; getElapsedTime is the total in milliseconds. */
class Stopwatch {
    private var startTime = 0L
    private var accumulated = 0L
    private var running = false

    fun start() {
        if (!running) {
            startTime = System.currentTimeMillis()
            running = true
        }
    }

    fun stop() {
        if (running) {
            accumulated += System.currentTimeMillis() - startTime
            running = false
        }
    }

    /**
     * startTime is left as it is, but harmless, since the next start sets it again.
     */
    fun reset() {
        accumulated = 0L
        running = false
    }

    fun getElapsedTime(): Long =
        accumulated + if (running) System.currentTimeMillis() - startTime else 0L
}
