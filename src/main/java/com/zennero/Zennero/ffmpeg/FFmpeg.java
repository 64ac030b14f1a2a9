/*
 * Copies an ffmpeg executable bundled in the app assets into the app's private files directory,
 * then runs it as a child process. It either turns a still image plus an audio track into a short
 * MP4 or re-encodes an audio file to AAC. The constructor must copy the binary successfully before
 * either job can run, because both commands prefix the program name with the stored directory.
 * Each job writes to a fixed file on external storage, replacing the previous result because of
 * -y. Each job blocks the calling thread until the process exits, while a StreamGobbler thread
 * logs its error stream.
 */
package com.zennero.Zennero.ffmpeg;

import android.os.Environment;
import android.util.Log;

import com.zennero.Zennero.core.AppController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import timber.log.Timber;

public class FFmpeg {
    /**
     * Directory holding the copied binary, ending with a separator; it stays null when the copy
     * failed, and compile treats that as failure.
     */
    private String cmdAbsPath = null;
    /**
     * Output of the last successful compile; it is reset to null when a run exits non-zero.
     */
    private File lastComposedVideo = null;
    /**
     * Set for the span of convertAudioToAAC so other code can poll isConvertingAudio.
     */
    private boolean isConvertingAudio;

    public FFmpeg() throws IOException, InterruptedException {
        String abspath = getLibAbsPathFromAssets();
        if (abspath != null) {
            // Mode 750 gives the owner read, write and execute and the group read and execute;
            // waitFor makes sure chmod has finished before the file is touched below.
            Runtime.getRuntime().exec("chmod -R 750 " + abspath).waitFor();
            File test = new File(abspath + "ffmpeg");
            if (test.exists()) {
                // setExecutable(true) grants execute to the owner, which is the app process that
                // later runs the binary.
                test.setExecutable(true);
            }
            cmdAbsPath = abspath;
        } else {
            Timber.e("Failed to copy LibFFMpeg");
        }
    }

    private int compile(String imagePath, String audioPath) {
        // the ffmpeg binary was not copied
        if (cmdAbsPath == null) {
            // Returning 1 acts as a non-zero exit code, so composeAndGetOuputFile reports no file.
            return 1;
        }
        try {
            // Loops the single image at one frame per five seconds and scales it to 640x640 with
            // square pixels. Video is encoded as MPEG-4 and audio as 22050 Hz, 128k AAC, and
            // output stops at the shorter input or at 15 seconds.
            String cmd =
                    "ffmpeg -y -loop 1 -framerate 1/5 -i {imagepath} -i {audiopath} -vf scale=640:640,setsar=1:1 -c:v mpeg4 -c:a aac -strict experimental -ar 22050 -b:a 128k -shortest -pix_fmt yuv420p -t 15 {outpath}";
            File tmpOutputFile = new File(Environment.getExternalStorageDirectory() + File.separator + "out.mp4");
            // Splitting happens before the placeholders are filled, so a path containing spaces
            // still stays one argument.
            String[] args = cmd.split(" ");
            for (int i = 0; i < args.length; i++) {
                args[i] = args[i].replace("{imagepath}", imagePath)
                        .replace("{audiopath}", audioPath)
                        .replace("{outpath}", tmpOutputFile.getAbsolutePath());
            }
            // Only the first token is the program name; prefixing it with the copied directory
            // gives an absolute path to the extracted binary.
            args[0] = cmdAbsPath + args[0];
            Process process = Runtime.getRuntime().exec(args);
            // Reading stderr on its own thread keeps ffmpeg from stalling on a full error pipe
            // while this thread waits in waitFor.
            StreamGobbler errorGobbler = new StreamGobbler(process.getErrorStream());
            errorGobbler.start();
            int exitCode = process.waitFor();
            Timber.i("Exit code = " + exitCode);
            if (exitCode == 0) {
                lastComposedVideo = tmpOutputFile;
            } else {
                lastComposedVideo = null;
            }
            return exitCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Re-encodes the given file to 22050 Hz, 128k AAC as audio.aac on external storage. It returns
     * that file when ffmpeg exits with 0 and null otherwise; errors starting or waiting on the
     * process propagate to the caller.
     */
    public File convertAudioToAAC(String audioPath) throws IOException, InterruptedException {
        isConvertingAudio = true;
        String cmd =
                "ffmpeg -y -i {path} -c:a aac -strict experimental -ar 22050 -b:a 128k -shortest {outpath}";
        File tmpOutputFile = new File(Environment.getExternalStorageDirectory() + File.separator + "audio.aac");
        String[] args = cmd.split(" ");
        for (int i = 0; i < args.length; i++) {
            args[i] = args[i].replace("{path}", audioPath)
                    .replace("{outpath}", tmpOutputFile.getAbsolutePath());
        }
        args[0] = cmdAbsPath + args[0];
        Process process = Runtime.getRuntime().exec(args);
        StreamGobbler errorGobbler = new StreamGobbler(process.getErrorStream());
        errorGobbler.start();
        int exitCode = process.waitFor();
        Timber.i("Exit code = " + exitCode);
        isConvertingAudio = false;
        return exitCode == 0 ? tmpOutputFile : null;
    }

    public boolean isConvertingAudio() {
        return isConvertingAudio;
    }

    /**
     * Returns the composed MP4 on exit code 0; any other code gives null, including the 1 that
     * compile uses for a missing binary or an exception.
     */
    public File composeAndGetOuputFile(File imagePath, File audioPath) {
        int exitCode = compile(imagePath.getAbsolutePath(), audioPath.getAbsolutePath());
        return (exitCode == 0) ? lastComposedVideo : null;
    }

    /**
     * Streams the asset in 1024-byte chunks to files/lib/ffmpeg after mkdirs creates the
     * directory. It returns that directory with a trailing separator, or null if opening, copying
     * or closing fails.
     */
    public String getLibAbsPathFromAssets() {
        InputStream in = null;
        OutputStream out = null;
        String outputPath = AppController.getInstance().getFilesDir() + File.separator + "lib" + File.separator;
        File file = new File(outputPath);
        file.mkdirs();
        try {
            in = AppController.getInstance().getAssets().open("libffmpeg" + File.separator + "ffmpeg");
            out = new FileOutputStream(outputPath + "ffmpeg");
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            Timber.i("Write libffmpeg to %s", outputPath);
            return outputPath;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // a failed close means the copy cannot be trusted
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A return inside finally replaces the outputPath the try block already returned.
                return null;
            }
        }
        return null;
    }

    /**
     * Reads a stream line by line on its own thread and logs each line until end of stream, which
     * arrives when the process closes that stream.
     */
    public static class StreamGobbler extends Thread {
        InputStream is;

        StreamGobbler(InputStream is) {
            this.is = is;
        }

        public void run() {
            try {
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                String line = null;
                while ((line = br.readLine()) != null)
                    Log.i("FFmpeg", line);
                Log.i("FFmpeg", "Finish");
            } catch (java.io.IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }
}
