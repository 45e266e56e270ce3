/*
 * Part of the server stand-in (see Backend): the in-memory data, as tables of records (JSON objects
 * keyed as the app reads them), seeded from seed.json and grown by what the app sends.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class State {

    public final Map<String, List<Map<String, Object>>> tables;
    /** Uploaded files by name; the image hosts serve them under /static/uploadImg/. */
    public final Map<String, byte[]> uploads = new HashMap<>();
    /** The last SMS code sent to each phone number. */
    public final Map<String, String> smsCodes = new HashMap<>();
    private final Random random = new Random();
    private long nextId = 1000;

    private State(Map<String, List<Map<String, Object>>> tables) {
        this.tables = tables;
    }

    static State load(List<String> seeds) {
        Map<String, List<Map<String, Object>>> tables = new HashMap<>();
        for (String json : seeds) {
            Map<String, List<Map<String, Object>>> more = new Gson().fromJson(json,
                    new TypeToken<Map<String, List<Map<String, Object>>>>() {
                    }.getType());
            for (Map.Entry<String, List<Map<String, Object>>> e : more.entrySet()) {
                tables.computeIfAbsent(e.getKey(), k -> new ArrayList<>()).addAll(e.getValue());
            }
        }
        return new State(tables);
    }

    /** Back to the seed, for a test that starts from it. */
    public synchronized void reset(List<String> seeds) {
        tables.clear();
        tables.putAll(load(seeds).tables);
        uploads.clear();
        smsCodes.clear();
    }

    public List<Map<String, Object>> table(String name) {
        List<Map<String, Object>> t = tables.get(name);
        if (t == null) {
            t = new ArrayList<>();
            tables.put(name, t);
        }
        return t;
    }

    /** The first record of the table whose field equals the value, or null. */
    public Map<String, Object> find(String table, String field, Object value) {
        for (Map<String, Object> r : table(table)) {
            if (String.valueOf(value).equals(str(r.get(field)))) {
                return r;
            }
        }
        return null;
    }

    public List<Map<String, Object>> where(String table, String field, Object value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : table(table)) {
            if (String.valueOf(value).equals(str(r.get(field)))) {
                out.add(r);
            }
        }
        return out;
    }

    public String newId() {
        return String.valueOf(nextId++);
    }

    /** Makes a fresh six-digit code for the phone and "sends" it by printing it. */
    public String sendSms(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return code;
    }

    /** True when the code is the last one sent to the phone; a code serves once. */
    public boolean useCode(String phone, String code) {
        String sent = smsCodes.get(phone);
        if (sent == null || !sent.equals(code)) {
            return false;
        }
        smsCodes.remove(phone);
        return true;
    }

    /** Gson reads JSON numbers as doubles; ids stay whole numbers as text. */
    static String str(Object v) {
        if (v instanceof Double && (Double) v == Math.floor((Double) v)) {
            return String.valueOf(((Double) v).longValue());
        }
        return v == null ? null : String.valueOf(v);
    }
}
