package com.sellelor.uc.mq;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Sockets of the push stream: those of the context's factory, kept alive and with every TLS
 * version the platform supports enabled (the stream stays open for long).
 */
public class UcasSSLSocketFactory extends SSLSocketFactory
{
    private final SSLSocketFactory delegate;

    public UcasSSLSocketFactory(SSLContext context)
    {
        this.delegate = context.getSocketFactory();
    }

    private Socket prepare(Socket socket) throws IOException
    {
        socket.setKeepAlive(true);
        if (socket instanceof SSLSocket)
        {
            SSLSocket ssl = (SSLSocket) socket;
            ssl.setEnabledProtocols(ssl.getSupportedProtocols());
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites()
    {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites()
    {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException
    {
        return prepare(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException
    {
        return prepare(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException
    {
        return prepare(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException
    {
        return prepare(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException
    {
        return prepare(delegate.createSocket(address, port, localAddress, localPort));
    }
}
