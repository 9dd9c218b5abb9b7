/*
 * Resolves a playlist link to a playable stream address. parse downloads the playlist over HTTP
 * and picks a line according to the format string: the first line containing "http" for m3u, the
 * first entry after an EXTINF line for m3u8, or the text from the first "http" onward for any
 * other format. It returns null when nothing matches or the download fails.
 */
package com.brirenia.christianmusic.services.parser;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParserM3UToURL {

    /**
     * format must not be null, because equals is called on it. The comparison is case-sensitive,
     * so "M3U" falls through to the last branch.
     */
    public static String parse(String path, String format) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            InputStream in = conn.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String line = null;

            if(format.equals("m3u")){
                while ((line = br.readLine()) != null) {
                    // The whole line is returned untrimmed, including any text before "http".
                    if (line.contains("http")) {
                        conn.disconnect();
                        br.close();
                        in.close();
                        return line;
                    }
                }

            }else if (format.equals("m3u8")) {
                try {
                    // This second reader wraps the same stream and decodes it as UTF-8. The first
                    // reader has not read anything yet, so no data is lost.
                    BufferedReader br2 = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    String line2 = "";

                    HashMap<String, Integer> output = new LinkedHashMap<String, Integer>();

                    Pattern p = Pattern.compile("\\d+");
                    Matcher m;

                    while ((line2 = br2.readLine()) != null) {
                        // A header line starts a fresh map, so entries listed before the last
                        // #EXTM3U are discarded.
                        if (line2.equals("#EXTM3U")) {
                            output = new LinkedHashMap<String, Integer>();
                            continue;
                        } else if (line2.contains("#EXTINF")) {

                            // Takes the first run of digits in the EXTINF line, or -1 when it has
                            // none. For example, "#EXTINF:-1,Name" yields 1, because the sign is
                            // dropped.
                            m = p.matcher(line2);

                            // The line after each EXTINF line is taken as that entry's address. A
                            // repeated address keeps its first position in the map.
                            output.put(br2.readLine(), m.find() ? Integer.parseInt(m.group(0)) : -1);
                        }
                    }

                    br2.close();
                    // The entries keep their order, so the first one is the stream URL.
                    if (!output.isEmpty()) {
                        conn.disconnect();
                        return output.keySet().iterator().next();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Any other format (e.g. pls): take the URL part of the first line containing "http"
                while ((line = br.readLine()) != null) {
                    if (line.contains("http")) {
                        conn.disconnect();
                        br.close();
                        // Splitting at most once on "http" and adding the prefix back drops the
                        // text before it, so a key=value entry keeps only its value.
                        String final_line = "http" + line.split("http", 2)[1];
                        Log.e("line", final_line);
                        return final_line;
                    }
                }
            }
            // This is reached when no line matched or the m3u8 map stayed empty, and the result is
            // then null.
            conn.disconnect();
            br.close();
            in.close();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }
}
