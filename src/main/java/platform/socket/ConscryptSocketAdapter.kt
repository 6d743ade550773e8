package platform.socket

import javax.net.ssl.SSLSocket
import okhttp3.Protocol
import org.conscrypt.Conscrypt
import qs.d_2
import qs.j_2

internal class ConscryptSocketAdapter() : SocketAdapter {

  override fun matchesSocket(sslSocket: SSLSocket): Boolean {
    return Conscrypt.isConscrypt(sslSocket)
  }

  override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
    // Non-Conscrypt sockets get null and are never passed to Conscrypt.
    return if (matchesSocket(sslSocket)) Conscrypt.getApplicationProtocol(sslSocket) else null
  }

  override fun configureSocket(
    sslSocket: SSLSocket,
    protocol: String?,
    protocols: List<Protocol>
  ) {
    // Sockets that are not Conscrypt sockets are left untouched, and the protocol argument is
    // never used here.
    if (matchesSocket(sslSocket)) {
      // Enable session tickets.
      Conscrypt.setUseSessionTickets(sslSocket, true)

      // Enable ALPN.
      val names = j_2.c.b(protocols).toTypedArray<String>()
      Conscrypt.setApplicationProtocols(sslSocket, names)
    }
  }

  override val isSupported: Boolean get() = d_2.f.c()

  companion object {
    val factory: DelegatingSocketAdapter.SocketAdapterFactory =
        object : DelegatingSocketAdapter.SocketAdapterFactory {

          // Matches only when d_2.f.c() holds and the socket is a Conscrypt socket, the same two
          // checks that isSupported and matchesSocket make.
          override fun matchesSocket(sslSocket: SSLSocket) =
            d_2.f.c() && Conscrypt.isConscrypt(sslSocket)

          override fun create(sslSocket: SSLSocket) = ConscryptSocketAdapter()
        }
  }
}
