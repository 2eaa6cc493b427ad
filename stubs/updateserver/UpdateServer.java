// Stand-in for the update server (not part of the app). Serves the files of a folder over HTTPS
// on 127.0.0.1:443 for every name the app uses; a request gets the file named by its path's last
// part, so https://www.updates.example/assets/app/JDLinkDealerVersionInfo.json reads
// folder/JDLinkDealerVersionInfo.json. Makes its key pair with keytool into the key store if that
// is missing; the same file is the app's trust store.
// Run: java stubs/updateserver/UpdateServer.java folder keystore.p12
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class UpdateServer {

    public static void main(String[] args) throws Exception {
        Path folder = Paths.get(args[0]);
        File store = new File(args[1]);
        char[] password = "changeit".toCharArray();
        if (!store.exists() && new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keyalg", "RSA", "-alias", "updateserver", "-dname", "CN=www.updates.example", "-validity", "3650",
                "-ext", "SAN=dns:www.updates.example,dns:downloads.example,dns:www.vendor.example",
                "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "changeit")
                .inheritIO().start().waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Path file = folder.resolve(path.substring(path.lastIndexOf('/') + 1));
            boolean found = Files.isRegularFile(file);
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host") + path
                    + (found ? " 200" : " 404"));
            if (!found || exchange.getRequestMethod().equals("HEAD")) {
                exchange.sendResponseHeaders(found ? 200 : 404, -1);
            } else {
                exchange.sendResponseHeaders(200, Files.size(file));
                Files.copy(file, exchange.getResponseBody());
            }
            exchange.close();
        });
        server.start();
        System.out.println("Update server on https://127.0.0.1:443, serving " + folder.toAbsolutePath());
    }
}
