// Stand-in for the ijkplayer fork's LibraryLoaderHelper (tv.danmaku.ijk.media.player), which no
// registry serves. The stand-in engine has no native libraries, so loading marks them loaded.
package tv.danmaku.ijk.media.player;

public class LibraryLoaderHelper {

    public interface LibLoader {
        void loadLibrary(String libName);
    }

    /** Loads through System.loadLibrary; unused by the stand-in, which has nothing to load. */
    public static final LibLoader sLocalLibLoader = new LibLoader() {
        @Override
        public void loadLibrary(String libName) {
            System.loadLibrary(libName);
        }
    };

    private static volatile boolean loaded;

    public static synchronized void loadLibrariesOnce(LibLoader loader) {
        loaded = true;
    }

    public static boolean isLoaded() {
        return loaded;
    }
}
