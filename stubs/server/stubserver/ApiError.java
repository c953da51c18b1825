// Stand-in for the app's backend: a refused request, answered as re_code / re_message.
package stubserver;

public class ApiError extends Exception {
    public final int code;

    public ApiError(int code, String message) {
        super(message);
        this.code = code;
    }
}
