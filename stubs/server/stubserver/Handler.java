// Stand-in for the app's backend: one endpoint of the stand-in server.
package stubserver;

public interface Handler {
    /** The return value becomes re_result (null: no re_result). */
    Object handle(Req req) throws ApiError;
}
