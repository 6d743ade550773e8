/*
 * Lets OkHttp handle TLS details on Conscrypt sockets. It confirms that a socket is a Conscrypt
 * socket, reads the negotiated ALPN protocol, and enables session tickets and ALPN names before
 * the handshake. Its factory lets DelegatingSocketAdapter create an instance lazily, and only for
 * matching sockets.
 */
package platform.socket

import javax.net.ssl.SSLSocket
import okhttp3.Protocol
import okhttp3.internal.platform.android.SocketAdapter
import org.conscrypt.Conscrypt
import okhttp3.internal.platform.ConscryptPlatform
import okhttp3.internal.platform.Platform

internal class ConscryptSocketAdapter() : SocketAdapter {

  override fun matchesSocket(sslSocket: SSLSocket): Boolean {
    return Conscrypt.isConscrypt(sslSocket)
  }

  override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
    // A socket that is not a Conscrypt socket yields null instead of reaching Conscrypt.
    return if (matchesSocket(sslSocket)) Conscrypt.getApplicationProtocol(sslSocket) else null
  }

  override fun configureTlsExtensions(
    sslSocket: SSLSocket,
    protocol: String?,
    protocols: List<Protocol>
  ) {
    // Sockets that are not Conscrypt sockets are left untouched.
    if (matchesSocket(sslSocket)) {
      // Enable session tickets.
      Conscrypt.setUseSessionTickets(sslSocket, true)

      // Enable ALPN.
      val names = Platform.alpnProtocolNames(protocols).toTypedArray<String>()
      Conscrypt.setApplicationProtocols(sslSocket, names)
    }
  }

  override fun isSupported(): Boolean = ConscryptPlatform.isSupported

  companion object {
    val factory: DelegatingSocketAdapter.SocketAdapterFactory =
        object : DelegatingSocketAdapter.SocketAdapterFactory {

          // Matches only when ConscryptPlatform.isSupported holds and the socket is a Conscrypt
          // socket, the same two checks that isSupported and matchesSocket make.
          override fun matchesSocket(sslSocket: SSLSocket) =
            ConscryptPlatform.isSupported && Conscrypt.isConscrypt(sslSocket)

          // Each call builds a fresh adapter, and the socket argument is ignored.
          override fun create(sslSocket: SSLSocket) = ConscryptSocketAdapter()
        }
  }
}
