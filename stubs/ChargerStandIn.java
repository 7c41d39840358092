package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the battery charger, a device on the phone's Wi-Fi that can't be had here. It plays
 * the charger's plain TCP text protocol as MySocket speaks it, on this machine, answering from a
 * memory of its own: access code, model id, the 14 configuration fields, the curves, the cycle
 * records and the counters (how many cycles ended with each code).
 *
 * Start: java stubs/ChargerStandIn.java PORT ACCESS_CODE [MODEL_ID]
 * and point the app at it with -Decobat.charger.host=127.0.0.1 -Decobat.charger.port=PORT.
 */
public class ChargerStandIn {

    private static final int CELLE = 16, LUNGHEZZA_CELLA = 15, CICLI_PAGINA = 9, VALORI_CICLO = 18;

    private final ServerSocket server;
    private final String codiceAccesso;
    private final int idModello;
    /** Active curve 1, 24 V (000 240), 48 A (001 224), then the charger's other settings. */
    private final String[] configurazione = {"000", "001", "000", "240", "001", "224", "000", "200",
            "000", "001", "000", "050", "010", "005"};
    private final String[] curve = {"STANDARD", "GEL", "AGM", "FAST"};
    private final List<int[]> cicli = new ArrayList<>();
    private int pagina;

    public ChargerStandIn(int port, String codiceAccesso, int idModello) throws IOException {
        this.codiceAccesso = codiceAccesso;
        this.idModello = idModello;
        for (int n = 1; n <= 14; n++) {
            // cycle number, curve and error code (20 is none of the 16 known), voltages in tenths,
            // Ah, then four times in tenths of an hour; each value a high and a low byte
            cicli.add(new int[]{n / 256, n % 256, n % 4, n % 7 == 0 ? 20 : n % 5, 0, 230 + n, 1, 30 + n,
                    0, 100 + n, 0, 60 + n, 0, 20 + n, 0, 30, 0, 10 + n});
        }
        server = new ServerSocket(port);
        new Thread(() -> {
            try {
                while (true) {
                    Socket client = server.accept();
                    Thread connessione = new Thread(() -> servi(client));
                    connessione.setDaemon(true);
                    connessione.start();
                }
            } catch (IOException chiuso) {
                // close() ends the stand-in
            }
        }).start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void close() throws IOException {
        server.close();
    }

    /** Reads GET lines ended by \r and/or \n and writes each reply at once, in one piece. */
    private void servi(Socket client) {
        try (Socket s = client; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            StringBuilder riga = new StringBuilder();
            int c;
            while ((c = in.read()) != -1) {
                if (c != '\r' && c != '\n') {
                    riga.append((char) c);
                } else if (riga.length() > 0) {
                    out.write(rispondi(riga.toString()).getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    riga.setLength(0);
                }
            }
        } catch (IOException e) {
            // connection dropped by the app
        }
    }

    /** Each reply starts with a 3-character prefix, which the app drops. */
    synchronized String rispondi(String richiesta) {
        String comando = richiesta.startsWith("GET ") ? richiesta.substring(4) : richiesta;
        if (comando.startsWith("?B")) {
            return comando.substring(2).equals(codiceAccesso) ? "!B1" : "!B0";
        } else if (comando.equals("?M")) {
            return "!M " + idModello;
        } else if (comando.equals("?P")) {
            return "!P " + String.join(" ", configurazione);
        } else if (comando.equals("?H")) {
            StringBuilder celle = new StringBuilder("!H ");
            for (int i = 0; i < CELLE; i++) {
                String cella = i < curve.length ? curve[i] : "NULL";
                celle.append(String.format("%-" + LUNGHEZZA_CELLA + "s ", cella));
            }
            return celle.toString();
        } else if (comando.startsWith("!W ")) {
            String[] campi = comando.substring(3).trim().split(" ");
            if (campi.length == configurazione.length) {
                System.arraycopy(campi, 0, configurazione, 0, campi.length);
            }
            return "!W " + String.join(" ", configurazione);
        } else if (comando.equals("?C")) {
            int[] contatori = new int[16];
            for (int[] ciclo : cicli) {
                if (ciclo[3] < contatori.length) {
                    contatori[ciclo[3]]++;
                }
            }
            return "!C " + unisci(contatori);
        } else if (comando.equals("?Z") || comando.equals("?S")) {
            pagina = comando.equals("?Z") ? 0 : pagina + 1;
            int[] valori = new int[CICLI_PAGINA * VALORI_CICLO];
            for (int j = 0; j < CICLI_PAGINA && pagina * CICLI_PAGINA + j < cicli.size(); j++) {
                System.arraycopy(cicli.get(pagina * CICLI_PAGINA + j), 0, valori, j * VALORI_CICLO, VALORI_CICLO);
            }
            return (comando.equals("?Z") ? "!Z " : "!S ") + unisci(valori);
        }
        return "!E0";
    }

    private static String unisci(int[] valori) {
        StringBuilder s = new StringBuilder();
        for (int v : valori) {
            s.append(s.length() == 0 ? "" : " ").append(v);
        }
        return s.toString();
    }

    public static void main(String[] args) throws IOException {
        ChargerStandIn charger = new ChargerStandIn(Integer.parseInt(args[0]), args[1],
                args.length > 2 ? Integer.parseInt(args[2]) : 12);
        System.out.println("Charger stand-in on port " + charger.getPort());
    }
}
