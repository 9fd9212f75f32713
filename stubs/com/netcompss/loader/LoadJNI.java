// Stand-in for the ffmpeg4android native loader (com.netcompss.loader.LoadJNI): runs the ffmpeg
// command the app builds with the machine's `ffmpeg` binary and writes its output, then the
// status line, to <workDir>vk.log, the log that transcoding.FFmpegUtils and ProgressMonitor read.
// Its licence check always refuses; the run then goes on as the app's code is written.
package com.netcompss.loader;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import transcoding.CommandException;

public class LoadJNI {

    private static Process running;
    private static volatile boolean stopped;

    /** Runs the command (args[0] is the program, "ffmpeg") and blocks until it ends. */
    public void e(String[] args, String workDir, Context context) throws CommandException {
        if (!licenceValid(context)) {
            Log.w("LoadJNI", "No valid licence for the ffmpeg library");
        }
        File log = new File(workDir, "vk.log");
        CommandException refused = null;
        int exit = -1;
        try {
            Process process = new ProcessBuilder(args).redirectErrorStream(true)
                    .redirectOutput(log).start();
            process.getOutputStream().close();
            synchronized (LoadJNI.class) {
                running = process;
                stopped = false;
            }
            exit = process.waitFor();
        } catch (IOException | InterruptedException e) {
            refused = new CommandException(e.toString());
        }
        String output;
        try {
            output = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            output = "";
        }
        // ffmpeg turned the command down before it began to transcode (unknown option, missing
        // or unreadable input, bad argument list).
        if (refused == null && exit != 0 && !stopped && !output.contains("Stream mapping:")) {
            refused = new CommandException(output.trim());
        }
        String status = stopped ? "Stopped" : exit == 0 ? "Finished OK" : "Failed";
        try (FileWriter writer = new FileWriter(log, true)) {
            writer.write("\nTranscoding Status: " + status + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (refused != null) throw refused;
    }

    /** Stops the running command, if any. */
    public void a(Context context) {
        synchronized (LoadJNI.class) {
            if (running != null && running.isAlive()) {
                stopped = true;
                running.destroy();
            }
        }
    }

    private static boolean licenceValid(Context context) {
        return false;
    }
}
