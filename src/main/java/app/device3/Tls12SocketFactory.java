/*
 * Wraps another SSLSocketFactory so that every socket made through the overridden methods has
 * TLSv1.2 as its only enabled protocol. Cipher suite queries pass straight to the wrapped factory.
 */
package app.device3;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Enables TLS v1.2 when creating SSLSockets.
 */
public class Tls12SocketFactory extends SSLSocketFactory {

  /**
   * Holds exactly one entry, so any other protocol the delegate enabled, older or newer, is
   * switched off.
   */
  private static final String[] enabledProtocols = new String[]{ "TLSv1.2" };

  private SSLSocketFactory delegate;

  public Tls12SocketFactory( SSLSocketFactory base ) {
    super();
    this.delegate = base;
  }

  @Override
  public String[] getDefaultCipherSuites() {
    return this.delegate.getDefaultCipherSuites();
  }

  @Override
  public String[] getSupportedCipherSuites() {
    return this.delegate.getSupportedCipherSuites();
  }

  @Override
  public Socket createSocket(Socket s, String host, int port, boolean autoclose) throws IOException {
    // This layered variant wraps an already connected socket, and the same protocol restriction
    // applies to the SSL socket it returns.
    return applyProtocols(delegate.createSocket(s, host, port, autoclose));
  }

  @Override
  public Socket createSocket( String host, int port ) throws IOException {
    return applyProtocols(delegate.createSocket(host, port));
  }

  @Override
  public Socket createSocket( String host, int port, InetAddress localAddress, int localPort ) throws IOException {
    return applyProtocols(delegate.createSocket(host, port, localAddress, localPort));
  }

  @Override
  public Socket createSocket( InetAddress address, int port ) throws IOException {
    return applyProtocols(delegate.createSocket(address, port));
  }

  @Override
  public Socket createSocket( InetAddress address, int port, InetAddress localAddress, int localPort ) throws IOException {
    return applyProtocols(delegate.createSocket(address, port, localAddress, localPort));
  }

  /**
   * Plain sockets pass through unchanged. setEnabledProtocols throws IllegalArgumentException if
   * the delegate does not support TLSv1.2.
   */
  private Socket applyProtocols(Socket socket) {
    if ( socket instanceof SSLSocket ) {
      ( ( SSLSocket )socket ).setEnabledProtocols( enabledProtocols );
    }

    return socket;
  }
}
