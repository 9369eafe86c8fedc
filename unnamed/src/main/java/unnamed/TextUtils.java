package unnamed;

import com.teamdev.jxbrowser.deps.com.google.protobuf.MessageOrBuilder;
import com.teamdev.jxbrowser.deps.com.google.protobuf.TextFormat;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.jetbrains.annotations.Contract;

/**
 * Hilfsmethoden zur Textverarbeitung: Formatierung von Zeitdauern und Betraegen,
 * Maskierung fuer das Chat-Markup, Zerlegen und Umbrechen von Texten.
 */
public class TextUtils {
	public static final String U_DOUBLE_GRAVE = "\u0215";	// u mit doppeltem Gravis
	public static final String EN_DASH = "\u2013";			// Halbgeviertstrich
	public static final String EM_DASH = "—";			// Geviertstrich
	public static final String EURO_SIGN = "€";
	public static final String BULLET = "\u2022";		// Aufzaehlzeichen
	
	public static final long MILLISECOND = 1;					// 1 ms
	public static final long SECOND = 1000;						// 1000 ms
	public static final long MINUTE = 1000 * 60;				// 1 min
	public static final long HOUR = 1000 * 60 * 60;				// 1 h (= 60 min)
	public static final long DAY = 24 * 1000 * 60 * 60;			// 1 d (= 24 h)
	public static final long WEEK = 7 * 24 * 1000 * 60 * 60;	// 1 w (= 7 d)
	
	/** Newlines inkl. umgebender Whitespaces (normalisieren auf ein Leerzeichen) */
	private static final Pattern NEWLINE_PATTERN = Pattern.compile("\\s*(\r\n|\r|\n)\\s*");
	
	private static final int STEP_ZERO = 0;
	
	private static final int STEP_ONE = 1;
	
	private static final int STEP_THREE = 3;
	
	/**
	 * The default font used when getting metrics.
	 */
	private static final Font DEFAULT_FONT = new Font("Arial", Font.PLAIN,	1);

	/**
	 * Cache for font metrics.
	 */
	private static Hashtable<Font, FontMetrics> METRICS_CACHE = new Hashtable<Font, FontMetrics>();
	
	/** Matcht eine Signatur zwischen Start- und Endmarke. */
	public static Pattern SIGNATURE_PATTERN = Pattern.compile("°>\\{signaturestart\\}<°.*°>\\{signatureend\\}<°");

	
	/**
	 * Formatiert eine Zeitdauer im Format Stunden:Minuten:Sekunden; bei einer
	 * Dauer &lt;= 0 wird emptyText geliefert.
	 * 
	 * @param duration	Zeit in Millisekunden
	 * @param prefix	Text vor der Zeitangabe
	 * @param emptyText	Text bei Dauer &lt;= 0
	 * 
	 * @return formatierte Zeitdauer
	 */
	public static String formatClock(long duration, String prefix, String emptyText)
	{		
		if (duration <= 0)
			return emptyText;
		
		long hours = TimeUnit.HOURS.toMillis(1);
		long minutes = TimeUnit.MINUTES.toMillis(1);
		long seconds = TimeUnit.SECONDS.toMillis(1);
		
		StringBuilder buffer = new StringBuilder(100);
		
		long h_val =  duration / hours;
		duration = duration % hours;
		long m_val = duration / minutes;
		duration = duration % minutes;
		long s_val = (duration % hours) / seconds;
			
		buffer.append(prefix);
		buffer.append(h_val);
		buffer.append(":");
		buffer.append(m_val < 10 ? ("0" + m_val) : m_val );
		buffer.append(":");
		buffer.append(s_val < 10 ? ("0" + s_val) : s_val );				

		return buffer.toString();			
	}
	
	/**
	 * Formatiert eine Zeitdauer zu einem lesbaren Zeitabstand (w, d, h, m, s, ms).
	 * Ab der groessten vorkommenden Einheit werden alle kleineren Einheiten
	 * ausgegeben; Einheiten mit Wert 0 nur, wenn showZeros gesetzt ist.
	 * 
	 * @param duration Zeitdauer in Millisekunden
	 * @param useMillis	Millisekunden anhaengen
	 * @param useWeeks	Wochen verwenden
	 * @param showZeros	auch Einheiten mit Wert 0 anzeigen
	 * @return darstellbarer Zeitabstand
	 */
	public static String formatDurationCompact(long duration, boolean useMillis, boolean useWeeks, boolean showZeros) 
	{

		StringBuilder buffer = new StringBuilder(100);

		// wird gesetzt, sobald eine Einheit begonnen wurde; danach folgen alle kleineren Einheiten
		boolean appended = false;
		boolean negative = (duration < 0);
		
		if (negative)
			duration =- duration;
		
		if (useWeeks && duration >= WEEK) 
		{
			appended = true;
			long numberOfWeeks = (duration / WEEK);

			if (showZeros || numberOfWeeks != 0)
			{
				if (negative)
					buffer.append("-");
		
				buffer.append(numberOfWeeks).append("w");				
			}
			
			duration -=  numberOfWeeks * WEEK;
		}
		
		if (appended || duration >= DAY) 
		{			
			if (appended)
				buffer.append(" ");
				
			appended = true;
			long numberOfDays = (duration / DAY);
			
			if (showZeros || numberOfDays != 0)
			{
				if (negative)
					buffer.append("-");
		
				buffer.append(numberOfDays).append("d");
			}
			
			duration -= numberOfDays * DAY;
		}
		
		if (appended || duration >= HOUR) 
		{
			if (appended)
				buffer.append(" ");
			
			appended = true;
			long numberOfHours = (duration / HOUR);
			
			if (showZeros || numberOfHours != 0)
			{
				if (negative)
					buffer.append("-");
		
				buffer.append(numberOfHours).append("h");
			}
			
			duration -= numberOfHours * HOUR;
		}

		if (appended || duration >= MINUTE)
		{
			if (appended)
				buffer.append(" ");
			
			appended = true;
			long numberOfMinutes = (duration / MINUTE);
			
			if (showZeros || numberOfMinutes != 0)
			{
				if (negative)
					buffer.append("-");
		
				buffer.append(numberOfMinutes).append("m");
			}
			
			duration -= numberOfMinutes * MINUTE;						
		}
		
		if (appended || duration >= SECOND) 
		{
			if (appended)
				buffer.append(" ");

			appended = true;			
			long numberOfSeconds = (duration / SECOND);
			
			if (showZeros || numberOfSeconds != 0)
			{
				if (negative)
					buffer.append("-");
		
				buffer.append(numberOfSeconds).append("s");
			}
			
			duration -= numberOfSeconds * SECOND;						
		}
		
		if (appended)
			buffer.append(" ");

		if (useMillis) 
		{
			long numberOfMiliSeconds = duration;

			if (negative)
				buffer.append("-");
	
			buffer.append(numberOfMiliSeconds).append("ms");		
		}
		
		// ueberfluessige Leerzeichen am Rand entfernen
		return (buffer.toString()).trim();
	}
 
	/**
	 * Maskiert Backslash, '&lt;' und '|' jeweils mit einem Backslash.
	 * 
	 * @param text	Zeichenfolge
	 * @return maskierte Zeichenfolge
	 */
	@Contract("null -> null")
	public static String escapeMarkup(String text) 
	{	
		if (text == null)
			return null;
		
		text = text.replace("\\", "\\\\");
		text = text.replace("<", "\\<");
		text = text.replace("|", "\\|");
		return text;
	}
	
	/**
	 * Maskiert Sonderzeichen mit einem vorangestellten Backslash.
	 * <br><br>
	 * 
	 * Es werden folgende Zeichen maskiert:<br>
	 * <div class="code">" &lt; &gt; \ _ |</div><br><br>
	 * 
	 * @param input	String mit beliebigen Zeichen
	 * 
	 * @return String mit maskierten Zeichen
	 */
	@Contract("null -> null")
	public static String escapeSpecialChars(String input) 
	{
		if (input == null)
			return null;

		if ( (input.indexOf('\"') < 0)
			 && (input.indexOf('<') < 0)
			 && (input.indexOf('>') < 0)
			 && (input.indexOf('\\') < 0)
			 && (input.indexOf('_') < 0)
			 && (input.indexOf('|') < 0) )
		{
			return input;

		} 
		
		int input_index_max = input.length();
		StringBuffer output = new StringBuffer(input_index_max + 3);

		char ch;

		for (int i = 0; i < input_index_max; i++) 
		{
			ch = input.charAt(i);

			switch (ch) {
				case '\"':
				case '<':
				case '>':
				case '\\':
				case '_':
				case '|':
					output.append('\\');
				default:
					break;
			}
			output.append(ch);
		}
		
		return output.toString();
	}

	/**
	 * Entfernt maskierende Backslashes; das jeweils folgende Zeichen wird uebernommen.
	 * 
	 * @param input	maskierter String
	 * @return unmaskierter String
	 */
	public static String unescape(String input) 
	{
				
		if (input.indexOf('\\') >= 0) 
		{
				
			int input_index_max = input.length();
			StringBuffer output = new StringBuffer(input_index_max);
			
			char sign;
			for (int i = 0; i < input_index_max; i++) {
				
				sign = input.charAt(i);
				
				if (sign == '\\') {
					
					if (++i < input_index_max) {
						output.append(input.charAt(i));
					}
				} else {
					output.append(sign);
				}
			}

			return output.toString();
		}

		return input;
	}
	
	/**
	 * Liefert eine Exception-Beschreibung und den Stack-Trace.
	 * Die Ursachen (cause) werden jeweils mit "Caused by:" angehaengt.
	 *
	 * @return [0]: String mit Exception-Namen und -Meldungen,
	 * [1]: gekuerzte Stack-Traces
	 */
	public static String[] splitThrowable(Throwable t) {
		String[] result = new String[2];
		result[0] = describeThrowable(t);
		result[1] = formatStackTrace(t);
		
		while (t.getCause() != null)
		{
			t = t.getCause();
			result[0] += "\nCaused by: " + describeThrowable(t);
			result[1] += "\nCaused by: " + formatStackTrace(t);
		}

		return result;
	}
	
	/**
	 * Bildet den Exceptionnamen samt Fehlermeldung ab
	 * 
	 * @param t geworfenes Objekt
	 * @return Bezeichnung
	 */
	@Nonnull
	private static String describeThrowable(Throwable t)
	{
		return new StringBuilder().append(t.getClass().getName())
				.append(t.getMessage() != null ? ": " + t.getMessage().trim() : "")
				.toString();
	}
	
	/**
	 * Bildet den Stack-Trace einer Exception ab
	 * 
	 * @param t geworfenes Objekt
	 * @return Stack Trace
	 */
	@Nonnull
	private static String formatStackTrace(Throwable t)
	{
		StringBuilder builder = new StringBuilder(t.getClass().getName());
		StackTraceElement[] stackTrace = t.getStackTrace();
		if (stackTrace != null && stackTrace.length > 0) {
			stackTrace = trimStackTrace(stackTrace);
			Stream.of(stackTrace).map(element -> {
				return "\n\tat " + element;
			}).forEachOrdered(builder::append);
		}
		return builder.toString();
	}
	
	/**
	 * Kuerzt den Stack Trace hinter dem letzten Element, das nicht zu
	 * java., javax. oder sun. gehoert.
	 * 
	 * @param stackTrace Stack Trace
	 * @return gekuerzter Stack Trace
	 */
	@NonnullByDefault
	public static StackTraceElement[] trimStackTrace(StackTraceElement[] stackTrace) {
		for (int i = stackTrace.length - 1; i >= 0; i--) {
			String el = String.valueOf(stackTrace[i]);
			if (!el.equals("null") && !el.startsWith("java.") && !el.startsWith("javax.") && !el.startsWith("sun.")) {
				stackTrace = Arrays.copyOf(stackTrace, i + 1);
				break;
			}
		}
		return stackTrace;
	}

	/**	Gibt Stack-Trace einer Exception als String zurueck	*/
	public static String stackTraceToString(Throwable t){
		if (t == null)
			return null;
		StringWriter strw = new StringWriter();	
		t.printStackTrace(new PrintWriter(strw));
		return strw.getBuffer().toString();
	}
	
	
	/** Liest einen InputStream vollstaendig aus und liefert ein Byte-Array.
	 * @param in InputStream
	 * @return Bytes aus dem Stream, null bei einem Fehler
	 */
	public static byte[] readAllBytes(InputStream in) {
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream(128);
			int len;
			byte[] buf = new byte[256];
			while ( (len = in.read(buf)) >= 0) {
				bout.write(buf, 0, len);
			}
			in.close();
			return bout.toByteArray();
		} catch (Exception e) {
			if (AppletUtils.ready) e.printStackTrace();
			return null;
		}
	}
	
	/** Liest einen InputStream vollstaendig aus und liefert einen konvertierten String. */
	public static String readString(InputStream in, String charset) {
		if (in == null) return null;
		try {
			byte[] data = readAllBytes(in);
			if (data == null) return null;
			return new String(data, charset);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Wandelt Markup-Text in lesbaren Text um.
	 * <br><br>
	 * Tags werden entfernt; aus Link-Tags wird der Titel uebernommen.
	 * Bilder koennen optional als Tag erhalten bleiben.
	 *  
	 * @param orginal Markup-Text
	 * @param imagesAsLinks wenn gesetzt, bleiben Bild-Tags im Text erhalten
	 *
	 * @return lesbarer Text
	 */
	public static String toPlainText(String orginal, boolean imagesAsLinks) 
	{
		return convertMarkup(orginal, imagesAsLinks, STEP_ZERO);
	}
	
	/**
	 * Wie {@link #toPlainText(String, boolean)}; zusaetzlich wird ein '#' innerhalb
	 * eines Tags bis zu lineBreaks-mal in einen Zeilenumbruch umgewandelt.
	 */
	public static String convertMarkup(String orginal, boolean imagesAsLinks, int lineBreaks) 
	{	
		if (orginal == null) {
			return null;
		}
		
	    // Text ausserhalb der Tags
		String text = "";
		
 		boolean isTag = false;
		// das tag selber
		String tag = "";

		// naechstes Zeichen ist maskiert
		boolean isEscaped = false;
		
		// Zeichen nach '>' innerhalb eines Tags werden gesammelt
		boolean unallowedBody = false;
		
		// Handelt __ Kombination ab
		boolean lastCharIsClosing = false;
		
		// Handelt "" Kombination ab
		boolean lastCharIsQuote = false;
		
		for (int i = 0; i < orginal.length(); i++) {
			
			char orginalChar = orginal.charAt(i);

			if (isEscaped) {
				if (isTag) {
					tag = tag + orginalChar;
				} else {
					text = text + orginalChar;
				}
				isEscaped = false;
				
			} else {

				// erlaubt escape sequences
				if (orginalChar == '\\') {
					
					isEscaped = !isEscaped;

				} else if (orginalChar == '#') {
	
					// im Tag: Zeilenumbruch, solange noch Umbrueche erlaubt sind
					if (isTag && lineBreaks > 0) {
						lineBreaks--;
						text = text + '\n';
					} else {
						text = text + " ";
					}
				
				} else if (orginalChar == '§') {

					isTag = false;				

				} else if (orginalChar == '°') {
	
					// Tag beginnt oder endet
					isTag = !isTag;
					unallowedBody = false;
					tag = "";

				} else if ( !isTag && orginalChar == '_') {
					
					if (lastCharIsClosing) {
						text = text + "__";
					}
					lastCharIsClosing = !lastCharIsClosing;			
					
				} else {
					
					lastCharIsClosing = false;
					
					if (!isTag && orginalChar == '"') {
							
						if (lastCharIsQuote) {							
							text = text + "\"\"";
						}
						lastCharIsQuote = !lastCharIsQuote;
						
					} else {
						
						lastCharIsQuote = false;
						
						if ( !isTag) {
							
							unallowedBody = false;
							text = text + orginalChar;
			
						} else {
							
							if (orginalChar == '>') {
								
								unallowedBody = true;
								tag = tag + orginalChar;
								
							} else if (orginalChar == '<') {
								
								// Ende des Tag-Inhalts
								unallowedBody = false;
								tag = tag + orginalChar;
								if (tag.length() <= 6 || tag.startsWith(">{")) {
									
									// Formatierungs-Tag
									tag = "";
									
								} else {
											
									String maybe_extention = tag.substring(tag.length() - 5, tag.length() - 1);
									if (maybe_extention.equalsIgnoreCase(".gif") || maybe_extention.equalsIgnoreCase(".jpg")
											|| maybe_extention.equalsIgnoreCase(".png") || maybe_extention.equalsIgnoreCase(".img")) {
											
										// Bild als Tag erhalten
										if (imagesAsLinks) {
											text = text + "°" + tag + "°";
										}
										
										tag = "";
						
									} else if (tag.contains("|")) {
	
										// Titel vor dem '|' uebernehmen
										String titleWOTag = tag.substring(1, tag.indexOf('|'));
										
										if (titleWOTag.startsWith("_")) {
											
											titleWOTag = titleWOTag.substring(2);
										}
										
										text = text + titleWOTag;
																			
									}
									tag = "";
								}
								
							} else if (unallowedBody) {
								
								tag = tag + orginalChar;
							}
						}
					}
				}
			}
		}
		
		return text;
	}

	/**
	 * Verbindet die Elemente mit Hilfe von einem Trennzeichen zu einem String.
	 * @param separator	Trennzeichen
	 * @param iterable		zu verbindende Elemente
	 * @return String, getrennt mit Trennzeichen
	 */
	public static String join(String separator, Iterable<? extends Object> iterable) 
	{
		StringBuilder builder = new StringBuilder();
		
		for(Object elem : iterable)
		{
			if(builder.length()>0){
				builder.append(separator);
			}
			builder.append(elem);
		}
		
		return builder.toString();
	}
	
	public static String joinObjects(String separator, Object... items)
	{
		StringBuilder builder = new StringBuilder();
		
		for(Object elem : items)
		{
			if(builder.length()>0){
				builder.append(separator);
			}
			builder.append(elem);
		}
		return builder.toString();
	}
	
	public static String joinInts(String separator, int... items)
	{
		StringBuilder builder = new StringBuilder();
		for(Integer elem : items)
		{
			if(builder.length()>0){
				builder.append(separator);
			}
			builder.append(elem);
		}
		return builder.toString();
	}
	
	/**
	 * Prueft, ob ein String (case sensitive) im Array enthalten ist.
	 * @param list	Liste der Strings
	 * @param text	gesuchter String
	 * @return	enthalten?
	 */
	public static boolean containsString(String[] list, String text)
	{
		if (list != null && text != null){
			for (String s :list){
				if (text.equals(s)){
					return true;
				}	
			}
		}
		return false;
	}
	
	public static boolean containsInt(int n, int... ns)
	{
		if(ns == null){
			return false;
		}
		for(int i : ns){
			if(i == n){
				return true;
			}
		}
		return false;
	}
	
	public static boolean containsAnyInt(int[] ns, int... xs)
	{
		if(ns == null || xs == null) {
			return false;
		}
		for(int n : ns) {
			if(containsInt(n, xs)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Erzeugt ein LinkedHashSet aus unterliegenden String-Array.
	 * Dabei werden leere sowie bereits enthaltene Werte verworfen.
	 * 
	 * @param array Quell-String-Array
	 * @return LinkedHashSet
	 */
	public static LinkedHashSet<String> toTrimmedSet(String[] array)
	{
		LinkedHashSet<String> result = new LinkedHashSet<String>();
		
		for(String s : array){
			if(s!= null){
				String value = s.trim();
				if(!value.isEmpty()){
					result.add(value);
				}
			}
		}
		return result;
	}
	
	/**
	 * Wandelt in Kleinbuchstaben um, ersetzt deutsche Umlaute und ß und
	 * entfernt alle Zeichen ausser a-z, 0-9, Leerzeichen und Bindestrich.
	 * 
	 * @param input Eingabetext
	 * @return normalisierter String
	 */
	public static String normalizeToAscii(String input) 
	{
		
		String output = input.toLowerCase(Locale.GERMANY);
		output = output.replace("ß", "s");
		output = output.replace("ä", "a");
		output = output.replace("ö", "o");
		output = output.replace("ü", "u");
		output = output.replaceAll("[^a-z0-9 -]", "");	
		return output;
	}
	
	
	/**
	 * Ersetzt aehnlich lautende Buchstaben und Buchstabenfolgen, damit aehnlich
	 * klingende Namen gefunden werden.
	 * 
	 * @param input Eingabetext
	 * @return phonetisch normalisierter String
	 */
	public static String normalizePhonetic(String input) 
	{
		// phonetisch genormten String herstellen
		String output = input.toLowerCase(Locale.GERMANY);
		output = output.replaceAll("°[^°]*°", "");	// Markup entfernen
		output = output.replace("^", "");
		output = output.replace("`", "");
		output = output.replace("´", "");
		output = output.replace("'", "");
		output = output.replace("\"", "");
		output = output.replace("ß", "s");
		output = output.replace("ä", "a");
		output = output.replace("ö", "o");
		output = output.replace("ü", "u");
		output = output.replace("ñ", "n");
		
		output = output.replace("é", "e");
		output = output.replace("è", "e");
		output = output.replace("ê", "e");
		
		output = output.replace("d", "t");
		
		output = output.replace("ae", "a");
		output = output.replace("oe", "o");
		output = output.replace("ue", "u");
		output = output.replace("ai", "ei");
		output = output.replace("au", "eu");
		output = output.replace("sch", "ch");
		output = output.replace("sh", "ch");
		
		output = output.replace("k", "c");
		output = output.replace("y", "i");
		output = output.replace("ie", "i");
		
		// Dehnungs-h entfernen
		output = output.replace("ah", "a");
		output = output.replace("eh", "e");
		output = output.replace("ih", "i");
		output = output.replace("oh", "o");
		output = output.replace("uh", "u");
				
		// doppelte Buchstaben zusammenfassen
		output = output.replaceAll("([a-z])\\1+","$1");
		
		return output;
	}
	
	/***
	 * Formatiert eine Fehlermeldung
	 * 
	 * @param throwable Fehlerobjekt
	 * @return formatierten Fehler
	 */
	public static String stackTraceToText(Throwable throwable)
	{
		if (throwable == null)
		{
			return "null";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
		PrintWriter writer = new PrintWriter(out, true);
		throwable.printStackTrace(writer);
		return out.toString();
	}
	
	/**
	 * Dekodiert die Kodierung von {@link #encodeUnderscores(String)}:
	 * "_-" wird zum Leerzeichen, "_xy" und "__wxyz" zu einem Zeichen aus
	 * hexadezimalen Ziffern 'a'..'p'.
	 */
	public static String decodeUnderscores(String input) {
		
		if (input.indexOf('_') < 0)
		{
			return input;
		} 
		
		StringBuilder result = new StringBuilder();
		
		try {
			for (int i = 0; i < input.length(); i++) {
				char c = input.charAt(i);
				
				if (c == '_') {
					char c1 = input.charAt(i + 1);
					
					// Leerzeichen
					if (c1 == '-') {
						c = ' ';
						i++;
						
					// Zeichen unter 256: zwei Ziffern
					} else  if (c1 != '_') {
						
						int y = input.charAt(i + 1) - 'a';
						y <<= 4;
						y |= input.charAt(i + 2) - 'a';
						
						c = (char) y;
						i += 2;
						
					// sonstige Zeichen: vier Ziffern
					} else {
						
						int y = (input.charAt(i + 2) - 'a') << 12;
						y |= (input.charAt(i + 3) - 'a') << 8;
						y |= (input.charAt(i + 4) - 'a') << 4;
						y |= input.charAt(i + 5) - 'a';
						
						c = (char) y;
						i +=5;
					}
				}
				result.append(c);
			}
		} catch (StringIndexOutOfBoundsException e) {
			// unvollstaendige Sequenz am Ende wird verworfen
		}
		
		return result.toString();
	}

	/**
	 * Kodiert alle Zeichen ausser a-z, A-Z und 0-9: Leerzeichen als "_-",
	 * Zeichen unter 256 als '_' mit zwei, sonstige als "__" mit vier
	 * hexadezimalen Ziffern 'a'..'p'.
	 */
	public static String encodeUnderscores(String input) {
		
		StringBuilder result = new StringBuilder();
		
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9')) {
				
				result.append(c);
				
			} else if (c == ' ') {
				
				result.append("_-");
				
			} else if (c < 256) {
				
				result.append('_');
				result.append((char) (((c >>> 4) & 0xF) + 'a'));
				result.append((char) (((c >>> 0) & 0xF) + 'a'));
				
			} else {
				
				result.append('_');
				result.append('_');
				result.append((char) (((c >>> 12) & 0xF) + 'a'));
				result.append((char) (((c >>> 8) & 0xF) + 'a'));
				result.append((char) (((c >>> 4) & 0xF) + 'a'));
				result.append((char) (((c >>> 0) & 0xF) + 'a'));
			}
		}
		
		return result.toString();
	}
	
	/**
	 * Splits a string around unescaped occurrences of the separator
	 * and unescapes the parts.
	 * 
	 * @param input			the string to split
	 * @param seperator		the separator character
	 * 
	 * @return		The list with unescaped parts from the original string
	 */
	public static List<String> splitUnescaped(String input, char seperator) {

		List<String> list = new ArrayList<String>();

		// abgrenzen
		int bottomIndex = 0;
		int topIndex = -1;

		do {

			topIndex = input.indexOf(seperator, topIndex + 1);

			if (topIndex == -1) {

				list.add(unescape(input.substring(bottomIndex)));
				break;
			}

			if (isEscaped(input, topIndex)) {

				continue;
			}

			list.add(unescape(input.substring(bottomIndex, topIndex)));

			bottomIndex = topIndex + 1; // nimm nummer des trenners nicht mit
										// auf!

		} while (true);

		return list;
	}
	
	/**
	 * <div class="en">
	 * Splits a pair of strings from the given string at the first separator
	 * </div>
	 * 
	 * @param input			Complete string
	 * @param seperator		Split character
	 * @param splitUnescaped skip escaped separators
	 * @param outSplitValue The reference at which results are saved.
	 * 
	 * @return Array with the part before and after the separator (null, if none)
	 */  
	public static String[] splitPairInto(String input, char seperator, boolean splitUnescaped, String[] outSplitValue) 
	{
		
		// abgrenzen
		int pos = -1;

		// anfang
		do 
		{
	
			pos = input.indexOf(seperator, pos + 1);

			if (!splitUnescaped)
				break;
			
			if (!isEscaped(input, pos))
				break;

		} while (true);
						
		if (pos < 0) 
		{		
			outSplitValue[0] = input;
			outSplitValue[1] = null;
		
		} else {
		
			outSplitValue[0] = input.substring(0, pos);
			outSplitValue[1] = input.substring(pos + 1);
		}

		return outSplitValue;
	}
	
	/**
	 * <div class="en">
	 * Splits a pair of strings from the given string at the first separator
	 * </div>
	 * 
	 * @param input			Complete string
	 * @param seperator		Split character
	 * @param splitUnescaped skip escaped separators
	 * 
	 * @return Array with the part before and after the separator (null, if none)
	 */  
	public static String[] splitPair(String input, char seperator, boolean splitUnescaped) {
		return splitPairInto(input, seperator, splitUnescaped, new String[2]);
	}
	
	/**
	 * <div class="en">
	 * Check, if a character inside a string is escaped
	 * </div>
	 * 
	 * @param input			Complete string
	 * @param pos			Position of checked char
	 * 
	 * @return true, if the char is escaped
	 */  
	public static boolean isEscaped(String input, int pos) {
		// der ist maskiert?
		if (pos > 0 && pos < input.length() && input.charAt(pos - 1) == '\\') {
			return !isEscaped(input, pos - 1);
		}	
		return false;
	}
	
	/**
	 * Escapes characters in a string for use in JavaScript string literals.
	 * 
	 * @param input			Input-String
	 * @param escapeReducd	if set, single quotes are not escaped and other
	 * 			characters are escaped as \\u sequences
	 * 
	 * @return				The Escaped string
	 */
	public static String escapeJavaScript(String input, boolean escapeReducd)
	{
	
		int len = input.length();
		
		StringBuffer result = null;
		
		for (int i = 0; i < len; i++)
		{
			char ch = input.charAt(i);
			
			int mode = 0;		
			
			if(ch <= 0x1f) 
			{						
				// ESCAPES mit bekannter Abkuerzung				
				mode = ch == '\n' ? 'n' : 
						ch == '\r' ? 'r' :
							ch == '\f' ? 'f' :
								ch == '\b' ? 'b' :
									ch == '\u0009' ? 't' :
										1;						
					
			} else if(ch == '\"') 
			{				
				mode = 3;
				
			} else if(ch == '\'') 
			{
				mode = escapeReducd ? 0 : 3;
			
			} else if(ch == '\\') 
			{							
				mode = 3;
				
			} else if(ch == '/') 
			{							
				// am Anfang oder nach '<'
				if(i == 0 || input.charAt(i - 1) == '<') {
					mode = 3;
				}	
			} else if(ch == '>') 
			{							
				// ]]> und -->
				boolean special = false;
				if(i == 0) 
				{
					special = true;
					
				} else 
				{
					char prev = input.charAt(i - 1);
					if(prev == ']' || prev == '-') 
					{
						if(i == 1)
						{
							special = true;
		
						} else
						{
							special = input.charAt(i - 2) == prev;
						}
					}
				}
				mode = special ? (escapeReducd ? 1 : 3) : 0;
					
			} else if(ch == '<') 
			{							
				// am Ende sowie vor '!' oder '?', z.B. "<!--"
				boolean special = false;
				if(i == len - 1) 
				{
					special = true;
					
				} else 
				{
					char next = input.charAt(i + 1);
					special = next == '!' || next == '?';
				}
				mode = special ? 1 : 0;						
			}
			else if ((ch >= 0x7f && ch <= 0x9f) ||
	                (ch == '\u2028' || ch == '\u2029')) 
			{						
				mode = 1;
			}			
			else 
			{
				mode = 0;
			}
			
			if (mode != 0) 
			{
				
				if(result == null) {
					result = new StringBuffer(len + 6);
					result.append(input.substring(0, i));
				}
			
				result.append('\\');
				if(mode > 0x20) 
				{
					result.append((char) mode);
					
				} else if(mode == 1) 
				{
					if(escapeReducd || ch >= 0x100) 
					{
						result.append('u');
						result.append(toHexDigit(ch >> 12 & 0xF));
						result.append(toHexDigit(ch >> 8 & 0xF));
						result.append(toHexDigit(ch >> 4 & 0xF));
						result.append(toHexDigit(ch & 0xF));
						
					} else 
					{
						result.append('x');
						result.append(toHexDigit(ch >> 4));
						result.append(toHexDigit(ch & 0xF));
					}
				} else 
				{
					result.append(ch);
				}
				
			} else 
			{
				if(result != null) {
					result.append(ch);
				}
			}			
		
		}
		
		return result == null ? input : result.toString();
	}
	
	/** Hexadezimalziffer (Grossbuchstaben) fuer einen Wert von 0 bis 15 */
	public static char toHexDigit(int place) {
		return (char) (place < 0xA ? (place + '0') : (place - 0xA + 'A')) ;
	}
	
	/**
	 * Verbindet alle Einträge mit einem Trennzeichen.
	 * 
	 * @param chunks	Alle Einträge
	 * @param c			Trennzeichen
	 * 
	 * @return Joined String
	 */
	public static String joinWith(String[] chunks, char c)
	{
		StringBuilder builder = new StringBuilder();
		
		for (int i = 0; i < chunks.length; i++) {
			if (i > 0)
				builder.append(c);
			builder.append(chunks[i]);
		}

		return builder.toString();
	}
	
	/**
	 * Splits a string around matches of the given character.
	 *   
	 * @param input		String to be split
	 * @param splitter	String split around only matching characters
	 * 
	 * @return Matching parts of given string
	 */
	public static String[] splitString(String input, char splitter) {
		return splitInternal(input, splitter, false);
	}
	
	/** 
	 * Uebernimmt Split-String-Operation
	 */
	public static String[] splitInternal(String input, char splitter, boolean splitUnescaped) {
		
		// im ersten Durchlauf werden nur die Teile gezaehlt
		String[] result = null;
		
		// anfang
		do 
		{		
			int pos = 0;
			int last = -1;
			for(int i = -1, len = input.length(); ++i < len;) {
				if(input.charAt(i) != splitter) {
					continue;
				}
				if(splitUnescaped && isEscaped(input, i)) {
					continue;
				}
				if(result != null) {
					result[pos] = input.substring(last + 1, i);
					last = i;
				}
				++pos;
			}
			
			if(result != null) {
				result[pos] = input.substring(last + 1);
				break;
			}			
			result = new String[pos + 1];
		
		} while(true);
		
		return result;
	}
	
	/**
	 * Joins a vector of objects to a readable representation
	 * 
	 * @param v - objects
	 * @param delimeter - separator object
	 * @return joined string representation of given vector
	 */
	public static String joinVector(Vector<?> v, String delimeter) {
        
		StringBuffer buffer = new StringBuffer(30);
		int size = v.size();
        for(int i=0; i<size; i++)
        {
            if(i>0){
                buffer.append(delimeter);
            }
            buffer.append(v.elementAt(i));
        }
        return buffer.toString();

    }

	/**
	 * Prunes a string so it fits a given width when rendered with a specific font.
	 * Appends the given suffix if the string has been pruned.
	 *
	 * @param str string to prune
	 * @param width available space on screen after margins
	 * @param fnt font that is used by the renderer
	 * @param pre suffix that signalizes to the user that this string has been pruned
	 *
	 * @return string that fits into the provided width
	 */
	public static String truncateText(String str, int width, Font fnt, String pre){

		FontMetrics metrics = getFontMetrics(fnt);

		return truncateToWidth(str, width, pre, metrics);
	}


	/**
	 * Prunes a string so it fits a given width using the provided FontMetric instance
	 * Appends the given suffix if the string has been pruned.
	 *
	 * @param str string to prune
	 * @param width available space on screen after margins
	 * @param pre suffix that signalizes to the user that this string has been pruned
	 * @param metrics FontMetric instance used for measuring
	 *
	 * @return string that fits into the provided width
	 */
	public static String truncateToWidth(String str, int width, String pre, FontMetrics metrics){
		String result;
		int currentWidth = metrics.stringWidth(str);

		if ( currentWidth > width)
		{
			// compute width of suffix
			int prePositionX = metrics.stringWidth(pre);

			// prune text
			int prunePosition = 0;

			while(prePositionX < width && prunePosition < str.length())
			{
				prePositionX += metrics.charWidth(str.charAt(prunePosition));
				prunePosition++;
			}
			result = new StringBuilder().append(str.substring(0, prunePosition)).append(pre).toString();

		} else{
			result = str;
		}
		return result;
	}

	/**
	 * wraps the provided string so it fits within a given width and limits it to a maxiumum of rows
	 *
	 * @param text text to wrap and limit
	 * @param width available space on screen in px
	 * @param maxLines text will be formatted so it occupies not more than the lines specified
	 * @param pre suffix that is appended to the last row, if the text was pruned
	 * @return the wrapped lines
	 */
	public static String[] wrapLinesLimited(String text, int width, final Font fnt, final FontMetrics metrics, int maxLines, final String pre)
	{
		String[] lines = splitLinesByWidth(text, width, metrics);

		if(lines.length > maxLines)
		{
			String[] buffer = new String[maxLines];

			for(int i =0; i<maxLines; i++)
			{
				buffer[i] = lines[i];

				if(i  == maxLines - 1)
				{
					buffer[i] = truncateText(buffer[i], width -5, fnt, pre);
				}
			}

			lines = buffer;
		}

		return lines;
	}

	/**
	 * returns an array with all parts, separated from the given String by any of the given characters and no larger than width
	 * once a part is exceeding the given width, it gets split at the last delimiter position. A line separator
	 * ends the current part.
	 *
	 * in case the string ends on a line separator, an empty part ("") is added
	 *
	 * @param str  string to split
	 * @param delimeter  string seperators
	 * @param metrics  FontMetrics instance used for measuring
	 * @return  explodet string as array of string
	 */
	public static String[] wrapText(String str, int width, final FontMetrics metrics, char... delimeter)
	 {
		if (str == null) {
			return new String[0];
		}
		// sort the delimeter to use Arrays.binarySearch later
		Arrays.sort(delimeter);

		Vector<String> strings = new Vector<String>();
		Map<Character, Integer> delimeterWidths = new HashMap<Character,Integer>();
		for(int i = 0; i < delimeter.length; i++)
		{
			int charWidth =  metrics.stringWidth(String.valueOf(delimeter[i]));
			delimeterWidths.put(delimeter[i], charWidth);
		}

		for (int i=0; i < str.length(); i++) {
			int s_start = i;
			int s_end = i;
			boolean found = false;
			// find next delimeter
			for(int j = i; j < str.length() && !found; j++){
				char c = str.charAt(j);
				boolean endOfString = j == str.length() - 1;
				boolean foundDelimeter  = Arrays.binarySearch(delimeter, c) >= 0;
				boolean isLineSeparator = c == '\n';
				found = foundDelimeter  || isLineSeparator || endOfString;

				if(found) {
					String word = str.substring(s_start, j);

					int w = metrics.stringWidth(word);

					boolean wTooLong = w >= width;
					boolean endFound = endOfString || isLineSeparator;

					if(!wTooLong && !endFound)  {
						// word + token smaller than width -> continue search for next delimeter
						s_end = j;
						found = false; // do not break the search and look for next token
					} else {
						// word to long -> split at the last delimeter between s_start and j
						int last_separator = s_end;

						if(isLineSeparator && wTooLong)
						{
							last_separator = j;
						}
						else if(!wTooLong)
						{
							// part fits: end at the line separator or at the end of the string
							last_separator = isLineSeparator ? j : str.length();
						}

						String nextLines = str.substring(s_start, last_separator);
						strings.add(nextLines);
						// continue with the next line at the split position
						i = last_separator;
						if (endOfString && isLineSeparator) {
							strings.add("");
							i = j + 1;
						}
						found=true;
					}
				}
			}
		}

		return strings.toArray(new String[strings.size()]);
	}

	/**
	 * returns an array of lines, wrapped at spaces so that each line is no larger than width
	 *
	 * @param str  string to split
	 * @param width	 allowed width
	 * @param metrics  FontMetrics instance used for measuring
	 * @return  explodet string as array of string
	 */
	public static String[] splitLinesByWidth(String str, int width, final FontMetrics metrics) {
		 if (str == null) {
			return new String[0];
		}

		List<String> lines  = new ArrayList<String>();

		StringBuffer line = null;

		line = new StringBuffer();

		char c = 32; // code of " "
		String[] raw = splitString(str, c);

		int dw = metrics.stringWidth(String.valueOf(c));
		// Breite der aktuellen Zeile
		int w = 0;
		// erstes noch nicht uebernommenes Wort
		int o = 0;

		int length = 0;
		for(int i = 0; i < raw.length; i++) {
			if(i == raw.length - 1 && !str.endsWith(String.valueOf(c))) {
				dw = 0;
			}
			// Breite des aktuellen Wortes samt Leerzeichen
			length = metrics.stringWidth(raw[i]) + dw;
			if(length > width ) {

				int ii =  raw[i].length() - 1;

				int ww =  Integer.MAX_VALUE;
				while(ii >= 0 && ww > width  ) {

					String token = raw[i].substring(0, ii);
					ww = metrics.stringWidth(token);
					ii--;
				}
				if(ii > 0)
				{
					// Create new array
					String[] newraw = new String[raw.length + 1];
					for(int j = 0; j < i; j++){
						newraw[j] = raw[j];
					}
					// split at the last position
					newraw[i] = raw[i].substring(0, ii);
					newraw[i + 1] = raw[i].substring(ii);

					// add the remaining tokens
					if((i+1)  < raw.length)
					{
						for(int j = i + 1; j < raw.length; j++)
						{
							newraw[j + 1]   = raw[j];
						}
					}
					// redo for the current word
					raw = newraw;
					i--;
					continue;
				}
			}

			w += length;

			if(w > width) {

				// Woerter vor dem aktuellen in die Zeile uebernehmen
				for(; o < i; o++) {
					line.append(raw[o]).append(c);
				}
				// add line
				lines.add(line.toString());
				w = length;
				line.delete(0, line.length());
			}
		}
		// restliche Woerter
		for(; o < raw.length; o++) {
			line.append(raw[o]).append(c);
		}

		// add last line
		lines.add(line.toString());

		// return result
		return lines.toArray(new String[lines.size()]);
	}
	
	/**
	 * Calculates the width of a String-object using the metrics
	 * of the given font.
	 * 
	 * @param text String-text to measure
	 * @return width of the text
	 */
	public static int measureWidth(String text, Font font) {
		return getFontMetrics(font).stringWidth(text);
	}

	/***
	 * Gets the (cached) font metrics of the given font.
	 * 
	 * @return font metrics
	 */
	public static FontMetrics getFontMetrics(Font font) {
		FontMetrics metrics = METRICS_CACHE.get(font);
		if (metrics == null) {
			synchronized (METRICS_CACHE) {
				metrics = METRICS_CACHE.get(font);
				if (metrics == null) {
					Toolkit toolkit = AppletUtils.getToolkit();

					// zuerst werden die Metriken der Standardschrift abgefragt
					toolkit.getFontMetrics(DEFAULT_FONT);
					metrics = toolkit.getFontMetrics(font);

					METRICS_CACHE.put(font, metrics);
				}
			}
		}
		return metrics;
	}

	/**
	 * Formatiert einen Geldbetrag im deutschen Format als Markup.
	 * <br><br>
	 * Nachkommastellen werden hochgestellt.
	 * 
	 * @param value			Betrag in Cent
	 * @param euro_super	Text vor dem Betrag
	 * @param slash_symbol	Text am Anfang des Tag-Inhalts
	 * @param add_number	Wert nach '|' im Tag, oder null fuer Ausgabe ohne Tag
	 * 
	 * @return formatierter Betrag
	 */
	public static String formatEuro(long value, String euro_super, String slash_symbol, String add_number) {

		if (value < 0)
			return " -  ";
					
		if (euro_super == null)
			euro_super = "";
		
		NumberFormat formatter = NumberFormat.getIntegerInstance(Locale.GERMANY);		
		formatter.setMinimumFractionDigits(2);
		formatter.setMaximumFractionDigits(2);
		formatter.setGroupingUsed(true);
		
		String clean_euro_string = formatter.format(value  / 100.0);
		String[] eur_parts = clean_euro_string.split(",");

		String formated_euro_string;

		if (eur_parts.length > 2) {
			
			return clean_euro_string;
		
		} else if (eur_parts.length == 2) {
			
			// mit Nachkommastellen
			if (add_number != null) {
				
				if (slash_symbol == null)
					slash_symbol = "";
				
				formated_euro_string
					= "°>" + slash_symbol + euro_super + eur_parts[0] + 
						",|" + add_number + "<>--<>{+superscript}<>" + slash_symbol + eur_parts[1] + 
							"|" + add_number +  "<>{-superscript}<°";
					
			} else
				formated_euro_string 
					= euro_super + eur_parts[0] + 
						",°>{+superscript}<°" + eur_parts[1] + "°>{-superscript}<°";

		// ganze Einheit
		} else {
			
			if (add_number != null) {
				
				if (slash_symbol == null)
					slash_symbol = "";
				
				formated_euro_string = "°>" + slash_symbol + euro_super + eur_parts[0] + 
						",|" + add_number + "<°";
				
			} else
				formated_euro_string = euro_super + eur_parts[0];
		}
		return formated_euro_string;
	}
		
	/** Wie {@link #formatEuro(long, String, String, String)} ohne Praefixe und ohne Tag-Wert */
	public static String formatEuroSimple(long value) {
		return formatEuro(value, null, null, null);
	}
	
	
	/**
	 * Prueft, ob ein String null ist oder genau der Leer-String.
	 * 
	 * @param str	Zeichenfolge
	 * @return null oder leerer String?
	 */
	public static boolean isNullOrEmpty(String str) {
		return str == null || str.isEmpty();
	}
	
	/**
	 * Prueft, ob ein String null ist oder nur aus Leerraum besteht.
	 * 
	 * @param str	Zeichenfolge
	 * @return null, leerer String oder nur Leerraum?
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().isEmpty();
	}
	
	/**
	 * Prueft, ob ein String nur aus den Ziffern 0..9 besteht
	 * 
	 * @param str	Zeichenfolge
	 * @return 123456789, aber nicht 1e-5
	 */
	public static boolean isDigits(String str) {
		return str != null && str.matches("[0-9]+");
	}

	/**
	 * formats a given duration with short units, e.g. "1w 2d 3h 4m 5s 6ms", showing weeks,
	 * zero units and milliseconds.
	 *
	 * @param duration  given duration in millis
	 * @return  humanreadable representation
	 */
	public static String formatDurationDefault(long duration) {
		return formatDurationOptions(duration, true, true, true);
	}
	
	public static String formatDurationOptions(long duration, boolean showMillis,
			boolean useWeeks, boolean showZeros) {
		return formatDurationLocalized(duration, showMillis, useWeeks, showZeros, false);
	}
	
	/**
	 * formats a given duration to a human readable representation.
	 *
	 * @param duration  	given duration in millis
	 * @param showMillis	wenn <b>true</b>, werden Millisekunden angehaengt
	 * @param useWeeks		wenn <b>true</b>, werden Wochen verwendet
	 * @param showZeros		wenn <b>true</b>, werden 0-Einheiten nicht weggelassen
	 * @param longUnits		wenn <b>true</b>, werden ausgeschriebene Einheiten
	 * 						(Minute(n)...) verwendet, sonst die gekuerzten (m...)
	 * 
	 * @return  humanreadable representation
	 */	
	public static String formatDurationLocalized(long duration,
		boolean showMillis, boolean useWeeks, boolean showZeros,
		boolean longUnits)
	{
		StringBuilder buffer = new StringBuilder(100);
		
		// wird gesetzt, sobald eine Einheit begonnen wurde
		boolean appended = false;
		boolean negative = (duration < 0);
		if (negative){
			duration =- duration;
		}
		
		// Wochen
		if (useWeeks && duration >= WEEK) {
			appended = true;
				
			long numberOfWeeks = (duration / WEEK);

			if (showZeros || numberOfWeeks != 0){
				if (negative){
					buffer.append("-");
				}
		
				buffer.append(numberOfWeeks);
				if (longUnits)
				{
					buffer.append(" Woche(n)");
				} else
					buffer.append("w");		
			}
			duration -=  numberOfWeeks * WEEK;
		}
		
		// Tage
		if (appended || duration >= DAY) 
		{			
			if (appended){
				buffer.append(" ");
			}
				
			appended = true;
			long numberOfDays = (duration / DAY);
			
			if ( showZeros || numberOfDays != 0){
				if (negative){
					buffer.append("-");
				}
		
				buffer.append(numberOfDays);
				if (longUnits)
				{
					buffer.append(" Tag(e)");
				}  else
					buffer.append("d");
			}
			duration -= numberOfDays * DAY;
		}
		
		// Stunden
		if (appended || duration >= HOUR) 
		{
			if (appended){
				buffer.append(" ");
			}
			
			appended = true;
			long numberOfHours = (duration / HOUR);
			if ( showZeros || numberOfHours != 0){
				if (negative){
					buffer.append("-");
				}
				buffer.append(numberOfHours);
				if (longUnits)
					buffer.append(" Stunde(n)");
				else
					buffer.append("h");
			}
			
			duration -= numberOfHours * HOUR;
		}

		// Minuten
		if (appended || duration >= MINUTE)
		{
			if (appended){
				buffer.append(" ");
			}
			
			appended = true;
			long numberOfMinutes = (duration / MINUTE);
			
			if (showZeros || numberOfMinutes != 0)
			{
				if (negative){
					buffer.append("-");
				}
				
				buffer.append(numberOfMinutes);
				if (longUnits){
					buffer.append(" Minute(n)");
				} else{
					buffer.append("m");
				}
			}
			duration -= numberOfMinutes * MINUTE;						
		}
		
		// Sekunden
		if (appended || duration >= SECOND) 
		{
			if (appended){
				buffer.append(" ");
			}
			appended = true;			
			long numberOfSeconds = (duration / SECOND);
			
			if (showZeros || numberOfSeconds != 0)
			{
				if (negative){
					buffer.append("-");
				}
		
				buffer.append(numberOfSeconds);
				
				if (longUnits){
					buffer.append(" Sekunde(n)");
				} else{
					buffer.append("s");
				}
			}					
			duration -= numberOfSeconds * SECOND;						
		}
		
		if (appended)
			buffer.append(" ");

		// Millisekunden
		if (showMillis)
		{
			long numberOfMiliSeconds = duration;
			if (negative)
				buffer.append("-");
			
			buffer.append(numberOfMiliSeconds).append("ms");
		} else if (!appended) {
			buffer.append("0");
		}
		
		// ueberfluessige Leerzeichen am Rand entfernen
		return (buffer.toString()).trim();
	}
	
	/**
	 * Formatiert eine Dauer in Millisekunden mit den Einheiten weeks, d, h, m, s
	 * und ms (drei Nachkommastellen); Werte unter 0.01 ms werden in ns angegeben.
	 * @param duration Dauer in Millisekunden
	 * @return formatierte Dauer
	 */
	public static String formatSecondsPrecise(double duration) {
		
		if (duration < 0.01) {
			return new StringBuilder().append((int) (1000 * 1000 * duration)).append(" ns").toString();
		}
		
		StringBuilder buffer = new StringBuilder(100);
		
		boolean appended = 0 == 0;
		boolean negative = (duration < 0.0);
		if (negative) {
			duration =- duration;
		}
		
		// Wochen
		if (!appended || duration >= (double) WEEK) {
			appended = false;
				
			int numberOfWeeks = (int) Math.floor(duration / WEEK);

			if (negative){
				buffer.append("-");
			}
	
			buffer.append(numberOfWeeks).append("weeks");
			duration -=  numberOfWeeks * WEEK;
		}
		
		// Tage
		if (!appended || duration >= (double) DAY) 
		{			
			if (!appended) {
				buffer.append(" ");
			}
				
			appended = false;
			int numberOfDays = (int) Math.floor(duration / DAY);
			
			if (negative){
				buffer.append("-");
			}
	
			buffer.append(numberOfDays).append("d");
			duration -= numberOfDays * DAY;
		}
		
		// Stunden
		if (!appended || duration >= (double) HOUR) {
			
			if (!appended){
				buffer.append(" ");
			}
			
			appended = false;
			int numberOfHours = (int) Math.floor(duration / HOUR);
			
			if (negative){
				buffer.append("-");
			}
			buffer.append(numberOfHours).append("h");

			duration -= (double) (numberOfHours * HOUR);
		}

		// Minuten
		if (!appended || duration >= (double) MINUTE) {
			
			if (!appended) {
				buffer.append(" ");
			}
			
			appended = false;
			int numberOfMinutes = (int) Math.floor(duration / (double) MINUTE);
			
			if (negative){
				buffer.append("-");
			}
				
			buffer.append(numberOfMinutes).append("m");				
			duration -= (double) (numberOfMinutes * MINUTE);						
		}
		
		// Sekunden
		if (!appended || duration >= (double) SECOND) {
			
			if (!appended) {
				buffer.append(" ");
			}
				
			appended = false;			
			int seconds = (int) Math.floor(duration / (double) SECOND);
			
			if (negative){
				buffer.append("-");
			}
			buffer.append(seconds).append("s");

			duration -=  seconds * SECOND;						
		}
		
		if (!appended) {
			buffer.append(" ");
		}
		
		if (negative) {
			buffer.append("-");
		}

		// Millisekunden mit drei Nachkommastellen
		buffer.append((Math.floor(1000.0 * duration)) / 1000.0).append("ms");

		return buffer.toString();
	}

	
	/**
	 * Returns a String representation of the colors passed in. For each color, 
	 * a String representation is built and joined by the separators.
	 * 
	 * @param separator Separator to join the color-parts.
	 * @param colors	One or several colors.
	 * 
	 * @return Joined Color Representation
	 */
	public static String joinColors(String separator, Color... colors) {
			
		StringBuilder sb = new StringBuilder();
		
		appendColors(sb, separator, colors);
		return sb.toString();
	}
	
	public static void appendColors(StringBuilder sb, String separator, Color... colors) {
		
		for (int i = 0; i < colors.length; i++) {
			
			if (i > 0) 
				sb.append(separator);	
			
			appendColor(sb, colors[i]);
		}
	}
	
	public static void appendColor(StringBuilder sb, Color color) {
		
		if (color == null)
			sb.append("null");
		
		else {
			
			sb.append(color.getRed()).append(",");
			sb.append(color.getGreen()).append(",");
			sb.append(color.getBlue());
			if (color.getAlpha() != 255) 
				sb.append(",").append(color.getAlpha());
		}
	}
	
	/**
	 * Analog to {@link String#indexOf(String, int)}, but ignores
	 * escaped entries.
	 * 
	 * @param text		Search text
	 * @param search	Search expression
	 * @param from		Begin search index
	 * 
	 * @return -1, if search text does not contain the expression
	 * or the index of a match.
	 */
	public static int indexOfUnescaped(String text, String search, int from) {
		
		int result;
		while ((result = text.indexOf(search, from)) >= 0 && isEscaped(text, result))
			from = result + 1;
		return result;
	}
	
	/**
	 * Prueft, ob sich ein Index innerhalb eines Markup-Bereichs befindet.
	 * 
	 * @param text	Markup-Text
	 * @param pos	zu pruefende Stelle
	 * @return <b>true</b>, wenn die Stelle in einem Markup-Bereich liegt
	 */
	public static boolean isInMarkup(String text, int pos) {
		
		return findMarkupRange(text, pos) != null;
	}
	
	/**
	 * Findet den Markup-Bereich, zu dem eine Stelle gehört: ab einem '°' bis
	 * zum naechsten '§' oder '°' bzw. bis zum Textende.
	 * 
	 * @param text	Markup-Text
	 * @param pos	zu pruefende Stelle
	 * @return [0] : Start, [1]: Ende, null wenn keins gefunden wurde
	 */
	public static int[] findMarkupRange(String text, int pos) {
		
		int markupStart = indexOfUnescaped(text, "°", 0);
		int endOfMarkup;
		while (markupStart >= 0) {
			
			if (pos < markupStart) {
				// pos liegt vor dem naechsten Markup
				return null;
			}
			
			// Ende-Kandidaten: '§', naechstes '°' oder Textende
			int schluessel = indexOfUnescaped(text, "§", markupStart + 1);
			int bindestrich = indexOfUnescaped(text, "°", markupStart + 1);
			endOfMarkup = text.length();
			
			if (schluessel >= 0) {
				endOfMarkup = schluessel;
			} 
			
			if (bindestrich >= 0 && bindestrich < endOfMarkup) {
				endOfMarkup = bindestrich;
			}
			if (markupStart <= pos && endOfMarkup >= pos) {
				return new int[] {markupStart, endOfMarkup};
			}
			
			markupStart = indexOfUnescaped(text, "°", endOfMarkup + 1);
		}

		return null;
	}
	
	/**
	 * Entfernt Markup-Bereiche und Unterstriche, ersetzt '#' durch Leerzeichen
	 * und hebt Maskierungen auf.
	 * 
	 * @param input	Markup-Text
	 * @return bereinigter Text 
	 */
	public static String stripMarkup(String input) {
		
		StringBuffer resultBuffer = new StringBuffer(input.length());
		
		for (int i = 0; i < input.length(); i++) {
			if (findMarkupRange(input, i) == null) {
				char c = input.charAt(i);
				if (c == '#') {
					c = ' ';
				}
		
				if (c != '_') {
					resultBuffer.append(c);
				}
			}
		}
		
		return unescape(resultBuffer.toString());
	}
	
	/**
	 * Prueft, ob an einem Index ']' oder ein Grossbuchstabe A-Z steht.
	 * 
	 * @param text		Text
	 * @param index		zu pruefende Stelle
	 * @return			true, wenn dort ']' oder A-Z steht
	 */
	public static boolean isTagBoundary(String text, int index) {
		return index >= 0 && 
				index < text.length() && 
					(text.charAt(index) == ']' || 
					 text.charAt(index) >= 'A' && text.charAt(index) <= 'Z');			
	}
	
	/**
	 * Prueft rueckwaerts ab index, ob vor der Stelle (abgesehen von Leerzeichen,
	 * Satzzeichen und Markup-Bereichen) ein unmaskierter '_' steht.
	 * 
	 * @param text	Markup-Text
	 * @param index	Stelle, vor der gesucht wird
	 *
	 * @return	true, wenn vorhanden
	 */
	public static boolean isAfterDecoration(String text, int index) {
		
		while (--index >= 0) {
			boolean isEscaped = isEscaped(text, index);
			switch(text.charAt(index)) {
			
				case ' ':
				case '.':
				case ':':
				case ',':
					// maskiertes Zeichen samt Backslash ueberspringen
					if (isEscaped) {
						index--;
					}
					break;
					
				case '_':
					if (isEscaped) {
						break;
					}
					return true;
	
				case '§':
				case '°':	
					if (isEscaped) {
						return false;
					}
					int[] range = findMarkupRange(text, index);
					if (range == null) {
						return false;
					}
					if (isTagBoundary(text, index - 1)) {
						return true;
					}
					int endOfOpeningTag = indexOfUnescaped(text, ">", range[0]);
					if (endOfOpeningTag >= 0 && endOfOpeningTag < range[1]) {
						// Markup-Bereich enthaelt ein '>'
						return false;
					}
					index = range[0];
					break;
				default:
					return false;
			}
		}
		
		return false;
	}
	
	/**
	 * Wie {@link #isAfterDecoration(String, int)}, jedoch ohne Pruefung mit
	 * {@link #isTagBoundary(String, int)}.
	 */
	public static boolean isAfterDecorationSimple(String bild, int last) {
		
		while (--last >= 0) {
			boolean isEscaped = isEscaped(bild, last);
			switch(bild.charAt(last)) {
			
				case ' ':
				case '.':
				case ':':
				case ',':
					// maskiertes Zeichen samt Backslash ueberspringen
					if (isEscaped) {
						last--;
					}
					break;
					
				case '_':
					if (isEscaped) {
						break;
					}
					return true;
	
				case '§':
				case '°':	
					if (isEscaped) {
						return false;
					}
					int[] ranj = findMarkupRange(bild, last);
					if (ranj == null) {
						return false;
					}
					
					int ufnd = indexOfUnescaped(bild, ">", ranj[0]);
					if (ufnd >= 0 && ufnd < ranj[1]) {
						// Markup-Bereich enthaelt ein '>'
						return false;
					}
					last = ranj[0];
					break;
				default:
					return false;
			}
		}
		
		return false;
	}

	/**
	 * Sucht ab index rueckwaerts das erste Zeichen, das weder Buchstabe noch Ziffer ist.
	 * 
	 * @param text	Text
	 * @param index	Startindex fuer die Rueckwaertssuche
	 * 
	 * @return	Index dieses Zeichens; -1, wenn keins gefunden wurde oder index ausserhalb liegt
	 */
	public static int findWordStart(String text, int index) {
		if (index >= text.length()) {
			return -1;
		}
		
		int i;
		for (i = index; i >= 0; --i) {
			
			char currentCar = text.charAt(i);
			if (Character.isLetter(currentCar) || Character.isDigit(currentCar))
				continue;
				
			break;
		}
			
		return i;
	}

	/**
	 * Bestimmt den gemeinsamen Anfang (klein geschrieben) aller Eintraege, die
	 * mit der Eingabe beginnen. Passt nur ein Eintrag, wird dieser mit
	 * angehaengtem Leerzeichen geliefert; passt keiner, die Eingabe.
	 * 
	 * @param input	Eingabe
	 * @param possible	moegliche Eintraege
	 * @return	gemeinsamer Anfang
	 */
	public static String commonPrefix(String input, String[] possible) {
		
		if (input.length() <= 0)
			return input;

			boolean n = true;
			String currentCommon = input;
			input = input.toLowerCase();		
			for (int i = 0; i < possible.length; i++) {
				if (possible[i].toLowerCase().startsWith(input)) {
					String ountNode = possible[i];
					if (n) {
						n = false;
						currentCommon = possible[i] + " ";
					} else {			
						currentCommon = currentCommon.toLowerCase();
						ountNode = ountNode.toLowerCase();
						int len = currentCommon.length();
							
						if (ountNode.length() > len) {
							ountNode = ountNode.substring(0, len);
						} else {
							len = ountNode.length();
							currentCommon = currentCommon.substring(0, len);
						}
			
						while (!currentCommon.equals(ountNode)) {
							len--;
							currentCommon = currentCommon.substring(0, len);
							ountNode = ountNode.substring(0, len);
						}
					}
			
				}
			}
			
		return currentCommon;
	}
	
	/**
	 * Erzeugt einen String, der sich aus <code>count</code> Kopien von text ergibt.
	 * @param text	Basis-String
	 * @param count	Anzahl der Wiederholungen
	 * @return wiederholter Text
	 */
	public static String repeat(String text, int count) {
		
		if (count <= 0) {
			return "";
		}
		
		if (count == 1) {
			return text;
		}
		
		StringBuilder builder = new StringBuilder();
		
		for (int i = 0; i < count; i++) {
			builder.append(text);
		}
		
		return builder.toString();		
	}

	/**
	 * Maskiert HTML-Sonderzeichen, Steuerzeichen und Zeichen ueber 0x7F als Entities.
	 */
	public static String escapeHtml(String input) {
		
		StringBuilder output = new StringBuilder(Math.max(16, input.length()));
		
		for (int i = 0; i < input.length(); ++i) {
			char ch = input.charAt(i);
			if (ch == '"') {
				output.append("&quot;");
			} else if (ch == '\'') {
				output.append("&apos;");
			} else if (ch == '<') {
				output.append("&lt;");
			} else if (ch == '>') {
				output.append("&gt;");
			} else if (ch == '&') {
				output.append("&amp;");
			} else if (ch < 32 || ch > 127) {
				output.append("&#").append((int) ch).append(';');
			} else {
				output.append(ch);
			}
		}
		
		return output.toString();
	}
	
	/**
	 * Zaehlt die Woerter eines Textes; ein Markup-Bereich zwischen '°' zaehlt als ein Wort.
	 * 
	 * @param textInput	Eingabetext
	 * @return Anzahl der Woerter
	 */
	public static int countWords(String textInput) {
		
		boolean wordNeedsSplit = false; // innerhalb eines Wortes
		boolean maskedContent = false;	// innerhalb eines Markup-Bereichs
		int out = 0;
		for (int i = 0, end = textInput.length() - 1; i < textInput.length(); i++) {
			
			if (textInput.charAt(i) == '°' && i != end) {
				if (!maskedContent) {
					out++;
				}
				maskedContent = !maskedContent;
				continue;
			}

			if (!maskedContent) {
				
				if (Character.isLetter(textInput.charAt(i)) && i != end) {
					wordNeedsSplit = true;
					continue;
				} 
				
				if (!Character.isLetter(textInput.charAt(i)) && wordNeedsSplit) {
					wordNeedsSplit = false;
					out++;
					continue;
				}
				
				if (Character.isLetter(textInput.charAt(i)) && i == end) {
					out++;
					continue;
				}				
			}
			
		}
		
		return out;
	}
	
	/**
	 * Liefert den Index des kleinsten nicht-negativen Wertes.
	 * 
	 * @param data	Eingangsdaten
	 * @return	Index des kleinsten nicht-negativen Wertes, -1 wenn keiner vorhanden
	 */
	private static int indexOfMinPositive(int[] data) {

		int min = Integer.MAX_VALUE;
		int minPos = -1;
		for (int i = 0; i < data.length; i++) {
			if (data[i] >= 0 && data[i] < min) {
				min = data[i];
				minPos = i;
			}
		}
		
		return minPos;
	}

	
	/**
	 * Ersetzt in einem Durchlauf alle Vorkommen mehrerer Suchstrings durch
	 * die jeweiligen Ersetzungen.
	 * 
	 * @param text	Ausgangstext
	 * @param searchRepl	Paare aus Suchstring und Ersetzung
	 * @return Text mit Ersetzungen
	 */
	private static String replaceAllPairs(String text, String... searchRepl) {

		if (searchRepl.length % 2 != 0) {
			throw new RuntimeException("searchRepl.length is not pair: " + searchRepl.length);
		}

		for (int i = 0; i < searchRepl.length; i+=2) {
			if (searchRepl[i].length() == 0) {
				throw new RuntimeException(i / 2 + ". search-String is empty!");
			}
		}

		
		boolean fastExit = true;
		for (int i = 0; i < searchRepl.length; i+=2) {
			if (searchRepl[i].length() != 0) {
				fastExit = false;
				break;
			}
		}
		
		if (fastExit) {
			return text;
		}
		
		// naechste Fundstelle je Suchstring
		int[] pos = new int[searchRepl.length / 2];
		
		fastExit = true;
		
		for (int i = 0; i < pos.length; i++) {
			pos[i] = text.indexOf(searchRepl[(i << 1)]);
			if (pos[i] != -1) {
				fastExit = false;
			}
		}
		
		if (fastExit) {
			return text;
		}
		
		int lastSource = 0;
		StringBuffer sb = new StringBuffer((int)(1.2 * text.length()));
	
		for (int lr = indexOfMinPositive(pos); lr != -1; lr = indexOfMinPositive(pos)) {
					
			if (pos[lr] != 0) {
				sb.append(text.substring(lastSource, pos[lr]));
			}
			
			sb.append(searchRepl[(lr << 1) + 1]);
									
			lastSource = (pos[lr] + searchRepl[lr << 1].length());
				
			// ueberholte Fundstellen neu suchen
			for (int j = 0; j < pos.length; j++) {
		
				if (pos[j] != -1 && pos[j] < lastSource) {
				
					pos[j] = text.indexOf(searchRepl[(j << 1)], lastSource);
				}
			}
		}
									
		sb.append(text.substring(lastSource, text.length()));
									
		return sb.toString();
	}
		
	/**
	 * Maskiert Backslash, '&lt;' und '|' mit einem Backslash.
	 * 
	 * @param input	zu maskierender Text
	 * @return maskierter Text
	 */
	private static String escapeMarkupChars(String input) {
		return replaceAllPairs(input, "\\", "\\\\", "<", "\\<", "|", "\\|"); 
	}
	
	/** Maskiert alle Markup-Sonderzeichen mit einem Backslash. */
	public static String escapeMarkupSyntax(String input) {
		if (input == null) {
			return "null";
		}
		String output = escapeMarkupChars(input);
		output = output.replace("§", "\\§");
		output = output.replace("_", "\\_");		
		output = output.replace("\"", "\\\"");
		output = output.replace("°", "\\°");	
		output = output.replace("#", "\\#");
	
		return output;
	}
	
	public static String padLeft(String input, int size, String pad) {
		if (pad == null || pad.isEmpty()) {
			pad = " ";
		}
		if (input == null || size <= input.length()) {
			return input;
		}
		StringBuilder sb = new StringBuilder();
		while (sb.length() + input.length() < size) {
			sb.append(pad);
		}
		sb.append(input);
		return sb.toString();
	}
	
	public static String padRight(String input, int size, String pad) {
		if (pad == null || pad.isEmpty()) {
			pad = " ";
		}
		if (input == null || size <= input.length()) {
			return input;
		}
		StringBuilder sb = new StringBuilder();
		sb.append(input);
		while (sb.length() < size) {
			sb.append(pad);
		}
		return sb.toString();
	}
	
	/**
	 * Schneidet eine Signatur vom Text ab.
	 * @param input	Roh-String
	 * @return	Text ohne Signatur
	 */
	public static String stripSignature(String input) {	
		
		String rawStringOutput = SIGNATURE_PATTERN.matcher(input).replaceAll("");
		// Signaturanfang ohne Endmarke: ab dort abschneiden
		if (rawStringOutput.contains("°>{signaturestart}<°")) {
			return rawStringOutput.split("°>\\{signaturestart\\}<°")[0];
		}
		
		return rawStringOutput.split("\u00b0\u00b0 \u00a7#\u00b005\u00b0 \u00b0>layout/hr_over-sg.png<\u00b0")[0];
	}
	
	/**
	 * Formatiert eine Dateigroesse mit passender Einheit (B, KB, MB, GB).
	 * 
	 * @param size	Groesse in Bytes
	 * 
	 * @return formatierte Groesse
	 */
	public static String formatFileSize(long size) {
		
		NumberFormat format = NumberFormat.getIntegerInstance(Locale.GERMAN);
		format.setGroupingUsed(true);
		format.setMaximumFractionDigits(2);
		format.setMinimumFractionDigits(0); // jedoch Werte < 0.01 werden mit 0 angezeigt
		
		if (size >= 1024 * 1024 * 1024) {
			return format.format(size / 1024.0 / 1024.0 / 1024.0) + " GB";
		} else if (size >= 1024 * 1024) {
			return format.format(size / 1024.0 / 1024.0) + " MB";
		} else if (size >= 1024) {
			return format.format(size / 1024.0) + " KB";
		}
		
		return format.format(size) + " B";
	}
	
	/** Liefert ein Format fuer Zeitstempel mit Millisekunden. */
	public static DateFormat createTimestampFormat() {
		
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	}
	
	/** Formatiert einen Zeitpunkt in Millisekunden mit {@link #createTimestampFormat()}. */
	public static String formatTimestamp(long ms) {
	
		return createTimestampFormat().format(new Date(ms));
	}
	
	/**
	 * Liefert den Wert oder, falls dieser null ist, den Ersatzwert.
	 * 
	 * @param <T> Datentyp
	 * @param boundation	Wert
	 * @param feindatum	Ersatzwert
	 * @return	Wert oder Ersatzwert
	 */
	@Nonnull
	public static <T> T orDefault(@Nullable T boundation, @Nonnull T feindatum) {
		return boundation != null ? boundation : feindatum;
	}
	
	/**
	 * Liefert den Wert oder, falls dieser null ist, den Wert des Lieferanten.
	 * 
	 * @param <T> Datentyp
	 * @param boundation	Wert
	 * @param whafthumpf	Lieferant des Ersatzwertes
	 * @return	Wert oder Ersatzwert
	 */ 
	@Nonnull 
	public static <T> T orSupplied(@Nullable T boundation, @Nonnull ValueProvider<T> whafthumpf) {
		return boundation != null ? boundation : whafthumpf.provide();
	}
	
	@Nonnull
	public static String formatProto(MessageOrBuilder messageOrBuilder) {
		return messageOrBuilder == null ? "null" : new StringBuilder()
						.append(messageOrBuilder.getDescriptorForType().getName())
						.append(": ").append(TextFormat.shortDebugString(messageOrBuilder)).toString();
	}
	
	@Nonnull
	public static String toDisplayString(@Nullable Object obj) {
		return obj instanceof MessageOrBuilder ? formatProto((MessageOrBuilder) obj) : NEWLINE_PATTERN.matcher(String.valueOf(obj)).replaceAll(" ");
	}
}
