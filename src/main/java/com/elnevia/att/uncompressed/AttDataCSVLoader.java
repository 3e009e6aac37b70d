/*
 * Reads a text file line by line into an 8640 by 4320 AttDataUncompressed grid, setting one cell
 * per line, and returns the grid once the file ends.
 */
package com.elnevia.att.uncompressed;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 Loads uncompressed ATT data from a CSV file of "attractiveness,X,Y" lines
 */
public class AttDataCSVLoader {

    public static AttDataUncompressed loadData(String filename) throws IOException {
        int sizeX = 8640;
        int sizeY = 4320;

        AttDataUncompressed data = new AttDataUncompressed(sizeX, sizeY);

        FileInputStream in = new FileInputStream(filename);
        InputStreamReader inputreader = new InputStreamReader(in);
        try (BufferedReader r = new BufferedReader(inputreader)) {


            String line = null;
            while ((line = r.readLine()) != null) {
                // A line with fewer than three cells, or with a non-numeric cell, throws and ends
                // the load; a later line for the same X and Y overwrites the earlier value.
                String[] cells = line.split(",");
                long attractiveness = Long.parseLong(cells[0]);
                int X = Integer.parseInt(cells[1]);
                int Y = Integer.parseInt(cells[2]);

                data.addEntry(X, Y, attractiveness);
            }
        }

        return data;
    }
}
