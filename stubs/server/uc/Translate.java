// Stands in for the UC server's text translation (/uccserver/uccapi/translate/text): data={"q": text,
// "from": "auto", "to": "en"|"zh"} is translated line by line with the small glossary beside it
// (glossary.txt: one "english<TAB>chinese" phrase a line), the longest known phrase first; what the
// glossary lacks stays as written. The answer is one {src, dst} a line, as the app reads it.
package uc;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Translate implements Part {
    /** [english, chinese] pairs, longest first. */
    private final List<String[]> glossary = new ArrayList<>();

    @Override
    public void register(UcServer server) {
        glossary.clear();
        try {
            for (String line : UcServer.resource("uc/glossary.txt").split("\n")) {
                String[] pair = line.trim().split("\t");
                if (pair.length == 2) {
                    glossary.add(pair);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        glossary.sort((a, b) -> Math.max(b[0].length(), b[1].length()) - Math.max(a[0].length(), a[1].length()));
        Routes.add(server, Contacts.UCC + "/translate/text", this::translate);
    }

    private Object translate(int me, Asked a) throws Exception {
        JSONObject asked = new JSONObject(a.str("data", "{}"));
        String text = asked.optString("q", "");
        if (text.trim().isEmpty()) {
            throw new Asked.Refused(101, "nothing to translate");
        }
        boolean toChinese = asked.optString("to", "en").startsWith("zh");
        JSONArray lines = new JSONArray();
        for (String line : text.split("\n")) {
            String dst = line;
            for (String[] pair : glossary) {
                dst = toChinese ? replaceWord(dst, pair[0], pair[1]) : dst.replace(pair[1], " " + pair[0] + " ");
            }
            lines.put(new JSONObject().put("src", line).put("dst", dst.trim().replaceAll(" +", " ").replaceAll(" ([,.!?])", "$1")));
        }
        return lines;
    }

    /** Replaces the English phrase where it stands as whole words, in any case. */
    private static String replaceWord(String text, String english, String chinese) {
        return text.replaceAll("(?i)\\b" + java.util.regex.Pattern.quote(english) + "\\b", chinese);
    }
}
