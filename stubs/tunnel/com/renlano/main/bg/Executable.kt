/*
 * Stand-in for the VPN tunnel engine's process control: the native tunnel client and the tun
 * device can't run here. What "runs" is a route: while a profile is up, this process's connections
 * (java.net's default ProxySelector, which OkHttp and HttpURLConnection follow) go through the
 * profile's server as an HTTP proxy, so a dead server fails them as a dead tunnel would.
 */
package com.renlano.main.bg

import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI

object Executable {
    private var original: ProxySelector? = null

    /**
     * Sends every later connection of this process through host:port.
     */
    @Synchronized
    fun route(host: String, port: Int) {
        if (original == null) original = ProxySelector.getDefault()
        val server = Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, port))
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI?): List<Proxy> = listOf(server)
            override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) {}
        })
    }

    /**
     * Ends the running route: connections go direct again.
     */
    @Synchronized
    fun killAll() {
        if (original != null) ProxySelector.setDefault(original)
        original = null
    }
}
