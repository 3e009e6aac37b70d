/*
 * STAND-IN for the maker's data tools, whose data set can't be had. It writes a small working data
 * set in the formats that the project's readers read:
 *   <data>/att/master.w3w, ybuckets.dat and <code>.blocks; <data>/words/<code>.words;
 *   <resources>/ending_map_nos.<code>.txt; and, through the project's offline builder
 *   (com.elnevia.dym.offline.BuildReverseGeocodeData), kd_tree.ser and the cities10000 files.
 * Words come from Debian's word lists, cities from tzdata. The build runs it before the tests:
 *   java -cp target/classes stubs/DataStandIn.java w3w-data target/classes
 */

import com.elnevia.W3wConstants;
import com.elnevia.W3wLanguageEnum;
import com.elnevia.dym.offline.BuildReverseGeocodeData;
import com.elnevia.words.GlobalWordList;
import com.elnevia.words.IOUtil;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class DataStandIn {
    static final int COLS = 8640;
    static final int ROWS = W3wConstants.NUMBER_OF_Y;
    static final int BLOCKS = W3wConstants.NUMBER_OF_BLOCKS;
    /** Rows of latitude 20 N to 60 N: the land, whose blocks come first. */
    static final int LAND_FROM = 2640, LAND_TO = 3600;
    static final String[] ENDINGS = {"s", "es", "ed", "ing", "er"};

    public static void main(String[] args) throws Exception {
        File att = new File(args[0], "att"), words = new File(args[0], "words"), resources = new File(args[1]);
        att.mkdirs();
        words.mkdirs();
        resources.mkdirs();
        int landBlocks = writeGrid(att);
        writeWords(words, resources);
        writeBlockOrders(att, landBlocks);
        writeCities(resources);
    }

    /** Writes master.w3w and ybuckets.dat; returns how many of the first blocks hold the land. */
    static int writeGrid(File att) throws IOException {
        // 54 strips a row, 55 in every 40th row: 233388 strips in all
        int[] stripsInRow = new int[ROWS];
        List<Integer> rowOrder = new ArrayList<>();
        int landStrips = 0;
        long landAttDownscaled = 0;
        for (int y = 0; y < ROWS; y++) {
            stripsInRow[y] = 54 + (y % 40 == 0 ? 1 : 0);
            if (y >= LAND_FROM && y < LAND_TO) {
                rowOrder.add(y);
                landStrips += stripsInRow[y];
                landAttDownscaled += (long) COLS * wy(y);
            }
        }
        if (landAttDownscaled * 1546 >= 25000L * 25000L * 25000L) {
            throw new IllegalStateException("the land's att must stay below 25000^3");
        }
        for (int y = 0; y < ROWS; y++) {
            if (y < LAND_FROM || y >= LAND_TO) {
                rowOrder.add(y);
            }
        }
        // strips in row order, then X order: {X, Y, length}
        List<short[]> strips = new ArrayList<>();
        for (int y : rowOrder) {
            for (int i = 0; i < stripsInRow[y]; i++) {
                int x = i * COLS / stripsInRow[y];
                strips.add(new short[]{(short) x, (short) y, (short) ((i + 1) * COLS / stripsInRow[y] - x)});
            }
        }
        if (strips.size() != W3wConstants.NUMBER_OF_STRIPS) {
            throw new IllegalStateException(strips.size() + " strips");
        }
        int landBlocks = Math.round((float) BLOCKS * landStrips / strips.size());
        try (DataOutputStream out = open(new File(att, "master.w3w"))) {
            out.writeUTF("elnevia stand-in master data");
            out.writeShort(BLOCKS);
            for (int b = 0; b < BLOCKS; b++) {
                // the land's strips share the first blocks, the sea's the rest
                boolean land = b < landBlocks;
                int first = land ? 0 : landStrips, count = land ? landStrips : strips.size() - landStrips;
                int parts = land ? landBlocks : BLOCKS - landBlocks, part = land ? b : b - landBlocks;
                List<short[]> block = strips.subList(first + part * count / parts, first + (part + 1) * count / parts);
                out.writeInt(block.size());
                out.writeShort(b);
                for (int field = 0; field < 3; field++) {
                    for (short[] strip : block) {
                        out.writeShort(strip[field]);
                    }
                }
            }
        }
        try (DataOutputStream out = open(new File(att, "ybuckets.dat"))) {
            for (int y = 0; y < ROWS; y++) {
                out.writeShort(stripsInRow[y]);
            }
        }
        return landBlocks;
    }

    static long wy(int y) {
        return (long) Math.max(1, Math.floor(1546 * Math.cos((((y + 0.5d) / 24d) - 90) / 180 * Math.PI)));
    }

    /** Each language but English reorders the land blocks its own way and keeps the others in place. */
    static void writeBlockOrders(File att, int landBlocks) throws IOException {
        for (W3wLanguageEnum lang : W3wLanguageEnum.values()) {
            if (lang == W3wLanguageEnum.ENGLISH) {
                continue;
            }
            List<Short> land = new ArrayList<>();
            for (short b = 0; b < landBlocks; b++) {
                land.add(b);
            }
            Collections.shuffle(land, new Random(lang.ordinal()));
            try (DataOutputStream out = open(new File(att, lang.getLanguageCode() + ".blocks"))) {
                for (int b = 0; b < BLOCKS; b++) {
                    out.writeShort(b < landBlocks ? land.get(b) : b);
                }
            }
        }
    }

    /**
     * Shortest words first, no two alike in any language once lowercased and stripped of accents;
     * English chooses first.
     */
    static void writeWords(File wordsFolder, File resources) throws IOException {
        Set<String> taken = new HashSet<>();
        for (W3wLanguageEnum lang : W3wLanguageEnum.values()) {
            List<String> candidates = readWordList(lang);
            candidates.sort(Comparator.comparingInt(String::length).thenComparing(Comparator.naturalOrder()));
            List<String> words = new ArrayList<>();
            for (String word : candidates) {
                if (words.size() < lang.getWordListLength() && taken.add(key(word))) {
                    words.add(word);
                }
            }
            if (words.size() < lang.getWordListLength()) {
                throw new IllegalStateException("too few words for " + lang);
            }
            StringBuilder text = new StringBuilder();
            for (String word : words) {
                text.append(word).append('\n');
            }
            byte[] bytes = text.toString().getBytes(StandardCharsets.UTF_8);
            IOUtil.decodeBytes(bytes, bytes.length);
            Files.write(new File(wordsFolder, lang.getLanguageCode() + ".words").toPath(), bytes);
            writeEndingMap(lang, words, resources);
        }
    }

    static String key(String word) {
        return GlobalWordList.removeDiacriticalMarks(word).toLowerCase(Locale.ROOT);
    }

    static List<String> readWordList(W3wLanguageEnum lang) throws IOException {
        String[] sources = {"dict/american-english", "dict/swedish", "hunspell/ru_RU.dic", "dict/spanish",
                "dict/ngerman", "dict/portuguese", "dict/french", "hunspell/tr_TR.dic", "hunspell/sw_TZ.dic"};
        String source = sources[lang.ordinal()];
        Charset charset = lang == W3wLanguageEnum.SWEDISH ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8;
        List<String> lines = Files.readAllLines(Paths.get("/usr/share", source), charset);
        if (source.endsWith(".dic")) {
            // a hunspell dictionary: a count first, then words with their /flags
            lines = lines.subList(1, lines.size());
        }
        Set<String> words = new HashSet<>();
        for (String line : lines) {
            String word = line.split("[/\\s]", 2)[0];
            // lowercase letters whose base letters are a-z or а-я, so that the collators that look
            // words up treat as equal no two words that differ here
            if (!word.isEmpty() && word.length() < 32 && word.equals(word.toLowerCase(Locale.ROOT))
                    && key(word).matches("[a-z]+|[а-я]+")) {
                words.add(word);
            }
        }
        return new ArrayList<>(words);
    }

    /**
     * One number a line: the next word of the word's group (a word and the same word with one of
     * ENDINGS), the last pointing back to the first, a word alone pointing to itself; -1 for
     * English sea words.
     */
    static void writeEndingMap(W3wLanguageEnum lang, List<String> words, File resources) throws IOException {
        int listed = lang == W3wLanguageEnum.ENGLISH ? 40000 : 25000;
        int grouped = 25000;
        Map<String, Integer> numbers = new HashMap<>();
        int[] root = new int[grouped];
        for (int n = 0; n < grouped; n++) {
            numbers.put(words.get(n), n);
            root[n] = n;
        }
        for (int n = 0; n < grouped; n++) {
            for (String ending : ENDINGS) {
                String word = words.get(n);
                Integer base = word.endsWith(ending) ? numbers.get(word.substring(0, word.length() - ending.length())) : null;
                if (base != null) {
                    root[find(root, n)] = find(root, base);
                }
            }
        }
        int[] next = new int[grouped];
        int[] last = new int[grouped];
        int[] first = new int[grouped];
        Arrays.fill(last, -1);
        for (int n = 0; n < grouped; n++) {
            int r = find(root, n);
            if (last[r] < 0) {
                first[r] = n;
            } else {
                next[last[r]] = n;
            }
            last[r] = n;
            next[n] = first[r];
        }
        try (PrintStream out = new PrintStream(new File(resources, "ending_map_nos." + lang.getLanguageCode() + ".txt"), "UTF-8")) {
            for (int n = 0; n < listed; n++) {
                out.println(n < grouped ? next[n] : -1);
            }
        }
    }

    static int find(int[] root, int n) {
        while (root[n] != n) {
            n = root[n] = root[root[n]];
        }
        return n;
    }

    /** Every zone of tzdata's zone.tab is a city, then the project's builder makes the files. */
    static void writeCities(File resources) throws IOException {
        Map<String, String> countries = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get("/usr/share/zoneinfo/iso3166.tab"))) {
            if (!line.startsWith("#")) {
                String[] parts = line.split("\t");
                countries.put(parts[0], parts[1]);
            }
        }
        Path list = Files.createTempFile("cities", ".txt");
        try (PrintStream out = new PrintStream(list.toFile(), "UTF-8")) {
            for (String line : Files.readAllLines(Paths.get("/usr/share/zoneinfo/zone.tab"))) {
                if (line.startsWith("#")) {
                    continue;
                }
                String[] parts = line.split("\t");
                String coordinates = parts[1];
                int split = Math.max(coordinates.lastIndexOf('+'), coordinates.lastIndexOf('-'));
                String city = parts[2].substring(parts[2].lastIndexOf('/') + 1).replace('_', ' ');
                out.println(city + "\t" + countries.get(parts[0]) + "\t" + parts[0] + "\t"
                        + degrees(coordinates.substring(0, split), 2) + "\t" + degrees(coordinates.substring(split), 3));
            }
        }
        BuildReverseGeocodeData.main(new String[]{list.toString(), resources.toString()});
        Files.delete(list);
    }

    /** ±DDMM[SS] or ±DDDMM[SS] to degrees. */
    static double degrees(String iso6709, int degreeDigits) {
        String digits = iso6709.substring(1);
        double value = Integer.parseInt(digits.substring(0, degreeDigits))
                + Integer.parseInt(digits.substring(degreeDigits, degreeDigits + 2)) / 60.0
                + (digits.length() > degreeDigits + 2 ? Integer.parseInt(digits.substring(degreeDigits + 2)) / 3600.0 : 0);
        return iso6709.charAt(0) == '-' ? -value : value;
    }

    static DataOutputStream open(File file) throws IOException {
        return new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
    }
}
