/*
 * Holds a sprite sheet made of a binary header of sprite rectangles plus numbered PNG images. It
 * draws one sprite by clipping to its rectangle and drawing the whole image shifted beneath the
 * clip. Images load either directly or through PaletteImage, and in the latter case setColors can
 * tint three palette ranges and rebuild the images until releasePalettes drops the palettes.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSet {
    
    private Image[] images;  
    
    private PaletteImage[] palettes;
    
    private byte[] data;
    
    private int spriteCount = 0; 
    
    private byte imageCount = 0;
    
    /**
     * RGB triples indexed by the byte constants below and passed to setColors.
     */
    private static short[][] teamColors = new short[][] { 
        {200, 32, 32}, // rot
        {30, 30, 30},  // dunkelgrau
        {200, 200, 200},  // hellgrau
        {120, 120, 120}, // grau
        {70, 70, 160},   // dunkelblau
        {115, 150, 255}, // hellblau
        {10, 10, 170},  // blau
        {196, 196, 0} // gelb
    };
    
    // Indizes in teamColors
    public static byte RED = 0;
    public static byte DARK_GRAY = 1;
    public static byte LIGHT_GRAY = 2;
    public static byte GRAY = 3;
    public static byte DARK_BLUE = 4;
    public static byte LIGHT_BLUE = 5;
    public static byte BLUE = 6;
    public static byte YELLOW = 7;
    
    // Away shirt when both teams wear the same one
    public static byte fallbackColor = GRAY;
    
    /**
     * Loads images straight from /name0.png, /name1.png and so on, and leaves palettes null, so
     * setColors does nothing for this set.
     */
    public SpriteSet(String name) {
        if (loadHeader(name)) {   
            images = new Image[imageCount];
            for (int i = 0; i < imageCount; i ++) {
                String s = new StringBuffer().append("/").
                        append(name).append(Long.toString(i)).append(".png").toString();
                images[i] = loadImage(s);
            }
        }
    }
    
    /**
     * Keeps each image's PaletteImage so setColors can tint it. Without keepPalettes they are
     * dropped after decoding.
     */
    public SpriteSet(String name, boolean keepPalettes) {
        if (loadHeader(name)) {
           
            images = new Image[imageCount];   
            palettes = new PaletteImage[imageCount];
            for (int i = 0; i < imageCount; i ++) {
                String s = new StringBuffer().append("/").
                        append(name).append(Long.toString(i)).append(".png").toString();   
                palettes[i] = new PaletteImage(s);
                images[i] = palettes[i].toImage();
            }            
            if (!keepPalettes) {
                releasePalettes();
            }
        }
    }
    
    public void releasePalettes() {
        for (int i = 0; i < imageCount; i++) {
        palettes[i] = null;
        }
        palettes = null;
    }
    
    /**
     * Palette entries 0-9 take the shirt color, 10-17 the person color and 18-27 the legs color,
     * each tinted by recolor, and then every image is rebuilt.
     */
    public void setColors(int personColor, int shirtColor, int legsColor) {
            if (palettes != null) {
                for (int i = 0; i < imageCount; i++) {
                    for (int j = 0; j < 10; j++) {
                        palettes[i].recolor(j, teamColors[shirtColor][0], teamColors[shirtColor][1], teamColors[shirtColor][2]);
                    }
                    for (int j = 10; j < 18; j++) {
                        palettes[i].recolor(j, teamColors[personColor][0], teamColors[personColor][1], teamColors[personColor][2]);
                    }
                    for (int j = 18; j < 28; j++) {
                        palettes[i].recolor(j, teamColors[legsColor][0], teamColors[legsColor][1], teamColors[legsColor][2]);
                    }                    
                    images[i] = palettes[i].toImage();
                }
            }
    }
    
    
    public static Image loadImage(String resource) {
        try {
            return Image.createImage(resource);
        } catch (IOException ex) {
            System.err.println(new StringBuffer().append("load fail:").append(resource).toString());
        }
        return null;
    }
    
    /**
     * Joins bytes little-endian and reads each one as unsigned, so {44, 1} gives 44 + 256 = 300.
     */
    public static int bytesToInt(byte[] b) {
        int accumulator = 0;
        for (int i = 0; i < b.length; i++) {
            if (b[i] < 0) {
              accumulator += (256 + b[i]) << (i * 8);
            } else {
              accumulator += b[i] << (i * 8);
            }
        }
        
        return accumulator;
    }
    
    /**
     * The header holds a two-byte little-endian sprite count, a one-byte image count, then eight
     * bytes per sprite. A single read that returns fewer sprite bytes counts as invalid.
     */
    private boolean loadHeader(String name) {
        InputStream is;
        if ((is = this.getClass().getResourceAsStream(new StringBuffer().
                append("/").append(name).append(".bin").toString())) == null) {
            System.err.println(new StringBuffer().append("Lvdat nt opn: ").append(name).toString());     
            return false;
        } else {
            try {
                byte[] b = new byte[2];
                b[0] = (byte) is.read();
                b[1] = (byte) is.read();
                
                spriteCount = bytesToInt(b);
                
                imageCount = (byte) is.read();
                
                data = new byte[spriteCount * 8];
                
                if (is.read(data) != spriteCount * 8) {
                    System.err.println("img ivld");                      
                    return false;
                } else {
                    is.close();
                    is = null; 
                    return true;
                }
            } catch (IOException ex) {
            }
            return false;
        }
    }
    
    /**
     * Sprite bytes 0-1 are the position in the image, 2-3 the width and height, 4-5 the anchor
     * subtracted from x and y, 6 the rotation and 7 the image index. Bytes are signed, so each
     * field ranges from -128 to 127. Only rotation 0 is drawn, and the clip stays set on the
     * Graphics.
     */
    public void drawFrame(Graphics graphics, int sprite, int x, int y) {
        if (sprite > spriteCount)
            return;
        
        // Each record is 8 bytes, so sprite 5 starts at byte 40.
        int offs = sprite << 3;
        
        byte rotation = data[offs + 6];
        x -= data[offs + 4];
        y -= data[offs + 5];    
        
        graphics.setClip(x, y, data[offs + 2], data[offs + 3]);
        
        if (rotation == 0)
            graphics.drawImage(images[data[offs + 7]], x - data[offs + 0], y - data[offs + 1], 0);
    }	
}
