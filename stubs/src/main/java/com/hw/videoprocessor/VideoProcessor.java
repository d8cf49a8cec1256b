// Stand-in for VideoProcessor (com.hw.videoprocessor), which no registry we reach serves: the members
// the app calls. It has no video encoder: process() copies the input video to the output path as it
// is, and the bitrate, frame rate and frame-dropping settings are accepted but not applied.
package com.hw.videoprocessor;

import android.content.Context;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoProcessor {

    public static Processor processor(Context context) {
        return new Processor(context);
    }

    public static class Processor {
        private final Context context;
        private Uri input;
        private String output;

        Processor(Context context) {
            this.context = context;
        }

        public Processor input(Uri input) {
            this.input = input;
            return this;
        }

        public Processor output(String output) {
            this.output = output;
            return this;
        }

        public Processor bitrate(int bitrate) {
            return this;
        }

        public Processor frameRate(int frameRate) {
            return this;
        }

        public Processor dropFrames(boolean dropFrames) {
            return this;
        }

        /** Writes the input video to the output path; throws when either can't be opened. */
        public void process() throws Exception {
            try (InputStream in = context.getContentResolver().openInputStream(input);
                 OutputStream out = new FileOutputStream(output)) {
                if (in == null) throw new FileNotFoundException(String.valueOf(input));
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        }
    }
}
