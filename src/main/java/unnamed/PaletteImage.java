/*
 * Loads a PNG resource into a byte array, finds its PLTE chunk and lets callers tint palette
 * entries in place before decoding the bytes into an Image. recolor edits one entry and sets a
 * dirty flag, and toImage rewrites the chunk's CRC-32 only when that flag is set. The CRC table is
 * static and is built once for all instances.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class PaletteImage {    
    
    public byte[] data = null;
    public int length = 0;
    /**
     * Start of the palette entries, just past the four-byte PLTE tag, or -1 when no tag was found.
     */
    public int paletteOffset = 0;     
    
    private static int[] crcTable;
    private static boolean crcReady = false;
    
    private boolean dirty = false; 
    
    /**
     * Builds the lookup table for the reflected CRC-32 polynomial that PNG chunks use, only on the
     * first call.
     */
    private static void initCrcTable() {
        if (crcReady) { 
            return;
        }
        crcTable = new int[256];
        for (int i = 0; i < 256; i++) {
            int c = i;
            for (int j = 0; j < 8; j++) {
                if ((c & 1) != 0) {
                    c = 0xEDB88320 ^ (c >>> 1);
                } else {
                    c = c >>> 1;
                }
            }
            crcTable[i] = c;
        }
        crcReady = true;
    }
    
    /**
     * Reads in pieces of at most 1024 bytes until end of stream or a zero-length read, which also
     * happens once dst is full because the requested length drops to 0. An IOException ends
     * reading silently. A 2500-byte stream reads 1024, 1024 and 452 bytes and returns 2500.
     */
    public static int readAll(InputStream stream, byte[] dst) {
        int written = 0;
        int read = 0;
        byte[] buf = new byte[1024];
        try {
            while (true) {
                read = stream.read(buf, 0, Math.min(1024, dst.length - written));
                if ((read != -1) && (read != 0)) {
                   System.arraycopy(buf, 0, dst, written, read);
                   written += read;
                } else {
                   break;
                }
            }
        } catch (IOException ex) {}
        buf = null;
        return written;
    }   
    
    public PaletteImage(String name)  {  
        
        initCrcTable();
        
        byte[] raw = new byte[7000];          
        
        InputStream is = this.getClass().getResourceAsStream(name);
        
        try {
            length = readAll(is, raw);
            // A full buffer may mean the file was cut off, and this is only reported.
            if (length == 7000) {
                System.err.println(new StringBuffer().append(name).
                                   append(" is more than").append(Long.toString(7000)).append(" bytes!!").toString());
            }            
            is.close();
        } catch (IOException ex) {
            System.err.println(new StringBuffer().append("PNG load failure:").append(ex.getMessage()).toString());
        }
        
        data = new byte[length];
        System.arraycopy(raw, 0, data, 0, length);      
            
        raw = null;
        
        paletteOffset = -1;
        for (int i = 0; i < (data.length - 4); i++) {
            if (data[i] == 80 && data[i+1] == 76 && data[i+2] == 84 && data[i+3] == 69) {
                paletteOffset = i+4;  // Offset, an dem Palette beginnt, nicht Marker
                break;
            }
        }
       
        if (paletteOffset == -1) {
            System.err.println(new StringBuffer().append(name).append(": palette not found!!!").toString());
        }
    }   
    
    private void writeChecksum() {
        int crc, offset;  
        // Takes the low two bytes of the big-endian chunk length stored before the tag and adds 4
        // because the CRC also covers the chunk type. For example, 32 entries give 96 + 4 = 100.
        int len = ((data[paletteOffset-6] & 0xff) << 8 | (data[paletteOffset-5] & 0xff)) + 4; // "PLTE" and its entries
        
        offset = paletteOffset-4;
        crc = 0xffffffff;
        for (int i = 0; i < len; ++i) {
            crc = crcTable[((crc^data[offset++])) & 0xff] ^ (crc >>> 8);
        }    
        
        crc = ~crc;
        
        // The CRC directly follows the palette data and is written most significant byte first.
        offset = paletteOffset+len-4;
        data[offset++]  =  (byte) (crc >>> 24);
        data[offset++]  =  (byte) ((crc >> 16) & 0xff);
        data[offset++]  =  (byte) ((crc >> 8) & 0xff);
        data[offset++]  =  (byte) (crc & 0xff);        
    }
    
    public void recolor(int paletteIndex, int newR, int newG, int newB) {
        
        int offset = paletteIndex*3+paletteOffset;
        int r = data[offset] & 0xff;
        int g = data[offset+1] & 0xff;
        int b = data[offset+2] & 0xff;        
     
        // Each channel becomes new - (new - old) * avg / 255, so a black entry (avg 0) takes the
        // new color and a white one keeps its own. Grey 128 tinted to (200,32,32) gives red 200 -
        // 72*128/255 = 164 and green 32 + 96*128/255 = 32 + 48 = 80.
        int avg = (r+g+b)/3;
        int r2 = 0;
        int g2 = 0;
        int b2 = 0;
        
        int rDiff = newR - r;
        int gDiff = newG - g;
        int bDiff = newB - b;
        
        // Wert der Mittelwert ist, nimmt Originalfarbe an.
        // Werte darunter sind entsprechend dunkler.
        // Werte darüber pushen die Farbe zurück in die Richtung weiß.
        r2 = newR - rDiff * avg / 255; // Fehlermoeglichkeit
        g2 = newG - gDiff * avg / 255;
        b2 = newB - bDiff * avg / 255;
        
        if (r2 > 255) {
            r2 = 255;
        }
        if (g2 > 255) {
            g2 = 255;
        }
        if (b2 > 255) {
            b2 = 255;
        }
        
        data[offset] = (byte) r2;
        data[offset+1] = (byte) g2;
        data[offset+2] = (byte) b2;        
        
        dirty = true;
    }
    
    /**
     * Decodes a fresh Image on every call, and the dirty flag lets several recolor calls share one
     * checksum pass.
     */
    public Image toImage() {  
        if(dirty) {
        writeChecksum();
        dirty = false;
        }
        if (data != null) {
            return Image.createImage(data, 0, length);
        } else {
            return null;        
        } 
    }
}
