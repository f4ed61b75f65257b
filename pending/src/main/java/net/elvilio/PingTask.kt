/*
 * Writes a ping frame on a WebSocket connection each time it runs, and fails the connection if the
 * previous ping is still unanswered. Each run checks and updates the connection's failed,
 * awaitingPong and pongCount fields under the connection's lock. It then reports the failure or
 * writes the frame outside that lock.
 */
package net.elvilio

import ef.a_2
import sf.m_2
import java.io.IOException
import java.net.SocketTimeoutException

/** Sends a ping every [pingIntervalNanos]. */
internal class PingTask(
  name: String,
  private val connection: WebSocketConnection,
  private val pingIntervalNanos: Long
) : a_2(name, true) {
  override fun a(): Long {
    val writer: WebSocketWriter
    val failedPing: Int
    synchronized(connection) {
      if (connection.failed) {
        return pingIntervalNanos
      }

      writer = connection.writer ?: return pingIntervalNanos

      // -1 means no earlier ping is outstanding; otherwise the count is kept for the timeout
      // message.
      failedPing = if (connection.awaitingPong) connection.pongCount else -1

      connection.pongCount++
      connection.awaitingPong = true
    }

    // A still-pending pong fails the connection, and no new ping is sent.
    if (failedPing != -1) {
      connection.failWebSocket(
          SocketTimeoutException(
              "sent ping but didn't receive pong within ${connection.intervalMillis}ms " +
                  "(after ${failedPing - 1} successful ping/pongs)"
          ),
          null
      )
      return pingIntervalNanos
    }

    try {
      writer.writeFrame(m_2.n, 9)
    } catch (e: IOException) {
      connection.failWebSocket(e, null)
    }

    return pingIntervalNanos
  }
}
