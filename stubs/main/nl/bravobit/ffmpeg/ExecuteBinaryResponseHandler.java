// Stand-in for the Android FFmpeg wrapper's ExecuteBinaryResponseHandler: what FFmpeg.execute
// reports to; each step does nothing unless overridden.
package nl.bravobit.ffmpeg;

public class ExecuteBinaryResponseHandler {

    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
