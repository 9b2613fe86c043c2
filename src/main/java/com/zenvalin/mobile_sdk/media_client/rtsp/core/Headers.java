/*
 * Stores header values as a list per name, and passes every name through format so that lookups
 * ignore case: 'cseq', 'CSEQ' and 'CSeq' all map to 'Cseq'. Values come in as key/value pairs
 * through add and set, or as whole 'Name: value' lines through addRawHeaderLine, which splits and
 * trims each line before calling add. Readers use get, getFirst and containsKey, or the key and
 * entry sets of the underlying ListMap. toString and debug render the stored values for logs, and
 * toString clips long values.
 */
package com.zenvalin.mobile_sdk.media_client.rtsp.core;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.util.ListMap;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class Headers {
   /**
    * Every key stored here has already gone through format, so each accessor formats its key
    * argument before it touches this map.
    */
   private ListMap<String, String> _headers = new ListMap<>(30, 10);
   private static final String LOG_TAG = "Headers";

   public void add(String key, String value) {
      add(key, value, false);
   }

   public void addRawHeaderLine(String rawHeaderLine) {
      addRawHeaderLine(rawHeaderLine, false);
   }

   // Limit the line length to avoid unusable logs
   private String clipLineIfNeeded(String line) {
      int maxLength = 300;

      // Values shorter than 300 characters come back unchanged. A value of 300 characters or more
      // is cut to its first 300 characters and gets the suffix, so a value of exactly 300
      // characters still grows by the suffix length.
      if (line.length() < maxLength) {
         return line;
      }

      String clippingSuffix = "... <clipped>";

      StringBuilder result = new StringBuilder();

      result.append(line.substring(0, maxLength));
      result.append(clippingSuffix);

      return result.toString();
   }

   /**
    * Upper-cases the first character and each character after a hyphen, and lower-cases all
    * others, so 'content-LENGTH' becomes 'Content-Length'. An empty key stays empty.
    */
   private static String format(String s) {
      char[] c = s.toCharArray();
      boolean up = true;
      StringBuilder sb = new StringBuilder();

      for (char value : c) {
         if (up) {
            sb.append(Character.toUpperCase(value));
         } else {
            sb.append(Character.toLowerCase(value));
         }

         up = (value == '-');
      }

      return sb.toString();
   }

   public boolean containsKey(String key) {
      return _headers.containsKey(format(key));
   }

   public void debug() {
      Set<Map.Entry<String, List<String>>> entrySet = _headers.entrySet();
      for (Map.Entry<String, List<String>> entry : entrySet) {
         Log.d(LOG_TAG, String.format("\"%15s\" : \"%s\"", entry.getKey(), entry.getValue()));
      }
   }

   public Set<Map.Entry<String, List<String>>> entrySet() {
      return _headers.entrySet();
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      }

      if (obj == null) {
         return false;
      }

      if (getClass() != obj.getClass()) {
         return false;
      }

      Headers other = (Headers) obj;

      if (_headers == null) {
         if (other._headers != null) {
            return false;
         }
      } else if (!_headers.equals(other._headers)) {
         return false;
      }

      return true;
   }

   public List<String> get(String key) {
      return _headers.get(format(key));
   }

   public String getFirst(String key) {
      List<String> header = _headers.get(format(key));

      // Returns null both when the name was never stored and when its list is empty.
      if (header == null || header.size() == 0) {
         return null;
      }

      return header.get(0);
   }

   @Override
   public int hashCode() {
      final int prime = 31;
      int result = 1;

      result = prime * result + ((_headers == null) ? 0 : _headers.hashCode());

      return result;
   }

   public Set<String> keySet() {
      return _headers.keySet();
   }

   public void set(String key, String value) {
      _headers.set(format(key), value);
   }

   @Override
   public String toString() {
      StringBuilder sb = new StringBuilder();

      for (Map.Entry<String, List<String>> entry : entrySet()) {
         for (String value : entry.getValue()) {
            sb.append(String.format("%15s : \"%s\"", "\"" + entry.getKey() + "\"", clipLineIfNeeded(value)));
            sb.append("\r\n");
         }
      }

      return sb.toString();
   }

   /**
    * With overwrite set, the list already stored under the formatted key is emptied before put is
    * called, so the header is replaced rather than extended. Without overwrite, or when the key is
    * absent, put is called directly.
    */
   public void add(String key, String value, boolean overwrite) {
      if (overwrite && _headers.get(format(key)) != null) {
         _headers.get(format(key)).clear();
      }

      _headers.put(format(key), value);
   }

   public void addRawHeaderLine(String rawHeaderLine, boolean overwrite) {
      // A limit of 2 splits only at the first colon, so a value that contains colons stays whole.
      // 'Session: abc' gives key 'Session' and value 'abc' after trimming.
      String[] tokens = rawHeaderLine.split(":", 2);

      // An empty line, or a line that starts with a colon, has an empty first token and is
      // dropped.
      if (tokens.length > 0 && tokens[0].length() == 0) {
         return;
      }

      if (tokens.length == 2) {
         add(tokens[0].trim(), tokens[1].trim(), overwrite);
      } else if (tokens.length == 1) {
         // A line with no colon becomes a header with that name and an empty value.
         add(tokens[0].trim(), "", overwrite);
      }
   }
}
