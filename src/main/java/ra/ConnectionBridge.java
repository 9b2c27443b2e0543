package ra;

import java.io.IOException;
import java.net.Socket;

import javax.annotation.Nullable;
import javax.net.ssl.SSLSocket;

import qa.c0_2;
import qa.e0_2;
import qa.e_2;
import qa.j_2;
import qa.k_2;
import qa.s_2;

import ta.g_2;

public abstract class ConnectionBridge {
    /**
     * Static and mutable; it stays null until an implementation is assigned, and calling through
     * it before then throws NullPointerException.
     */
    public static ConnectionBridge instance;

    public abstract void addLenient(s_2.a_2 builder, String line);

    public abstract void addLenient(s_2.a_2 builder, String name, String value);

    public abstract void apply(k_2 tlsConfiguration, SSLSocket sslSocket, boolean isFallback);

    public abstract int code(c0_2.a_2 responseBuilder);

    public abstract boolean connectionBecameIdle(j_2 pool, ta.c_2 connection);

    public abstract Socket deduplicate(j_2 pool, qa.a_2 address, g_2 streamAllocation);

    public abstract boolean equalsNonHost(qa.a_2 a, qa.a_2 b);

    public abstract ta.c_2 get(j_2 pool, qa.a_2 address, g_2 streamAllocation, e0_2 route);

    public abstract void put(j_2 pool, ta.c_2 connection);

    public abstract ta.d_2 routeDatabase(j_2 connectionPool);

    /**
     * Accepts a null exception and may itself return null.
     */
    @Nullable
    public abstract IOException timeoutExit(e_2 call, @Nullable IOException e);
}
