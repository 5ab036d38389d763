// Stand-in for the exchange-rate service that MainActivity asks (www.alphavantage.co/query with
// function=CURRENCY_EXCHANGE_RATE), which this machine can't reach. It serves HTTPS for that name with
// a certificate of its own, and computes each rate from the table below (units of each code per USD).
package standin;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public class ExchangeRateService {
    static final Map<String, Double> PER_USD = new HashMap<>();
    static {
        String[] table = {"USD 1", "INR 83.12", "BTC 0.0000235", "CAD 1.36", "CHF 0.88", "EUR 0.92", "KYD 0.833",
                "GBP 0.79", "JOD 0.709", "OMR 0.385", "BHD 0.376", "KWD 0.307", "BDT 110.0", "BTN 83.12", "KHR 4100",
                "CNY 7.24", "AUD 1.52", "COP 3900", "CUC 1.0", "FJD 2.25", "IQD 1310", "KPW 900", "KES 129",
                "LYD 4.82", "NZD 1.64"};
        for (String entry : table) {
            PER_USD.put(entry.split(" ")[0], Double.valueOf(entry.split(" ")[1]));
        }
    }

    private final HttpsServer server;
    /** Trusts this service's certificate: give it to HttpsURLConnection.setDefaultSSLSocketFactory. */
    public final SSLSocketFactory clientTrust;

    /** Serves on 127.0.0.1 at the port (443 for the address MainActivity names). */
    public ExchangeRateService(int port) throws IOException {
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("www.alphavantage.co").build();
        clientTrust = new HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate()).build().sslSocketFactory();
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslContext()));
        server.createContext("/query", exchange -> AdManagerServer.reply(exchange, answer(exchange.getRequestURI().getRawQuery())));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    static Map<String, Object> answer(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : (query == null ? "" : query).split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        String from = params.get("from_currency"), to = params.get("to_currency"), key = params.get("apikey");
        if (!"CURRENCY_EXCHANGE_RATE".equals(params.get("function")) || key == null || key.isEmpty()
                || !PER_USD.containsKey(from) || !PER_USD.containsKey(to)) {
            answer.put("Error Message", "Invalid API call: give function, from_currency, to_currency and apikey.");
            return answer;
        }
        // The answer holds only fields 1, 3, 5 and 6, while the real service also gives currency
        // names, a time zone and bid and ask prices.
        Map<String, String> rate = new LinkedHashMap<>();
        rate.put("1. From_Currency Code", from);
        rate.put("3. To_Currency Code", to);
        // Rates are fixed by PER_USD rather than live. For example, GBP to USD gives 1 / 0.79,
        // written as 1.26582278.
        rate.put("5. Exchange Rate", String.format(Locale.US, "%.8f", PER_USD.get(to) / PER_USD.get(from)));
        rate.put("6. Last Refreshed", Instant.now().toString());
        answer.put("Realtime Currency Exchange Rate", rate);
        return answer;
    }
}
