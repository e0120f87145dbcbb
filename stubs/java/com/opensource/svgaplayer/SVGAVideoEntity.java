// Stand-in for the SVGA player (com.github.yyued:SVGAPlayer-Android is not served): the decoded
// animation. The stand-in's .svga file is text, "key=value" per line: color (#RRGGBB or
// #AARRGGBB), frames and fps; SVGADrawable draws it as a ring that grows and fades.
package com.opensource.svgaplayer;

import android.graphics.Color;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class SVGAVideoEntity {
    private int color = Color.WHITE;
    private int frames;
    private int fps;

    /** Reads a stand-in .svga file; throws IOException when frames or fps is missing. */
    SVGAVideoEntity(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null; ) {
            int eq = line.indexOf('=');
            if (line.startsWith("#") || eq < 0) continue;
            String key = line.substring(0, eq).trim(), value = line.substring(eq + 1).trim();
            try {
                if (key.equals("color")) color = Color.parseColor(value);
                else if (key.equals("frames")) frames = Integer.parseInt(value);
                else if (key.equals("fps")) fps = Integer.parseInt(value);
            } catch (IllegalArgumentException e) {
                throw new IOException("bad " + key + ": " + value, e);
            }
        }
        if (frames <= 0 || fps <= 0) throw new IOException("not an SVGA stand-in file");
    }

    public int getColor() {
        return color;
    }

    public int getFrames() {
        return frames;
    }

    public int getFPS() {
        return fps;
    }
}
