/*
 * Keeps one TCP connection to a charger and exchanges short text commands with it, storing the
 * replies in static fields. Construction starts a thread that opens the socket and sets
 * socketCreato; open must come after that, and its own thread sends the access code, then reads
 * the model number, the 14-field configuration string and the curve list before starting
 * SettaggiActivity. changeConfiguration, getStorico and getCicli reuse the same socket on the
 * caller's thread. Replies are read through BoundedReader and, apart from the sign-in answer, used
 * without their first three characters. close shuts the streams and clears the singleton, so the
 * next getInstance builds a new connection.
 */
package it.soltanor.ecobat.Utility;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import it.soltanor.ecobat.Controller.ConnettiActivity;
import it.soltanor.ecobat.Controller.SettaggiActivity;
import it.soltanor.ecobat.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class MySocket {
    private Socket socket;
    private BufferedReader bufferedReader;
    private BufferedWriter bufferedWriter;
    private String lastMessage = "";
    private static MySocket mySocket = null;
    private boolean connected = false;
    private boolean finishListen = false;
    /**
     * Set true only by CreateSocket once the socket connects and false by close; open and Open
     * check it before talking to the charger.
     */
    private boolean socketCreato = false;
    private Context context;

    /**
     * Results of the last exchanges: open fills staticcodiceaccesso, staticidmodello,
     * staticconfiguration and staticcurve, getStorico fills staticstorico, getCicli fills
     * staticcicli, and changeConfiguration replaces staticconfiguration with the charger's reply.
     */
    public static String staticcicli;
    public static String staticstorico;
    public static List<String> staticcurve = new ArrayList<String>();
    public static String staticconfiguration;
    public static String staticcodiceaccesso;
    public static int staticidmodello;
    /**
     * Access code kept by open for the Open thread to send.
     */
    private String codice;

    /**
     * The 14 space-separated fields of the configuration string, in reply order; open and
     * changeConfiguration fill them from a reply and componiConfigurazione joins them back in the
     * same order.
     */
    String AH_CORR_EE_PRG = "", CURVA_EE_PRG = "", TENS_H_EE_PRG = "",
            TENS_L_EE_PRG = "", CORR_H_EE_PRG = "", CORR_L_EE_PRG = "",
            AH_H_EE_PRG = "", AH_L_EE_PRG = "", CONFIG_MSB_PRG = "",
            CONFIG_LSB_PRG = "", PO_H_EE_PRG = "", PO_L_EE_PRG = "",
            KI_EE_PRG = "", RCAVI_EE_PRG = "";

    /**
     * Creates the shared instance, and with it the socket thread, only when none exists; later
     * calls just swap in the caller's context, which is used for dialogs, toasts and starting
     * activities.
     */
    public static MySocket getInstance(Context context) {
        if (mySocket == null) {
            mySocket = new MySocket(context);
            Log.e("MySocket", "First instance");
        }
        mySocket.setContext(context);

        return mySocket;
    }

    /**
     * The socket opens on a separate thread, so this returns before socketCreato is set, and an
     * open called right away can still find it false.
     */
    public MySocket(Context context) {
        this.context = context;
        new Thread(new CreateSocket()).start();
    }

    /**
     * Builds the dialog on the stored context, so it must run on the main thread with a context
     * able to show a dialog; OK simply cancels it.
     */
    public void uploadFallito() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Error");
        builder.setMessage("The charger is not connected, please check your connection.");
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The worker threads have no Looper, so their toasts are shown from the main thread.
     */
    private void mostraToast(final String testo) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, testo, Toast.LENGTH_LONG).show();
            }
        });
    }

    private class CreateSocket implements Runnable {
        @Override
        public void run() {
            try {
                Log.e("mySocket", "create");
                // socketCreato becomes true only when this succeeds. Any failure leaves socket
                // null. The system properties ecobat.charger.host and ecobat.charger.port point it
                // at another charger; by default it is the charger's own address.
                socket = new Socket(System.getProperty("ecobat.charger.host", "192.168.1.1"),
                        Integer.getInteger("ecobat.charger.port", 80));
                socketCreato = true;
            } catch (UnknownHostException e2) {
                e2.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            // If the socket was not created, the NullPointerException is swallowed and
            // bufferedWriter stays null; Open builds its own writer, but getStorico and getCicli
            // use whichever writer was set last.
            try {
                bufferedWriter = new BufferedWriter(new OutputStreamWriter(
                        socket.getOutputStream()));
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (NullPointerException e) {
                // socket non creato
            }
        }
    }

    /**
     * Stores the code for the Open thread only when the socket exists; otherwise the toast is
     * shown directly here, so this must be called from the main thread.
     */
    public void open(final String codice, final String passwordText,
                     final Boolean superUser) {
        if (socketCreato) {
            this.codice = codice;
            new Thread(new Open(passwordText, superUser)).start();
        } else {
            Toast.makeText(this.context, "Socket error, try to restart the charger", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Carries the password text and superuser flag through to the SettaggiActivity intent; neither
     * is sent to the charger.
     */
    private class Open implements Runnable {
        private final String passwordText;
        private final boolean superUser;

        public String getPasswordText() {

            return passwordText;
        }

        public Boolean getSuperUser() {
            return superUser;
        }

        public Open(String passwordText, Boolean superUser) {

            this.passwordText = passwordText;
            this.superUser = superUser;
        }

        @Override
        public void run() {
            Intent intent;
            // Rechecked here because this runs later on its own thread; the else branch shows a
            // toast and starts ConnettiActivity instead.
            if (socketCreato) {
                try {

                    bufferedWriter = new BufferedWriter(
                            new OutputStreamWriter(
                                    socket.getOutputStream()));
                    BufferedReader creader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // Every reply in the sign-in sequence goes through this one reader capped at
                    // 10000 characters, so each readLine returns whatever arrived before 100 ms of
                    // silence.
                    BoundedReader reader = new BoundedReader(creader, 10000);

                    // The access code goes first; the model, configuration and curve requests
                    // follow only if the charger answers !B1 or B1.
                    bufferedWriter.write("GET ?B" + codice + "\n\r");

                    // A failed flush only shows a toast; the read below still runs.
                    try {
                        bufferedWriter.flush();
                    } catch (IOException e) {
                        mostraToast("The charger is not connected");
                    }
                    String line = null;

                    // If the stream ended, line is null and the equals call throws, which the
                    // outer catch absorbs without a toast.
                    line = reader.readLine();
                    Log.e("first", line);

                    if (line.equals("!B1") || line.equals("B1")) {

                        // In questo punto il codice di accesso e' corretto.
                        staticcodiceaccesso = codice;
                        connected = true;

                        // GET MODELLO
                        bufferedWriter.write("GET ?M\r");
                        bufferedWriter.flush();
                        line = reader.readLine();
                        try {
                            // The first three characters of the reply are skipped and the rest
                            // must be an integer; otherwise a toast is shown and the sequence
                            // stops before the configuration and curves are requested.
                            staticidmodello = Integer.parseInt(line.substring(3));
                            Log.d("MODELLO_CHARGER ",
                                    String.valueOf(staticidmodello));
                        } catch (NumberFormatException e) {
                            mostraToast("Socket error...");
                            return;
                        }
                        // fine get modello
                        // get configuration
                        bufferedWriter.write("GET ?P\r\n");
                        bufferedWriter.flush();

                        line = reader.readLine();
                        // The body must hold at least 14 space-separated fields; a shorter one
                        // throws at the first missing index, leaving the earlier fields already
                        // replaced, and the outer catch ends the sequence.
                        staticconfiguration = line.substring(3);
                        String[] configZone = staticconfiguration.split(" ");

                        AH_CORR_EE_PRG = configZone[0];
                        CURVA_EE_PRG = configZone[1];
                        TENS_H_EE_PRG = configZone[2];
                        TENS_L_EE_PRG = configZone[3];
                        CORR_H_EE_PRG = configZone[4];
                        CORR_L_EE_PRG = configZone[5];
                        AH_H_EE_PRG = configZone[6];
                        AH_L_EE_PRG = configZone[7];
                        CONFIG_MSB_PRG = configZone[8];
                        CONFIG_LSB_PRG = configZone[9];
                        PO_H_EE_PRG = configZone[10];
                        PO_L_EE_PRG = configZone[11];
                        KI_EE_PRG = configZone[12];
                        RCAVI_EE_PRG = configZone[13];

                        // ottenere curve
                        bufferedWriter.write("GET ?H\r\n");
                        bufferedWriter.flush();

                        line = reader.readLine();
                        // Curve cells are 15 characters plus one separator, so each step advances
                        // 16. The added space lets a body ending in a full cell pass the strict
                        // length test: a 15-character body becomes 16 long, and 16 > 0 + 15 reads
                        // it.
                        String buffer = line.substring(3) + " ";
                        Log.e("CURVE", buffer);
                        int initPos = 0;
                        int lunghezzaCella = 15;
                        int proxLunghezaCella = lunghezzaCella + 1;
                        int numeroCella = 0;
                        staticcurve.clear();
                        // At most 16 cells are read; once a cell no longer fits, initPos stops
                        // advancing and the remaining iterations do nothing.
                        for (int i = 0; i < 16; i++) {
                            if (buffer.length() > initPos + lunghezzaCella) {
                                String curva = buffer.substring(initPos, initPos
                                        + lunghezzaCella);
                                // Cells reading NULL or ULL are skipped without taking a number,
                                // so kept entries stay consecutive: cells A, NULL, B give "0-A"
                                // and "1-B".
                                if (!curva.trim().equals("NULL")
                                        && !curva.trim().equals("ULL")) {
                                    // Entries are appended to the static list, which each open
                                    // empties first, so a new sign-in does not repeat them.
                                    staticcurve.add(numeroCella + "-"
                                            + curva.trim());
                                    Log.w("CURVA", curva.trim());
                                    numeroCella++;
                                }

                                initPos += proxLunghezaCella;
                            }
                        }

                        // The settings screen starts only after all three reads have succeeded.
                        intent = new Intent(context, SettaggiActivity.class);
                        intent.putExtra("passwordText", getPasswordText());
                        intent.putExtra("superUser", getSuperUser());
                        context.startActivity(intent);
                    } else {
                        // A wrong code clears staticcodiceaccesso and leaves the connection open
                        // for another attempt.
                        mostraToast(context.getResources().getString(
                                R.string.wrongpassword));
                        staticcodiceaccesso = null;
                    }
                } catch (IOException e2) {
                    e2.printStackTrace();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            } else {
                Toast.makeText(context, "Socket error, try to restart the charger", Toast.LENGTH_LONG).show();
                intent = new Intent(context, ConnettiActivity.class);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Runs its write and read on the calling thread. Only the curve, voltage and current fields
     * are rebuilt and AH_CORR_EE_PRG is forced to 000; the other eight fields are sent back as
     * last read, so open must have filled them. Example: curva 3, tensione 48, corrente 30 give
     * 003, then 480 split as 001 224, then 300 split as 001 044; MyStatic decodes (1*256+224)/10
     * back to 48.
     */
    public void changeConfiguration(int curva, int tensione, int corrente) {
        AH_CORR_EE_PRG = "000";
        CURVA_EE_PRG = generateString(curva, true, true);
        TENS_H_EE_PRG = generateString(tensione, false, false);
        TENS_L_EE_PRG = generateString(tensione, true, false);
        CORR_H_EE_PRG = generateString(corrente, false, false);
        CORR_L_EE_PRG = generateString(corrente, true, false);

        String newConfiguration = componiConfigurazione();
        Log.w("VECCHIA", staticconfiguration);
        Log.w("NUOVA", newConfiguration);
        try {
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(
                    socket.getOutputStream()));
            bufferedWriter.write("GET !W " + newConfiguration + "\n\r");
            bufferedWriter.flush();

            BufferedReader creader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            // This reply is capped at 100 characters, unlike the 10000 used elsewhere; it is taken
            // as the charger's new configuration and overwrites staticconfiguration and all 14
            // fields.
            BoundedReader reader = new BoundedReader(creader, 100);

            String line = reader.readLine();
            staticconfiguration = line.substring(3);
            String[] configZone = staticconfiguration.split(" ");

            AH_CORR_EE_PRG = configZone[0];
            CURVA_EE_PRG = configZone[1];
            TENS_H_EE_PRG = configZone[2];
            TENS_L_EE_PRG = configZone[3];
            CORR_H_EE_PRG = configZone[4];
            CORR_L_EE_PRG = configZone[5];
            AH_H_EE_PRG = configZone[6];
            AH_L_EE_PRG = configZone[7];
            CONFIG_MSB_PRG = configZone[8];
            CONFIG_LSB_PRG = configZone[9];
            PO_H_EE_PRG = configZone[10];
            PO_L_EE_PRG = configZone[11];
            KI_EE_PRG = configZone[12];
            RCAVI_EE_PRG = configZone[13];
            Log.e("RISPOSTA", line);

        } catch (IOException e2) {
            e2.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Scaled values (isCurveOrAh false) are multiplied by 10 and split into a high byte,
     * value*10/256, and a low byte, value*10 modulo 256; under 26 the product is already below
     * 256, so both branches give the same low byte, e.g. 25 gives 250. Unscaled values are used as
     * given. The result is zero-padded to three digits, so 7 becomes 007, and anything above 999
     * becomes 000.
     */
    private String generateString(int valore, boolean isMinorByte,
                                  boolean isCurveOrAh) {
        if (!isCurveOrAh) {
            if (isMinorByte) {
                if (valore < 26) {
                    // sotto 26 il valore per 10 sta gia' in un byte
                    valore = valore * 10;
                } else {
                    valore = (valore * 10) % 256;
                }
            } else {
                valore = (valore * 10) / 256;
            }
        }
        if (valore > 999) {
            return "000";
        }
        return valore < 10 ? "00" + String.valueOf(valore)
                : valore < 100 ? "0" + String.valueOf(valore) : valore + "";
    }

    /**
     * Joins the 14 fields with single spaces, in the order they were split from the reply.
     */
    private String componiConfigurazione() {
        return AH_CORR_EE_PRG + " " + CURVA_EE_PRG + " " + TENS_H_EE_PRG + " "
                + TENS_L_EE_PRG + " " + CORR_H_EE_PRG + " " + CORR_L_EE_PRG
                + " " + AH_H_EE_PRG + " " + AH_L_EE_PRG + " " + CONFIG_MSB_PRG
                + " " + CONFIG_LSB_PRG + " " + PO_H_EE_PRG + " " + PO_L_EE_PRG
                + " " + KI_EE_PRG + " " + RCAVI_EE_PRG;
    }

    /**
     * Relies on the socket and bufferedWriter from an earlier connect; after close both are
     * unusable and the resulting exception is only printed. The reply body after three characters
     * becomes staticstorico.
     */
    public void getStorico() {
        try {
            bufferedWriter.write("GET ?C\r");
            bufferedWriter.flush();

            BufferedReader creader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            BoundedReader reader = new BoundedReader(creader, 10000);

            String line = reader.readLine();
            Log.e("STORICO", line.substring(3));
            staticstorico = line.substring(3);

        } catch (IOException e2) {
            e2.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * sommario selects ?S, otherwise ?Z is sent. The reply body, without its first three
     * characters, goes to staticcicli.
     */
    public void getCicli(boolean sommario) {
        try {
            if (!sommario) {
                bufferedWriter.write("GET ?Z\r"); // dettagliato
            } else {
                bufferedWriter.write("GET ?S\r"); // sommario
            }
            bufferedWriter.flush();

            BufferedReader creader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            BoundedReader reader = new BoundedReader(creader, 10000);

            String line = reader.readLine();
            Log.e("CICLI", line.substring(3));
            staticcicli = line.substring(3);

            // The split is only logged as a count; staticcicli keeps the unsplit text.
            String[] strings = staticcicli.split(" ");
            Log.w("numero", "" + strings.length);

        } catch (IOException e2) {
            e2.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Clears the singleton, access code, model id and configuration so the next getInstance
     * reconnects. staticstorico, staticcicli and staticcurve keep their values.
     */
    public void close() {
        // If any close call throws, the remaining resets are skipped and mySocket stays set, so
        // getInstance keeps returning this instance.
        Log.e("Socket", "Close");
        if (mySocket != null) {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                    bufferedReader = null;
                }
                if (bufferedWriter != null) {
                    bufferedWriter.close();
                    bufferedWriter = null;
                }
                socketCreato = false;
                if (socket != null) {
                    socket.close();
                }
                mySocket = null;
                staticcodiceaccesso = null;
                staticidmodello = 0;


                staticconfiguration = null;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Caps a single reply at bufferSize chars and drops whatever follows. A reply may arrive in
     * several segments, so it is read until no more comes for QUIETE_MS.
     */
    public class BoundedReader extends BufferedReader {
        /**
         * Silence that ends a reply; readLine polls every 10 ms, so a reply ends after about ten
         * empty polls.
         */
        private static final int QUIETE_MS = 100;
        /**
         * One buffer per reader, reused by each readLine call.
         */
        private char[] cbuf;
        private final int bufferSize;

        BoundedReader(BufferedReader reader, int bufferSize) {
            super(reader);  // This allows you to use your reader via the super class
            this.bufferSize = bufferSize;
            cbuf = new char[bufferSize];
        }

        @Override
        public String readLine() throws IOException {
            // The first read blocks until at least one character arrives or the stream ends; only
            // an immediate end of stream returns null.
            int charsRead = read(cbuf, 0, bufferSize);

            if (charsRead == -1)
                return null;

            int attesa = 0;
            // Each time data is ready it is appended and the silence counter restarts; the loop
            // ends when the buffer is full, 100 ms pass with nothing ready, or the thread is
            // interrupted. Example: 40 characters, then 30 more 50 ms later, then nothing, returns
            // all 70 about 100 ms after the second part.
            while (charsRead < bufferSize && attesa < QUIETE_MS) {
                if (ready()) {
                    int altri = read(cbuf, charsRead, bufferSize - charsRead);
                    if (altri == -1)
                        break;
                    charsRead += altri;
                    attesa = 0;
                } else {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        break;
                    }
                    attesa += 10;
                }
            }

            // Line terminators are not looked for: all received text is returned, with surrounding
            // whitespace such as a trailing carriage return trimmed.
            String line = new String(cbuf, 0, charsRead).trim();

            // Discard the rest of the input if it exceeds the buffer size
            while (charsRead >= bufferSize && ready()) {
                charsRead = read(cbuf, 0, bufferSize);

                if (charsRead == -1)
                    break;
            }
            return line;
        }
    }

}
