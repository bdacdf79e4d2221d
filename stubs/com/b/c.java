// Stand-in for opencsv's CSVReader (shrunk name c), handing on to com.opencsv.CSVReader:
// a() reads every row.
package com.b;

import com.opencsv.CSVReader;

import java.io.Reader;
import java.util.List;

public class c {

    private final CSVReader reader;

    public c(Reader reader) {
        this.reader = new CSVReader(reader);
    }

    public List<String[]> a() throws Exception {
        return reader.readAll();
    }
}
