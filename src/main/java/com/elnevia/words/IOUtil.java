package com.elnevia.words;

public class IOUtil {
    // undoes the XOR obfuscation of the word list files; the key byte grows by 13 after each byte
    public final static void decodeBytes(byte[] bytes, int length) {
        byte xorFilter=58;
        for (int i= 0; i < length; i+=1) {
            bytes[i]^= xorFilter;
            // Byte addition wraps, so the key sequence repeats every 256 bytes; running it again
            // restores the input.
            xorFilter+=13;
        }
    }
}
