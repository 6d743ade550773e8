/*
 * Wraps a SocketAdapterFactory so the real adapter is built only when a matching socket first
 * appears, then reused for every later call. Protocol reads and TLS configuration both go through
 * getDelegate, so until some socket has matched they return null or do nothing.
 */
package platform.socket

import javax.net.ssl.SSLSocket
import okhttp3.Protocol
import okhttp3.internal.platform.android.SocketAdapter

class DelegatingSocketAdapter(
  private val socketAdapterFactory: SocketAdapterFactory
) : SocketAdapter {
  private var delegate: SocketAdapter? = null

  override fun matchesSocket(sslSocket: SSLSocket) =
    socketAdapterFactory.matchesSocket(sslSocket)

  override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
    val delegate = getDelegate(sslSocket)
    return delegate?.getSelectedProtocol(sslSocket)
  }

  override fun configureTlsExtensions(
    sslSocket: SSLSocket,
    protocol: String?,
    protocols: List<Protocol>
  ) {
    val delegate = getDelegate(sslSocket)
    delegate?.configureTlsExtensions(sslSocket, protocol, protocols)
  }

  /**
   * Synchronized so concurrent callers create at most one delegate; once it is set, it is returned
   * for any socket.
   */
  @Synchronized
  fun getDelegate(socket: SSLSocket): SocketAdapter? {
    if (delegate == null && socketAdapterFactory.matchesSocket(socket)) {
      delegate = socketAdapterFactory.create(socket)
    }
    return delegate
  }

  /**
   * Always reports support, leaving the decision for each socket to matchesSocket.
   */
  override fun isSupported(): Boolean = true

  interface SocketAdapterFactory {
    fun matchesSocket(sslSocket: SSLSocket): Boolean
    fun create(sslSocket: SSLSocket): SocketAdapter
  }
}
