/*
 * Stands in for the app's outside servers: starts the backend http://www.shopapp.example on
 * 127.0.0.1:80 and S3 https://s3.ap-northeast-2.amazonaws.com on 127.0.0.1:443 in this JVM. The
 * JVM needs -Djdk.net.hosts.file=stubs/server/hosts and -Djavax.net.ssl.trustStore=<jks>
 * (-Djavax.net.ssl.trustStorePassword, default changeit); the seed is stubs/server/seed.json or
 * -Dstub.seed=<file>.
 */
package com.evvanex.stub;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Paths;

public final class StubServers {

    // 클래스로더가 달라도 (Robolectric sandbox) 한 번만 시작하도록 시스템 속성에 둔다
    private static final String RESET = "com.evvanex.stub.reset";

    private StubServers() {
    }

    /** Starts both servers once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (System.getProperties().get(RESET) != null) return;
        try {
            // 호스트 파일이 이름을 가리키는 주소에서 듣는다 (기본 127.0.0.1)
            InetAddress local = InetAddress.getByName("www.shopapp.example");
            final Backend backend = new Backend(Paths.get(System.getProperty("stub.seed", "stubs/server/seed.json")));
            HttpServer http = HttpServer.create(new InetSocketAddress(local, 80), 0);
            http.createContext("/", backend);
            final S3Stub s3 = new S3Stub();
            HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(S3Stub.HOST), 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(S3Stub.sslContext()));
            https.createContext("/", s3);
            http.start();
            https.start();
            System.getProperties().put(RESET, (Runnable) () -> {
                backend.reset();
                s3.clear();
            });
        } catch (Exception e) {
            throw new IllegalStateException("stub servers did not start", e);
        }
    }

    /** Back to the seed data, no stored S3 objects. */
    public static void reset() {
        start();
        ((Runnable) System.getProperties().get(RESET)).run();
    }

    public static void main(String[] args) {
        start();
        System.out.println("backend http://www.shopapp.example on 127.0.0.1:80, S3 https://" + S3Stub.HOST + " on 127.0.0.1:443");
    }
}
