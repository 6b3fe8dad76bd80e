// Stand-in for the ffmpeg wrapper library: runs the machine's own ffmpeg (found on PATH) with the
// arguments the caller gives (without the leading "ffmpeg"), one command at a time, on a
// background thread, and reports to the handler on the main thread.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    private static final String BINARY = "ffmpeg";

    private static FFmpeg instance;

    /** The command now running, or null. Guarded by this. */
    private Task running;

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * Checks that ffmpeg runs here ("ffmpeg -version" starts and exits with 0). The handler's
     * callbacks are not called.
     */
    public void loadBinary(LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        int exit;
        try {
            Process process = new ProcessBuilder(BINARY, "-version").redirectErrorStream(true).start();
            process.getOutputStream().close();
            drain(process.getInputStream());
            exit = process.waitFor();
        } catch (IOException e) {
            throw new FFmpegNotSupportedException("ffmpeg cannot be started", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new FFmpegNotSupportedException("Interrupted while checking ffmpeg", e);
        }
        if (exit != 0) {
            throw new FFmpegNotSupportedException("ffmpeg -version exited with " + exit);
        }
    }

    /**
     * Runs "ffmpeg" followed by cmd. Main-thread callbacks: onStart(), onProgress(line) for each
     * output line (stderr merged into stdout), then onSuccess(output) on exit 0 or
     * onFailure(output) otherwise, then onFinish(). The command counts as finished before
     * onSuccess or onFailure, so they may call execute again.
     */
    public void execute(String[] cmd, ExecuteBinaryResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        final Task task;
        synchronized (this) {
            if (running != null) {
                throw new FFmpegCommandAlreadyRunningException("An ffmpeg command is already running");
            }
            task = new Task(cmd, handler);
            running = task;
        }
        post(task, new Runnable() {
            @Override
            public void run() {
                task.handler.onStart();
            }
        });
        new Thread(task, "ffmpeg").start();
    }

    /** Kills the running command, if any. No callbacks follow for it. */
    public void killRunningProcesses() {
        Task task;
        synchronized (this) {
            task = running;
            running = null;
            if (task != null) {
                task.killed = true;
            }
        }
        if (task != null) {
            task.kill();
        }
    }

    /** Posts r to the main thread; it is dropped there if the task has been killed by then. */
    private static void post(final Task task, final Runnable r) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!task.killed) {
                    r.run();
                }
            }
        });
    }

    private static void drain(InputStream in) throws IOException {
        byte[] buffer = new byte[4096];
        try {
            while (in.read(buffer) != -1) {
                // discard
            }
        } finally {
            in.close();
        }
    }

    private class Task implements Runnable {

        final String[] cmd;
        final ExecuteBinaryResponseHandler handler;
        volatile boolean killed;
        private Process process;

        Task(String[] cmd, ExecuteBinaryResponseHandler handler) {
            this.cmd = cmd;
            this.handler = handler != null ? handler : new ExecuteBinaryResponseHandler();
        }

        synchronized void kill() {
            killed = true;
            if (process != null) {
                process.destroyForcibly();
            }
        }

        @Override
        public void run() {
            StringBuilder output = new StringBuilder();
            int exit = -1;
            try {
                exit = runProcess(output);
            } catch (Exception e) {
                // Start failure, a null argument, a read error: the command fails.
                synchronized (this) {
                    if (process != null) {
                        process.destroyForcibly();
                    }
                }
                if (output.length() > 0) {
                    output.append('\n');
                }
                output.append(e.toString());
                exit = -1;
            }
            finish(exit, output.toString());
        }

        private int runProcess(StringBuilder output) throws IOException, InterruptedException {
            List<String> command = new ArrayList<String>();
            command.add(BINARY);
            command.addAll(Arrays.asList(cmd));
            ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
            Process p;
            synchronized (this) {
                if (killed) {
                    return -1;
                }
                p = builder.start();
                process = p;
            }
            p.getOutputStream().close();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (output.length() > 0) {
                        output.append('\n');
                    }
                    output.append(line);
                    final String progressLine = line;
                    post(this, new Runnable() {
                        @Override
                        public void run() {
                            handler.onProgress(progressLine);
                        }
                    });
                }
            } finally {
                reader.close();
            }
            return p.waitFor();
        }

        private void finish(final int exit, final String output) {
            synchronized (FFmpeg.this) {
                if (killed) {
                    return;
                }
                // Finished before onSuccess or onFailure run, so they can start the next command.
                if (running == this) {
                    running = null;
                }
            }
            post(this, new Runnable() {
                @Override
                public void run() {
                    if (exit == 0) {
                        handler.onSuccess(output);
                    } else {
                        handler.onFailure(output);
                    }
                    handler.onFinish();
                }
            });
        }
    }
}
