// Stand-in for nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler (bravobit FFmpeg-Android):
// callbacks for FFmpeg.execute, each doing nothing unless overridden.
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
