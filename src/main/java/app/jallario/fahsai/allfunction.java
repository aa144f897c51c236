package app.jallario.fahsai;

/**
 * Shared helpers. ShowFileSound turns a sound name from the server or a reply tag into the raw
 * sound of the same name; 396058 means there is no such sound.
 */
public class allfunction {

    public int ShowFileSound(String tag) {
        if (tag == null) {
            return 396058;
        }
        try {
            return R.raw.class.getField(tag.trim()).getInt(null);
        } catch (Exception e) {
            return 396058;
        }
    }
}
