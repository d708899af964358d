/*
 * A Gson TypeAdapter for Date that delegates to Gson's internal DateTypeAdapter and adds
 * fallbacks. Writing falls back to a "yyyy-MM-dd HH:mm" string. Reading hands text Gson rejected
 * to DateUtils.parseDate, or accepts an object whose "time" member holds epoch milliseconds. Both
 * methods lock this adapter because they share the single internal delegate.
 */
package com.fenrito.android.platform.util.adapter;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.fenrito.android.platform.util.DateUtils;

import java.io.IOException;
import java.util.Date;

public class DateTypeAdapter extends TypeAdapter<Date> {

    private com.google.gson.internal.bind.DateTypeAdapter internal = new com.google.gson.internal.bind.DateTypeAdapter();


    @Override
    public synchronized void write(JsonWriter out, Date value) throws IOException {
        try {
            internal.write(out, value);
        } catch (IOException e) {
            out.value(DateUtils.formatDate(value, "yyyy-MM-dd HH:mm"));
        }
    }

    @Override
    public synchronized Date read(JsonReader in) throws IOException {
        Date date = null;
        try {
            date = internal.read(in);
        } catch (JsonSyntaxException e) {
            // Gson 2.10 reports "Failed parsing '<text>' as Date; at path ...": take the quoted text.
            String message = e.getMessage();
            // With no quote in the message, indexOf gives -1, start becomes 0, and the whole
            // message is parsed. Otherwise the text between the first two quotes is used, so 'abc'
            // yields abc.
            int start = message.indexOf('\'') + 1;
            date = DateUtils.parseDate(start > 0 ? message.substring(start, message.indexOf('\'', start)) : message);
        } catch (IOException | IllegalStateException e) {
            // fall back to an object carrying a "time" field in milliseconds
            if (in.peek() == JsonToken.BEGIN_OBJECT) {
                in.beginObject();
                while (in.hasNext()) {
                    String name = in.nextName();
                    if ("time".equals(name)) {
                        date = new Date(in.nextLong());
                    } else {
                        in.skipValue();
                    }
                }
                in.endObject();
            }
        }
        return date;
    }
}
