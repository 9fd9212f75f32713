// Stand-in for the ffmpeg library's command-validation exception: LoadJNI throws it when ffmpeg
// turns the command down before transcoding begins.
package transcoding;

public class CommandException extends Exception {
    public CommandException(String message) {
        super(message);
    }
}
