package biblia.nuevo.testamento.espanol;

import android.text.method.LinkMovementMethod;

/**
 * Makes the links in the comment texts clickable; one instance serves every row.
 */
public class LinkMovementHelper extends LinkMovementMethod {

    private static LinkMovementHelper instance;

    /**
     * Created on first use and reused for the life of the process.
     */
    public static LinkMovementHelper getInstance() {
        if (instance == null) instance = new LinkMovementHelper();
        return instance;
    }
}
