// Stand-in for the Android FFmpeg wrapper (its bundled binaries run on Android only): runs this
// machine's ffmpeg with the given arguments on a background thread and reports through the
// handler on the main thread.
package nl.bravobit.ffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static FFmpeg instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The context is ignored here; the real wrapper uses it to locate its bundled binary.
     */
    public static FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /** Whether ffmpeg can run here. */
    public boolean isSupported() {
        try {
            Process process = new ProcessBuilder("ffmpeg", "-version").redirectErrorStream(true).start();
            process.getInputStream().readAllBytes();
            return process.waitFor() == 0;
        } catch (IOException | InterruptedException e) {
            return false;
        }
    }

    public void execute(final String[] cmd, final ExecuteBinaryResponseHandler handler) {
        handler.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> command = new ArrayList<>(Arrays.asList(cmd));
                command.add(0, "ffmpeg");
                StringBuilder output = new StringBuilder();
                boolean success = false;
                try {
                    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    process.getOutputStream().close();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append('\n');
                        final String progress = line;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onProgress(progress);
                            }
                        });
                    }
                    success = process.waitFor() == 0;
                } catch (IOException | InterruptedException e) {
                    output.append(e);
                }
                final boolean done = success;
                final String message = output.toString();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (done) {
                            handler.onSuccess(message);
                        } else {
                            handler.onFailure(message);
                        }
                        handler.onFinish();
                    }
                });
            }
        }).start();
    }
}
