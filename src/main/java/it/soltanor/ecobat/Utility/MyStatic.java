package it.soltanor.ecobat.Utility;

/**
 * Decoders for MySocket.staticconfiguration. They read the same field positions MySocket parses
 * and sends.
 */
public class MyStatic {
	
	public static boolean isFirstAccess = true;
	public static boolean alreadyOpenSettaggi;

	/**
	 * dalla stringa date da strumento estrae il numero della curva attiva
	 * @param configurazione la stringa cosi come ce la restituisce lo strumento
	 */
	public static int getCurvaFromConfiguration(String configurazione) {
		String[] parts = configurazione.split(" ");
		return Integer.parseInt(parts[1]);
	}

    /**
     * dalla stringa date da strumento estrae il valore della corrente attiva
     * @param configurazione la stringa cosi come ce la restituisce lo strumento
     */
	public static int getCorrenteFromConfiguration(String configurazione) {
		
		String[] parts = configurazione.split(" ");
		int cH = Integer.parseInt(parts[4]);
		int cL = Integer.parseInt(parts[5]);

		// The high and low bytes hold ten times the value: "001" and "224" give (256+224)/10 = 48.
		// Any remainder is truncated.
		return (cH*256 + cL)/10;
	}

    /**
     * dalla stringa date da strumento estrae il valore della tensione attiva
     * @param configurazione la stringa cosi come ce la restituisce lo strumento
     */

	public static int getTensioneFromConfiguration(String configurazione) {
		
		String[] parts = configurazione.split(" ");

		int vH = Integer.parseInt(parts[2]);
		int vL = Integer.parseInt(parts[3]);

		return (vH*256+vL)/10;
	}
}
